/*
 * Builds and posts a notification whose tap opens callFinalizer through a PendingIntent. It is
 * removed when tapped and uses the default sound, vibration and lights.
 */
package knight.got5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

class sendAlert extends AppCompatActivity {





    public void setAlarm(){


        //intent triggers alarm/ identifies what to do
        Intent resultIntent = new Intent(this, callFinalizer.class);
        //context, request code, intent, flags
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, 0);








        // pending intent identifies when to carry out intent
        Notification n = new NotificationCompat.Builder(this)
                .setTicker("Mow")
                .setSmallIcon(R.drawable.fleet)
                .setContentTitle("Alert")
                .setContentText("message")
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new call replace the notification posted before.
        notificationManager.notify(0, n);

    }
}
