/*
 * Runs the app as a text session in one test method, with the screens kept as a stack of
 * Robolectric activity controllers. After each command, follow builds and pushes every activity
 * the app asked to start. It then pops finished screens and brings back the one beneath. The time
 * added by tap and wait is added to the real clock before each command, and alarms fire as the
 * main looper is advanced.
 */
package com.lanvelia.fruitpoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command: Robolectric plays the phone. It launches the launcher activity, reads one
 * command a line from standard input (tap ID, wait SECONDS, notification, back, restart) and
 * prints the foreground screen after each. The app's classes are instrumented so that their
 * clock is the phone's, which runs with the real clock plus the time waited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvelia.fruitpoker")
public class Play {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The open screens, with the front one at the head; peek gives the screen that is shown.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Total milliseconds passed by tap and wait commands.
     */
    private long waited;
    /**
     * The last toast and notification already printed, compared by identity so that each is
     * printed once.
     */
    private Toast lastToast;
    private Notification lastNotification;

    /**
     * Runs the play test through JUnit, prints the stack trace of each failure, and exits with 0
     * only if it passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Alarms are put on the main looper, so advancing it fires the ones that fall due, such as
        // the bonus alarm.
        ShadowAlarmManager.setAutoSchedule(true);
        // Like a phone, every sound file opens in a MediaPlayer; each plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The app's clock starts at the real time, so bonus times stored in seconds line up with
        // now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        launch();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits into one empty word and is skipped.
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            // The clock is set before every command to the real time plus everything waited so
            // far. For example, after wait 60 it runs one minute ahead.
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli() + waited);
            try {
                run(words);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            show();
        }
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                // The typed name, such as dealButton, is looked up as an id in the app's own
                // package.
                View view = find(app.getResources().getIdentifier(words[1], "id", app.getPackageName()));
                if (view == null) throw new IllegalArgumentException("no view shown with id " + words[1]);
                view.performClick();
                // Two seconds pass after each tap, as in the tests, so delayed work finishes
                // before the screen is printed.
                pass(2000);
                break;
            case "wait":
                // Fractional seconds are allowed; for example, wait 1.5 passes 1500 ms.
                pass((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "notification":
                if (lastNotification == null) throw new IllegalStateException("no notification");
                // Sends the newest notification's content intent; follow then builds the
                // activities it starts.
                lastNotification.contentIntent.send();
                break;
            case "back":
                // If the back press finishes the front screen, follow pops it.
                screens.peek().get().onBackPressed();
                break;
            case "restart":
                // Every screen is closed first, so the launch builds a new stack.
                closeAll();
                launch();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
        follow();
    }

    private void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // NEW_TASK is needed to start an activity from the application context rather than from an
        // activity.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow();
    }

    /** Lets app time pass on the main looper, which also runs the alarms that fall due. */
    private void pass(long millis) {
        waited += millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activities the app asked for, oldest first, and gives way to the one behind a finished one. */
    private void follow() throws Exception {
        // Pending main-looper work runs first so that any startActivity calls it makes are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // The recorded intents come out newest first, and inserting each one at the front reverses
        // them. So when two activities are started together, the older one ends up underneath.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, intent);
        for (Intent intent : started) {
            // CLEAR_TASK closes the whole stack before the new screen. Otherwise the current front
            // screen is paused and stopped beneath it.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                closeAll();
            } else if (!screens.isEmpty()) {
                screens.peek().pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This repeats so that a chain of finishing screens all close. Each screen uncovered is
        // restarted and resumed.
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes every screen: the one in front is paused first, the ones behind are already stopped. */
    private void closeAll() {
        // Only the front screen is still resumed; the screens behind it were stopped when they
        // were covered.
        if (!screens.isEmpty()) screens.peek().pause();
        while (!screens.isEmpty()) screens.pop().stop().destroy();
    }

    /** The foreground screen, then the open popup window, the newest toast and notification. */
    private View find(int id) {
        if (screens.isEmpty()) return null;
        View view = screens.peek().get().getWindow().getDecorView().findViewById(id);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup is searched only when the screen has no shown view with that id.
        if ((view == null || !view.isShown()) && popup != null && popup.isShowing()) view = popup.getContentView().findViewById(id);
        // A view that is not shown is treated as absent, so it cannot be tapped.
        return view != null && view.isShown() ? view : null;
    }

    private void show() {
        if (screens.isEmpty()) {
            System.out.println("(the app is closed)");
        } else {
            System.out.println("[" + screens.peek().get().getClass().getSimpleName() + "]");
            print(screens.peek().get().getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("[popup]");
            print(popup.getContentView());
        }
        // Identity comparison prints each new toast once.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Only the first posted notification is tracked, and it is printed when it changes.
        if (!posted.isEmpty() && posted.get(0) != lastNotification) {
            lastNotification = posted.get(0);
            System.out.println("notification: " + shadowOf(lastNotification).getContentTitle() + " | " + shadowOf(lastNotification).getContentText());
        }
        System.out.println();
    }

    private void print(View view) {
        if (!view.isShown()) return;
        // Only ids from the app's own package are named; views with framework ids print nothing
        // themselves.
        boolean named = view.getId() != View.NO_ID && app.getPackageName().equals(app.getResources().getResourcePackageName(view.getId()));
        // Images without an app id still print, as (image).
        if (named || view instanceof ImageView) {
            StringBuilder line = new StringBuilder("  " + (named ? app.getResources().getResourceEntryName(view.getId()) : "(image)"));
            if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
            if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            if (view instanceof ProgressBar) line.append(" progress=").append(((ProgressBar) view).getProgress());
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                // An image's line shows the entry name of the resource its drawable came from.
                line.append(' ').append(app.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
            }
            // A held card, for example, prints as moved down 30.
            if (view.getTranslationY() != 0) line.append(" moved down ").append((int) view.getTranslationY());
            if (!view.isEnabled()) line.append(" (disabled)");
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            // Children are printed depth first, in layout order, and hidden branches are skipped
            // by the check at the top.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
