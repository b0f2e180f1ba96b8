/*
 * Turns Firebase data messages into status-bar notifications, and converts a date carried in a
 * message into an alarm time. The "message" value is stripped of spaces and split on "-"; its
 * first field selects one of five notification builders, and the later fields carry a name or date
 * parts. Each builder posts under notification id 0 with a tap action that opens Loading. The
 * alarm path runs setCallAlarm, then formatDateData, then dateDifference, which calls days for
 * month offsets, and registers an alertCallRequest broadcast. The confirmation and request notices
 * also raise a static flag that other code can poll.
 */
package knight.got5;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set to true by call_is_confirmed and call_request; nothing in this class clears it.
     */
    public static boolean messageReceivedRefreshNeeded = false ;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload's "message" entry is read; the notification payload, if any, is
        // ignored.
        String message = remoteMessage.getData().get("message");
        showNotification(message);
    }

    private void showNotification(String message) {

        // The expected text is a code followed by dash-separated fields, for example "4 - Sam"
        // becomes ["4", "Sam"]; spaces are removed first, so a name keeps no spaces.
        String [] split_message = message.replace(" ", "").split("-");

        // Any code other than "1" to "5" falls through every branch and posts nothing.
        if (split_message[0].equals("1")){
            call_is_confirmed(split_message);
        }
        else if (split_message[0].equals("2")){
            call_request();
        }
        else if (split_message[0].equals("3")){
            // Each of the three calls builds and posts with the same id 0, so the shade shows one
            // entry while the default sound and vibration can fire again.
            call_waiting();
            call_waiting();
            call_waiting();
        }
        else if (split_message[0].equals("4")){
            // Code 4 needs a second field: the name shown in the text.
            buzz_notification (split_message[1]);
        }
        else if (split_message[0].equals("5")){
            call_reminder();
        }
    }


    /**
     * Posts the "finalized" notice and raises the refresh flag; the date array is passed in but
     * not read here.
     */
    public void call_is_confirmed(String[] date){
        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every builder in this class asks for request code 0 with FLAG_UPDATE_CURRENT, so they
        // all share one PendingIntent that each call updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setAutoCancel(true)
                .setContentText("Your call request has been finalized")
                .setContentTitle("Got 5")
                .setSmallIcon(R.drawable.hand)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is shared by all five notices here, so each new one replaces whatever the service
        // posted before it.
        notificationManager.notify(0, builder.build());
        messageReceivedRefreshNeeded = true;
    }

    public void call_request (){

        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentText("Call request pending")
                .setContentTitle("Got 5")
                .setSmallIcon(R.drawable.hand)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
        messageReceivedRefreshNeeded = true;
    }

    /**
     * Unlike the confirmation and request notices, this one leaves messageReceivedRefreshNeeded
     * unchanged.
     */
    public void call_waiting (){

        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentText("It's time for your call")
                .setContentTitle("Got 5")
                .setSmallIcon(R.drawable.hand)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());

    }

    public void call_reminder (){

        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentText("You have a call in five minutes")
                .setContentTitle("Got 5")
                .setSmallIcon(R.drawable.hand)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());

    }

    public void buzz_notification (String name){

        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentText(name +" is already in the call")
                .setContentTitle("Got 5")
                .setSmallIcon(R.drawable.hand)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());

    }

    /**
     * RTC_WAKEUP takes an absolute wall-clock time, so the alarm fires at the computed moment and
     * can wake the device; request code 1 keeps this broadcast apart from the request code 0
     * activity intents.
     */
    public void setCallAlarm (String [] date) {
        Intent intent = new Intent(this, alertCallRequest.class);
        AlarmManager alamManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long milliseconds = formatDateData(date);

        alamManager.set(AlarmManager.RTC_WAKEUP,milliseconds,PendingIntent.getBroadcast(this,
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    /**
     * Expects date[1] to date[5] as year, month (1 to 12), day, hour and minute; date[0] is the
     * message code, and a missing or non-numeric field throws.
     */
    public long formatDateData(String [] date){

        int year=Integer.parseInt(date[1]);
        int month=Integer.parseInt(date[2]);
        // Calendar counts months from 0, so a message month of 3 becomes 2 to match
        // Calendar.MONTH.
        month=month-1;
        int day=Integer.parseInt(date[3]);
        int hour=Integer.parseInt(date[4]);
        int min=Integer.parseInt(date[5]);
        System.out.println(year+" "+month+" "+day+" "+hour+" "+min);
        return dateDifference(year, month, day, hour, min,0);
    }

    /**
     * Builds a millisecond offset from now to the target and adds it to the current time. Month
     * position comes from days(), and a year counts as a leap year when divisible by 4. A target
     * year earlier than the current one leaves the offset at 0, so the result is roughly now.
     */
    public long dateDifference(int inputYear,int inputMonth,int inputD,int inputH,int inputM,int inputS){
        Calendar calendar = Calendar.getInstance();


        int seconds = calendar.get(Calendar.SECOND);
        int minutes = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        long time = 0;
        System.out.println(inputMonth+": Month");

        if(inputYear==year){
            if (month==inputMonth){
                // Same month: only the day, hour, minute and second fields differ. For example,
                // target day 12 at 15:30 with now day 12 at 15:00:00 gives 30*60*1000 = 1,800,000
                // ms.
                time =  inputD * 24L * 3600 * 1000 + inputH * 3600 * 1000 + inputM * 60 * 1000 + inputS * 1000;
                time -= day * 24L * 3600 * 1000 + hour * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;

            } else {
                // The current year's leap flag is used for both month offsets, since both months
                // fall in that year.
                if((year%4)==0){

                    time =  inputD*24L*3600*1000+ inputH*3600*1000+ inputM *60*1000+ inputS *1000;
                    time -= day * 24L * 3600 * 1000 + hour * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;
                    time+=days(inputMonth,true)*24L*3600*1000;
                    time-=days(month,true)*24L*3600*1000;

                } else {

                    time =  inputD*24L*3600*1000+ inputH*3600*1000+ inputM *60*1000+ inputS *1000;
                    time -= day * 24L * 3600 * 1000 + hour * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;
                    time+=days(inputMonth,false)*24L*3600*1000;
                    time-=days(month,false)*24L*3600*1000;


                }
            }
        }else if (inputYear>year){
            int days=0;
            // Adds 365 or 366 for each year from the current year up to the one before the target,
            // judging each year by its own divisibility by 4.
            for(;inputYear>year;year++){
                if((year%4)==0){
                    days+=366;
                }else{
                    days+=365;
                }
            }
            // Subtracts the current moment's position within its own year, so the offset starts
            // from the beginning of the current year.
            if((calendar.get(Calendar.YEAR)%4)==0){


                time -=  day * 24L * 3600 * 1000 + hour * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;
                time-=days(month,true)*24L*3600*1000;



            }else{

                time -=  day * 24L * 3600 * 1000 + hour * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;
                time-=days(month,false)*24L*3600*1000;

            }
            // Adds the target's position within its year, judged by the target year's leap flag,
            // plus the whole years counted above.
            if((inputYear%4)==0){

                time+=inputD*24L*3600*1000+ inputH*3600*1000+ inputM *60*1000+ inputS *1000;
                time+=(days+days(inputMonth,true))*24L*3600*1000;

            }else{

                time+=inputD*24L*3600*1000+ inputH*3600*1000+ inputM *60*1000+ inputS *1000;
                time+=(days+days(inputMonth,false))*24L*3600*1000;

            }



        }



        System.out.println(time+" Time");

        // A second clock read supplies the base time; the offset was computed from the earlier
        // Calendar snapshot.
        return new GregorianCalendar().getTimeInMillis()+time;
    }

    /**
     * Returns the days in the year before the start of the given 0-based month. For example, month
     * 2 (March) in a non-leap year gives -1 + 31 + 29 = 59; month 0, or any value outside 1 to 11,
     * adds nothing from the switch.
     */
    public int days(int month, boolean leapYear){
        int days=0;
        // The table assumes a 29-day February, so non-leap years remove one day for any month
        // after February.
        if(!leapYear && month>1){
            days-=1;
        }
        switch(month){
            case 1: days+=31; break;
            case 2: days+=29+31; break;
            case 3: days+= 31+29+31; break;
            case 4: days+= 31+29+31+30; break;
            case 5: days+= 31+29+31+30+31; break;
            case 6: days+= 31+29+31+30+31+30; break;
            case 7: days+= 31+29+31+30+31+30+31; break;
            case 8: days+= 31+29+31+30+31+30+31+31; break;
            case 9: days+= 31+29+31+30+31+30+31+31+30; break;
            case 10: days+= 31+29+31+30+31+30+31+31+30+31; break;
            case 11: days+= 31+29+31+30+31+30+31+31+30+31+30; break;
        }
        return days;
    }
}
