/*
 * Posts a "bonus ready" notification when its broadcast arrives. onReceive builds a back stack
 * ending at GetCoinsActivity, so tapping the notification opens that screen with its parents
 * behind it. It sets a custom sound from the app's raw resources and shows the notification with
 * vibration and lights.
 */
package com.lanvelia.fruitpoker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class AlarmReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(context, GetCoinsActivity.class);
        // addParentStack adds GetCoinsActivity's declared parent activities, so Back from the
        // opened screen goes through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GetCoinsActivity.class);
        stackBuilder.addNextIntent(mIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts and
        // updates it each time.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle("Your bonus is ready!")
                        .setContentText("Tap to claim your 1000 coins")
                        .setTicker("Your bonus is ready!")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent);

        Notification bonusNotification = notificationBuilder.build();

        // An android.resource URI built from the package name and the resource id points the sound
        // at the buzzer raw file.
        bonusNotification.sound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getPackageName() + "/" + R.raw.buzzer);
        // The defaults leave out DEFAULT_SOUND, so the custom sound set above is kept.
        bonusNotification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes a new bonus notification replace any earlier one still showing.
        mNotificationManager.notify(0, bonusNotification);
    }
}
