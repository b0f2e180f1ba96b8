package knight.got5;

import android.os.AsyncTask;

/**
 * Sets the call streak of the user in params[0] back to zero on the server.
 */
public class reset_call_streak extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return variables.post("reset_call_streak.php", "user_name", params[0]);
    }
}
