/*
 * Shows the user's sent requests in a list, refreshes them from the server, and reacts to taps and
 * swipe gestures. The lists live in the application object (variables). onStart, onResume and
 * updateLists copy them into sentCall_requests and sentRequest_id, and Recycler rebuilds the view
 * from those copies. refreshData starts three getCallsAndRequests3 tasks (calls, requests, sent);
 * each task's onPostExecute writes its result back into the application lists, and the view is
 * redrawn once all three have returned. A tap opens a cancel or remove dialog that leads to
 * respond2, and while the screen is resumed a 200 ms poll watches a static flag set by
 * MyFirebaseMessagingService.
 */
package knight.got5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class sentRequests extends AppCompatActivity {

    private int time_position;
    /**
     * Text of each sent request, one per row; index i matches index i of sentRequest_id, so
     * respond2 removes from both lists at the same position.
     */
    private ArrayList<String> sentCall_requests;
    /**
     * Server ids for the rows in sentCall_requests; respond2 uses them to name the request to
     * remove.
     */
    private ArrayList<String> sentRequest_id;
    private String amPm1,amPm2;
    private int minute1,hour1,hour2,minute2,tHour1,tHour2,final_minute,final_hour;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Finger positions at ACTION_DOWN and ACTION_UP, filled by the list's touch listener and read
     * by checkForRefresh.
     */
    public float downXCord, downYCord, upXCord, upYCord;
    /**
     * Milliseconds from System.currentTimeMillis at the same two touch events; their difference is
     * the gesture duration.
     */
    public long upTime,downTime;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Total vertical distance the list has scrolled since the last ACTION_DOWN; checkForRefresh
     * counts a downward swipe as a refresh only while this is 0.
     */
    public int yScrolling=0;
    private  Context ctx = this;
    /**
     * Created with new rather than launched as a screen; here it is used only for its time helpers
     * appNeedsRestart and storeTimeOnPause.
     */
    mainMenu timeResets = new mainMenu();
    /**
     * Carries the delayed mark-inactive message posted in onPause; onResume clears it, so a quick
     * pause and resume leaves the screen flagged active.
     */
    final Handler pauseHandler = new Handler();
    /**
     * The item touch listener currently attached, kept so Recycler can remove it before adding a
     * new one.
     */
    RecyclerItemClickListener itemClick;
    /**
     * Set in onResume and cleared in onPause; addListenForNotification reschedules itself only
     * while this is true.
     */
    boolean keepLoopingNotificationListener = false;
    boolean refreshCausedByNotification = false;

    /**
     * Held weakly so a finished activity is not kept alive; onOptionsItemSelected applies the main
     * menu transition on it.
     */
    private static WeakReference<Activity> mActivityRef;

    public static void updateActivity(Activity activity) { // stores a reference to the given activity
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_requests);

        Toolbar toolbar = findViewById(R.id.tool_bar2); //Sets tool bar
        setSupportActionBar(toolbar);
        swipeLayout = findViewById(R.id.activity_sent_swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //Pull down refresh method
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.lightGreen,R.color.myBackground,R.color.colorPrimaryDark);   //Sets refresh indicator colors
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Re-read on every start because refreshes and deletes replace the lists held by the
        // application object.
        sentCall_requests= ((variables) sentRequests.this.getApplication()).getSentRequests();
        sentRequest_id = ((variables) sentRequests.this.getApplication()).getSentRequestsID();
        Recycler(sentCall_requests);  //Created the list
    }

    @Override
    public void onBackPressed() //When device back button is pressed
    {
        ((variables) getApplication()).setIntentHappened(true);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);   //Right to left transition
    }

    /**
     * Builds a new adapter over the given list and rewires the listeners; it is called after each
     * change to the lists in this file, so the rows match the latest copy.
     */
    public void Recycler(ArrayList<String> upcoming_calls){    //Sets up the list of sent requests
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(upcoming_calls);
        RecyclerView myView = findViewById(R.id.recyclerview3); //Grabs view from xml
        myView.setHasFixedSize(true);   //Makes it better cause dimensions are fixed
        myView.setAdapter(adapter); //Sets up adapter
        LinearLayoutManager llm = new LinearLayoutManager(this);    //Sets up linear manager to put them on top of each other
        llm.setOrientation(LinearLayoutManager.VERTICAL);   //Sets linear manager to vertical
        myView.setLayoutManager(llm);   //Sets linear manager to made object
        // Without this, each rebuild would stack another listener on the same RecyclerView, and
        // one tap would open several dialogs.
        myView.removeOnItemTouchListener(itemClick);   //Replaces the listener of an earlier call
        myView.addOnItemTouchListener(itemClick = new RecyclerItemClickListener(this, myView, new RecyclerItemClickListener.OnItemClickListener() {    //Code when an item is clicked
            @Override
            public void onItemClick(View view, int position) {
                // When the server returned nothing, the list holds a single placeholder;
                // onPostExecute adds "No Requests", which reads "NoRequests" once the spaces are
                // removed.
                if(sentCall_requests.get(0).replace(" ","").equals("NoRequests")){
                    return; //Stop, nothing to act on
                }
                String[] checkExpiration = sentCall_requests.get(position).split(" ");  //check if it is expired or not and handle answer
                System.out.println("length: "+checkExpiration.length);
                // Rows with more than 14 space-separated words, or whose last word is
                // "(unavailable)", get the expired dialog with a Remove button; all other rows get
                // the cancel confirmation. Both dialogs end in respond2.
                if(checkExpiration.length>14||checkExpiration[checkExpiration.length-1].equals("(unavailable)")){
                    prompt(position);
                }else {
                    prompt2(position);
                }
            }
            @Override
            public void onLongItemClick(View view, int position) {
                System.out.println(position+"   Long");
            }
        }));
        myView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // accumulate vertical scrolling
                super.onScrolled(recyclerView, dx, dy);
                // Summed as absolute values, so scrolling down and then back up still counts as
                // scrolling.
                yScrolling+=Math.abs(dy);
            }
        });
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                switch(action) {
                    case (MotionEvent.ACTION_DOWN) :
                        // Each new touch starts a new gesture, so the scroll total and the start
                        // point are reset here.
                        yScrolling = 0;
                        downXCord = event.getX();
                        downYCord =  event.getY();
                        downTime = System.currentTimeMillis();
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        break;
                    case (MotionEvent.ACTION_UP) :
                        upXCord = event.getX();
                        upYCord = event.getY();
                        upTime = System.currentTimeMillis();
                        checkForRefresh();
                        break;
                    case (MotionEvent.ACTION_CANCEL) :
                        System.out.println("Action was CANCEL");
                        break;
                    case (MotionEvent.ACTION_OUTSIDE) :
                        System.out.println("Movement occurred outside bounds of current screen element");
                        break;
                }

                // Returning false leaves the event unconsumed, so the list still scrolls and the
                // item click listener still receives it.
                return false;
            }
        });
    }

    /**
     * Velocities are pixels per millisecond times ten, cut to whole numbers toward zero, and the
     * percentages compare the displacement with the screen size. Example on a 1000x2000 screen: a
     * finger moving from (500,100) to (550,500) in 400 ms gives yPercent 20 and xPercent 5, so the
     * refresh branch runs if the list did not scroll. Moving 300 px left and 20 px down in 50 ms
     * gives xVelocity -60 and yVelocity 4. Since -60 + 4 < -4 and xPercent < 0, the screen closes
     * the same way the back button closes it.
     */
    public void checkForRefresh(){  //Interprets the finished swipe gesture
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        float maxX = mdispSize.x;
        float maxY = mdispSize.y;
        float yDif = upYCord-downYCord;
        float xDif = upXCord- downXCord;
        // A zero interval makes the float divisions below produce infinity or NaN rather than
        // throw.
        long timeDif = upTime - downTime;
        double xVelocity = (xDif/timeDif)*10;
        double yVelocity = (yDif/timeDif)*10;
        // x - (x % 1) drops the fraction toward zero: for example, -3.7 becomes -3 and 3.7 becomes
        // 3.
        xVelocity = xVelocity - (xVelocity%1);
        yVelocity = yVelocity - (yVelocity%1);
        float yPercent = (yDif/maxY)*100;
        float xPercent = (xDif/maxX)*100;
        // A downward swipe counts as a refresh in two cases: the finger travelled over 15% of the
        // screen height while moving under 15% sideways, or the vertical speed beat the horizontal
        // speed by more than 5 while moving down. In both cases the list itself must not have
        // scrolled.
        if(((yPercent>15&&Math.abs(xPercent)<15)||((yVelocity-Math.abs(xVelocity))>5&&yPercent>0))&&yScrolling==0){
            System.out.println("Refresh the page");
        }else if((yVelocity+Math.abs(xVelocity)<-5&&yPercent<0)){
            System.out.println("Up");
        }else if(xVelocity+Math.abs(yVelocity)<-4&&xPercent<0){
            System.out.println("Left");
            ((variables) getApplication()).setIntentHappened(true);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Returns the number after "=" in the third comma-separated field; for example,
     * "a,b,x=12.5,y=40" gives 12.5. It throws if there are too few fields or the number does not
     * parse.
     */
    public float getXCoordinate(String ev) {
        return Float.parseFloat(ev.split(",")[2].split("=")[1]);
    }

    /**
     * Works like getXCoordinate but reads the fourth field, so the same example gives 40.
     */
    public float getYCoordinate(String ev) {
        return Float.parseFloat(ev.split(",")[3].split("=")[1]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the mark-inactive message that handler1 posted in onPause, if it has not run
        // yet.
        pauseHandler.removeCallbacksAndMessages(null);
        // The screen is flagged active in both branches; the call check scanner is started only
        // when the application reports being in the background.
        if(((variables) sentRequests.this.getApplication()).gimme5IsInTheBackground()) {
            Loading l = new Loading();
            ((variables) sentRequests.this.getApplication()).setSentRequestScreenActive(true);
            l.startCallCheckScanner(true,getApplicationContext()); //Start the call check service if the app is not in the foreground
        }else{
            ((variables) sentRequests.this.getApplication()).setSentRequestScreenActive(true);
        }
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); //Grabs settings for screen appearance
        // Paints the root view with the stored background colour through settings.setColor.
        settings.setColor(getWindow().getDecorView(),mSettings);
        // Reads the timestamp written by onPause; the fallback is used when none has been stored
        // yet.
        String lastTime = mSettings.getString("stored_time_instance","201703212024");
        if(timeResets.appNeedsRestart(lastTime)){   //Restarts from the loading screen if the app was in the background for too long
            Intent intent = new Intent(this, Loading.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        // Shows the cached lists right away, so the screen is not empty while the server calls
        // run.
        updateLists();  //initial update
        // Screens and menu actions that open or close this one set this flag, and when it is set
        // the cached lists are shown without a server call. It is cleared just below, so it
        // affects only this one resume.
        if(!((variables) sentRequests.this.getApplication()).getIntentHappened()){
            System.out.println("Refresh ran, because intent happened was false.");
            refreshData();  //always makes a update call unless screen was opened by something basic in the call requests screen
        }
        ((variables) getApplication()).setIntentHappened(false);
        // Must be true before addListenForNotification runs, or the poll would stop after its
        // first tick.
        keepLoopingNotificationListener = true;


        // A notification that arrived while the screen was away is handled at once, and the flag
        // is cleared so the poll does not refresh a second time.
        if(MyFirebaseMessagingService.messageReceivedRefreshNeeded){    //from notifications or just add listener if not running
            refreshCausedByNotification = true;
            refreshData();
            removeNotificationListener();
            addListenForNotification();
        }else{
            addListenForNotification();
        }

    }

    /**
     * The 1 s delay lets a following onResume cancel the message through pauseHandler, so stepping
     * away briefly does not flip the flag.
     */
    public void handler1(){ //Marks the screen inactive after a delay, unless it resumes first
        pauseHandler.postDelayed(new Runnable() {
            public void run() {
                setWithContext();
            }
        }, 1000);   //This is 1 second
    }

    public void setWithContext(){   //Marks the sent requests screen as inactive
        ((variables) getApplication()).setSentRequestScreenActive(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Schedules the delayed inactive flag first; onResume cancels it if the screen returns
        // within a second.
        handler1();
        String storageTime = timeResets.storeTimeOnPause(); //stores time in app when it is paused
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("stored_time_instance", storageTime);
        // commit writes synchronously, so the time is stored before onPause returns.
        editor.commit();
        // Stops the notification poll at its next 200 ms tick.
        keepLoopingNotificationListener = false;
    }

    /**
     * Each of the three tasks fetches one list and reports back in onPostExecute. updateWaitCount
     * is reset here, so the list is rebuilt and the spinner stopped only after all three tasks of
     * this round have returned.
     */
    public void refreshData(){  //Reads stored credentials, and runs backend calls
        updateWaitCount = 0;
        SharedPreferences mSettings=null; //Used for retreiving stored data
        mSettings = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");  //This string is used to get past values in sharedpreferences if it exists
        String password = mSettings.getString("password", "none");
        getCallsAndRequests3 backgroundTask = new getCallsAndRequests3(this);   //makes the form
        getCallsAndRequests3 backgroundTask1 = new getCallsAndRequests3(this);
        getCallsAndRequests3 backgroundTask2 = new getCallsAndRequests3(this);
        // The first parameter is the method name: doInBackground uses it to pick the endpoint, and
        // onPostExecute uses it to pick where to store the result.
        backgroundTask.execute( "calls",user_name, password);
        System.out.println("Done1");

        backgroundTask1.execute("requests",user_name, password);
        System.out.println("Done2");

        backgroundTask2.execute("sent",user_name, password);
        System.out.println("Done3");
    }

    /**
     * Counts the finished tasks of the current refreshData round; reaching 3 triggers the redraw.
     */
    int updateWaitCount; //Makes sure all calls/request are loaded

    /**
     * Checks the static flag every 200 ms on the main thread, and each run posts the next one
     * while keepLoopingNotificationListener is true, so the chain ends after onPause. When the
     * flag is set, the poll does one refresh and then clears the flag.
     */
    public void addListenForNotification(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(MyFirebaseMessagingService.messageReceivedRefreshNeeded){
                    refreshCausedByNotification = true;
                    refreshData();
                    removeNotificationListener();
                }
                if(keepLoopingNotificationListener)
                    addListenForNotification();
            }
        }, 200);   //keeps looping until it finds a notification
    }

    /**
     * Clears the shared static flag, so one notification triggers just one refresh.
     */
    public void removeNotificationListener(){
        MyFirebaseMessagingService.messageReceivedRefreshNeeded = false;
    }

    /**
     * The id is read before the local delete, because deleting at this position shifts the later
     * entries. Text and id are removed at the same index so the two lists stay aligned. The view
     * is then rebuilt from the shortened lists, and refreshData reloads everything from the server
     * to pick up the outcome of the remove call.
     */
    public void respond2(final int position){   //Deletes item
        SharedPreferences mSettings=null; //Used for retreiving stored data
        mSettings = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");  //This string is used to get past values in sharedpreferences if it exists
        String password = mSettings.getString("password", "none");
        String sent_id = sentRequest_id.get(position);
        String method = "remove";
        // Sends "remove" for this request id to the server in the background; the local list
        // changes without waiting for the reply.
        BackgroundCallRequestEditData backgroundTask = new BackgroundCallRequestEditData(this);   //makes the form
        backgroundTask.execute( method,user_name, password, sent_id);
        ((variables) sentRequests.this.getApplication()).deleteFromSentRequests(position);   //updates call list
        ((variables) sentRequests.this.getApplication()).deleteFromSentRequestsID(position);
        sentCall_requests= ((variables) sentRequests.this.getApplication()).getSentRequests();
        sentRequest_id = ((variables) sentRequests.this.getApplication()).getSentRequestsID();
        Recycler(sentCall_requests);    //makes recycler object
        refreshData();  //refreshes page data
    }

    /**
     * Yes dismisses the dialog and removes the request through respond2; Back only dismisses it.
     */
    public void prompt2(final int position){    //Prompt for uncanceled request accessed on sent request page
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Do you want to cancel this?");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Yes",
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

    /**
     * Shows the full request text as the message; Remove goes through respond2, just as the cancel
     * path does.
     */
    public void prompt(final int position){ //Prompt for expired request accessed on sent request page
        String call_details = sentCall_requests.get(position);  //Grabs details of item
        SharedPreferences mSettings=null;
        mSettings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //Creates menu in top right of screen
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_requests, menu);
        return true;
    }

    /**
     * Both handled items close this screen with setIntentHappened set, so a screen that checks the
     * flag, as onResume here does, skips its server refresh. Home also sets the skip-call-request
     * flag and opens the main menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   //Button binder on menu
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean callBacker;
        SharedPreferences mSettings=null; //Used for retrieving stored data
        mSettings = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "A");  //This string is used to get past values in sharedpreferences if it exists
        String password = mSettings.getString("password", "none");
        Boolean flipFlop = mSettings.getBoolean("flipFlop",true);
        switch(id){
            case R.id.home:  //Need go back to main menu
                callBacker = true;
                ((variables) getApplication()).setIntentHappened(true);
                ((variables) getApplication()).setSkipCallRequest(true); //Main menu respond
                finish();
                overridePendingTransition(R.anim.fast_slide_in_right, R.anim.fast_slide_out_left);
                break;
            case R.id.Switch:
                callBacker = true;
                ((variables) sentRequests.this.getApplication()).setIntentHappened(true);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                callBacker = super.onOptionsItemSelected(item);

        }
        // The main menu starts 120 ms after finish. ctx is this finishing activity, and the
        // transition is applied on whichever activity was last passed to updateActivity.
        if(id == R.id.home){
            Handler handler = new Handler(); //Creates delay for button press
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent startMenu = new Intent(ctx, mainMenu.class);
                    ctx.startActivity(startMenu);
                    mActivityRef.get().overridePendingTransition(R.anim.medium_slide_in_right, R.anim.medium_slide_out_left);
                }
            }, 120);

        }
        // true for both handled items; any other id returns whatever the superclass reports.
        return callBacker;
    }


    /**
     * Called on each resume and when all three tasks of a refresh finish: picks up the
     * application's current lists and rebuilds the view.
     */
    public void updateLists() {

        sentCall_requests = ((variables) sentRequests.this.getApplication()).getSentRequests();    //Updates all requests
        sentRequest_id = ((variables) sentRequests.this.getApplication()).getSentRequestsID();
        Recycler(sentCall_requests);       //Gets recycler list view for all sent requests

    }

    /**
     * Lets getCallsAndRequests3 hand its parsed scheduled calls to the application object, with
     * the text list and id list passed together.
     */
    public void storeScheduledCalls(ArrayList<String> calls, ArrayList<String> callID){ //Stores calls locally
        ((variables) sentRequests.this.getApplication()).addScheduledCalls(calls,callID); //Adds call parts to global variables call list

    }

    public void storeReceivedRequest(ArrayList<String> Request, ArrayList<String> RequestID){ //Stores requests locally
        ((variables) sentRequests.this.getApplication()).addCallRequests(Request,RequestID);
    }

    /**
     * Same hand-off for sent requests; the lists stored here are the ones updateLists and onStart
     * read back.
     */
    public void storeSentRequest(ArrayList<String> Request, ArrayList<String> RequestID){   //Adds request to local list of sent requests
        ((variables) sentRequests.this.getApplication()).addSentRequests(Request,RequestID);
    }

    /**
     * Each instance fetches one list from the server, and the first execute parameter chooses
     * which list. An AsyncTask can be executed only once, so refreshData builds three instances.
     */
    public class getCallsAndRequests3 extends AsyncTask<String, Void, String> {

        /**
         * The activity passed in, used in onPostExecute to build mainMenuFunctions.
         */
        Context ctx;
        public String functionType;
        getCallsAndRequests3(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url2;
            String method = params[0];
            String user_name = params[1];
            String password = params[2];
            String myResult = "";
            // Kept in a field because onPostExecute receives only the result string and must know
            // which list that string belongs to.
            functionType = params[0];
            // An unrecognised method matches no branch and returns the empty string.
            if (method.equals("requests")) {
                String call_requests_url = variables.server+"request_data.php";
                url2 = call_requests_url;
                myResult = sentReceived(url2,user_name,password);
            }
            else if (method.equals("sent")){
                String sent_request_url = variables.server+"request_sent_data.php";
                url2 = sent_request_url;
                myResult  = sentReceived(url2,user_name,password);
            }
            else if (method.equals("calls")) {
                String add_info_url = variables.server+"call_data3.php";
                url2 = add_info_url;
                myResult = sentReceived(url2, user_name,password);
                return myResult;
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();
            // null means sentReceived caught an exception.
            if(result==null){
                result = "";
            }
            // Any reply under 5 characters, including the null and empty cases, counts as no data
            // and becomes a single placeholder row with id "0". For "requests" and "sent" the
            // placeholder text is "No Requests", which the tap handler ignores.
            if (result.length()<5) {   //Checks if the result was a server error or real result
                if (functionType.equals("calls"))
                    info.add("No Calls");  //gives origin
                else
                    info.add("No Requests");
                id.add("0");
            } else {
                // The reply is a flat "/"-separated list of id and text pairs. For example,
                // "12/Call at 5/15/Call at 6" gives ids [12, 15] and texts [Call at 5, Call at 6].
                // An odd number of parts leaves one more id than text.
                String parts[] = result.split("/");
                for (int i = 0; parts.length > i; i++) {
                    if((i%2==0||i==0))      //even index is the id number, odd index is the description
                        id.add(parts[i]);
                    else
                        info.add(parts[i]);
                }
                // The parsed lists go through mainMenuFunctions.organize along with the function
                // type, and the lists it hands back replace info and id.
                mainMenuFunctions mow = new mainMenuFunctions(ctx,ctx.getApplicationContext());
                mow.organize(info,id,functionType);  //id not really needed, but to keep with the recycler structure
                info = mow.get_Calls();
                id = mow.get_id();
            }
            if(functionType.equals("requests")){
                storeReceivedRequest(info,id);
                updateWaitCount++;
                System.out.println(updateWaitCount);
            }
            else if(functionType.equals("sent")){
                storeSentRequest(info,id);
                updateWaitCount++;
                System.out.println(updateWaitCount);
            }
            else if(functionType.equals("calls")){
                storeScheduledCalls(info,id);
                updateWaitCount++;
                System.out.println(updateWaitCount);
            }
            // onPostExecute runs on the main thread, so the counter changes only there. The third
            // result of a round redraws the list and hides the swipe spinner.
            if(updateWaitCount>=3){
                updateLists();
                swipeLayout.setRefreshing(false);
                System.out.println("Done updating");
            }
        }

        /**
         * POSTs user_name, password, userHour (0–23) and userDay (day of month) as a form, with
         * the hour and day taken from the device clock. It returns the whole reply with the lines
         * joined directly, because readLine drops line breaks. On a bad URL or any I/O error it
         * returns null, which onPostExecute turns into the placeholder row.
         */
        public String sentReceived(String url12,String user_name, String password) {
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            String userHour = Integer.toString(hour);
            String userDay = Integer.toString(day);
            ArrayList<String> call_request_list2 = new ArrayList<String>();
            try {
                URL url = new URL(url12);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));

                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8")
                        + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8") + "&" +
                        URLEncoder.encode("userHour", "UTF-8") + "=" + URLEncoder.encode(userHour, "UTF-8") + "&" +
                        URLEncoder.encode("userDay", "UTF-8") + "=" + URLEncoder.encode(userDay, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                // Closing the writer finishes sending the body before the reply is read.
                bufferedWriter.close();
                OS.close();

                InputStream IS = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, while the request body was written as UTF-8.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                String line = "";
                String call_requests = "";
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    call_requests += line;
                }
                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();

                return call_requests;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
