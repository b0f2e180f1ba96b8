/*
 * Covers the screen that opens when a scheduled call is due. The first party to arrive waits and
 * can buzz the other, and the second dials the first. Without a dialer, Back still returns to the
 * main menu. Calls are created at the current time so that signing in lands straight on the
 * calling screen. phone.run(3500) lets 3.5 s of queued work run before the buttons are used, and
 * server call lists, milestones and analytics rows are checked afterwards.
 */
package knight.got5;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallingTest extends AppTest {

    /**
     * Collects the "message" data field of each push queued for a token, in the order received.
     */
    static List<String> messages(String token) {
        List<String> messages = new ArrayList<>();
        for (RemoteMessage message : FirebaseMessaging.receive(token)) {
            messages.add(message.getData().get("message"));
        }
        return messages;
    }

    @Test
    public void theFirstToArriveWaitsAndBuzzesTheOther() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        call(bob, ann, Calendar.getInstance());
        // The analytics row count is taken first so that the final assertion proves leaving adds
        // exactly one row.
        int analytics = server.callAnalytics().size();
        signIn(ann);
        assertEquals(calling.class, top().getClass());
        assertEquals("calling  Bob  Tester", top().getTitle());
        phone.run(3500);
        assertTrue(phone.texts().contains(top().getString(R.string.waiting)));
        // The picture shown while waiting is 128 pixels wide.
        assertEquals(128, ((BitmapDrawable) ((ImageView) top().findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
        tap("Buzz");
        // Buzz queues "3" and then "4-Ann" for Bob; PushTest shows these post "It's time for your
        // call" and "Ann is already in the call".
        assertEquals(Arrays.asList("3", "4-Ann"), messages(bob[3]));
        tap("Back");
        assertEquals(mainMenu.class, top().getClass());
        assertTrue(phone.texts().contains("No Calls"));
        assertEquals(analytics + 1, server.callAnalytics().size());
    }

    @Test
    public void theSecondToArriveDialsTheFirstAndTheCallCounts() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        String call = call(bob, ann, Calendar.getInstance());
        // Bob checks in first, and the server answers "none/" followed by Ann's number, so Ann
        // arrives second and is the one who dials.
        assertEquals("none/" + ann[2], variables.post("check_for_waiting.php", "user_name", bob[0], "call_id", call));
        signIn(ann);
        phone.run(3500);
        tap("Call");
        assertEquals("tel: " + bob[2], phone.elsewhere.get(phone.elsewhere.size() - 1).getDataString());
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook and then idle plays out a finished call; once the phone settles, Ann's
        // milestones on the server read "0/1/1/1/1".
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.settle();
        assertEquals("0/1/1/1/1", variables.post("milestones.php", "user_name", ann[0], "password", ann[1]));
        tap("Back");
        // After Back, the completed call is gone from Ann's server call list.
        assertEquals("", variables.post("call_data3.php", "user_name", ann[0], "password", ann[1]));
        List<String[]> analytics = server.callAnalytics();
        // The first column of the newest analytics row must parse to a number from 0 up to but not
        // including 100.
        double adTicks = Double.parseDouble(analytics.get(analytics.size() - 1)[0]);
        assertTrue("ad time " + adTicks, adTicks >= 0 && adTicks < 100);
    }

    @Test
    public void withNoDialerBackStillLeaves() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        String call = call(bob, ann, Calendar.getInstance());
        variables.post("check_for_waiting.php", "user_name", bob[0], "call_id", call);
        signIn(ann);
        phone.run(3500);
        // Removes the dialer activity so the Call tap finds nothing to open; the test checks only
        // that Back still reaches the main menu.
        shadowOf(phone.app.getPackageManager()).removeActivity(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        tap("Call");
        tap("Back");
        assertEquals(mainMenu.class, top().getClass());
    }
}
