/*
 * Shows either the received or the sent call requests in a RecyclerView and lets the user answer
 * them. The text and id lists live on the application object, and three AsyncTasks refill them
 * from the server; the list is redrawn only after all three have reported back. Tapping a row
 * opens dialogs that cancel, remove or finalize a request, post the change through
 * BackgroundCallRequestEditData and then refresh. Finalizing reads a time range out of the request
 * text, opens a time picker and checks the chosen time against that range before posting it. While
 * the screen is resumed, a 200 ms polling loop watches a static flag on MyFirebaseMessagingService
 * and refreshes when it is set. A touch listener on the list classifies swipes to open the sent
 * screen or close this one.
 */
package knight.got5;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The fields below carry state between calls that happen at different times: respond fills the
 * range fields before the picker dialog opens, and onTimeSet and finalTime read them back when the
 * user picks a time.
 */
public class callRequests extends AppCompatActivity {
    /**
     * Start and end hours of the offered range, as parsed by respond; PM hours are moved to the
     * 24-hour clock there, and a 12 AM hour becomes 0 in onTimeSet.
     */
    private int hour1;
    private int hour2;
    private int minute1;
    private int minute2;
    /**
     * Copies of the parsed hours before any 24-hour conversion, so the error toasts can show the
     * range as the request wrote it.
     */
    private int tHour1;
    private int tHour2;
    /**
     * The hour and minute picked in the time picker; hour is on the 24-hour clock as
     * TimePickerDialog reports it.
     */
    private int final_hour;
    private int final_minute;
    /**
     * Touch-up position and time, recorded on ACTION_UP and compared with the touch-down values in
     * checkForRefresh.
     */
    public float upXCord;
    public float upYCord;
    public float downXCord;
    public float downYCord;
    public long upTime;
    public long downTime;
    /**
     * Sum of the absolute vertical scroll since the last ACTION_DOWN; any nonzero value blocks the
     * pull-down branch in checkForRefresh.
     */
    public int yScrolling = 0;
    /**
     * Set false in onStart and true in onPause; updateLists does not rebuild the views while it is
     * true.
     */
    boolean activityIsPaused;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Parallel lists: the entry at index i of call_requests is the text shown for row i and the
     * entry at index i of request_id is its server id, so every respond method indexes both with
     * the same position.
     */
    private ArrayList<String> call_requests;
    private ArrayList<String> request_id;
    /**
     * Chooses which pair of application lists updateLists loads: received when true, sent when
     * false.
     */
    boolean showingReceived = true;
    boolean inBackground = false;
    boolean leaveLoop = false;
    /**
     * A mainMenu instance used here only for storeTimeOnPause and appNeedsRestart.
     */
    mainMenu timeResets = new mainMenu();
    /**
     * True from onResume until onPause; each polling tick reschedules itself only while this is
     * true.
     */
    boolean keepLoopingNotificationListener = false;
    /**
     * Marks a refresh started by the notification flag, so that refreshData clears it and starts
     * another polling loop.
     */
    boolean refreshCausedByNotification = false;

    /**
     * Index of the request being finalized; finalTime and formatDateData read it after the picker
     * returns, so it must be set by respond first.
     */
    private int time_position;
    /**
     * Date of the request being finalized, filled by finalizeDates; the month is 0-based to match
     * Calendar.MONTH in onTimeSet.
     */
    int finalizeYear = 2017;
    int finalizeMonth = 1;
    int finalizeDay = 1;
    private String amPm1;
    private String amPm2;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Reset to 0 by refreshData and raised by each fetch task's onPostExecute; at 3 the list is
     * redrawn and the refresh spinner stops.
     */
    int updateWaitCount;
    /**
     * Holds the delayed runnable posted by handler1, so that onResume can drop it with
     * removeCallbacksAndMessages.
     */
    final Handler pauseHandler = new Handler();
    /**
     * Kept so that registerClick can remove the previous listener before adding a new one;
     * otherwise listeners would pile up and one tap would open several prompts.
     */
    RecyclerItemClickListener itemClick;
    /**
     * Sets up the toolbar and the pull-to-refresh layout; the list itself is filled in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_requests);
        sentRequests.updateActivity(this);
        final Toolbar toolbar = this.findViewById(R.id.tool_bar3);
        this.setSupportActionBar(toolbar);
        swipeLayout = this.findViewById(R.id.activity_requests_swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh starts the three fetches; the spinner is cleared only when the third
            // of them finishes in onPostExecute.
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Set the scheme colors
        swipeLayout.setColorSchemeResources(R.color.lightGreen, R.color.myBackground, R.color.colorPrimaryDark);
    }
    public void finishCallRequests(){
        finish();
    }
    /**
     * If the app-wide loading step has not run yet, Loading is started on top; the list is still
     * drawn from whatever received lists the application object holds.
     */
    @Override
    protected void onStart(){
        super.onStart();
        activityIsPaused = false;
        boolean hasLoadingRun = ((variables) this.getApplication()).getLoadingHasRun();
        if(!hasLoadingRun) {
            Intent load = new Intent(this, Loading.class);
            startActivity(load);
        }
        call_requests = ((variables) this.getApplication()).getCallRequests();
        request_id = ((variables) this.getApplication()).getCallRequestsID();
        // The list is drawn before showingReceived is read from the preferences, so this first
        // draw always shows received requests; updateLists in onResume redraws with the chosen
        // set.
        populateListView(call_requests);
        registerClick();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean flipFlop = settings.getBoolean("flipFlop", true);
        showingReceived = flipFlop;

    }
    /**
     * Sets the application-level intent flag that onResume checks to skip its automatic refresh,
     * then closes with a slide animation.
     */
    @Override
    public void onBackPressed(){
        ((variables) this.getApplication()).setIntentHappened(true);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Posts on pauseHandler rather than on a new Handler, so a resume within the second can cancel
     * the pending clear.
     */
    public void handler1(){
        pauseHandler.postDelayed(new Runnable() {
            public void run() {
                setWithContext();
            }
        }, 1000);


    }
    public void setWithContext(){
        ((variables) this.getApplication()).setRequestScreenActive(false);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // The request-screen flag is cleared one second after pausing, not immediately, unless
        // the screen resumes first.
        handler1();
        String storageTime = timeResets.storeTimeOnPause();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("stored_time_instance", storageTime);
        editor.commit();
        activityIsPaused = true;
        // loopingUpdates(false) is called on a newly constructed variables object, not on the
        // application instance.
        variables start = new variables();
        start.loopingUpdates(false);
        // Clearing this stops the notification polling chain at its next 200 ms tick.
        keepLoopingNotificationListener = false;
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Cancels the one-second delayed clear from handler1, so a quick pause and resume leaves
        // the request-screen flag set.
        pauseHandler.removeCallbacksAndMessages(null);
        // In both branches the request-screen flag is set true; when the app was in the
        // background, the call check scanner is also started through a Loading instance.
        if (((variables) this.getApplication()).gimme5IsInTheBackground()) {
            Loading l = new Loading();
            ((variables) this.getApplication()).setRequestScreenActive(true);
            l.startCallCheckScanner(true, this.getApplicationContext());
        } else {
            ((variables) this.getApplication()).setRequestScreenActive(true);
        }
        SharedPreferences Settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // setColor is called on the settings type, with the preferences object passed in as
        // Settings.
        settings.setColor(getWindow().getDecorView(),Settings);

        // When nothing has been stored yet, this fixed string is passed to appNeedsRestart
        // instead.
        String lastTime = Settings.getString("stored_time_instance", "201703212024");
        boolean appNeedsReset = timeResets.appNeedsRestart(lastTime);
        // If a restart is needed, Loading is started with CLEAR_TOP and this activity finishes,
        // but finish does not return, so the rest of onResume still runs.
        if(appNeedsReset){
            Intent intent = new Intent(this, Loading.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            this.finish(); }
        updateLists();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of this app's shown notifications once the requests screen is visible.
        notificationManager.cancelAll();
        leaveLoop = false;
        inBackground = false;
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");

        variables variables1 = new variables();
        // The skip flag is read and, if set, cleared, so it applies to one resume only.
        boolean skip = ((variables)this.getApplication()).getSkipCallRequest();
        System.out.println("Value of skip:   "+ skip);
        if(skip){
            ((variables)this.getApplication()).setSkipCallRequest(false);
        }
        // A true intent flag means this resume follows in-app navigation, so the automatic refresh
        // is skipped; the flag is then reset so the next resume refreshes.
        if(!((variables) this.getApplication()).getIntentHappened()) {
            System.out.println("Refresh ran, because intent happened was false.");
            refreshData();
        }
        ((variables) this.getApplication()).setIntentHappened(false);
        // Must be true before addListenForNotification, because each tick reschedules itself only
        // while it holds.
        keepLoopingNotificationListener = true;
        // A message that arrived while the screen was away triggers a refresh now; clearing the
        // static flag keeps the first polling tick from refreshing again.
        if(MyFirebaseMessagingService.messageReceivedRefreshNeeded){
            refreshCausedByNotification = true;
            refreshData();
            removeNotificationListener();
            addListenForNotification();
        } else{ addListenForNotification();}


    }

    /**
     * Picks the received or the sent pair from the application object, then rebuilds the adapter
     * and click listener only while the activity is not paused.
     */
    public void updateLists(){
        if(showingReceived){
            call_requests = ((variables) this.getApplication()).getCallRequests();
            request_id = ((variables) this.getApplication()).getCallRequestsID();}
        else{
            call_requests = ((variables) this.getApplication()).getSentRequests();
            request_id = ((variables) this.getApplication()).getSentRequestsID(); }
        if(!activityIsPaused){
            populateListView(call_requests);
            registerClick(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_requests, menu);
        return true;
    }
    /**
     * These three are called from the fetch task's onPostExecute to hand parsed lists to the
     * application object.
     */
    public void storeScheduledCalls(ArrayList<String> calls, ArrayList<String> callID){
        ((variables) this.getApplication()).addScheduledCalls(calls, callID);
    }
    public void storeReceivedRequest(ArrayList<String> Request, ArrayList<String> RequestID){
        ((variables) this.getApplication()).addCallRequests(Request, RequestID);
    }
    public void storeSentRequest(ArrayList<String> Request, ArrayList<String> RequestID){
        ((variables) this.getApplication()).addSentRequests(Request,RequestID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean flipFlop = settings.getBoolean("flipFlop", true);
        ((variables) this.getApplication()).setIntentHappened(true);
        switch (id){
            // The switch item opens the sent screen, sliding in from the left.
            case R.id.Switch:
                Intent sent = new Intent(this, sentRequests.class);
                startActivity(sent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            // The home item closes this screen with finish.
            case R.id.home:
                leaveLoop = true;
                inBackground = true;
                Intent home = new Intent(this, mainMenu.class);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter for the given list each time it is called, and attaches the scroll and
     * touch listeners that feed checkForRefresh.
     */
    private void populateListView(ArrayList<String> calls){
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(calls);
        RecyclerView myView = findViewById(R.id.recyclerview2);
        myView.setHasFixedSize(true);

        myView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        myView.setLayoutManager(llm);

        myView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                System.out.println("x: " + dx);
                System.out.println("y: " + dy);
                // Any vertical scroll during a gesture makes this nonzero, which stops the
                // pull-down branch in checkForRefresh from matching.
                yScrolling = yScrolling + Math.abs(dy);
            }
        });
        // setOnTouchListener keeps a single listener, so a repeat call replaces the previous one.
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN resets the scroll sum and records the start; ACTION_UP records the
                // end and classifies the gesture. The other actions only log.
                int action = MotionEventCompat.getActionMasked(event);
                switch(action) {
                    case (MotionEvent.ACTION_DOWN):
                        yScrolling = 0;
                        downXCord = event.getX();
                        downYCord = event.getY();
                        downTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        break;
                    case (MotionEvent.ACTION_OUTSIDE):
                        System.out.println("Movement occurred outside bounds of current screen element");
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        System.out.println("Action was CANCEL");
                        break;
                    case (MotionEvent.ACTION_UP):
                        upXCord = event.getX();
                        upYCord = event.getY();
                        upTime = Calendar.getInstance().getTimeInMillis();
                        checkForRefresh();
                        break;
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and the item click listener still sees the tap.
                return false;
            }
        });
    }
    /**
     * Classifies the last touch gesture by distance as a percentage of screen size and by speed,
     * and takes the first branch that matches.
     */
    public void checkForRefresh(){
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        float maxX = mdispSize.x;
        float maxY = mdispSize.y;

        float yDif = upYCord - downYCord;
        float xDif = upXCord - downXCord;
        long timeDif = upTime - downTime;
        // Speed is pixels per millisecond times ten. For example, 300 px over 250 ms gives
        // (300/250)*10 = 12.
        double xVelocity = (xDif/timeDif)*10;
        double yVelocity = (yDif/timeDif)*10;
        // Subtracting the remainder truncates toward zero, because % keeps the sign: 12.7 becomes
        // 12 and -3.7 becomes -3.
        xVelocity = xVelocity - (xVelocity%1);
        yVelocity = yVelocity - (yVelocity%1);
        // Distance as a percentage of screen size: 300 px on a 1920 px tall screen gives 15.6.
        float yPercent = (yDif/maxY)*100;
        float xPercent = (xDif/maxX)*100;

        System.out.println("VelocityY:  " + yVelocity);
        System.out.println("VelocityX:  " + xVelocity);
        System.out.println();
        System.out.println("PercentageX:  " + xPercent);
        System.out.println("PercentageY:  " + yPercent);
        System.out.println("---------------------------");
        // Downward gesture: with the numbers above (yPercent 15.6, xPercent 0, no scrolling) the
        // first test matches, but this branch and the upward one only log; the actual refresh
        // comes from SwipeRefreshLayout.
        if(((yPercent> 15 && Math.abs(xPercent) < 15)      || (yVelocity-Math.abs(xVelocity)) > 5 && yPercent > 0)
                && yScrolling == 0) {
            System.out.println("Refresh the page");
        }else if((Math.abs(xVelocity)+ yVelocity)< -5 && yPercent < 0) {
            System.out.println("Up");
        }else if(((xVelocity)- Math.abs(yVelocity)) > 4 && xPercent > 0){
            ((variables) this.getApplication()).setIntentHappened(true);
            // Rightward gesture: 400 px in 200 ms with no vertical movement gives xVelocity 20,
            // and 20 - 0 > 4, so the sent screen opens.
            Intent sent = new Intent(this, sentRequests.class);
            startActivity(sent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if((Math.abs(yVelocity)+ xVelocity)<-4 && xPercent <0){
            // Leftward gesture: mirrors the rightward test with negative speed and closes this
            // screen, setting the intent flag first.
            System.out.println("Left");
            ((variables) this.getApplication()).setIntentHappened(true);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }
    /**
     * Splits on commas, takes the third field and parses the text after its "="; "A,B,x=12.5,y=40"
     * gives 12.5. Fewer fields throw ArrayIndexOutOfBoundsException and non-numeric text throws
     * NumberFormatException.
     */
    public float getXCoordinate(String ev){
        String[] eventStrings = ev.split(",");
        String field = eventStrings[2];
        String parsed = field.split("=")[1];
        return Float.parseFloat(parsed);
    }
    /**
     * Same parsing as getXCoordinate, but takes the fourth field: "A,B,x=12.5,y=40" gives 40.
     */
    public float getYCoordinate(String ev){
        String[] eventStrings = ev.split(",");
        String field = eventStrings[3];
        String parsed = field.split("=")[1];
        return Float.parseFloat(parsed);
    }
    /**
     * Resets the completion counter, then starts one fetch task each for calls, received requests
     * and sent requests, using the stored credentials with defaults "A" and "none".
     */
    public void refreshData(){
        updateWaitCount = 0;
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");

        getCallsAndRequests2 backgroundTask1= new getCallsAndRequests2(this);
        getCallsAndRequests2 backgroundTask2= new getCallsAndRequests2(this);
        getCallsAndRequests2 backgroundTask3= new getCallsAndRequests2(this);
        backgroundTask1.execute("calls", user_name, password);
        // These prints run as soon as each task is scheduled, not when it finishes; completion is
        // tracked only by updateWaitCount.
        System.out.println("Done1");
        backgroundTask2.execute("requests", user_name, password);
        System.out.println("Done2");
        backgroundTask3.execute("sent", user_name, password);
        System.out.println("Done3");
        // After a notification-driven refresh, the flag is cleared and another polling loop is
        // started.
        if(refreshCausedByNotification){refreshCausedByNotification = false; addListenForNotification();}

    }
    /**
     * Each call posts one check 200 ms ahead on a new main-thread Handler, and that check posts
     * the next one while keepLoopingNotificationListener is true. Calling this twice therefore
     * runs two independent chains.
     */
    public void addListenForNotification(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // When the static flag is set, a refresh runs and the flag is cleared, so one
                // message causes one refresh.
                if(MyFirebaseMessagingService.messageReceivedRefreshNeeded){
                    refreshCausedByNotification = true;
                    refreshData();
                    removeNotificationListener();
                }
                if(keepLoopingNotificationListener) {
                    addListenForNotification();
                }
            }
        }, 200);


    }
    /**
     * Clears the static flag that the messaging service sets, so the polling loop stops acting on
     * the same message.
     */
    public void removeNotificationListener(){
        MyFirebaseMessagingService.messageReceivedRefreshNeeded = false;
    }
    /**
     * Replaces the row click listener; it reads call_requests when the row is tapped, so it always
     * uses the current list.
     */
    private void registerClick(){

        RecyclerView recyclerView = findViewById(R.id.recyclerview2);
        assert recyclerView != null;
        // Removing the stored listener first keeps exactly one listener attached after repeated
        // calls.
        recyclerView.removeOnItemTouchListener(itemClick);
        recyclerView.addOnItemTouchListener(itemClick = new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener(){
            public void onItemClick(View view, int position) {
                // Taps are ignored when the first entry, with spaces removed, is "NoRequests", the
                // placeholder text onPostExecute stores for an empty received or sent list.
                if(!call_requests.get(0).replace(" ", "").equals("NoRequests")) {
                    String[] checkExpiration = call_requests.get(position).split(" ");
                    // Entries with more than 12 space-separated words are treated as expired and
                    // get the remove-only prompt.
                    if(checkExpiration.length > 12){

                        prompt(position,true); //has already expired
                    } else{
                        prompt(position,false);
                    }
                }
            }
            // Long clicks only log the position.
            @SuppressLint("SetTextI18n")
            public void onLongItemClick(View view, int position) {
                System.out.println(position+"   Long");

            }
        }));
    }
    /**
     * Reads the first word after "on " as MON-DD-YYYY: "MAR-21-2017" gives month 2 (0-based), day
     * 21 and year 2017. A missing "on " or fewer than three dash parts throws.
     */
    public void finalizeDates(String data){
        String[] split1 = data.split("on ");
        String[] split2 = split1[1].split(" ");
        String[] split3 = split2[0].split("-");
        finalizeMonth = stringDateToInt(split3[0]);
        finalizeYear = Integer.parseInt(split3[2]);
        finalizeDay = Integer.parseInt(split3[1]);

    }
    /**
     * With response true, it parses the offered range and opens the time picker; with false, it
     * cancels the request on the server and drops it from the received lists.
     */
    public void respond(int position, boolean response){
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");
        // The id is read before any deletion, because deleting at position shifts both lists.
        String req_id = request_id.get(position);
        // Stored so that finalTime, which runs later from the picker callback, knows which request
        // it is finalizing.
        time_position = position;
        String getTimes = call_requests.get(position);
        if(response){
            finalizeDates(getTimes);
            // Splits the text after "between" on spaces; the leading space makes token 0 empty,
            // token 1 the first h:mm, token 2 its AM/PM, token 5 the second h:mm and token 6 its
            // marker.
            String[] split2 = getTimes.split("between")[1].split(" ");
            amPm1 = split2[2];
            amPm2 = split2[6];
            String[] time1 = split2[1].split(":");
            hour1 = Integer.parseInt(time1[0]);
            minute1 = Integer.parseInt(time1[1]);
            String[] time2 = split2[5].split(":");
            hour2 = Integer.parseInt(time2[0]);
            minute2 = Integer.parseInt(time2[1]);
            tHour1 = hour1;
            tHour2 = hour2;
            // Minutes are padded for display only: 9:05 prints as "9:05" rather than "9:5".
            String printMinute1 = Integer.toString(minute1);
            String printMinute2 = Integer.toString(minute2);
            if(minute1<10){
                printMinute1 = "0" + printMinute1;
            }
            if(minute2<10){
                printMinute2 = "0" + printMinute2;
            }
            Toast.makeText(this, "Between   "+hour1+":"+printMinute1+amPm1+" --- "+hour2+":"+printMinute2+amPm2, Toast.LENGTH_LONG).show();

            // PM hours become 24-hour values (3 PM gives 15) while 12 PM stays 12; 12 AM is turned
            // into 0 later in onTimeSet.
            if(amPm1.equals("PM") && hour1 != 12) {
                hour1 = hour1 + 12;
            }
            if(amPm2.equals("PM") && hour2 != 12) {
                hour2 = hour2 + 12;
            }
            System.out.println(hour1+":"+minute1+"   " + hour2+":"+minute2);
            // TimePickerFragment copies hour1 and minute1 when it is constructed, so the
            // conversion above must come first; the picker then opens at the start of the range.
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.onCreateDialog(null).show(); // the support library adds only static fragments, so the dialog is shown directly
            TimePickerFragment timePicker = new TimePickerFragment();
        }else{
              // Cancel path: the request is posted as "cancel", removed locally at position, the
              // fields are reloaded, and the visible list is redrawn only when refreshData
              // completes.
              showingReceived = true;
            leaveLoop = true;
            inBackground = true;
            String method = "cancel";
            BackgroundCallRequestEditData backgroundTask= new BackgroundCallRequestEditData(this);
            backgroundTask.execute(method, user_name, password, req_id);
            ((variables) this.getApplication()).deleteFromCallRequests(position);
            ((variables) this.getApplication()).deleteFromCallRequestsID(position);
            call_requests = ((variables) this.getApplication()).getCallRequests();
            request_id = ((variables) this.getApplication()).getCallRequestsID();
            refreshData();
    }}
    /**
     * Removes a sent request: posts "remove" with its id, deletes it from the sent lists, redraws
     * at once and then refreshes from the server.
     */
    public void respond2(int position){
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");
        // Kept false so that the redraw after the refresh still shows the sent lists.
        showingReceived = false;
        leaveLoop = true;
        inBackground = true;
        String sent_id = request_id.get(position);
        String method = "remove";
        BackgroundCallRequestEditData backgroundTask= new BackgroundCallRequestEditData(this);
        backgroundTask.execute(method, user_name, password, sent_id);
        ((variables) this.getApplication()).deleteFromSentRequests(position);
        ((variables) this.getApplication()).deleteFromSentRequestsID(position);
        call_requests = ((variables) this.getApplication()).getSentRequests();
        request_id = ((variables) this.getApplication()).getSentRequestsID();
        populateListView(call_requests);
        registerClick();
        refreshData();

    }

    /**
     * Posts a "time" action for the given id; the local lists are not changed here.
     */
    public void respond3(String req_id){
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");
        showingReceived = true;
        leaveLoop = true;
        inBackground = true;
        String method = "time";
        BackgroundCallRequestEditData backgroundTask= new BackgroundCallRequestEditData(this);
        backgroundTask.execute(method, user_name, password, req_id);
    }
    /**
     * Removes an expired received request: posts "remove", deletes it from the received lists,
     * redraws at once and then refreshes.
     */
    public void respond4(int position){
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");
        showingReceived = true;
        leaveLoop = true;
        inBackground = true;
        String req_id = request_id.get(position);
        String method = "remove";
        BackgroundCallRequestEditData backgroundTask= new BackgroundCallRequestEditData(this);
        backgroundTask.execute(method, user_name, password, req_id);
        ((variables) this.getApplication()).deleteFromCallRequests(position);
        ((variables) this.getApplication()).deleteFromCallRequestsID(position);
        call_requests = ((variables) this.getApplication()).getCallRequests();
        request_id = ((variables) this.getApplication()).getCallRequestsID();
        populateListView(call_requests);
        registerClick();
        refreshData();
    }




    /**
     * Chooses the dialog from the stored flipFlop preference rather than from showingReceived:
     * true means the received view, false the sent view.
     */
    @SuppressLint("SetTextI18n")
    public void prompt(final int position, boolean expired){
        String call_details = call_requests.get(position);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean flipFlop = settings.getBoolean("flipFlop", true);
        if(flipFlop) {
            // Expired received requests can only be removed or dismissed.
            if (expired) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage(call_details);
                builder1.setCancelable(true);
                builder1.setPositiveButton(
                        "Remove",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                respond4(position);
                            }
                        });
                builder1.setNegativeButton(
                        "Back",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }else{
                // Open received requests offer three choices: finalize a time in range, reject the
                // time, or go back.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Request from " + call_details);
                builder1.setCancelable(true);
                builder1.setPositiveButton(
                        "Finalize Time",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                respond(position, true);
                            }
                        });
                builder1.setNeutralButton(
                        "Back",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder1.setNegativeButton(
                        "That Time doesn't work",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                secondPrompt(position);
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();



            }
        }else{
            // In the sent view, the only action is removing the request.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(call_details);
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "Remove",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            respond2(position);
                        }
                    });

            builder1.setNegativeButton(
                    "Back",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }
    /**
     * Asks whether to propose a new time after a rejection; both answers cancel the request, and
     * Yes also prepares a new proposal.
     */
    public void secondPrompt(final int position){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Do you want to propose a new time?");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The id is captured before respond(position, false), because that call
                        // deletes the entry and shifts the lists.
                        String getName = call_requests.get(position);
                        String req_id = request_id.get(position);
                        String[] parts = getName.split(" ");

                        // The contact name is taken as the first two space-separated words of the
                        // request text; a one-word text throws ArrayIndexOutOfBoundsException.
                        String name = parts[0] + " " + parts[1];
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("contact_name", name);
                        editor.putString("contact_number", "none");
                        editor.commit();
                        // Cancels the request at position first, then posts the "time" action with
                        // the saved id.
                        respond(position, false);
                        respond3(req_id);

                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        respond(position, false);
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }


    /**
     * Inner class, so it reads and writes the activity's range fields directly; it is built by
     * respond after those fields are set.
     */
    @SuppressLint("ValidFragment")
    public  class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * The current date and time are captured when the fragment is constructed, and onTimeSet
         * uses this moment for its past check.
         */
        final Calendar c = Calendar.getInstance();

        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);


        /**
         * The picker's initial time is copied from the activity when the fragment is built: the
         * range start, already on the 24-hour clock.
         */
        private int hour = hour1;
        private int minute = minute1;

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(callRequests.this, this, hour, minute, DateFormat.is24HourFormat(callRequests.this));
        }

        public void onClick(DialogInterface dialog, int which){
            System.out.println("Which button:  " +which);
        }
        /**
         * Turns a 12 AM bound into hour 0, rejects a time already past on the request's date, then
         * checks that the pick lies in the range, allowing a range that runs past midnight, before
         * calling finalTime.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // respond only converts PM; here 12 AM becomes 0, so 12:30 AM is compared as 0:30.
            if(hour1 == 12 && amPm1.equals("AM")){
                hour1 = hour1 - 12;
            }
            if(hour2 == 12 && amPm2.equals("AM")){
                hour2 = hour2 - 12;
            }
            final_hour = hourOfDay;
            final_minute = minute;
            System.out.println(final_hour+"  "+ final_minute);
            System.out.println(hour1+"  "+ minute1);
            // a time earlier than now on today's date is rejected
            if(finalizeMonth == currentMonth && finalizeDay == currentDay && finalizeYear == currentYear
                    && currentHour >= final_hour && (currentHour != final_hour || currentMinute >= final_minute)) {
                Toast.makeText(callRequests.this, "Error!! Selection is in the past", Toast.LENGTH_LONG).show();
            } else if (hour1 > hour2) {
                // Range crossing midnight, such as 10 PM to 2 AM (hour1 22, hour2 2): hours
                // strictly between 2 and 22 are rejected, as are 22 with a minute before the start
                // and 2 with a minute after the end. A pick of 23:15 passes and 12:00 fails.
                if ((final_hour < hour1 && final_hour > hour2)
                        || (final_hour == hour1 && final_minute < minute1)
                        || (final_hour == hour2 && final_minute > minute2)) {

                    String printMinute1 = Integer.toString(minute1);
                    String printMinute2 = Integer.toString(minute2);
                    if (minute1 < 10) {
                        printMinute1 = "0" + printMinute1;
                    }
                    if (minute2 < 10) {
                        printMinute2 = "0" + printMinute2;
                    }
                    Toast.makeText(callRequests.this, "Selection must be between   " + tHour1 + ":" + printMinute1 + amPm1 + " --- " + tHour2 + ":" + printMinute2 + amPm2, Toast.LENGTH_LONG).show();
                } else {
                    finalTime(final_hour, final_minute);
                }

            } else {
                // Ordinary range, such as 1:30 PM to 3:00 PM (13:30 to 15:00): 13:45 passes, 13:10
                // fails on the start minute and 15:05 fails on the end minute.
                if (final_hour <= hour2 && final_hour >= hour1 && !(final_hour == hour1 && final_minute < minute1) && !(final_hour == hour2 && final_minute > minute2)) {
                    finalTime(final_hour, final_minute);
                } else {
                    String printMinute1 = Integer.toString(minute1);
                    String printMinute2 = Integer.toString(minute2);
                    if (minute1 < 10) {
                        printMinute1 = "0" + printMinute1;
                    }
                    if (minute2 < 10) {
                        printMinute2 = "0" + printMinute2;
                    }
                    Toast.makeText(callRequests.this, "Selection must be between   " + tHour1 + ":" + printMinute1 + amPm1 + " --- " + tHour2 + ":" + printMinute2 + amPm2, Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Maps an upper-case three-letter month to its 0-based number, matching Calendar.MONTH; any
     * other string returns 0, the same as "JAN".
     */
    public static int stringDateToInt(String MONTH){
        int month = 0;
        switch (MONTH) {
            case "JAN":  month = 0;  break;
            case "FEB":  month = 1; break;
            case "MAR":  month = 2;  break;
            case "APR":  month = 3;  break;
            case "MAY":  month = 4;  break;
            case "JUN":  month = 5;  break;
            case "JUL":  month = 6;  break;
            case "AUG":  month = 7;  break;
            case "SEP":  month = 8;  break;
            case "OCT":  month = 9;  break;
            case "NOV": month = 10; break;
            case "DEC":  month = 11; break;
        }
        return month;
    }



    /**
     * Posts a "confirmed" notification and a "finalize" edit for the request at time_position,
     * sending hour and minute as unpadded numbers (9:05 is sent as "9" and "5"), then refreshes.
     */
    public void finalTime(int hourINT, int minuteINT){

        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String hour = Integer.toString(hourINT);
        String minute = Integer.toString(minuteINT);
        String user_name = mSettings.getString("user_name", "A");
        String password = mSettings.getString("password", "none");
        String req_id = request_id.get(time_position);
        String method = "confirmed";
        BackgroundNotifications backgroundNotify = new BackgroundNotifications(this);
        backgroundNotify.execute(method, req_id, hour, minute);
        method = "finalize";
        System.out.println(req_id+"  "+hour);
        BackgroundCallRequestEditData backgroundTask= new BackgroundCallRequestEditData(this);
        backgroundTask.execute(method, user_name, password, req_id, hour, minute);
        refreshData();
    }
    /**
     * Sets a one-shot RTC_WAKEUP alarm at the wall-clock time from formatDateData; every call uses
     * request code 1 with FLAG_UPDATE_CURRENT, so a new call replaces the previous alarm.
     */
    public void setCallAlarm(int hour, int minute){
        Intent alertIntent = new Intent(this, alertCallRequest.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, formatDateData(hour, minute), PendingIntent.getBroadcast(this, 1, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    /**
     * Takes the date that follows the first "on" in the text at time_position, removes all spaces,
     * splits it on "-", and converts it to an alarm time for the given hour and minute.
     */
    public long formatDateData(int hour, int minute){
        String current_date = call_requests.get(time_position);
        String day_date = current_date.split("on")[1];
        day_date = day_date.replace(" ", "");
        String[] date_split = day_date.split("-");
        // Same table as stringDateToInt, except that an unknown month token leaves -1 here instead
        // of 0.
        int month = -1;
        String dateMonth = date_split[0];
        switch (dateMonth) {
            case "JAN":  month = 0;  break;
            case "FEB":  month = 1; break;
            case "MAR":  month = 2;  break;
            case "APR":  month = 3;  break;
            case "MAY":  month = 4;  break;
            case "JUN":  month = 5;  break;
            case "JUL":  month = 6;  break;
            case "AUG":  month = 7;  break;
            case "SEP":  month = 8;  break;
            case "OCT":  month = 9;  break;
            case "NOV": month = 10; break;
            case "DEC":  month = 11; break;
        }
        int year = Integer.parseInt(date_split[2]);
        int day = Integer.parseInt(date_split[1]);
        return dateDifference(year, month, day, hour, minute,0);
    }


    /**
     * Builds a milliseconds-since-start-of-year value for now and for the target, each as
     * day-of-month and clock time plus the days before its month (plus whole years when the target
     * year is later). It then adds their difference to the current time.
     */
    public long dateDifference(int inputYear, int inputMonth, int inputD, int inputH, int inputM, int inputS){
        Calendar c = Calendar.getInstance(); //DATE INSTANCE FOR TODAY'S DATE
        int seconds = c.get(Calendar.SECOND);
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        long input_Milli;
        long today_Milli;
        long time =0;
        System.out.println(inputMonth+": Month");
        // Same month: only day and clock time count. For example, now the 21st at 10:00:00 and
        // target the 21st at 15:30:00 differ by 5.5 h, or 19,800,000 ms.
        if (inputYear == year){ // if the alarm is set for this year
            if (month == inputMonth){ // if the alarm is set for this month
                input_Milli = (inputD * 24L * 3600 * 1000) + (inputH * 3600 * 1000) + (inputM * 60 * 1000) + (inputS * 1000);
                today_Milli = (day * 24L * 3600 * 1000) + (hour * 3600 * 1000) + (minute * 60 * 1000) + (seconds * 1000);
                time = input_Milli-today_Milli;
            }else{
                // Same year, different month: each side adds the cumulative days before its month,
                // using the current year's year%4 test to decide on February 29.
                if(year%4 == 0){// is a leap year
                    input_Milli = (inputD * 24L * 3600 * 1000) + (inputH * 3600 * 1000) + (inputM * 60 * 1000) + (inputS * 1000);
                    today_Milli = (day * 24L * 3600 * 1000) + (hour * 3600 * 1000) + (minute * 60 * 1000) + (seconds * 1000);
                    int days_input= days(inputMonth, true); //days function gets how many days into the year the month is.
                    input_Milli += days_input * 24L * 3600 * 1000;
                    int days_today = days(month, true);
                    today_Milli += days_today * 24L * 3600 * 1000;
                    time = input_Milli-today_Milli;
                } else { // not a leap year

                    input_Milli = (inputD * 24L * 3600 * 1000) + (inputH * 3600 * 1000) + (inputM * 60 * 1000) + (inputS * 1000);
                    today_Milli = (day * 24L * 3600 * 1000) + (hour * 3600 * 1000) + (minute * 60 * 1000) + (seconds * 1000);
                    int days_today = days(month, false);
                    today_Milli += days_today * 24L * 3600 * 1000;
                    int days_input = days(inputMonth, false);
                    input_Milli += days_input * 24L * 3600 * 1000;
                    time = input_Milli-today_Milli;
                }
            }
        }else if (inputYear > year){
            // Later year: adds 366 for each year divisible by 4 and 365 otherwise, from the
            // current year up to the one before the target; from 2017 to 2018 that is 365 days.
            int daysInYears = 0;
            while (inputYear > year) {
                if(year%4 == 0){
                    daysInYears+= 366;
                }else{
                    daysInYears += 365;
                }
                year +=1;
            }
            if(c.get(Calendar.YEAR)%4 == 0) {
                today_Milli = (day * 24L * 3600 * 1000) + (hour * 3600 * 1000) + (minute * 60 * 1000) + (seconds * 1000);
                int days_today = days(month, true);
                today_Milli += days_today * 24L * 3600 * 1000;
            }else{
                today_Milli = (day * 24L * 3600 * 1000) + (hour * 3600 * 1000) + (minute * 60 * 1000) + (seconds * 1000);
                int days_today = days(month, false);
                today_Milli += days_today * 24L * 3600 * 1000;
            }
            if(inputYear%4 == 0){
                input_Milli = (inputD * 24L * 3600 * 1000) + (inputH * 3600 * 1000) + (inputM * 60 * 1000) + (inputS * 1000);
                int days_input = days(inputMonth, true);
                input_Milli += ( (daysInYears+days_input)*24L*3600*1000);
            } else{
                input_Milli = (inputD * 24L * 3600 * 1000) + (inputH * 3600 * 1000) + (inputM * 60 * 1000) + (inputS * 1000);
                int days_input = days(inputMonth, false);
                input_Milli += ( (daysInYears+days_input)*24L*3600*1000);
            }
            time = input_Milli - today_Milli;
        }

        // A target year earlier than the current one leaves time at 0, so the result is the
        // current time.
        System.out.println(time+" Time");
        return new GregorianCalendar().getTimeInMillis()+time;
    }

    /**
     * Returns the number of days before the given 0-based month, counting February as 29 days and
     * then taking one off for non-leap years from March on. For example, days(2, false) = -1 + 31
     * + 29 = 59.
     */
    public int days(int month, boolean leap){ //month is integer, representing month... Jan = 0, Feb = 1... Dec =11
        int days = 0;
        // Month 0 falls through the switch and returns 0; an unknown month above 1 in a non-leap
        // year returns -1.
        if(!leap && month > 1){
            days-=1;
        }
        switch (month) {
            case 1: days += 31;break;     //JANUARY
            case 2: days = days+ 31 + 29;break;           //FEBRUARY
            case 3: days = days + 31 + 29 + 31;break;      //MARCH
            case 4: days = days + 31 + 29 + 31 + 30;break;   //APRIL
            case 5: days = days + 31 + 29 + 31 + 30 + 31;break;   //MAY
            case 6: days = days + 31 + 29 + 31 + 30 + 31 + 30;break;   //JUNE
            case 7: days = days + 31 + 29 + 31 + 30 + 31 + 30 + 31;break;  //JULY
            case 8: days = days + 31 + 29 + 31 + 30 + 31 + 30 + 31+ 31;break;  //AUGUST
            case 9: days = days + 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30;break;     //SEPTEMBER
            case 10: days = days + 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31;break;  //OCTOBER
            case 11: days = days + 31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30;break;  //NOVEMBER
        }
        return days;
    }


    /**
     * Fetches one kind of list in the background and, on the main thread, parses it, hands it to
     * the application object and counts toward the shared three-task total.
     */
    public class getCallsAndRequests2 extends AsyncTask<String, Void, String> {
        Context ctx;
        getCallsAndRequests2(Context ctx) {this.ctx = ctx;}
        public String functionType;
        @Override
        protected void onPreExecute() { super.onPreExecute();}

        // background processing
        @Override
        protected String doInBackground(String... params) {
            // The first parameter picks the server script: "requests", "sent" or "calls"; any
            // other value returns "" without a request.
            String method = params[0];
            String user_name = params[1];
            String password = params[2];
            String myResult = "";
            // Stored so that onPostExecute knows which list the result belongs to.
            functionType = params[0];
            if (method.equals("requests")){
                String serverUrl = variables.server+ "request_data.php";
                myResult =  sentReceived(serverUrl, user_name, password);}

            else if (method.equals("sent")){
                String serverUrl = variables.server+ "request_sent_data.php";
                myResult =  sentReceived(serverUrl, user_name, password);
            }
            else if(method.equals("calls")) {
                String serverUrl = variables.server+ "call_data3.php";
                myResult = sentReceived(serverUrl, user_name, password);
            }
            return myResult; }
        /**
         * POSTs the credentials together with the device's current hour and day of month as form
         * data, and returns the whole reply as one string. Returns null on any I/O failure.
         */
        public String sentReceived(String address, String user_name, String password){
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            String userHour = Integer.toString(hour);
            String userDay = Integer.toString(day);
            try {
                URL url = new URL(address);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                // Every key and value is URL-encoded as UTF-8, so characters such as & or = in the
                // password do not break the form body.
                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&"
                        + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8") + "&"
                        + URLEncoder.encode("userHour", "UTF-8") + "=" + URLEncoder.encode(userHour, "UTF-8")+ "&"
                        + URLEncoder.encode("userDay", "UTF-8") + "=" + URLEncoder.encode(userDay, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, and readLine drops line breaks, so
                // multi-line replies are joined with no separator.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                String s = "";
                ArrayList<String> list = new ArrayList<>();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    s += line;
                }
                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();
                return s;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;


        }

        // stores the parsed result and refreshes the list once all three tasks have finished
        @Override
        protected void onPostExecute(String result) {
            String[] parts;
            ArrayList<String> info = new ArrayList<>();
            ArrayList<String> id = new ArrayList<>();

            // A failed request, or a reply shorter than five characters, counts as empty. It is
            // replaced by one placeholder entry with id "0". registerClick relies on this: it
            // compares the first entry, with spaces removed, against "NoRequests".
            if(result == null || result.length() < 5){
                if(functionType.equals("calls")) info.add("No Calls");
                else info.add("No Requests");
                id.add("0");
            }
            else{
                // The reply alternates id and text separated by "/": "5/First call/9/Second call"
                // gives ids [5, 9] and texts [First call, Second call]. An odd number of parts
                // leaves one extra id.
                parts= result.split("/");

                for(int i = 0; parts.length > i; i++){
                    if(i%2 == 0 || i == 0){// if i have an ID
                        id.add(parts[i]);
                    }else{
                        info.add(parts[i]);
                    }
                }
                // The parsed pair is passed through mainMenuFunctions.organize, and the lists it
                // returns replace them.
                mainMenuFunctions mow = new mainMenuFunctions(ctx,ctx.getApplicationContext());
                mow.organize(info,id,functionType);
                info = mow.get_Calls();
                id = mow.get_id();

            }

            // Each known type stores its lists and adds one to updateWaitCount; an unknown type
            // stores nothing and does not count.
            if(functionType.equals("requests")) {
                storeReceivedRequest(info, id);
                updateWaitCount += 1;
                System.out.println(updateWaitCount);
            }
            else if(functionType.equals("sent")) {
                storeSentRequest(info,id);
                updateWaitCount +=1;
                System.out.println(updateWaitCount);

            }
            else if(functionType.equals("calls")) {
                storeScheduledCalls(info,id);
                updateWaitCount+=1;
                System.out.println(updateWaitCount);
            }
            // The third completion redraws the chosen lists and stops the pull-to-refresh spinner,
            // so the spinner keeps turning until all three fetches have returned.
            if(updateWaitCount >= 3 ){
                updateLists();
                swipeLayout.setRefreshing(false);
                System.out.println("Done updating");
            }
        }
    }
}
