package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Edits a call request: params are "cancel", "remove", "time" or "finalize", then user name,
 * password and request id, and for "finalize" the hour (0-23) and minute. The reply to "time" is
 * the asker's phone number, for which the request screen is opened.
 */
public class BackgroundCallRequestEditData extends AsyncTask<String, Void, String> {

    Context ctx;
    String method;

    BackgroundCallRequestEditData(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        method = params[0];
        if (method.equals("finalize")) {
            return variables.post("edit_request.php", "method", method, "user_name", params[1], "password", params[2],
                    "req_id", params[3], "hour", params[4], "minute", params[5]);
        }
        return variables.post("edit_request.php", "method", method, "user_name", params[1], "password", params[2],
                "req_id", params[3]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (method.equals("time") && result != null && result.length() > 0) {
            Intent newTime = new Intent(ctx, contacts.class);
            newTime.putExtra("phone_number", result);
            ctx.startActivity(newTime);
        }
    }
}
