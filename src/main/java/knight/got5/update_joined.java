package knight.got5;

import android.os.AsyncTask;

/**
 * Tells the server that the phone number in params[0] has joined.
 */
public class update_joined extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return variables.post("update_joined.php", "number", params[0]);
    }
}
