package knight.got5;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server to push a message: "request" (friend's number), "buzz" (user name, call id,
 * first name) or "confirmed" (request id, hour, minute).
 */
public class BackgroundNotifications extends AsyncTask<String, Void, String> {

    Context ctx;

    BackgroundNotifications(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        String type = params[0];
        if (type.equals("request")) {
            return variables.post("notifications.php", "type", type, "number", params[1]);
        } else if (type.equals("buzz")) {
            return variables.post("notifications.php", "type", type, "user_name", params[1], "call_id", params[2],
                    "first_name", params[3]);
        } else if (type.equals("confirmed")) {
            return variables.post("notifications.php", "type", type, "req_id", params[1], "hour", params[2],
                    "minute", params[3]);
        }
        return null;
    }
}
