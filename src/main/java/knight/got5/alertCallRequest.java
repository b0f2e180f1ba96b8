/*
 * Handles the alarm broadcast set in MyFirebaseMessagingService by posting a notification that
 * opens Loading when tapped.
 */
package knight.got5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class alertCallRequest extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The arguments map to title, ticker text and body text, in that order.
        createNotification(context, "Gimme 5", "", "Your Call is waiting");

    }


    public void createNotification(Context context, String msg, String msgText, String msgAlert) {

        PendingIntent notificIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, Loading.class), 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(msgText)
                .setSmallIcon(R.drawable.hand)
                .setContentTitle(msg)
                .setContentText(msgAlert)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(notificIntent)
                .setAutoCancel(true).build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 keeps this alert apart from the service's notices, which all use id 0, so neither
        // replaces the other.
        mNotificationManager.notify(1, notification);

    }
}
