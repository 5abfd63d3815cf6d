/*
 * Runs the fruit poker game screen. Deal takes the bet from the player's money, deals five cards
 * from the deck through chained handler callbacks, and evaluateHand scores the hand once the fifth
 * card is placed. A first deal may auto-hold the best group and move to a second turn; a scoring
 * result sets winnings and starts a high/low gamble, where each right guess doubles the winnings
 * and a wrong one clears them, until collect adds them to money. Shared round state lives in deck
 * (turn, holdable, heldCards, currentHand, cards) and common (money, bet, winnings, counters), and
 * deck.turn decides whether held cards are redrawn. Rewarded videos and a "refresh_interface"
 * broadcast also change or reload common.
 */
package com.lanvelia.fruitpoker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends AppCompatActivity {

    /**
     * Bet steps in ascending order that changeBet walks through by index; if common.bet is not in
     * the list, indexOf gives -1, so the next step is index 0, which is 10.
     */
    public static List<Integer> bets = new ArrayList<Integer>(){{
        add(10);
        add(20);
        add(25);
        add(30);
        add(35);
        add(40);
        add(45);
        add(50);
        add(60);
        add(70);
        add(75);
        add(100);
        add(150);
        add(200);
        add(250);
        add(300);
        add(350);
        add(400);
        add(450);
        add(500);
        add(600);
        add(700);
        add(800);
        add(900);
        add(1000);
    }};

    private PopupWindow mPopupWindow;
    private Context mContext;
    private Activity mActivity;
    private LinearLayout mainLayout;

    private Tracker mTracker;

    /**
     * Shared by every handler below; turn 1 means a fresh five-card deal and turn 2 means a redraw
     * that keeps held cards.
     */
    public Deck deck = new Deck();
    public Common common;

    /**
     * -1 means no bet-change run is in progress; otherwise it holds the bet in effect when the run
     * began, so cycling back to it can restore the holds.
     */
    public int originalBetBeforeBetChange = -1;
    /**
     * Copy of deck.heldCards taken when a bet-change run begins; it stays empty if nothing was
     * held then, and in that case changeBet restores no holds.
     */
    public Map<Integer, Boolean> heldCardsBeforeBetChange = new HashMap<>();

    private Sound sound;
    private MediaPlayer dealPlayer;

    /**
     * While isGambling is true, the loop in startRotatingGambleButtons keeps rescheduling itself;
     * the parity of gambleTimer picks which button is drawn red on each tick.
     */
    private boolean isGambling = false;
    private int gambleTimer = 0;

    /**
     * Handles a completed rewarded video: it adds 300 coins, re-renders, and caches another
     * "Default" video so the random offer in the deal handler can find one.
     */
    private ChartboostDelegate cbDelegate = new ChartboostDelegate(){
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            common.money += 300;
            common.renderValues();
            Chartboost.cacheRewardedVideo("Default");
        }
    };

    /**
     * Order matters here: common must exist before the bonus check and value loading, and
     * setContentView must run before attachHandlers and renderValues-driven lookups, since
     * attachHandlers calls findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUIActions();

        common = new Common(GameActivity.this, getSharedPreferences("fruitPokerData",MODE_PRIVATE));

        // A notification alarm is set only when checkNextBonus returns false.
        if(!common.checkNextBonus()){
            scheduleNotification();
        }

        common.getNextBonus();

        // Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
        // life of the activity.
        registerReceiver(mMessageReceiver, new IntentFilter("refresh_interface"));

        sound = new Sound(GameActivity.this);
        // Released in onDestroy.
        dealPlayer = MediaPlayer.create(GameActivity.this, R.raw.deal2);

        setContentView(R.layout.activity_game);

        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);

        Chartboost.setDelegate(cbDelegate);

        // The deck is shuffled once before the first deal; later shuffles happen after wins,
        // losses, collects and when fewer than 50 cards remain.
        deck.shuffle();

        common.getValues();
        common.renderValues();

        // The sound helper takes its mute flag from the stored setting; the mute checkbox keeps
        // the two in step later.
        sound.mute = common.mute;

        attachHandlers();

        FruitpokerApplication application = (FruitpokerApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Game Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Chartboost.cacheRewardedVideo("Default");
        Chartboost.cacheRewardedVideo("Home Screen");
    }

    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reloads stored values into common and re-renders when a "refresh_interface" broadcast
     * arrives, so values saved by another component show on this screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            common.getValues();
            common.renderValues();
        }
    };

    /**
     * Scales the reward by 1000 before crediting it, so a reward of 2 adds 2000 coins, then shows
     * a popup centered over gameLayout with that amount and a close button. Each call builds a new
     * window and replaces mPopupWindow.
     */
    public void showRewards(int reward) {
        reward = reward * 1000;
        common.money = common.money + reward;
        common.renderValues();
        mainLayout = findViewById(R.id.gameLayout);
        mContext = getApplicationContext();
        mActivity = GameActivity.this;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.reward,null);

        mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // setElevation exists only from API 21, so older devices show the popup without a shadow.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mPopupWindow.setElevation(5.0f);
        }

        TextView rewardAmount = customView.findViewById(R.id.referralReward);
        rewardAmount.setText(String.valueOf(reward));

        View closeButton = customView.findViewById(R.id.closeRewardButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAtLocation(mainLayout, Gravity.CENTER,0,0);
    }

    /**
     * Sets a one-shot broadcast alarm for the DISPLAY_NOTIFICATION action. Request code 100 with
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a later call replaces the pending
     * alarm instead of adding a second one. RTC_WAKEUP fires even when the device is asleep.
     */
    public void scheduleNotification(){
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent;
        PendingIntent pendingIntent;
        myIntent = new Intent("com.lanvelia.fruitpoker.DISPLAY_NOTIFICATION");
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        pendingIntent = PendingIntent.getBroadcast(this, 100, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // 3 × 3,600,000 ms gives 10,800,000 ms, and dividing by 1000 gives 10,800 seconds, so the
        // alarm is three hours from now.
        calendar.add(Calendar.SECOND, (int) (DateUtils.HOUR_IN_MILLIS * 3) / 1000);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Wires every control on the game screen. It must run after setContentView, because each
     * lookup goes through findViewById.
     */
    private void attachHandlers(){
        View.OnClickListener dealClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Now and then show a rewarded video instead of dealing
                long videoAdChance = Math.round(Math.random() * 200 + 1);
                // Math.round of a value from 1 up to 201 lands on 199 about once in 200 clicks.
                // The video is offered only on a first turn with a cached video, and that click
                // then deals nothing.
                if(videoAdChance == 199 && deck.turn == 1 && Chartboost.hasRewardedVideo("Default")){
                    videoAd();
                } else {
                    deal();
                }
            }
        };

        View.OnClickListener lowClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                doGamble("low");
            }
        };

        View.OnClickListener highClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                doGamble("high");
            }
        };

        // Clearing isGambling stops the button-flashing loop; the deck is reshuffled before the
        // winnings are banked.
        View.OnClickListener collectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGambling = false;
                deck.shuffle();
                collect();
            }
        };

        View.OnClickListener changeBetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBet();
            }
        };

        findViewById(R.id.dealButton).setOnClickListener(dealClickListener);
        findViewById(R.id.lowButton).setOnClickListener(lowClickListener);
        findViewById(R.id.highButton).setOnClickListener(highClickListener);
        findViewById(R.id.collectButton).setOnClickListener(collectClickListener);
        findViewById(R.id.changeBetButton).setOnClickListener(changeBetClickListener);

        // Declared final so the anonymous listener below can read its checked state.
        final CheckBox muteCheckbox = findViewById(R.id.muteCheckbox);

        muteCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box means sound is on, so mute is its inverse; common and sound are
                // updated together.
                common.mute = !muteCheckbox.isChecked();
                sound.mute = common.mute;
                common.renderValues();
            }
        });

        // On this screen the back button is hidden and the get-coins button is shown.
        findViewById(R.id.backButton).setVisibility(View.GONE);

        findViewById(R.id.getCoinsButton).setVisibility(View.VISIBLE);
        findViewById(R.id.getCoinsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameActivity.this, GetCoinsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        // Card views are found by the names card_1 to card_5. Each view's tag holds its card
        // number as a string, and that number keys deck.heldCards.
        for(int cardNum = 1; cardNum < 6; cardNum++) {
            findViewById(getResources().getIdentifier("card_" + String.valueOf(cardNum), "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while holding is disabled, for example after auto-holds or
                    // while a bet change is in progress.
                    if(!deck.holdable){
                        return;
                    }
                    String cardToHold = (v.getTag().toString());
                    // The sound is chosen from the state before holdCard toggles it: tapping a
                    // held card plays the unhold sound.
                    if(deck.heldCards.get(Integer.parseInt(cardToHold))){
                        sound.playUnHoldSound();
                    } else {
                        sound.playHoldSound();
                    }
                    holdCard(Integer.parseInt(cardToHold));
                }
            });
        }
    }

    /**
     * Advances the bet one step, wrapping around. It also drops holds and returns to turn 1, so
     * the next deal is a fresh hand. The first change of a run records the starting bet and holds;
     * if the player cycles back to that bet, the holds are restored and the run ends.
     */
    private void changeBet(){
        common.saveValues();
        int index = bets.indexOf(common.bet);

        sound.playBetSound();

        if(originalBetBeforeBetChange == -1){
            originalBetBeforeBetChange = common.bet;
            if(deck.hasHeldCard()) {
                heldCardsBeforeBetChange = new HashMap<>(deck.heldCards);
            }
        }

        // Any bet change clears visible holds and disables holding until a deal or a restore turns
        // it back on.
        resetHold();
        deck.turn = 1;
        deck.holdable = false;

        // Bet 75 (index 10) becomes 100; bet 1000 at the last index wraps to 10.
        if(index < bets.size() - 1){
            common.bet = bets.get(index + 1);
        } else {
            common.bet = bets.get(0);
        }

        // With 120 coins and a next step of 150, the bet falls back to 10 rather than exceeding
        // the money.
        if(common.bet > common.money){
            common.bet = bets.get(0);
        }

        // Holds come back only when the cycle returns exactly to the starting bet and something
        // was held then.
        if(common.bet == originalBetBeforeBetChange && heldCardsBeforeBetChange.size() != 0){
            deck.holdable = true;
            for(int cardNum = 1; cardNum < 6; cardNum++){
                // Each entry is set false first so that holdCard's toggle turns the saved holds on
                // rather than off.
                deck.heldCards.put(cardNum, false);
                if(heldCardsBeforeBetChange.get(cardNum)){
                    holdCard(cardNum);
                }
            }

            // Ends the run so the next change records a fresh starting bet.
            originalBetBeforeBetChange = -1;
            heldCardsBeforeBetChange = new HashMap<>();
        }

        // loadBet runs before the save, reload and render so that the stored values include the
        // new bet.
        common.loadBet();
        common.saveValues();
        common.getValues();
        common.renderValues();
    }

    /**
     * Toggles one card's hold. A held card animates its y to 30 px below its layout top (top 400
     * goes to 430); releasing it animates back to the top. deck.turn is then 2 if any card is held
     * and 1 otherwise, which decides whether the next deal keeps cards.
     */
    private void holdCard(int cardNum){
        ImageView card = findViewById(getResources().getIdentifier("card_" + String.valueOf(cardNum), "id", getPackageName()));

        int amountToMoveCard = 0;

        if(!deck.heldCards.get(cardNum)){
            amountToMoveCard = card.getTop() + 30;
            deck.heldCards.put(cardNum, true);
        } else {
            amountToMoveCard = card.getTop();
            deck.heldCards.put(cardNum, false);
        }

        // flipCard and showCardsFaceDown read turn 2 as "skip held cards", so turn must track
        // whether any hold exists.
        if(deck.hasHeldCard()){
            deck.turn = 2;
        } else {
            deck.turn = 1;
        }

        ObjectAnimator transAnim = ObjectAnimator.ofFloat(card, "y", amountToMoveCard);
        AnimatorSet set = new AnimatorSet();
        set.play(transAnim);
        set.setDuration(100);
        set.start();
    }

    /**
     * Releases every held card and snaps it back to its layout top over 10 ms. It does not touch
     * deck.turn; each caller sets that itself.
     */
    private void resetHold(){
        for(int cardNum = 1; cardNum < 6; cardNum++){
            if(deck.heldCards.get(cardNum)){
                deck.heldCards.put(cardNum, false);
                ImageView card = findViewById(getResources().getIdentifier("card_" + String.valueOf(cardNum), "id", getPackageName()));
                int topPos = card.getTop();
                ObjectAnimator transAnim = ObjectAnimator.ofFloat(card, "y", topPos);
                AnimatorSet set = new AnimatorSet();
                set.play(transAnim);
                set.setDuration(10);
                set.start();
            }
        }
    }

    /**
     * Scores the hand after the fifth card lands. On turn 1 it may auto-hold and wait for a
     * redraw; otherwise it pays, counts cherries, or ends the round, then re-enables the buttons
     * or moves into the gamble.
     */
    private void evaluateHand(){
        // Manual holding is allowed only when the just-dealt hand has no held card.
        if(deck.hasHeldCard()){
            deck.holdable = false;
        } else {
            deck.holdable = true;
        }

        String highestKind = null;
        int highestCount = 0;
        Map<String, Integer> foundKinds = new HashMap<>();
        int diamondCount = 0;
        int cherryCount = 0;
        boolean hasJoker = false;

        // Diamonds are counted apart and never join foundKinds. A joker counts as one cherry and
        // one diamond and later adds one to every kind's count, acting as a wild card.
        for(int cardNum = 1; cardNum < 6; cardNum++) {
            if (deck.currentHand.get(cardNum).kind == "diamond") {
                diamondCount = diamondCount + 1;
            } else {
                if (deck.currentHand.get(cardNum).kind == "cherry") {
                    cherryCount = cherryCount + 1;
                }
                if (deck.currentHand.get(cardNum).kind == "joker") {
                    cherryCount = cherryCount + 1;
                    diamondCount = diamondCount + 1;
                    hasJoker = true;
                } else {
                    if (foundKinds.get(deck.currentHand.get(cardNum).kind) == null) {
                        foundKinds.put(deck.currentHand.get(cardNum).kind, 0);
                    }
                    foundKinds.put(deck.currentHand.get(cardNum).kind, foundKinds.get(deck.currentHand.get(cardNum).kind) + 1);
                }
            }
        }

        // A count of 1 cannot score. Ties are broken by Card value: with plum, plum, bell, bell
        // and a joker, both kinds count 3 and the higher-valued kind wins.
        for(Map.Entry<String, Integer> entry : foundKinds.entrySet() ){
            String kind = entry.getKey();
            int count = entry.getValue();
            if(hasJoker){
                count++;
            }
            if(count == 1){
                continue;
            }
            if(count > highestCount){
                highestCount = count;
                highestKind = kind;
            } else if(count == highestCount && new Card(kind).value > new Card(highestKind).value){
                highestKind = kind;
            }
        }

        if(highestKind != null){
            // On a first turn short of five of a kind, the best group and any jokers are held
            // automatically and the hand waits for the redraw with manual holding disabled, so
            // nothing is paid yet.
            if(deck.turn == 1 && highestCount != 5) {
                for(int cardNum = 1; cardNum < 6; cardNum++) {
                    if (deck.currentHand.get(cardNum).kind == highestKind || deck.currentHand.get(cardNum).kind == "joker") {
                        holdCard(cardNum);
                    }
                }
                deck.holdable = false;
                toggleButtons(true);
                deck.turn = 2;
            } else {
                resetHold();
                deck.turn = 1;

                // winMap maps kind to count to multiplier. A bet of 20 with a multiplier of 5 sets
                // winnings to 100. Without an entry, the cherry and joker cases below decide.
                if (deck.winMap.get(highestKind) != null && deck.winMap.get(highestKind).get(highestCount) != null) {
                    common.winnings = common.bet * deck.winMap.get(highestKind).get(highestCount);

                    // Four or more go through doFours, which also starts the gamble; smaller wins
                    // gamble after 300 ms.
                    if (highestCount >= 4) {

                        doFours(highestKind);

                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                gamble(1);
                                deck.shuffle();
                            }
                        }, 300);
                    }

                } else {
                    // cherryCount includes jokers. Exactly two bumps the cherry counter and ends
                    // the round with no winnings.
                    if (cherryCount == 2) {

                        cherry();
                        toggleButtons(true);
                        return;

                    } else {
                        if (hasJoker == false) {

                            toggleButtons(true);
                            return;

                        } else {

                            // With a joker but no paying group, winnings equal the bet.
                            common.winnings = common.bet;

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    gamble(1);
                                }
                            }, 300);
                        }
                    }
                }
            }
        } else if(diamondCount == 5){
            // No kind reached two, but five cards counted as diamonds, jokers included, so
            // winnings equal the bet.
            resetHold();
            deck.turn = 1;
            common.winnings = common.bet;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    gamble(1);
                }
            }, 300);
        } else {
            // A joker on the redraw turn with no group also pays the bet back; every other hand
            // ends the round unpaid.
            if(hasJoker == true && deck.turn == 2) {

                resetHold();
                deck.turn = 1;
                common.winnings = common.bet;

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        gamble(1);
                    }
                }, 300);

            } else {

                resetHold();
                deck.turn = 1;
                toggleButtons(true);
                return;
            }
        }
    }

    /**
     * Records the first four-of-a-kind of plum, bell, melon and cherry, playing a sound the first
     * time each flag is set. Once all four are set, it pays 50 × bet (a bet of 20 adds 1000),
     * clears the flags, and starts the gamble after 6000 ms when sound is on, so the all-fours
     * sound can finish, or after 300 ms otherwise.
     */
    private void doFours(String kind){
        if(kind == "plum" && !common.fourPlums){
            common.fourPlums = true;
            sound.playFourSound();
        }

        if(kind == "bell" && ! common.fourBells){
            common.fourBells = true;
            sound.playFourSound();
        }

        if(kind == "melon" && ! common.fourMelons){
            common.fourMelons = true;
            sound.playFourSound();
        }

        if(kind == "cherry" && ! common.fourCherries){
            common.fourCherries = true;
            sound.playFourSound();
        }

        if(common.fourBells && common.fourPlums && common.fourMelons && common.fourCherries){
            Toast.makeText(GameActivity.this, R.string.all_fours, Toast.LENGTH_LONG).show();
            common.money = common.money + (common.bet * 50);
            common.fourCherries = false;
            common.fourMelons = false;
            common.fourBells = false;
            common.fourPlums = false;

            if(!sound.mute){
                sound.playAllFoursSound();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        gamble(1);
                        deck.shuffle();
                    }
                }, 6000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        gamble(1);
                        deck.shuffle();
                    }
                }, 300);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    gamble(1);
                    deck.shuffle();
                }
            }, 300);
        }

        common.renderValues();
    }

    /**
     * Covers only low, high, collect and deal; the bet button and card taps are gated elsewhere.
     */
    private void toggleButtons(Boolean enabled){
        findViewById(R.id.lowButton).setEnabled(enabled);
        findViewById(R.id.highButton).setEnabled(enabled);
        findViewById(R.id.collectButton).setEnabled(enabled);
        findViewById(R.id.dealButton).setEnabled(enabled);
    }

    /**
     * Each cherry pair adds one to the counter. At exactly 50 it pays 50 × bet (500 at a bet of
     * 10) and resets to 0; otherwise a short toast shows.
     */
    private void cherry(){
        common.cherries = common.cherries + 1;
        if(common.cherries == 50){
            common.money = common.money + (common.bet * 50);
            common.cherries = 0;
            Toast.makeText(GameActivity.this, R.string.cherry_bonus, Toast.LENGTH_LONG).show();
            sound.playCherryBonusSound();
        } else {
            Toast.makeText(GameActivity.this, R.string.whoa_cherries, Toast.LENGTH_SHORT).show();
            sound.playCherryCountSound();
        }

        common.renderValues();
    }

    /**
     * Banks the winnings into money, zeroes them, then after 200 ms restores the card view with
     * only deal visible.
     */
    private void collect(){
        sound.stopGambleSound();
        sound.playCollectSound();

        common.money = common.money + common.winnings;
        common.winnings = 0;
        common.renderValues();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.gamble_content).setVisibility(View.GONE);
                findViewById(R.id.fullscreen_content).setVisibility(View.VISIBLE);
                findViewById(R.id.collectButton).setVisibility(View.GONE);
                findViewById(R.id.lowButton).setVisibility(View.GONE);
                findViewById(R.id.highButton).setVisibility(View.GONE);
                findViewById(R.id.dealButton).setVisibility(View.VISIBLE);
            }
        }, 200);


    }

    /**
     * Image views of the current gamble run, in order; the last one is the face-down card being
     * guessed.
     */
    public List<ImageView> gambleCards = new ArrayList<>();

    /**
     * Reveals the top deck card on the newest gamble card and compares its isHigh with the guess.
     * A right guess doubles winnings and adds another card after 180 ms. A wrong guess zeroes
     * winnings, reshuffles, ends gambling, and returns to the deal view after 600 ms. The top card
     * is removed afterwards in both cases.
     */
    private void doGamble(String bet){
        int drawableId = getResources().getIdentifier("card_" + deck.cards.get(0).kind, "drawable", getPackageName());
        gambleCards.get(gambleCards.size() - 1).setImageResource(drawableId);
        toggleButtons(false);
        if((deck.cards.get(0).isHigh() && bet == "high") || (!deck.cards.get(0).isHigh() && bet == "low")){
            sound.stopGambleSound();
            sound.playWinSound();

            common.winnings = common.winnings * 2;

            // With one card shown, the next call is gamble(2), placed 50 px to the right.
            final int nextGamble = gambleCards.size() + 1;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toggleButtons(true);
                    gamble(nextGamble);
                }
            }, 180);

        } else {
            sound.stopGambleSound();
            Toast.makeText(GameActivity.this, R.string.nope, Toast.LENGTH_SHORT).show();

            common.winnings = 0;
            common.renderValues();

            deck.shuffle();
            isGambling = false;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.gamble_content).setVisibility(View.GONE);
                    findViewById(R.id.fullscreen_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.collectButton).setVisibility(View.GONE);
                    findViewById(R.id.lowButton).setVisibility(View.GONE);
                    findViewById(R.id.highButton).setVisibility(View.GONE);
                    findViewById(R.id.dealButton).setVisibility(View.VISIBLE);
                    toggleButtons(true);
                }
            }, 600);
        }
        deck.cards.remove(0);
    }

    /**
     * Checks again that a video is cached before showing it.
     */
    private void videoAd(){
        if(Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
    }

    /**
     * Alternates red and yellow outlines between the low and high buttons. The first tick runs
     * after 1 ms and the next every 400 ms while isGambling is true; a tick that finds it false
     * does not reschedule.
     */
    private void startRotatingGambleButtons(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Button lowBtn = findViewById(R.id.lowButton);
                Button highBtn = findViewById(R.id.highButton);
                if(gambleTimer % 2 == 0){
                    lowBtn.setBackgroundResource(R.drawable.button_outline_red);
                    lowBtn.setTextColor(Color.parseColor("#ff0000"));
                    highBtn.setBackgroundResource(R.drawable.button_outline_yellow);
                    highBtn.setTextColor(Color.parseColor("#feb200"));
                } else {
                    lowBtn.setBackgroundResource(R.drawable.button_outline_yellow);
                    lowBtn.setTextColor(Color.parseColor("#feb200"));
                    highBtn.setBackgroundResource(R.drawable.button_outline_red);
                    highBtn.setTextColor(Color.parseColor("#ff0000"));
                }
                if(isGambling){
                    gambleTimer++;
                    handler.postDelayed(this, 400);
                }
            }
        }, 1);

    }

    /**
     * Adds one face-down card to the gamble canvas and shows the gamble controls. cardNo 1 starts
     * a run: it clears earlier cards, resets the timer and starts the flashing. Each card is
     * offset (cardNo − 1) × 50 px, so card 3 sits at x = 100.
     */
    private void gamble(int cardNo){
        common.renderValues();

        sound.playGambleSound();

        findViewById(R.id.lowButton).setVisibility(View.VISIBLE);
        findViewById(R.id.highButton).setVisibility(View.VISIBLE);
        findViewById(R.id.dealButton).setVisibility(View.GONE);
        findViewById(R.id.collectButton).setVisibility(View.VISIBLE);

        RelativeLayout canvas = findViewById(R.id.gamble_canvas);

        if(cardNo == 1){
            gambleCards = new ArrayList<>();
            canvas.removeAllViews();
            gambleTimer = 0;
            isGambling = true;
            startRotatingGambleButtons();
        }

        ImageView card_1 = findViewById(R.id.card_1);
        LinearLayout card_1_container = findViewById(R.id.card_1_container);

        findViewById(R.id.fullscreen_content).setVisibility(View.GONE);

        LinearLayout gamble_content = findViewById(R.id.gamble_content);

        final ImageView card = new ImageView(GameActivity.this);
        final LinearLayout container = new LinearLayout(GameActivity.this);

        card.setImageResource(R.drawable.card_plain);
        // Sized from card_1's laid-out width and height, so the gamble card matches the dealt
        // cards.
        card.setLayoutParams(new LinearLayout.LayoutParams(card_1.getWidth(), card_1.getHeight()));
        card.setScaleType(ImageView.ScaleType.FIT_START);
        card.setAdjustViewBounds(false);

        container.setLayoutParams(new LinearLayout.LayoutParams(card_1_container.getWidth(), card_1_container.getHeight()));
        container.setX((cardNo - 1) * 50);

        container.addView(card);

        canvas.addView(container);

        gambleCards.add(card);

        gamble_content.setVisibility(View.VISIBLE);

        toggleButtons(true);
    }

    /**
     * Shows the top deck card on slot cardNo, stores it in currentHand, removes it from the deck,
     * and then continues the chain with the next slot after time ms.
     */
    private void doFlipCard(final int cardNo, int time){
        int id = getResources().getIdentifier("card_" + String.valueOf(cardNo), "id", getPackageName());
        int drawableId = getResources().getIdentifier("card_" + deck.cards.get(0).kind, "drawable", getPackageName());

        ImageView img = findViewById(id);

        img.setImageResource(drawableId);

        deck.currentHand.put(cardNo, deck.cards.get(0));
        deck.cards.remove(0);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                flipCard(cardNo + 1);
            }
        }, time);
    }

    /**
     * Deals slots 1 to 5 one after another, each 35 ms plus 61 ms apart. On turn 2, held slots are
     * skipped without delay. Reaching 6 triggers evaluateHand.
     */
    private void flipCard(final int cardNo){
        if(cardNo == 6){
            evaluateHand();
        } else {
            if(deck.turn == 1 || !(deck.heldCards.get(cardNo))) {

                sound.playDealSound();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        doFlipCard(cardNo, 61);
                    }
                }, 35);
            } else {
                flipCard(cardNo + 1);
            }
        }
    }

    /**
     * Turns face down only the slots that the coming deal will replace.
     */
    private void showCardsFaceDown(){
        for(int cardNo = 1; cardNo < 6; cardNo++){
            if(deck.turn == 1 || !(deck.heldCards.get(cardNo))){
                int id = getResources().getIdentifier("card_" + String.valueOf(cardNo), "id", getPackageName());
                ImageView img = findViewById(id);
                img.setImageResource(R.drawable.card_plain);
            }
        }
    }

    /**
     * Starts a deal if money covers the bet; money 15 with bet 20 leaves −5, so a toast shows and
     * nothing is charged. The bet is charged on both turns, and dealing starts after 80 ms.
     */
    private void deal(){
        int moneyLeft = common.money - common.bet;

        if(moneyLeft < 0){
            Toast.makeText(GameActivity.this, R.string.youre_broke, Toast.LENGTH_LONG).show();
            return;
        }

        toggleButtons(false);

        // A deal ends any bet change, so the next change records its own starting bet and holds.
        originalBetBeforeBetChange = -1;
        heldCardsBeforeBetChange = new HashMap<>();

        common.winnings = 0;
        common.money = common.money - common.bet;
        common.renderValues();

        // Dealing and gambling both draw from deck.cards, so the deck is reshuffled once fewer
        // than 50 cards remain.
        if(deck.cards.size() < 50){
            deck.shuffle();
        }


        // Turn 1 clears the whole hand; turn 2 keeps the held cards' entries.
        if(deck.turn == 1) {
            for (int cardNo = 1; cardNo < 6; cardNo++) {
                deck.currentHand.put(cardNo, null);
            }
        }

        showCardsFaceDown();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                flipCard(1);
            }
        }, 80);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; onResume calls it again so
     * the bars stay hidden after returning.
     */
    private void hideUIActions(){
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    /**
     * Builds a fresh Common from preferences on every resume, including the one right after
     * onCreate, so values stored while away are loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideUIActions();

        mTracker.setScreenName("Game Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Chartboost.onResume(this);
        common = new Common(GameActivity.this, getSharedPreferences("fruitPokerData",MODE_PRIVATE));
        common.getValues();
        common.renderValues();
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    /**
     * Undoes the receiver registration and player creation from onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
        dealPlayer.release();
        Chartboost.onDestroy(this);
    }

    /**
     * When Chartboost.onBackPressed returns true, the press is consumed; otherwise the normal back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }
}
