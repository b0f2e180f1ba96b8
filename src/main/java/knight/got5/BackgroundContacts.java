package knight.got5;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends a call request: params are "request", user name, password, year, month (0-based), day,
 * start hour and minute, end hour and minute, and the friend's phone number.
 */
public class BackgroundContacts extends AsyncTask<String, Void, String> {

    Context ctx;

    BackgroundContacts(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        if (!params[0].equals("request")) {
            return null;
        }
        return variables.post("send_request.php", "user_name", params[1], "password", params[2],
                "year", params[3], "month", params[4], "day", params[5], "hour1", params[6], "minute1", params[7],
                "hour2", params[8], "minute2", params[9], "number", params[10]);
    }
}
