package knight.got5;

import android.os.AsyncTask;

/**
 * Stores the messaging token (params[0]) for the user (params[1]) on the server.
 */
public class refreshToken extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return variables.post("refresh_token.php", "token", params[0], "user_name", params[1]);
    }
}
