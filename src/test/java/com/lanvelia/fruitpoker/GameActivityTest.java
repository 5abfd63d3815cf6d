/*
 * Drives the game screen under Robolectric by putting known cards on top of the deck, tapping
 * buttons and reading the rendered text fields. Each test starts from a freshly built activity,
 * with every sound file given a one-second length. Every tap then advances the main looper by two
 * seconds so that delayed work finishes. The tests cover first-start defaults, hand payouts,
 * holds, bet cycling, the gamble, collecting, the cherry and four-of-a-kind bonuses, mute, the
 * rewarded video and the reward popup.
 */
package com.lanvelia.fruitpoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity game;

    @Before
    public void launch() {
        // A duration of 1000 ms with no preparation delay lets media players prepare and complete
        // as the looper advances.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup runs create, start and resume, so the screen is fully rendered before a test reads
        // it.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        game.findViewById(id).performClick();
        // Two seconds of main-looper time run any work the click posted with a delay of up to two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Puts the given kinds on top of the deck, with enough lemons below that it is not reshuffled. */
    private void stack(String... kinds) {
        // A fresh list replaces the deck's cards. The first five kinds are dealt on the first
        // deal, and the kinds after them replace unheld cards on the draw, in order.
        game.deck.cards = new ArrayList<>();
        for (String kind : kinds) game.deck.cards.add(new Card(kind));
        while (game.deck.cards.size() < 60) game.deck.cards.add(new Card("lemon"));
    }

    /** Deals the given kinds, holding what the first deal holds, and draws the rest. */
    private void dealAndDraw(String... kinds) {
        stack(kinds);
        // The first tap deals and charges one bet, and the second draws and charges another. This
        // is why money goes 3000, 2990, 2980 in the three-of-a-kind test.
        tap(R.id.dealButton);
        tap(R.id.dealButton);
    }

    private void setMoneyAndBet(int money, int bet) {
        // The fields are set directly and then rendered, so the text views match them before the
        // next tap.
        game.common.money = money;
        game.common.bet = bet;
        game.common.renderValues();
    }

    private boolean shown(int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartShowsDefaultsSchedulesTheBonusAndLaterStartsLoadTheStoredState() {
        // A fresh install starts with 3000 coins and a bet of 10.
        assertEquals("3000", text(R.id.moneyInput));
        assertEquals("10", text(R.id.betInput));
        assertFalse(((CheckBox) game.findViewById(R.id.muteCheckbox)).isChecked());
        // 10800 seconds is three hours. Both the bonus time and the alarm are checked to within 5
        // seconds, because the clock moves during setup.
        long inThreeHours = System.currentTimeMillis() / 1000 + 10800;
        assertEquals(inThreeHours, game.common.getNextBonus(), 5);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The alarm's trigger time is in milliseconds, so it is divided by 1000 to compare it with
        // the bonus time in seconds.
        assertEquals(inThreeHours, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 1000, 5);
        // The first message logged under the Tracker tag mentions the game screen, so the screen
        // view is reported at startup.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Game Screen"));

        // Building a second activity shows that the money and bet set on the first one came back
        // through storage.
        setMoneyAndBet(1234, 50);
        launch();
        assertEquals("1234", text(R.id.moneyInput));
        assertEquals("50", text(R.id.betInput));
    }

    @Test
    public void aFirstDealPairIsHeldAndThreeOfAKindOnTheDrawPaysAndOpensTheGamble() {
        // The first deal is bar, bar, bell, plum, lemon, and the bar pair is held. The draw fills
        // positions 3 to 5 with bar, melon, cherry, giving three bars.
        stack("bar", "bar", "bell", "plum", "lemon", "bar", "melon", "cherry");
        tap(R.id.dealButton);
        assertEquals("2990", text(R.id.moneyInput));
        // heldCards is indexed from 1; only the two bars are held.
        assertTrue(game.deck.heldCards.get(1) && game.deck.heldCards.get(2) && !game.deck.heldCards.get(3));
        tap(R.id.dealButton);
        assertEquals("2980", text(R.id.moneyInput));
        // Three bars at a bet of 10 pay 200, twenty times the bet.
        assertEquals("200", text(R.id.winningsInput));
        // A win swaps the deal button for the high and collect buttons.
        assertTrue(shown(R.id.highButton) && shown(R.id.collectButton) && !shown(R.id.dealButton));
    }

    @Test
    public void handScoring() {
        // Five of a kind pays at once on the first deal, and ticks its four-of-a-kind box.
        stack("bell", "bell", "joker", "bell", "bell");
        // Joker in position 3 with bells around it counts as five bells, paying 1000 at a bet of
        // 10 with no draw.
        tap(R.id.dealButton);
        assertEquals("1000", text(R.id.winningsInput));
        assertTrue(((CheckBox) game.findViewById(R.id.fourBells)).isChecked());
        // Collecting returns to the hand so the next case can deal.
        tap(R.id.collectButton);

        // Four of a kind on the draw is paid from winMap.
        dealAndDraw("melon", "melon", "bar", "bell", "lemon", "melon", "melon", "diamond");
        assertEquals("250", text(R.id.winningsInput));
        tap(R.id.collectButton);

        // Five diamonds return the bet.
        stack("diamond", "diamond", "diamond", "diamond", "diamond");
        // Five diamonds pay on the first deal, with no draw.
        tap(R.id.dealButton);
        assertEquals("10", text(R.id.winningsInput));
        tap(R.id.collectButton);

        // A joker with no paying combination on the draw returns the bet.
        stack("joker", "bar", "bell", "plum", "lemon", "diamond", "diamond", "diamond");
        tap(R.id.dealButton);
        assertTrue(game.deck.heldCards.get(1) && game.deck.heldCards.get(2));
        tap(R.id.dealButton);
        assertEquals("10", text(R.id.winningsInput));
        tap(R.id.collectButton);

        // A losing hand pays nothing and leaves the deal button.
        stack("bar", "bell", "plum", "lemon", "diamond");
        tap(R.id.dealButton);
        // No payout leaves winnings at 0, the deal button shown and no gamble buttons.
        assertEquals("0", text(R.id.winningsInput));
        assertTrue(shown(R.id.dealButton) && !shown(R.id.highButton));
    }

    @Test
    public void aDealAboveTheBalanceIsRefused() {
        // With 5 coins and a bet of 10, the deal is refused with a toast. Money stays at 5 and
        // nothing is dealt, so hand position 1 is still null.
        setMoneyAndBet(5, 10);
        tap(R.id.dealButton);
        assertEquals(game.getString(R.string.youre_broke), ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(R.id.moneyInput));
        assertEquals(null, game.deck.currentHand.get(1));
    }

    @Test
    public void aTappedCardIsHeldAndKeptOnTheDrawAndASecondTapReleasesIt() {
        // No pair is dealt, so nothing is held until a card is tapped.
        stack("bar", "bell", "plum", "lemon", "diamond", "melon", "cherry", "lemon", "joker");
        tap(R.id.dealButton);
        tap(R.id.card_1);
        // A held card is shifted 30 down.
        assertEquals(30f, game.findViewById(R.id.card_1).getTranslationY(), 0.1);
        // A second tap on card 2 releases it and puts it back at 0.
        tap(R.id.card_2);
        tap(R.id.card_2);
        assertFalse(game.deck.heldCards.get(2));
        assertEquals(0f, game.findViewById(R.id.card_2).getTranslationY(), 0.1);
        tap(R.id.dealButton);
        // The held bar stays at position 1, and position 2 gets melon, the sixth stacked card.
        assertEquals("bar", game.deck.currentHand.get(1).kind);
        assertEquals("melon", game.deck.currentHand.get(2).kind);
    }

    @Test
    public void betCycle() {
        // From the first bet of 10, the next bet is 20.
        tap(R.id.changeBetButton);
        assertEquals("20", text(R.id.betInput));

        // From the last bet it wraps to the first.
        setMoneyAndBet(5000, 1000);
        tap(R.id.changeBetButton);
        assertEquals("10", text(R.id.betInput));

        // Each bet keeps its own cherries and ticks.
        game.common.cherries = 7;
        game.common.fourPlums = true;
        game.common.renderValues();
        tap(R.id.changeBetButton);
        assertEquals("0 / 50", text(R.id.cherriesInput));
        assertFalse(((CheckBox) game.findViewById(R.id.fourPlums)).isChecked());

        // Above the balance it falls back to the first bet, with that bet's own progress.
        game.common.money = 15;
        tap(R.id.changeBetButton);
        assertEquals("10", text(R.id.betInput));
        assertEquals("7 / 50", text(R.id.cherriesInput));
        assertTrue(((CheckBox) game.findViewById(R.id.fourPlums)).isChecked());

        // Coming back to the bet that a change started from restores its holds.
        stack("plum", "plum", "bell", "bar", "lemon");
        // This deal costs 10, leaving 5, so the change falls back to 10. That is the bet the deal
        // was made on, so the held plum pair and turn 2 are kept.
        tap(R.id.dealButton);
        tap(R.id.changeBetButton);
        assertEquals("10", text(R.id.betInput));
        assertTrue(game.deck.heldCards.get(1) && game.deck.heldCards.get(2) && !game.deck.heldCards.get(3));
        assertEquals(2, game.deck.turn);
    }

    private void win() {
        // The three bars dealt first are kept, and melon and cherry replace plum and lemon, paying
        // 200.
        dealAndDraw("bar", "bar", "bar", "plum", "lemon", "melon", "cherry");
        assertEquals("200", text(R.id.winningsInput));
    }

    @Test
    public void aRightGuessDoublesTheWinningsAndAWrongOneLosesThem() {
        // As the sound test shows, one tap on this box makes effects play, so the players below
        // are really started.
        tap(R.id.muteCheckbox);
        win();
        Sound sound = ReflectionHelpers.getField(game, "sound");
        // The players are captured before the guess so that their state can be checked after it.
        MediaPlayer loop = sound.gamblePlayer, jingle = sound.winPlayer;
        stack("bell", "diamond", "cherry");
        // The guesses go high, low, high. The first two double 200 to 400 and then 800, and the
        // third loses it all.
        tap(R.id.highButton);
        // The stopped gamble loop and the finished win jingle are released, not only reset.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(jingle).getState());
        assertEquals("400", text(R.id.winningsInput));
        assertEquals(2, game.gambleCards.size());
        // The first gamble card shown is the bell image, matching the first card stacked.
        assertEquals(R.drawable.card_bell, shadowOf(game.gambleCards.get(0).getDrawable()).getCreatedFromResId());
        tap(R.id.lowButton);
        assertEquals("800", text(R.id.winningsInput));
        tap(R.id.highButton);
        assertEquals("0", text(R.id.winningsInput));
        assertEquals(game.getString(R.string.nope), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.dealButton) && !shown(R.id.gamble_content));
        // Money stays at 2980, the two bets taken, because the winnings were never collected.
        assertEquals("2980", text(R.id.moneyInput));
    }

    @Test
    public void collectAddsTheWinningsAndReturnsToTheHand() {
        win();
        tap(R.id.collectButton);
        // 2980 after two bets plus the 200 won gives 3180.
        assertEquals("3180", text(R.id.moneyInput));
        assertEquals("0", text(R.id.winningsInput));
        assertTrue(shown(R.id.dealButton) && shown(R.id.fullscreen_content) && !shown(R.id.collectButton));
    }

    @Test
    public void aCherryPairOnTheDrawCountsAndTheFiftiethPaysFiftyBets() {
        // The cherry pair is held and the draw brings diamond, plum, melon.
        dealAndDraw("cherry", "cherry", "bell", "bar", "lemon", "diamond", "plum", "melon");
        assertEquals("1 / 50", text(R.id.cherriesInput));
        // One pair out of 50 shows as 2 on the progress bar.
        assertEquals(2, ((android.widget.ProgressBar) game.findViewById(R.id.cherriesProgress)).getProgress());

        // At 49, the fiftieth pair resets the count to 0 and pays 50 bets into money. 3000 less
        // four bets of 10 is 2960, and adding 500 gives 3460.
        game.common.cherries = 49;
        dealAndDraw("cherry", "cherry", "bell", "bar", "lemon", "diamond", "plum", "melon");
        assertEquals("0 / 50", text(R.id.cherriesInput));
        assertEquals("3460", text(R.id.moneyInput));
    }

    @Test
    public void fourOfAKindTicksItsBoxAndAllFourPayFiftyBetsAndClear() {
        dealAndDraw("plum", "plum", "plum", "plum", "bar");
        assertTrue(((CheckBox) game.findViewById(R.id.fourPlums)).isChecked());
        tap(R.id.collectButton);

        // With the other three boxes already ticked, the four melons complete the set.
        game.common.fourCherries = game.common.fourBells = game.common.fourPlums = true;
        dealAndDraw("melon", "melon", "melon", "melon", "bar");
        assertFalse(game.common.fourCherries || game.common.fourBells || game.common.fourMelons || game.common.fourPlums);
        assertEquals(game.getString(R.string.all_fours), ShadowToast.getTextOfLatestToast());
        // 3000, plus 100 for the plums, less four bets, plus 50 bets.
        assertEquals("3560", text(R.id.moneyInput));
    }

    @Test
    public void soundIsStoredAndNoEffectPlaysWhileItIsOff() {
        Object sound = ReflectionHelpers.getField(game, "sound");
        // The deal sound is marked as loaded so that wasResourcePlayed can report it. With the
        // starting setting, a deal plays nothing.
        SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.deal2, true);
        stack("bar", "bell", "plum", "lemon", "diamond");
        tap(R.id.dealButton);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.deal2));

        tap(R.id.muteCheckbox);
        SharedPreferences prefs = game.getSharedPreferences("fruitPokerData", Context.MODE_PRIVATE);
        // The mute setting is stored as JSON inside the playerData string.
        assertTrue(prefs.getString("playerData", "").contains("\"mute\":false"));
        stack("bar", "bell", "plum", "lemon", "diamond");
        tap(R.id.dealButton);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.deal2));
    }

    @Test
    public void aCompletedRewardedVideoAddsThreeHundredCoins() {
        // A rewarded video is already cached at startup. Showing it adds 300 to 3000, and another
        // one is cached afterwards.
        assertTrue(Chartboost.hasRewardedVideo("Default"));
        Chartboost.showRewardedVideo("Default");
        assertEquals("3300", text(R.id.moneyInput));
        assertTrue(Chartboost.hasRewardedVideo("Default"));
    }

    @Test
    public void showRewardsAddsThousandsAndShowsThemInAPopupThatCloses() {
        // A count of 2 adds 2000 coins to 3000, and the popup shows 2000.
        game.showRewards(2);
        assertEquals("5000", text(R.id.moneyInput));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("2000", ((TextView) popup.getContentView().findViewById(R.id.referralReward)).getText().toString());
        popup.getContentView().findViewById(R.id.closeRewardButton).performClick();
        assertFalse(popup.isShowing());
    }
}
