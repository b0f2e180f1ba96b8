package knight.got5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Phone;
import stub.ServerStub;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs the app on a new phone against the server stub and drives it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static int users;
    Phone phone;
    ServerStub server;

    @Before
    public void newPhone() throws Exception {
        phone = new Phone();
        server = Phone.server();
        variables.verifiedLogin = false;
        version_activity.app_version = "unknown";
        mainMenu.startedTutorialFromIcon = false;
        MyFirebaseMessagingService.messageReceivedRefreshNeeded = false;
    }

    /** A date as the server writes it: MON-D-YYYY. */
    static String date(Calendar time) {
        return new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"}[time.get(Calendar.MONTH)]
                + "-" + time.get(Calendar.DATE) + "-" + time.get(Calendar.YEAR);
    }

    /** A user with an account, registered and signed in on this phone, left on the main menu. */
    String[] signedIn(String first) {
        String[] user = signIn(friend(first));
        assertEquals(mainMenu.class, top().getClass());
        return user;
    }

    /** Signs this server user in on this phone (an account, the app's stored details) and starts the app. */
    String[] signIn(String[] user) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(user[0], user[1]);
        user[3] = FirebaseInstanceId.getInstance().getToken();
        variables.post("refresh_token.php", "token", user[3], "user_name", user[0]);
        phone.app.getSharedPreferences("MyPrefsFile", 0).edit().putString("user_name", user[0]).putString("password", user[1])
                .putString("first_name", user[4]).putString("phone_number", user[2])
                .putString("phone_number_verified", "true").commit();
        phone.launch(version_activity.class);
        return user;
    }

    /** Taps a row of a list. */
    void tapRow(int list, int position) {
        RecyclerView view = top().findViewById(list);
        View row = view.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    /** A user registered on the server alone: address, password, number, token, first name. */
    static String[] friend(String first) {
        users++;
        String[] user = {first.toLowerCase() + users + "@example.com", "secret1", String.format("555%07d", users), "token" + users, first};
        variables.post("register.php", "first_name", first, "last_name", "Tester", "user_name", user[0],
                "password", user[1], "number", user[2], "token", user[3]);
        return user;
    }

    /** The request from asker to friend for the day of this time, from 1 hour before it to 1 hour after; its id. */
    static String request(String[] asker, String[] friend, Calendar time) {
        variables.post("send_request.php", "user_name", asker[0], "password", asker[1],
                "year", "" + time.get(Calendar.YEAR), "month", "" + time.get(Calendar.MONTH), "day", "" + time.get(Calendar.DATE),
                "hour1", "" + (time.get(Calendar.HOUR_OF_DAY) - 1), "minute1", "0",
                "hour2", "" + (time.get(Calendar.HOUR_OF_DAY) + 1), "minute2", "0", "number", friend[2]);
        String sent = variables.post("request_sent_data.php", "user_name", asker[0], "password", asker[1]);
        return sent.substring(sent.lastIndexOf('/', sent.lastIndexOf('/') - 1) + 1, sent.lastIndexOf('/'));
    }

    /** A call between the two at this time, finalized by the second; its id. */
    static String call(String[] asker, String[] friend, Calendar time) {
        variables.post("edit_request.php", "method", "finalize", "user_name", friend[0], "password", friend[1],
                "req_id", request(asker, friend, time), "hour", "" + time.get(Calendar.HOUR_OF_DAY), "minute", "" + time.get(Calendar.MINUTE));
        String calls = variables.post("call_data3.php", "user_name", friend[0], "password", friend[1]);
        return calls.substring(calls.lastIndexOf('/', calls.lastIndexOf('/') - 1) + 1, calls.lastIndexOf('/'));
    }

    static Calendar inDays(int days, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    /** Sets the date or time picker that shows and confirms it. */
    void pick(int first, int second, int third) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(first, second, third);
        } else {
            ((TimePickerDialog) dialog).updateTime(first, second);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    Activity back() {
        top().onBackPressed();
        return phone.settle();
    }

    /** The code in the last text message to this number. */
    String code(String number) {
        String text = server.lastText(number);
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    Activity top() {
        return phone.top();
    }

    void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Taps the shown view with this text, on the dialog if one shows, and lets the app run. */
    Activity tap(String text) {
        View view = find(phone.screen(), text);
        if (view == null) {
            fail("no \"" + text + "\" on " + phone.texts());
        }
        view.performClick();
        return phone.settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
