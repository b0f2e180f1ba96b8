package knight.got5;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Screen for sending a request to one contact. The user picks a date and a start and end time, and
 * these are checked before sending. Shared values live in PREFS_NAME.
 */
public class contacts extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile"; // sharedpreferences reference

    /**
     * The picked values stay 0 until a picker sets them.
     */
    int hour1;
    int hour2;
    int minute1;
    int minute2;
    int year1;
    int month1;
    int day1;

    mainMenu timeResets = new mainMenu();
    final Handler pauseHandler = new Handler();
    View start, end, date, contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // replace action bar on top of activity
        Toolbar toolbar = findViewById(R.id.tool_bar4);
        setSupportActionBar(toolbar);


        // contact
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String number = mSettings.getString("contact_number", "none");
        String name = mSettings.getString("contact_name", " none");
        setTitle(name);

        System.out.println("Contacts number:  " + number);

        // The number is taken from the launching intent only when the stored one is exactly
        // "none", the value onDestroy writes.
        if(number.equals("none")){

            final String phone_number = getIntent().getStringExtra("phone_number"); // Gets the contact number from the launching intent
            SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor2 = settings2.edit();
            editor2.putString("contact_number", phone_number);
            editor2.commit(); // Commit changes to SharedPreference

        }

        // The contact name is reset right after being used as the title, so it applies to this one
        // opening only.
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putString("contact_name", "none");
        editor2.commit(); // Commit changes to SharedPreference


        start = findViewById(R.id.start_time);
        end = findViewById(R.id.end_time);
        date = findViewById(R.id.date);
        contact = findViewById(R.id.contactName);
    }


    @Override
    public void onBackPressed() {

        finish();

        // Scroll-up transition
        overridePendingTransition(R.anim.up_in, R.anim.up_out);

    }

    @Override
    protected void onStart(){
        super.onStart();

        // If the loading step hasn't run yet, start Loading
        boolean hasLoadingRun = ((variables) getApplication()).getLoadingHasRun();
        if(!hasLoadingRun){
            Intent load = new Intent(this, Loading.class);
            startActivity(load);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        pauseHandler.removeCallbacksAndMessages(null);


        // If the app was in the background, restart the call check scanner
        if(((variables)getApplication()).gimme5IsInTheBackground()){
            Loading l = new Loading();
            ((variables) this.getApplication()).setContactsScreenActive(true);
            l.startCallCheckScanner(true, getApplicationContext());
        }else{
            ((variables) this.getApplication()).setContactsScreenActive(true);
        }


        mainMenu buttons = new mainMenu();
        buttons.makeButtonsTrue();

        // Set screen color
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        settings.setColor(getWindow().getDecorView(), mSettings);

        String colorTheme = mSettings.getString("colorTheme", "#FFFF7300");

        // The exact default string selects orange; any other stored theme gets the blue colours.
        if(colorTheme.equals("#FFFF7300")){
            // ORANGE THEME - SELECTED BACKGROUND COLORS TO SYNC WITH ORANGE VECTOR BACKGROUND
            start.setBackgroundColor(Color.parseColor("#f9f116")); // YELLOW
            end.setBackgroundColor(Color.parseColor("#f9f116")); // YELLOW
            date.setBackgroundColor(Color.parseColor("#f9f116")); // YELLOW
            contact.setBackgroundColor(Color.parseColor("#f9f116")); // YELLOW

        }else{
            // else it must be blue

            // BLUE THEME - SELECTED BACKGROUND COLORS TO SYNC WITH DARK-BLUE VECTOR BACKGROUND
            start.setBackgroundColor(Color.parseColor("#b6dcff")); // LIGHT BLUE
            end.setBackgroundColor(Color.parseColor("#b6dcff")); // LIGHT BLUE
            date.setBackgroundColor(Color.parseColor("#b6dcff")); // LIGHT BLUE
            contact.setBackgroundColor(Color.parseColor("#b6dcff")); // LIGHT BLUE
        }


        String lastTime = mSettings.getString("stored_time_instance", "201703212024");
        // finish() keeps this screen from staying in the back stack behind the restarted Loading
        // task.
        if(timeResets.appNeedsRestart(lastTime)){

            Intent intent = new Intent(this, Loading.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);


            finish();
        }
    }

// Delayed functions
    public void handler1(){

        // Clears the active flag 1000 ms after the pause instead of at once, unless the screen
        // resumes first. The posted Runnable holds this activity until it runs.
        pauseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                setWithContext();

            }
        }, 1000);
    }

    public void setWithContext(){
        ((variables) this.getApplication()).setContactsScreenActive(false);
    }

    @Override
    protected void onPause(){
        super.onPause();

        handler1();



        // Store the pause time
        String storageTime = timeResets.storeTimeOnPause();
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putString("stored_time_instance", storageTime);
        editor2.commit(); // Commit changes to SharedPreference


        // Resets timepicker time settings
        SharedPreferences.Editor editor = settings2.edit();
        // Clears the last picked time, so the next time picker opens on the current time instead.
        editor.putInt("hour", -1);
        editor.putInt("minute", -1);
        editor.commit();


        System.out.println("Contacts is now paused");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Delete stored number
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        // Writes "none" to both keys, which is the value onCreate checks before reading the number
        // from the intent.
        editor2.putString("contact_number", "none");
        editor2.putString("contact_name", "none");
        editor2.commit(); // Commit changes to SharedPreference

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates menu; adds items to action bar if it's present
        getMenuInflater().inflate(R.menu.contacts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Handle action bar item clicks here.

        int id = item.getItemId();

        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String un = mSettings.getString("user_name", "A");
        final String pw = mSettings.getString("password", "none");


        boolean retOn = true;
        switch(id){

            // Sets both application flags before finishing with the scroll-up transition.
            case R.id.home2:
                mainMenu my = new mainMenu();
                my.mowNgo();

                ((variables) getApplication()).setRequestJustSent(true);
                ((variables) getApplication()).setSkipCallRequest(true);

                finish();

                // Scroll-up transition
                overridePendingTransition(R.anim.up_in, R.anim.up_out);

                break;

            default:
                retOn = super.onOptionsItemSelected(item);
        }

        return retOn;
    }

    private static int PICK_CONTACT = 1;



    // Functions to call the popup date and time widgets when a date or time is selected

    public void datePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.onCreateDialog(null).show(); // the support library adds only static fragments, so the dialog is shown directly
    }


    /**
     * onTimeSet reads "start_or_end" to choose which time to fill. It fires only after the user
     * confirms a time, so this marker is already committed by then.
     */
    public void startTimePicker(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.onCreateDialog(null).show();   // function that actually pops up the time picker widget

        DialogFragment time = new TimePickerFragment();

        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putString("start_or_end", "start");
        editor2.commit(); // stored start OR end time to sharedPrefs

    }

    public void endTimePicker(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.onCreateDialog(null).show();

        DialogFragment time = new TimePickerFragment();

        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putString("start_or_end", "end");
        editor2.commit(); // stored start OR end time to sharedPrefs

    }

    /**
     * Builds the start as a yyyyMMddHHmm number from the picked fields, unpadded year first. For
     * example, year1 2017, month1 2, day1 5, hour1 9 and minute1 7 give "201702050907". Twelve
     * digits fit exactly in a Double, so the comparison in realTime is exact.
     */
    public void makeRequest(View view) {

        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String un = mSettings.getString("user_name", "A");
        final String pw = mSettings.getString("password", "none");
        final String number = mSettings.getString("contact_number", "none");

        String yearx = Integer.toString(year1);
        String monthx = Integer.toString(month1);
        String dayx = Integer.toString(day1);
        String hour1x = Integer.toString(hour1);
        String minute1x = Integer.toString(minute1);
        String hour2x = Integer.toString(hour2);
        String minute2x = Integer.toString(minute2);

        // Requested start as a yyyyMMddHHmm number
        String totalTime = yearx + add0(monthx) + add0(dayx) + add0(hour1x) + add0(minute1x);

        System.out.println(totalTime);

        Double total = Double.parseDouble(totalTime);



        // With no date picked, year1, month1 and day1 stay 0, so totalTime parses to 0. That is
        // below the current time and is rejected.
        if (realTime(year1, month1, day1, hour1, minute1, hour2, minute2, total)) {        // ensures the time is real

            String method = "request";
            BackgroundContacts backgroundTask = new BackgroundContacts(this);
            // Arguments are positional. The date and time strings go unpadded, and monthx is still
            // zero-based as the date picker gave it.
            backgroundTask.execute(method, un, pw, yearx, monthx, dayx, hour1x, minute1x, hour2x, minute2x, number);

            BackgroundNotifications backgroundNotify = new BackgroundNotifications(this);
            backgroundNotify.execute(method, number);

            // To update our activity milestones
            updateMilestones start = new updateMilestones();
            start.execute(un, pw);

            ((variables) getApplication()).setRequestJustSent(true);

            // Go to the main menu
            Intent startMenu = new Intent(this, mainMenu.class);
            startActivity(startMenu);

            // Scroll-up transition
            overridePendingTransition(R.anim.up_in, R.anim.up_out);

        }    // end of the if statement


    }


    /**
     * monthOfYear is zero-based, so 0 is JAN. A value outside 0 to 11 leaves the month blank. The
     * day is not padded, giving for example "MAR-5-2017".
     */
    public void dateFormat(int monthOfYear, int dayOfMonth, int year){

        TextView date = findViewById(R.id.date);
        String month = "";

        switch (monthOfYear){

            case 0: month = "JAN";
                break;
            case 1: month = "FEB";
                break;
            case 2: month = "MAR";
                break;
            case 3: month = "APR";
                break;
            case 4: month = "MAY";
                break;
            case 5: month = "JUN";
                break;
            case 6: month = "JUL";
                break;
            case 7: month = "AUG";
                break;
            case 8: month = "SEP";
                break;
            case 9: month = "OCT";
                break;
            case 10: month = "NOV";
                break;
            case 11: month = "DEC";
                break;
        }

        date.setText(month + "-" + dayOfMonth + "-" + year);

    }

    /**
     * Pads one-character values only: "7" becomes "07" and "12" is unchanged.
     */
    public String add0(String input){
        String value = input;

        if(input.length() == 1){
            value = "0" + input;
            return value;
        }

        return value;
    }

    /**
     * Checks run in order and only the first failure shows a toast. A start before the current
     * minute is rejected, but a start in the current minute passes. The end is compared by hour
     * and minute only, so an end equal to the start is accepted.
     */
    public boolean realTime(int year1, int month1, int day1, int hour1, int minute1, int hour2, int minute2, Double totalReq){

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        String yearx = Integer.toString(year);
        // Calendar.MONTH is zero-based, like month1 from the date picker. Both numbers are shifted
        // the same way, so comparing them still orders the dates correctly.
        String monthx = Integer.toString(month);
        String dayx = Integer.toString(day);
        String hourx = Integer.toString(hour);
        String minutex = Integer.toString(minute);
        // Current time as a yyyyMMddHHmm number
        String totalTime = yearx + add0(monthx) + add0(dayx) + add0(hourx) + add0(minutex);

        Double total1 = Double.parseDouble(totalTime);


        String response = "Unless you got a time machine that we don't know about....";
        boolean value = true;

        // this is the main if else statement that checks and will return a true if the time is real and is correct, the popup will also pop up to let the user know
        if(total1 > totalReq){      // AKA if the selected start is earlier than now

            Toast.makeText(this, response, Toast.LENGTH_LONG).show();

            value = false;

        }else{

            if(hour1 > hour2){      // AKA if the selected first time is ahead of the second time
                Toast.makeText(this, "Error: Request can't span over multiple days", Toast.LENGTH_LONG).show();

                value = false;

            }else if(hour1 == hour2 && minute1 > minute2){

                Toast.makeText(this, "This doesn't seem right, make sure the second time is after the first",Toast.LENGTH_LONG).show();

                value = false;
            }

        }

        // if its true, dont worry, if it's false, then don't allow them to send a request
        return value;

    }




    // DIALOG FRAGMENT ALSO KNOWN AS THE DATE AND TIME PICKER WIDGETS INPUTS ARE RECORDED HERE



    // Date picker fragment
    @SuppressLint("ValidFragment")
    public class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The date picker always opens on today.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(contacts.this, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The month is kept zero-based, as the dialog delivers it.
            month1 = monthOfYear;
            day1 = dayOfMonth;
            year1 = year;

            dateFormat(month1, dayOfMonth, year1);
        }


    } // end of the date picker thing


    // Time picker fragement
    @SuppressLint("ValidFragment")
    public class TimePickerFragment extends DialogFragment
               implements TimePickerDialog.OnTimeSetListener {

        private int hour;
        private int minute;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Get hour and minute from sharedPreferences if user already input the time
            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // -1 is the "no time chosen" mark that onPause writes. Only the start branch of
            // onTimeSet stores these keys, so the end picker also opens on the last start time.
            int previousHour = mSettings.getInt("hour", -1);
            int previousMinute = mSettings.getInt("minute", -1);

            // If previous time is no time (-1), set default time to current time
            if(previousHour < 0){

                // Use the current time as the default values for the picker
                final Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);

                // Opens one minute ahead of now; for example, 14:07 opens at 14:08 and 14:59 at 15:00.
                minute = minute + 1;
                if(minute == 60){
                    minute = 0;
                    hour = (hour + 1) % 24;
                }

            }else{
                // Use the time the user last input

                hour = previousHour;
                minute = previousMinute;

            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(contacts.this, this, hour, minute, DateFormat.is24HourFormat(contacts.this));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            final String start_or_end = mSettings.getString("start_or_end", "none");



            if(start_or_end.equals("start")){

                hour1 = hourOfDay;
                minute1 = minute;

                SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor2 = settings2.edit();
                editor2.putInt("hour", hourOfDay);
                editor2.putInt("minute", minute);
                editor2.commit(); // Commit changes to SharedPreference

                TextView officialTime = findViewById(R.id.start_time);

                String amPM;

                // Converts to a 12-hour display: 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1
                // PM. hour1 and the stored "hour" were already set above, so they keep the 24-hour
                // value.
                if(hourOfDay >= 12){
                    amPM = " PM";

                    if(hourOfDay > 12) {
                        hourOfDay = hourOfDay - 12;
                    }
                }else{
                    amPM = " AM";

                    if(hourOfDay == 0){
                        hourOfDay = hourOfDay + 12;
                    }

                }

                // checks to se if the input minute is less than 10, if it is, add a 0 in front to make for cleaner output
                if(minute > 9){
                    officialTime.setText("Your available at " +  hourOfDay + ":" + minute + amPM);
                }else{
                    officialTime.setText("Your available at " + hourOfDay + ":0" + minute + amPM);
                }


            }else {

                // Any marker other than "start" or "end" makes the picked time do nothing.
                if (start_or_end.equals("end")) {
                    hour2 = hourOfDay;
                    minute2 = minute;
                    TextView officialTime2 = findViewById(R.id.end_time);

                    String amPM;

                    if(hourOfDay >= 12){
                        amPM = " PM";

                        if(hourOfDay > 12) {
                            hourOfDay = hourOfDay - 12;
                        }
                    }else{
                        amPM = " AM";

                        if(hourOfDay == 0){
                            hourOfDay = hourOfDay + 12;
                        }

                    }



                    if(minute > 9){
                        officialTime2.setText("and no longer available at " + hourOfDay + ":" + minute + amPM);
                    }else{
                        officialTime2.setText("and no longer available at " + hourOfDay + ":0" + minute + amPM);
                    }

                }

            }

        }
    }


}
