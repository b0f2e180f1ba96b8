/*
 * Shows the user's milestone progress. For four categories, updateMilestoneUI turns counts from
 * milestoneVariables into a star rating, an image, a progress bar value, a total text and a goal
 * text. onCreate binds every view through handleAllViewInitialization before the UI update, which
 * reads those fields. A touch listener records where and when each gesture goes down and up, and
 * checkForRefresh sorts the swipe by direction; a rightward swipe leaves the screen the same way
 * Back does. onResume and onPause swap a stored time string with mainMenu to decide whether to
 * restart at Loading. They also flag the screen active on resume and inactive one second after
 * pause.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class milestones extends AppCompatActivity {
    /**
     * Created on the main thread with the activity, so its runnables run there. onResume removes
     * whatever handler1 posted, so a return within a second keeps the screen flagged active.
     */
    final Handler pauseHandler = new Handler();

    ImageView callRequestImg;
    ImageView callStreakImg;
    ImageView phoneCallsImg;
    ImageView peopleCalledImg;

    TextView callRequestGoal;
    TextView callStreakGoal;
    TextView phoneCallsGoal;
    TextView peopleCalledGoal;

    TextView callRequestTotal;
    TextView callStreakTotal;
    TextView phoneCallsTotal;
    TextView peopleCalledTotal;
    TextView recordStreakTotal;

    ProgressBar callRequestBar;
    ProgressBar callStreakBar;
    ProgressBar phoneCallBar;
    ProgressBar peopleCalledBar;
    /**
     * Used here only for the time helpers appNeedsRestart and storeTimeOnPause.
     */
    mainMenu timeResets = new mainMenu();

    /**
     * Must run after setContentView, because findViewById searches the layout set there. Otherwise
     * every field stays null and updateMilestoneUI throws. The call streak image is later fed the
     * record-streak rating, not the current streak.
     */
    public void handleAllViewInitialization(){
        callRequestImg = findViewById(R.id.requestStars);
        callStreakImg = findViewById(R.id.streakStars);
        phoneCallsImg = findViewById(R.id.callStars);
        peopleCalledImg = findViewById(R.id.peopleStars);

        callRequestGoal = findViewById(R.id.requestGoal);
        callStreakGoal = findViewById(R.id.callStreakGoal);
        phoneCallsGoal = findViewById(R.id.phoneCallGoal);
        peopleCalledGoal = findViewById(R.id.peopleCalledGoal);

        callRequestTotal = findViewById(R.id.callRequestTotal);
        callStreakTotal = findViewById(R.id.callStreakTotal);
        phoneCallsTotal = findViewById(R.id.callTotal);
        peopleCalledTotal = findViewById(R.id.peopleCalledTotal);
        recordStreakTotal = findViewById(R.id.recordStreakTotal);

        callRequestBar = findViewById(R.id.progressBar2);
        callStreakBar = findViewById(R.id.progressBar3);
        phoneCallBar = findViewById(R.id.progressBar4);
        peopleCalledBar = findViewById(R.id.progressBar5);



    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milestones);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        handleAllViewInitialization();
        // Depends on the line above having filled every view field.
        updateMilestoneUI();

        screen = findViewById(R.id.milestoneView);
        // Returning false leaves each event to the layout's own handling instead of consuming it.
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                switch(action) {
                    case (MotionEvent.ACTION_DOWN) :
                        // Each gesture starts with yScrolling at 0, which is the condition the
                        // refresh branch of checkForRefresh requires.
                        yScrolling =0;
                        downXCord = event.getX();
                        downYCord = event.getY();
                        downTime = System.currentTimeMillis();
                        break;
                    case (MotionEvent.ACTION_MOVE) :
                        break;
                    case (MotionEvent.ACTION_UP) :
                        upXCord = event.getX();
                        upYCord = event.getY();
                        upTime = System.currentTimeMillis();
                        // Only a completed gesture is classified; cancelled or outside gestures
                        // leave the recorded values unused.
                        checkForRefresh();
                        break;
                    case (MotionEvent.ACTION_CANCEL) :
                        break;
                    case (MotionEvent.ACTION_OUTSIDE) :
                        System.out.println("Movement occurred outside bounds " +
                                "of current screen element");
                        break;
                    default :
                        break;
                }
                return false;
            }
        });


    }
    RelativeLayout screen;
    public float downXCord;
    public float downYCord;
    public float upXCord;
    public float upYCord;
    public long downTime;
    public long upTime;
    public int yScrolling = 0;
    public void touchSensor(View v)
    {
    }
    @Override
    public void onBackPressed()
    {
        ((variables) this.getApplication()).setIntentHappened(true);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
    /**
     * Works from the last down and up samples. Differences in pixels are divided by the elapsed
     * milliseconds and scaled by 10, and distances are expressed as a percent of the display size.
     * Example: 300 px right and 20 px down in 150 ms on a 1080 px wide screen gives xVelocity
     * 300/150*10 = 20, yVelocity 1.33 truncated to 1, and xPercent 27.8. The first two branches
     * fail, and 20 - 1 > 4 with xPercent > 0 closes the screen. If down and up share a
     * millisecond, the float division yields infinity or NaN, and NaN fails every comparison.
     */
    public void checkForRefresh()
    {
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        float maxX = mdispSize.x;
        float maxY = mdispSize.y;

        float yDif = upYCord-downYCord;
        float xDif = upXCord - downXCord;
        long timeDif = upTime - downTime;
        double xVelocity = (xDif/timeDif)*10;
        double yVelocity = (yDif/timeDif)*10;
        // Java's % keeps the dividend's sign, so this truncates toward zero: -2.7 - (-0.7) gives
        // -2.0.
        xVelocity = xVelocity- (xVelocity%1.0);
        yVelocity = yVelocity- (yVelocity%1.0);
        // Screen y grows downward, so a positive yPercent means the finger moved down.
        float yPercent = (yDif / maxY) * 100;
        float xPercent = (xDif / maxX) * 100;
        System.out.println("VelocityY:  " + yVelocity);
        System.out.println("VelocityX:  " + xVelocity);
        System.out.println();
        System.out.println("PercentageX:  " + xPercent);
        System.out.println("PercentageY:  " + yPercent);
        System.out.println("---------------------------");

        // Downward gestures match on either a drag of more than 15% of the height with under 15%
        // sideways, or a downward speed exceeding the sideways speed by more than 5. Branches are
        // tested in order, so a gesture matching both down and right counts as down.
        if( ( ( yPercent > 15 && Math.abs(xPercent) <15 ) || (yVelocity-Math.abs(xVelocity)> 5 && yPercent > 0) ) && yScrolling==0 )
        {
            System.out.println("Refresh the page");
        }
        else if( yVelocity + Math.abs(xVelocity) < -5 && yPercent < 0)
        {
            System.out.println("Up");
        }
        else if(  xVelocity-Math.abs(yVelocity)> 4 && xPercent >0) {
            ((variables) this.getApplication()).setIntentHappened(true);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        else if( xVelocity + Math.abs(yVelocity) < -4 && xPercent <0)
        {
            System.out.println("Left");
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancels the pending setWithContext from handler1, so it cannot clear the active flag set
        // below.
        pauseHandler.removeCallbacksAndMessages(null);
        // Both branches set the active flag. Only when the app was in the background does it also
        // call startCallCheckScanner on a new Loading.
        if(  ( (variables) this.getApplication()).gimme5IsInTheBackground() )
        {
            Loading l = new Loading();
            ((variables) this.getApplication()).setMilestonesScreenActive(true);
            l.startCallCheckScanner(true, getApplicationContext());
        }
        else
        {
            ((variables) this.getApplication()).setMilestonesScreenActive(true);
        }

        // Same preferences file the registration screens write names and passwords to.
        SharedPreferences mSettings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        settings.setColor(getWindow().getDecorView(), mSettings);

        // The literal is used only when no time has been stored yet.
        String lastTime = mSettings.getString("stored_time_instance","201703212024" );
        // CLEAR_TOP removes activities above an existing Loading in the task, and finish drops
        // this screen. Execution still continues to the flag reset below.
        if( timeResets.appNeedsRestart(lastTime) )
        {
            Intent intent = new Intent(this, Loading.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        ((variables) getApplication()).setIntentHappened(false);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean returnValue = true;
        int id = item.getItemId();
        switch(id)
        {

            // Toolbar item from contacts_menu that leaves exactly like Back.
            case R.id.home2:

                ((variables) this.getApplication()).setIntentHappened(true);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;

        }

        return returnValue;
    }
    /**
     * Posts setWithContext with a 1000 ms delay; onResume cancels it if the screen returns first.
     */
    public void handler1()
    {
        pauseHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setWithContext();
            }
        }, 1 * 1 * 1000);
    }


    public void setWithContext()
    {
        ((variables) this.getApplication()).setMilestonesScreenActive(false);

    }
    @Override
    protected void onPause() {
        super.onPause();
        handler1();

        // Stored under the key onResume reads back. commit writes synchronously before the pause
        // completes. The local name settings hides the settings class used in onResume, within
        // this method only.
        String storageTime = timeResets.storeTimeOnPause();
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("stored_time_instance", storageTime);
        editor.commit();
    }

    /**
     * Star ratings come from each category's threshold array and count. A rating of 5 is handled
     * as complete throughout: the bar is full, the goal shows the "Complete!" text, and no
     * threshold is looked up at that rating.
     */
    public void updateMilestoneUI()
    {
        int callRequestStars = milestoneVariables.determineStars(milestoneVariables.callRequestStars,milestoneVariables.callRequestsM );
        int phoneCallStars = milestoneVariables.determineStars(milestoneVariables.phoneCallStars,milestoneVariables.phoneCallsM );
        int peopleCalledStars = milestoneVariables.determineStars(milestoneVariables.peopleCalledStars,milestoneVariables.peopleCalledM );
        int recordStreakStars = milestoneVariables.determineStars(milestoneVariables.callStreakStars,milestoneVariables.recordStreakM );

        // Star counts 0–5 become drawable ids via getProperImage.
        callRequestImg.setBackgroundResource(getProperImage(callRequestStars));
        callStreakImg.setBackgroundResource(getProperImage(recordStreakStars));
        phoneCallsImg.setBackgroundResource(getProperImage(phoneCallStars));
        peopleCalledImg.setBackgroundResource(getProperImage(peopleCalledStars));

        callRequestBar.setProgress(milestoneVariables.getNextStarDistance(callRequestStars,milestoneVariables.callRequestsM,milestoneVariables.callRequestStars));

        if(recordStreakStars==5)
        {
            callStreakBar.setProgress(100);
        }
        else
        {
            // Measures the current streak against the next threshold of the record-streak rating.
            // With a streak of 3 and a threshold of 7: 3/7*100 = 42.857, cast to 42.
            double stars = ((double)milestoneVariables.callStreakM / (double)milestoneVariables.callStreakStars[recordStreakStars]  * 100);
            int percent = (int) stars;
            callStreakBar.setProgress(percent);
        }

        phoneCallBar.setProgress(milestoneVariables.getNextStarDistance(phoneCallStars,milestoneVariables.phoneCallsM,milestoneVariables.phoneCallStars));

        if(peopleCalledStars==5)
        {
            peopleCalledBar.setProgress(100);
        }
        else
        {
            // Uses a fixed divisor of 6 rather than the thresholds: 3 people gives 0.5, so 50.
            double decimal = milestoneVariables.peopleCalledM / 6.0;

            int percent = (int) (decimal * 100);
            peopleCalledBar.setProgress(percent);
        }
        // Now set the text values for progress
        String totalSendText = (milestoneVariables.fixNum(milestoneVariables.callRequestsM) + " sent");
        callRequestTotal.setText(totalSendText);

        String callStreakTotalText = "";
        // Only exactly 1 takes the singular; 0 reads "0 days".
        if(milestoneVariables.callStreakM == 1)
        {
            callStreakTotalText = "1 day";
        }
        else
        {
            callStreakTotalText = (milestoneVariables.callStreakM + " days");
        }

        callStreakTotal.setText(callStreakTotalText);

        String recordStreakTotalText = "";
        if(milestoneVariables.recordStreakM==1)
        {
            recordStreakTotalText = "1 day";
        }
        else
        {
            recordStreakTotalText = milestoneVariables.recordStreakM + " days";
        }
        recordStreakTotal.setText(recordStreakTotalText);


        String phoneCallsTextString = "";
        if(milestoneVariables.phoneCallsM==1)
        {
            phoneCallsTextString = "1 call";
        }
        else
        {
             phoneCallsTextString = milestoneVariables.fixNum(milestoneVariables.phoneCallsM) + " calls";
        }
        phoneCallsTotal.setText(phoneCallsTextString);

        String peopleCalledTextString = "";
        if(milestoneVariables.peopleCalledM==1)
        {
            peopleCalledTextString = " 1 person";
        }
        else
        {
            peopleCalledTextString = milestoneVariables.peopleCalledM + " people";
        }
        peopleCalledTotal.setText(peopleCalledTextString);



        // Now set the text for goals

        String c = "Complete!";

        String reqString = "";
        // Request and phone goals have a dedicated zero-star text. Streak and people goals read
        // threshold index 0 instead.
        if( callRequestStars==0){
            reqString = "Send 1 call request";
        }
        else if( callRequestStars==5)
        {
            reqString = "Requests " + c;
        }
        else
        {
            // The threshold at the current rating is the next target, since ratings index the
            // arrays.
            reqString = "Send " + milestoneVariables.callRequestStars[callRequestStars] + " call requests";
        }
        callRequestGoal.setText(reqString);

        String callStreakString = "";
        if(recordStreakStars==5){
            callStreakString = "Call Streak " + c;
        }
        else
        {
             callStreakString = "Have a call streak of " + milestoneVariables.callStreakStars[recordStreakStars] + " days";
        }
        callStreakGoal.setText(callStreakString);

        String phoneCallString = "";
        if(phoneCallStars==0){
            phoneCallString = "Make 1 phone call";
        }
        else if( phoneCallStars==5)
        {
            phoneCallString = "Phone Calls " + c;
        }
        else
        {
            phoneCallString = "Make " + milestoneVariables.phoneCallStars[phoneCallStars] + " phone calls";
        }

        phoneCallsGoal.setText(phoneCallString);

        String peopleCalledgoalString = "";
        if(peopleCalledStars==5){
            peopleCalledgoalString = "People called " + c;

        }
        else
        {
            peopleCalledgoalString = "Make calls with " + milestoneVariables.peopleCalledStars[peopleCalledStars] + " people";
        }

        peopleCalledGoal.setText(peopleCalledgoalString);


    }

    /**
     * Ratings 1–5 pick their drawable. 0, and any value outside 1–5, falls back to stars0.
     */
    public int getProperImage( int stars )
    {
        int num = R.drawable.stars0;
        switch(stars)
        {
            case 1:
                num = R.drawable.stars1;
                break;
            case 2:
                num = R.drawable.stars2;
                break;
            case 3:
                num = R.drawable.stars3;
                break;
            case 4:
                num = R.drawable.stars4;
                break;
            case 5:
                num = R.drawable.stars5;
                break;
        }
        return num;
    }

}
