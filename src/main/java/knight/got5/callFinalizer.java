/*
 * Hosts a screen from which the user can open a time picker, post notifications and schedule a
 * wake-up alarm broadcast. The alarm time comes from dateDifference, which turns a fixed target
 * year and month plus a fixed millisecond offset into an absolute wall-clock time, and uses days
 * to count the days before a month. The public methods taking a single View have the signature of
 * layout onClick handlers. Menu items open other screens and the Back key does nothing. An inner
 * AsyncTask writes myString on the UI thread after a five-second background sleep.
 */
package knight.got5;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class callFinalizer extends AppCompatActivity {

    Button alertButton;
    Button notification;
    /**
     * Becomes true once showNotification has posted its notification.
     */
    boolean isNotificActive = false;

    NotificationManager notificationManager;
    final int NOTIF_ID = 1234;
    /**
     * Id used by showNotification. setAlarm posts under id 0, so the two notifications are
     * separate entries, and reposting under either id replaces the earlier one.
     */
    int notifID = 33;

    /**
     * Set to "start" by backgroundAlertTimer.onPostExecute, which as an inner class writes it
     * directly on the UI thread.
     */
    String myString = "";




    /**
     * Inflates the layout, looks up the buttons and makes set_time show the time picker fragment
     * under the tag "timePicker".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_finalizer);

        notification = findViewById(R.id.button4);
        alertButton = findViewById(R.id.button3);
        Button set_timeButton = findViewById(R.id.set_time);
        assert set_timeButton != null;

        set_timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");


            }
        });
    }


    //Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_actions, menu);
        return true;
    }

    /**
     * Opens Register, Friends or MainActivity for the three known menu ids and reports the item as
     * handled. Any other id is left to the superclass, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean change = true;
        int id;
        id = item.getItemId();
        Intent intent;
        switch(id){
            case R.id.Register:
                intent = new Intent(getApplicationContext(), Register.class);
                startActivity(intent);
                break;
            case R.id.Friends:
                intent = new Intent(getApplicationContext(), Friends.class);
                startActivity(intent);
                break;
            case R.id.call:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                break;
            default:
                change = super.onOptionsItemSelected(item);
                break;
        }
        return change;
    }

    public void setAlarm5(View v){
    }

    /**
     * Tapping opens the main menu on top of its declared parent stack, so Back from there leads to the
     * parents instead of leaving the app. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent and refreshes it on each call.
     */
    public void showNotification(){
        NotificationCompat.Builder notificBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("message")
                .setContentText("New Message")
                .setTicker("Alert New Message")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.fleet);

        Intent notificIntent = new Intent(this, mainMenu.class);

        TaskStackBuilder tStackBuilder = TaskStackBuilder.create(this);
        tStackBuilder.addParentStack(mainMenu.class);
        tStackBuilder.addNextIntent(notificIntent);

        PendingIntent pendingIntent = tStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        notificBuilder.setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notifID,notificBuilder.build());
        isNotificActive = true;
    }

    /**
     * Posts a notification at once under id 0; tapping it reopens this activity and removes it.
     * The PendingIntent uses request code 0 and no flags, so an existing matching PendingIntent is
     * reused unchanged rather than rebuilt.
     */
    public void setAlarm(View v){
        int notifyID = 0;
        Intent notificationIntend = new Intent(this, callFinalizer.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntend, 0);

        Notification notificationCompat = new NotificationCompat.Builder(this)
                .setTicker("Mow")
                .setSmallIcon(R.drawable.fleet)
                .setContentTitle("Alert")
                .setContentText("message")
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notifyID, notificationCompat);
    }

    public void setCall(View v){

    }

    /**
     * Schedules a broadcast to alertCallRequest at the absolute time from dateDifference.
     * RTC_WAKEUP reads that time as wall-clock milliseconds and wakes the device. Because the
     * PendingIntent uses request code 1 with FLAG_UPDATE_CURRENT, a later call matches it and
     * replaces the alarm already set.
     */
    public void myClass(View v){
        Intent i = new Intent(this, alertCallRequest.class);

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.set(am.RTC_WAKEUP, dateDifference(), PendingIntent.getBroadcast(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    /**
     * Returns now plus the milliseconds from the current moment to the target moment, where each
     * moment is counted as days since a shared origin plus the time of day. The target is the
     * fixed offset counted from the start of month2 in year2. Leap years are taken to be those
     * divisible by 4.
     */
    public long dateDifference (){
        Calendar c = Calendar.getInstance();
        int currentSecond = c.get(Calendar.SECOND);
        int currentMinute = c.get(Calendar.MINUTE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentDay = c.get(Calendar.DATE);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);

        // Target month and year. month2 follows Calendar.MONTH numbering, so 0 is January.
        int month2 = 0;
        int year2 = 2016;
        long result;

        if (year2 == currentYear) {
            long today = 0;
            long alertMoment = 0;
            if (month2 == currentMonth) {
                // Same month, so both sides share the origin and the month drops out. On the 1st
                // at 00:00:00, today = 86,400,000 and the offset added to now is 213,000,000 −
                // 86,400,000 = 126,600,000 ms. The result turns negative once today passes the
                // offset.
                today = (currentSecond) * 1000 + (currentMinute) * 60 * 1000 + (currentHour) * 3600 * 1000 + 24L * 3600 * 1000 * (currentDay);
                // fixed alert moment offset, in milliseconds
                alertMoment = 213000000;
                result = alertMoment - today;
            } else {
                // Different month of year2: each side also adds the days before its own month, so
                // January counts 0 extra days and February counts 31.
                if (currentYear % 4 == 0) {
                    today = (currentSecond) * 1000 + (currentMinute) * 60 * 1000 + (currentHour) * 3600 * 1000 + 24L * 3600 * 1000 * (currentDay);
                    alertMoment = 213000000;
                    alertMoment += days(month2, true) * 24L * 3600 * 1000;
                    today += days(currentMonth, true) * 24L * 3600 * 1000;
                    result = alertMoment - today;
                } else {
                    today = (currentSecond) * 1000 + (currentMinute) * 60 * 1000 + (currentHour) * 3600 * 1000 + 24L * 3600 * 1000 * (currentDay);
                    alertMoment = 213000000;
                    alertMoment += days(month2, false) * 24L * 3600 * 1000;
                    today += days(currentMonth, false) * 24L * 3600 * 1000;
                    result = alertMoment - today;
                }
            }
        } else if (year2 > currentYear) {
            // Target year still ahead, so the whole years in between are added to the target side.
            int days = 0;
            // The loop adds the days of each whole year from the current year up to, but not
            // including, year2. It leaves currentYear equal to year2, so today's leap test reads
            // the calendar's year.
            for (; currentYear < year2; currentYear++) {
                if (currentYear % 4 == 0) {
                    days += 366;
                } else {
                    days += 365;
                }
            }
            long today = 0;
            if (c.get(Calendar.YEAR) % 4 == 0) {
                today = (currentSecond) * 1000 + (currentMinute) * 60 * 1000 + (currentHour) * 3600 * 1000 + 24L * 3600 * 1000 * (currentDay);
                today += days(currentMonth, true) * 24L * 3600 * 1000;
            } else {
                today = (currentSecond) * 1000 + (currentMinute) * 60 * 1000 + (currentHour) * 3600 * 1000 + 24L * 3600 * 1000 * (currentDay);
                today += days(currentMonth, false) * 24L * 3600 * 1000;
            }
            // Target = fixed offset + days of the years in between + days before month2 in year2.
            // With month2 = 0 that last term is 0, so from 2015 the gap adds 365 days.
            result = 213000000L + (days + days(month2, year2 % 4 == 0)) * 24L * 3600 * 1000 - today;
        } else {
            // Current year past year2: the offset is 0, so the returned time is now.
            result = 0;
        }

        // Adding the offset to the current epoch milliseconds yields the absolute time that
        // AlarmManager expects.
        return new GregorianCalendar().getTimeInMillis() + result;

    }

    /**
     * The days of the year before month n, from 0 to 11: days(2, false) = 31+28 = 59 and
     * days(2, true) = 60.
     */
    public int days(int n, boolean leap){
        int count = 0;
        // The month totals below assume a 29-day February, so for a common year every month from
        // March on loses one day.
        if (!leap && n > 1){
            count-=1;
        }
        switch(n){
            case 0:
                break;
            case 1:
                count += 31;
                break;
            case 2:
                count += 31 + 29;
                break;
            case 3:
                count += 31 + 29 + 31;
                break;
            case 4:
                count += 31 + 29 + 31 + 30;
                break;
            case 5:
                count += 31 + 29 + 31 + 30 + 31;
                break;
            case 6:
                count += 31 + 29 + 31 + 30 + 31 + 30;
                break;
            case 7:
                count += 31 + 29 + 31 + 30 + 31 + 30 + 31;
                break;
            case 8:
                count += 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31;
                break;
            case 9:
                count += 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30;
                break;
            case 10:
                count += 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31;
                break;
            case 11:
                count += 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30;
                break;
            // A month outside 0 to 11 adds nothing, so the result is 0, or −1 for a common year
            // with n above 1.
            default:
                break;
        }
        return count;

    }


    /**
     * Static nested, so the fragment manager can re-create it without an activity instance. Its
     * dialog opens at 8:00 and follows the device's 12- or 24-hour setting.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private int hour = 0;
        private int minute = 0;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = 8;
            int minute = 0;
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hh, int mm) {

            // Maps 13 to 23 onto 1 to 11; hours 0 to 12 pass through.
            if (hh > 12){
                hh -= 12;
            }

        }
    }



    /**
     * Inner rather than static, so it reaches the activity's myString. doInBackground runs on a
     * worker thread, and onPostExecute runs on the UI thread after it returns.
     */
    public class backgroundAlertTimer extends AsyncTask<Integer,Integer,Integer>{

        Calendar c = Calendar.getInstance();
        sendAlert x = new sendAlert();

        boolean timer = true;


        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }

        protected void onPostExecute(Integer result){

            if (result == 0){
                myString = "start";
            }

        }



        /**
         * Blocks the worker thread for five seconds, then always returns 0, which onPostExecute
         * turns into myString = "start".
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            SystemClock.sleep(5000);
            return 0;
        }



    }








}
