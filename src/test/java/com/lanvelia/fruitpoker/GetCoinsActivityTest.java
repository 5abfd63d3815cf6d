/*
 * Opens the coins screen the way the game does: it taps the game's button and builds the activity
 * from the intent the game started, so both screens read the same stored data. The tests cover
 * claiming a due bonus, tapping before it is due, and the notification that the bonus alarm posts.
 */
package com.lanvelia.fruitpoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetCoinsActivityTest {
    private GameActivity game;

    @Before
    public void launch() {
        // The game screen is built first because it sets up the starting coins and the bonus alarm
        // that these tests use.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private GetCoinsActivity openGetCoins() {
        game.findViewById(R.id.getCoinsButton).performClick();
        // Robolectric only records the started intent, so the test takes it and builds the coins
        // screen from it by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GetCoinsActivity.class, started).setup().get();
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDueBonusAddsAThousandCoinsSetsTheNextInThreeHoursAndRefreshesTheGame() {
        // Storing the current second as the next bonus time makes the bonus due at once. commit
        // writes the value before the screen reads it.
        game.common.sPrefs.edit().putString("nextFruitPokerBonus", String.valueOf(System.currentTimeMillis() / 1000)).commit();
        GetCoinsActivity coins = openGetCoins();
        assertEquals(coins.getString(R.string.claim_1000_credits_now), text(coins, R.id.bonusButton));

        coins.findViewById(R.id.bonusButton).performClick();
        // Idling the main looper delivers the refresh broadcast, so the game screen shows 3000 +
        // 1000 = 4000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4000", text(game, R.id.moneyInput));
        // The next bonus is 10800 seconds ahead, checked to within 5 seconds.
        assertEquals(System.currentTimeMillis() / 1000 + 10800, coins.common.getNextBonus(), 5);
        assertTrue(text(coins, R.id.bonusButton).startsWith(coins.getString(R.string.bonus_in)));

        coins.findViewById(R.id.backButton).performClick();
        assertTrue(coins.isFinishing());
    }

    @Test
    public void aTapBeforeTheBonusIsDueShowsTheCountdownAndAddsNothing() {
        GetCoinsActivity coins = openGetCoins();
        // The fresh start set the bonus three hours ahead, so the countdown reads 02:59:xx or
        // 03:00:00, depending on the seconds already gone.
        assertTrue(text(coins, R.id.bonusButton).matches("Bonus in 0[23]:\\d\\d:\\d\\d"));
        coins.findViewById(R.id.bonusButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3000", text(game, R.id.moneyInput));
        // Neither the game screen nor the stored data shows added coins after the early tap.
        assertTrue(game.common.sPrefs.getString("playerData", "").contains("\"money\":3000"));
    }

    @Test
    public void theBonusAlarmPostsANotificationThatOpensGetCoinsWithTheGameBehind() throws Exception {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent is fired directly instead of waiting three hours, and idling
        // lets the notification be posted.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Your bonus is ready!", shadowOf(notification).getContentTitle());
        // The notification sound's URI ends with the buzzer resource id.
        assertTrue(notification.sound.toString().endsWith("/" + R.raw.buzzer));

        // The content intent starts two activities. They are read back with GetCoins first and
        // then Game, which matches GetCoins opening with the game behind it.
        notification.contentIntent.send();
        assertEquals(GetCoinsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GameActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
