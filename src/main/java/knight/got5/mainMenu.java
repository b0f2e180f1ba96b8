/*
 * The main menu screen. Each resume marks the contacts-picker screen active in the application
 * object and re-enables the buttons. It also applies the stored color and returns to Loading after
 * a long absence. When a request was just sent, it starts a delayed background fetch, and it lists
 * the scheduled calls. Each pause stores the time and marks the picker screen inactive one second
 * later, which a quick resume cancels. A static flag lets each tap open only one screen until the
 * menu comes back.
 */
package knight.got5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The main menu: the upcoming calls, a new request to a phone number, and the way to the call
 * requests, milestones and settings. Other screens also use it as a helper for the pause time
 * and dates.
 */
public class mainMenu extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    public static boolean startedTutorialFromIcon = false;
    /**
     * The menu's buttons open one screen per tap; they are made true again when a screen returns.
     */
    static boolean buttonsActive = true;
    EditText friendNumber;
    /**
     * Created on the main thread, so the delayed runnable also runs on that thread.
     */
    final Handler pauseHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        friendNumber = findViewById(R.id.friendNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the inactive-marking that handler1 posted on the last pause. Coming back within
        // a second therefore keeps the picker screen marked active.
        pauseHandler.removeCallbacksAndMessages(null);
        // The picker screen is marked active on both branches. When the app was in the background,
        // Loading's call-check scanner is also started.
        if (((variables) getApplication()).gimme5IsInTheBackground()) {
            Loading l = new Loading();
            ((variables) getApplication()).setContactsPickerScreenActive(true);
            l.startCallCheckScanner(true, getApplicationContext());
        } else {
            ((variables) getApplication()).setContactsPickerScreenActive(true);
        }
        makeButtonsTrue();

        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        settings.setColor(getWindow().getDecorView(), mSettings);

        // With no stored time, the fixed default is parsed instead and compared with now exactly
        // like a stored value.
        String lastTime = mSettings.getString("stored_time_instance", "201703212024");
        if (appNeedsRestart(lastTime)) {
            Intent intent = new Intent(this, Loading.class);
            // CLEAR_TOP removes any activities above an existing Loading. finish does not return
            // early, so the rest of onResume still runs.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        if (((variables) getApplication()).getRequestJustSent()) {
            ((variables) getApplication()).setRequestJustSent(false);
            String user_name = mSettings.getString("user_name", "A");
            String password = mSettings.getString("password", "none");
            ((variables) getApplication()).BackgroundStartWithDelay(user_name, password);
        }

        RecyclerView calls = findViewById(R.id.recyclerview1);
        calls.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter over the application's scheduled-calls list is set on every resume, so the
        // rows show that list as it is now.
        calls.setAdapter(new RecyclerViewAdapter(((variables) getApplication()).getScheduledCalls()));
    }

    /**
     * Marks the picker screen inactive 1000 ms after being called. onPause calls it, and the next
     * onResume removes it if it has not yet run.
     */
    public void handler1() {
        pauseHandler.postDelayed(new Runnable() {
            public void run() {
                ((variables) getApplication()).setContactsPickerScreenActive(false);
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler1();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The stored stamp is what the next onResume hands to appNeedsRestart.
        editor.putString("stored_time_instance", storeTimeOnPause());
        editor.commit();
    }

    public void openCallRequests(View view) {
        open(callRequests.class);
    }

    public void openMilestones(View view) {
        open(milestones.class);
    }

    public void openSettings(View view) {
        open(settings.class);
    }

    // A request to the typed number, prepared as callRequests.secondPrompt prepares one
    public void requestCall(View view) {
        // The normalized number is stored as the contact name, and contact_number is set to
        // "none". It is also passed to contacts as phone_number.
        String number = new Register().modifyNumber(friendNumber.getText().toString());
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("contact_name", number);
        editor.putString("contact_number", "none");
        editor.commit();
        Intent request = new Intent(this, contacts.class);
        request.putExtra("phone_number", number);
        // The upward animation plays only if a screen was actually opened.
        if (open(request)) {
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    private void open(Class<?> screen) {
        if (open(new Intent(this, screen))) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Returns false, and opens nothing, while an earlier tap's screen is still open. The flag is
     * static, so every instance shares it, and makeButtonsTrue sets it again on each resume.
     */
    private boolean open(Intent intent) {
        if (!buttonsActive) {
            return false;
        }
        buttonsActive = false;
        startActivity(intent);
        return true;
    }

    public void makeButtonsTrue() {
        buttonsActive = true;
    }

    // Going back to the main menu: its buttons work again
    public void mowNgo() {
        makeButtonsTrue();
    }

    // Now as yyyyMMddHHmm
    public String storeTimeOnPause() {
        // Uses the default time zone, so at 15:07 the result ends in "1507".
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }

    // True when the app was away (since lastTime, yyyyMMddHHmm) longer than variables' interval in minutes
    public boolean appNeedsRestart(String lastTime) {
        try {
            Date last = new SimpleDateFormat("yyyyMMddHHmm").parse(lastTime);
            // The interval is in minutes and is turned into milliseconds: an interval of 30 allows
            // 30 × 60 × 1000 = 1,800,000 ms away.
            return new Date().getTime() - last.getTime() > new variables().getInterval() * 60 * 1000;
        } catch (ParseException e) {
            // A stored value that cannot be parsed counts as needing a restart.
            return true;
        }
    }

    // Days in a month (1 to 12)
    public int daysInMonth(int month, int year) {
        // Passes the month zero-padded and the year as text: month 3 is sent as "03".
        return new call_milestone_analytics(this).daysInMonth(addZeroForDate(month), Integer.toString(year));
    }

    public String addZeroForDate(int number) {
        // Numbers below 10 get a leading zero: 7 gives "07" and 12 gives "12".
        return (number < 10 ? "0" : "") + number;
    }
}
