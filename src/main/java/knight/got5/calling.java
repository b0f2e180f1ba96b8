/*
 * Runs the screen where the user waits on a pending call given by the intent's call_id. A
 * background "check" request asks the server for that call's status, and its reply sets the phone
 * number and decides which buttons appear after a delay of about three seconds. Placing the call
 * hands off to the dialer, plays a sound and deletes the pending call on the server. A
 * PhoneStateListener and the lifecycle callbacks share flags and half-second tick counters that
 * time the ad, and the ticks are posted as analytics. The inner AsyncTask reads and writes these
 * same fields, so "check" has to return before startCall has a number to dial.
 */
package knight.got5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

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
import java.util.List;
import java.util.Random;

/**
 * All state is kept in fields because the phone listener, the delayed Runnables and the inner
 * AsyncTask each read and change it from their own callbacks.
 */
public class calling extends AppCompatActivity {

    TelephonyManager mgr;
    String call_information;
    String call_id;
    String number;
    /**
     * When the listener is registered it is told the current state at once, so the first IDLE
     * report comes before any call; this flag swallows that one report.
     */
    boolean notListening;
    PhoneStateListener phoneStateListener;
    FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * Image fetched in onCreate and shown in myImage; if the download fails the view keeps its
     * layout default.
     */
    StorageReference islandRef = storage.getReferenceFromUrl("gs://storage-bucket.example/hand.png");
    /**
     * Only the "false" branch of BackgroundCalling increments this.
     */
    int backButtonTimer = 0;
    boolean inCall = false;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Request code that onRequestPermissionsResult matches to know the CALL_PHONE answer is for
     * this screen.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 100;
    Button buzzButton;
    Button start_call;
    Button backButton;
    TextView connect;
    ProgressBar spin;
    ImageView myImage;
    /**
     * Static, and replaced by a new player in each onCreate, so it always points at the most
     * recently created screen's sound.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Counted in half-second ticks (currentTimeMillis / 500). It holds an absolute tick until a
     * call rings or is placed, and after that a count of elapsed ticks; back() tells the two apart
     * by size.
     */
    long startAdTime;//The time that the user starts their ad (from clicking the call button). This is updated if the user backs out later on
    /**
     * Set to an absolute tick when the call goes idle, then turned into ticks elapsed since then
     * by back() or onPause().
     */
    long endAdTime;//The time that the ad stops playing (after the call)
    long extraAdTime; //ad time measured while the activity was paused without an incoming call

    boolean milestoneDataSent = false;//makes sure milestone data is only sent once
    boolean BAIL = false; //when set, a finished "delete" request leaves this screen for Loading
    /**
     * Set by onResume when the user returns from a placed call, so that onPause no longer starts
     * the sound.
     */
    boolean callOver = false;
    boolean secondCaller = false;
    boolean adStoppedForCall = false; //set once a call comes in or is placed; ad time is then no longer reset on resume
    boolean callDataSent = false; //makes sure call data is only sent once
    /**
     * Only the idle handler sets this, after a real call ends; back() and onPause() branch on it
     * to decide whether call data may be sent.
     */
    boolean adCallDone = false;
    boolean backPressAllowed = true; //the back button is disabled while a call is being made

    /**
     * Counts the "none" replies from the status check.
     */
    private int orderCheck = 0;

    @Override
    public void onBackPressed() { //the hardware back key is ignored; leaving goes through the back button

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        extraAdTime = 0L;
        // Stops the screen from sleeping while the user waits for the other side.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        call_information = intent.getStringExtra("call_information");
        call_id = intent.getStringExtra("call_id");
        // call_information must hold at least two space-separated words; with fewer, tokens[1]
        // throws, and a missing extra throws on split.
        String[] tokens = call_information.split(" ");
        String name = tokens[0] + "  " + tokens[1];
        backButton = findViewById(R.id.backButton);
        start_call = findViewById(R.id.callButton);
        buzzButton = findViewById(R.id.dummy_button);
        spin = findViewById(R.id.CallingProgressBar);
        connect = findViewById(R.id.callMessage);
        myImage = findViewById(R.id.imageView);
        // The three buttons stay hidden until the check reply reaches makeButtonsVisible.
        start_call.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        buzzButton.setVisibility(View.GONE);
        setTitle("calling  " + name);

        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        notListening = true;
        // Sound played while a call rings or is being placed; startMed and stopMed drive it.
        mediaPlayer = MediaPlayer.create(this, R.raw.got5minutesound);
        // Starts the ad clock in 500 ms ticks, so 1,700,000,000,000 ms becomes tick 3,400,000,000.
        startAdTime = System.currentTimeMillis() / 500;

        // Caps the download at 1,048,576 bytes.
        final long ONE_MEGABYTE = 1024 * 1024;
        // Task listeners added without an executor run on the main thread, which lets the callback
        // set the bitmap directly.
        islandRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                myImage.setImageBitmap(bm);


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });

        // The reply to this request sets number and picks the button layout in onPostExecute.
        String method = "check";
        BackgroundCalling backgroundCheck = new BackgroundCalling(this);
        backgroundCheck.execute(method);


        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // On ringing, the sound starts and the ad clock freezes. startAdTime turns into
                // elapsed ticks plus any time counted during an earlier pause, e.g. start tick
                // 1000, ring at 1040, extraAdTime 10 gives 50 ticks (25 s).
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    System.out.println("incoming call");
                    startMed();
                    adStoppedForCall = true;
                    backPressAllowed = false;
                    startAdTime = (System.currentTimeMillis() / 500) - startAdTime;
                    startAdTime = startAdTime + extraAdTime;
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Swallows the IDLE report that comes right after registration; every later
                    // IDLE is treated as the end of a call.
                    if (notListening) {
                        notListening = false;
                    } else {
                        // A real call ended: stop the sound, send milestone data once, record the
                        // absolute end tick and leave only the back button, which is pressable
                        // again.
                        System.out.println("call is idle");
                        stopMed();
                        sendMilestoneDataToServer();
                        adCallDone = true;
                        endAdTime = System.currentTimeMillis() / 500;
                        System.out.println("end ad time: " + endAdTime);
                        buzzButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        connect.setVisibility(View.GONE);
                        spin.setVisibility(View.GONE);
                        start_call.setVisibility(View.GONE);
                        backPressAllowed = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    System.out.println("call state off hook");
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };

        // getSystemService can return null; the listener is then never registered, and onDestroy
        // makes the same check before unregistering.
        if (mgr != null) {
            //register phoneStateListener and get notified whenever the phone state changes
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    public void startMed() {


        mediaPlayer.start();


    }

    public void stopMed() {
        mediaPlayer.pause();
        mediaPlayer.stop();
    }


    /**
     * Does nothing while a call is being placed. Otherwise it clears the app-wide call_person flag
     * and deletes the pending call with BAIL set, so that request's onPostExecute opens Loading
     * and finishes this screen. It then sends call data once if enough ad time was counted.
     */
    public void back(View view) {
        if (backPressAllowed) {
            inCall = false;
            // A long compared with 0.2 is true for any positive value, so this runs only once the
            // idle handler has stored an end tick; end tick 5000 with now at 5030 gives 30 ticks.
            if (endAdTime >= 0.2) {
                endAdTime = (System.currentTimeMillis() / 500) - endAdTime;
                System.out.println("end ad time: " + endAdTime);
            }
            ((variables) this.getApplication()).setCall_person(false);
            BAIL = true;
            String method = "delete";
            BackgroundCalling backgroundTask = new BackgroundCalling(this);
            backgroundTask.execute(method);

            if (!callDataSent) {
                // An absolute tick is in the billions while an elapsed count here stays far
                // smaller, so a value of 1000 or more is still a start tick and is converted to
                // elapsed ticks. Counts under 1000 (500 s) are left as they are.
                if (startAdTime >= 1000L) {
                    startAdTime = (System.currentTimeMillis() / 500) - startAdTime;
                }
                // After a finished call the data is always sent; without a call it is sent only if
                // the ad ran at least 6 ticks (3 s).
                if (adCallDone) {
                    callDataSent = true;
                    // Longs go out in decimal form, e.g. 50 is sent as "50.0".
                    String startAd = Double.toString(startAdTime);
                    String endAd = Double.toString(endAdTime);
                    String method4 = "call_data";
                    BackgroundCalling backgroundTask2 = new BackgroundCalling(this);
                    backgroundTask2.execute(method4, startAd, endAd);

                } else {
                    if (startAdTime >= 6L) {
                        callDataSent = true;
                        String startAd = Double.toString(startAdTime);
                        String endAd = Double.toString(endAdTime);
                        String method4 = "call_data";
                        BackgroundCalling backgroundTask2 = new BackgroundCalling(this);
                        backgroundTask2.execute(method4, startAd, endAd);
                    }
                }

            }

        }

    }

    /**
     * Sends a "buzz" notification to the other side of call_id and hides the button for 500 ms, so
     * it cannot be pressed again within that half-second.
     */
    public void buzz(View view) {

        inCall = false;
        buzzButton.setVisibility(View.GONE);
        SharedPreferences mSettings = getSharedPreferences(calling.PREFS_NAME, MODE_PRIVATE);
        // Missing preferences fall back to "none" for the first name and "A" for the user name.
        String f_name = mSettings.getString("first_name", "none");
        String user_name = mSettings.getString("user_name", "A");
        String value = "buzz";
        BackgroundNotifications backgroundNotify = new BackgroundNotifications(this);
        backgroundNotify.execute(value, user_name, call_id, f_name);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buzzButton.setVisibility(View.VISIBLE);


            }
        }, 500);
    }


    /**
     * Shows buttons after 3000 to 3199 ms, e.g. nextInt giving 150 waits 3150 ms. Order 1 is the
     * waiting state with buzz and back; order 2 hides the message and spinner and offers the call
     * button. Other values change nothing.
     */
    public void makeButtonsVisible(int order) {
        Random random = new Random();
        int n = random.nextInt(200);
        int con = n + 3000;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (order == 1) {
                    buzzButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    spin.setVisibility(View.GONE);
                    connect.setText(getResources().getString(R.string.waiting));


                } else if (order == 2) {
                    connect.setVisibility(View.GONE);
                    spin.setVisibility(View.GONE);
                    start_call.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                }

            }
        }, con);
    }

    public void sendMilestoneDataToServer() {
        if (!milestoneDataSent) { //the idle state can be reported more than once
            milestoneDataSent = true;
            // storePeopleCalled reports whether number is new and checkCallStreakAfterCall whether
            // the streak grows; both are sent as "true" or "false".
            call_milestone_analytics cma = new call_milestone_analytics(this);
            Boolean newPersonCalled = cma.storePeopleCalled(number);
            Boolean addOneToStreak = cma.checkCallStreakAfterCall();
            String people = String.valueOf(newPersonCalled);
            String streak = String.valueOf(addOneToStreak);
            BackgroundCalling backgroundTask2 = new BackgroundCalling(this);
            backgroundTask2.execute("call_milestones", people, streak);
        }
    }

    /**
     * Used after the permission dialog is granted. It runs the same dial, sound and delete steps
     * as startCall's granted branch, but leaves startAdTime and adStoppedForCall untouched.
     */
    public void call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // number comes from the check reply, so dialing depends on that request having returned
        // first.
        intent.setData(Uri.parse("tel: " + number));
        inCall = true;
        if (intent.resolveActivity(getPackageManager()) != null) {//only start if something can handle the call
            startActivity(intent);
            mediaPlayer.start();
            System.out.println("DELETED CALL IN RESUME!");
            // With BAIL false the delete returns "done", so the screen stays open for the call.
            BAIL = false;
            String method = "delete";
            BackgroundCalling backgroundTask = new BackgroundCalling(this);
            backgroundTask.execute(method);
        } else {
            backPressAllowed = true; // no call is placed
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the dialog was dismissed; either way a refusal lets the
            // back button work again.
            case PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();

                } else {
                    Toast.makeText(this, "WARNING! Got 5 will not work properly without this", Toast.LENGTH_LONG).show();
                    backPressAllowed = true; // no call is placed
                }
            }
        }
    }


    public void startCall(View view) {
        // The back button is blocked from here until the idle handler allows it again, or until
        // it turns out that no call is placed.
        backPressAllowed = false; //assumes the user is making a call
        // Before Android M, permissions are granted at install time, so the call is placed with no
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request; the rationale check changes nothing here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);


                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);

                }
            } else {//user has granted permission, carry on with calling
                // This converts the start tick into elapsed ticks at the moment the call is
                // placed, and stops the ad clock as an incoming call does.
                startAdTime = (System.currentTimeMillis() / 500) - startAdTime;
                adStoppedForCall = true;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel: " + number));

                inCall = true;
                if (intent.resolveActivity(getPackageManager()) != null) {//only start if something can handle the call
                    startActivity(intent);
                    mediaPlayer.start();
                    System.out.println("DELETED CALL IN RESUME!");
                    BAIL = false;
                    String method = "delete";
                    BackgroundCalling backgroundTask = new BackgroundCalling(this);
                    backgroundTask.execute(method);
                } else {
                    backPressAllowed = true; // no call is placed
                }
            }
        } else {
            // Same steps as the granted branch above, for devices below M.
            startAdTime = (System.currentTimeMillis() / 500) - startAdTime;
            adStoppedForCall = true;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel: " + number));
            inCall = true;
            if (intent.resolveActivity(getPackageManager()) != null) {//only start if something can handle the call
                startActivity(intent);
                mediaPlayer.start();
                System.out.println("DELETED CALL IN RESUME!");
                BAIL = false;
                String method = "delete";
                BackgroundCalling backgroundTask = new BackgroundCalling(this);
                backgroundTask.execute(method);
            } else {
                backPressAllowed = true; // no call is placed
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a call stops the ad, each resume restarts the clock so time spent away is not
        // counted; onPause has already saved that stretch in extraAdTime.
        if (!adStoppedForCall) {
            startAdTime = System.currentTimeMillis() / 500;
        }
        // inCall is still set when the user comes back from the dialer, which marks the call as
        // over.
        if (inCall) {
            buzzButton.setVisibility(View.GONE);
            callOver = true;
            inCall = false;


        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        String startAd;
        String endAd;
        if (!adStoppedForCall) {
            // Ticks since the last resume, e.g. resumed at tick 2000 and paused at 2020 gives 20
            // (10 s). Each pause overwrites the previous value.
            extraAdTime = (System.currentTimeMillis() / 500) - startAdTime;
            // Sends the paused stretch as the start value once it reaches 12 ticks (6 s), unless
            // call data has gone out already.
            if (extraAdTime >= 12L && !callDataSent) {
                callDataSent = true;
                startAd = Double.toString(extraAdTime);
                endAd = Double.toString(endAdTime);
                String method4 = "call_data";
                BackgroundCalling backgroundTask2 = new BackgroundCalling(this);
                backgroundTask2.execute(method4, startAd, endAd);
            }
            if (adCallDone) {
                if (endAdTime >= 1.0) { //The user should never have the ad stop and then back press. But if they do, this should be somewhat accurate
                    endAdTime = (System.currentTimeMillis() / 500) - endAdTime;
                    System.out.println("end ad time: " + endAdTime);
                }
                if (!callDataSent) {
                    callDataSent = true;
                    startAd = Double.toString(startAdTime);
                    endAd = Double.toString(endAdTime);
                    String method4 = "call_data";
                    BackgroundCalling backgroundTask2 = new BackgroundCalling(this);
                    backgroundTask2.execute(method4, startAd, endAd);
                }
            }
        }
        System.out.println("inCall: " + inCall);
        System.out.println("callOver: " + callOver);
        // Leaving for the dialer (placed but not yet returned) keeps the sound playing.
        if (inCall && !callOver) {
            mediaPlayer.start();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops phone-state callbacks, which would otherwise keep reaching this finished screen.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The player is released only if it was still playing when the screen closed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();

        }


    }

    /**
     * Inner, non-static task: doInBackground runs off the main thread and touches the activity's
     * fields, while onPostExecute runs on the main thread and changes views. params[0] chooses the
     * request.
     */
    public class BackgroundCalling extends AsyncTask<String, Void, String> {
        Context ctx;

        BackgroundCalling(Context ctx) {
            this.ctx = ctx;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String method = params[0];
            String result = null;
            // Marks a call in progress, waits 500 ms and returns "on", which shows the waiting
            // buttons.
            if (method.equals("false")) {

                inCall = true;
                SystemClock.sleep(500);
                backButtonTimer++;
                result = "on";

            } else if (method.equals("delete")) {
                // Posts call_id as req_id with the user name. BAIL is read only after the request
                // finishes, so a later back() or call() can change whether the result is "bail" or
                // "done".
                String url2 = variables.server + "remove_pending_call.php";
                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String user_name = mSettings.getString("user_name", "A");
                basic(url2, call_id, user_name);
                if (BAIL) {
                    result = "bail";
                } else {
                    result = "done";
                }

            } else if (method.equals("check")) {
                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String user_name = mSettings.getString("user_name", "A");
                String url = variables.server + "check_for_waiting.php";
                // Returns the raw reply body, or null if the request failed.
                result = checkCallStatus(url, user_name, call_id);


            } else if (method.equals("call_data")) {
                callDataSent = true; //if we get here, the call is over, no need to keep trying even if something goes awry
                String startAd = params[1];
                String endAd = params[2];
                String url5 = variables.server + "call_analytics.php";
                sendDataToServer(startAd, endAd, url5);
                result = "";
            } else if (method.equals("call_milestones")) {
                String addToPeople = params[1];
                String addToStreak = params[2];
                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String user_name = mSettings.getString("user_name", "A");
                String url5 = variables.server + "call_milestones_analytics.php";
                // Sends the user name with the two "true"/"false" strings from
                // sendMilestoneDataToServer.
                milestoneData(user_name, addToPeople, addToStreak, url5);
                result = "";
            }
            return result;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) { //the status check failed
                return;
            }
            if (result.equals("on")) {
                makeButtonsVisible(1);

            }
            // Leaves for Loading and finishes this screen; the split below finds no match for
            // "bail".
            if (result.equals("bail")) {
                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String user_name = mSettings.getString("user_name", "A");
                String password = mSettings.getString("password", "none");
                Intent intent = new Intent(ctx, Loading.class);
                startActivity(intent);
                calling.this.finish();
            }
            // Replies have the form "kind/number". "mow/123" sets number to 123 and offers the
            // call button, and "none/123" shows the waiting state. A "mow" or "none" reply with
            // nothing after a slash throws on dataParts[1].
            String dataParts[] = result.split("/");
            if (dataParts[0].equals("mow")) {
                number = dataParts[1];
                makeButtonsVisible(2);

            } else if (dataParts[0].equals("none")) {
                orderCheck++;
                System.out.println("dataParts[1] " + result);
                number = dataParts[1];
                makeButtonsVisible(1);
            }


        }

        /**
         * Posts a form body of user_name and call_id and returns the whole reply, or null on any
         * I/O error.
         */
        public String checkCallStatus(String url2, String user_name, String call_id) {
            try {
                URL url = new URL(url2);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" +
                        URLEncoder.encode("call_id", "UTF-8") + "=" + URLEncoder.encode(call_id, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                // The body is decoded as ISO-8859-1, while the request is written as UTF-8.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                String response = "";
                String line = "";
                List<String> requestParts = new ArrayList<>();
                // readLine drops line breaks, so a reply of "a" and "b" on two lines comes back as
                // "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;

                }
                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();

                return response;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Posts start_ad and end_ad. The reply stream is opened and closed unread; asking for it
         * is what makes the connection send the request and wait for the server.
         */
        public void sendDataToServer(String startAd, String endAd, String url5) {
            try {
                URL url = new URL(url5);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                String data = URLEncoder.encode("start_ad", "UTF-8") + "=" + URLEncoder.encode(startAd, "UTF-8") + "&" +
                        URLEncoder.encode("end_ad", "UTF-8") + "=" + URLEncoder.encode(endAd, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                IS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void milestoneData(String user_name, String addToPeople, String addToStreak, String url5) { //sends call milestone data to the server
            try {
                URL url = new URL(url5);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                // The form body carries the user name and both flags, each URL-encoded as UTF-8.
                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" +
                        URLEncoder.encode("addToPeople", "UTF-8") + "=" + URLEncoder.encode(addToPeople, "UTF-8") + "&" +
                        URLEncoder.encode("addToStreak", "UTF-8") + "=" + URLEncoder.encode(addToStreak, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                IS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts req_id and user_name to the given URL; as in sendDataToServer, the reply is opened
         * only to complete the request, and errors are printed and dropped.
         */
        public void basic(String url5, String req_id, String user_name) {
            try {
                URL url = new URL(url5);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                String data = URLEncoder.encode("req_id", "UTF-8") + "=" + URLEncoder.encode(req_id, "UTF-8") + "&" +
                        URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();

                OS.close();
                InputStream IS = httpURLConnection.getInputStream();

                IS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
