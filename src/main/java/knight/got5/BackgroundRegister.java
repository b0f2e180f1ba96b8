package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Registers the user on the server: params are "register", first name, last name, user name,
 * password, phone number and messaging token. Success opens Loading.
 */
public class BackgroundRegister extends AsyncTask<String, Void, String> {

    Context ctx;

    BackgroundRegister(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        if (!params[0].equals("register")) {
            return null;
        }
        return variables.post("register.php", "first_name", params[1], "last_name", params[2],
                "user_name", params[3], "password", params[4], "number", params[5], "token", params[6]);
    }

    @Override
    protected void onPostExecute(String result) {
        if ("registered".equals(result)) {
            Intent startLoading = new Intent(ctx, Loading.class);
            ctx.startActivity(startLoading);
        } else {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.registrationFailed), Toast.LENGTH_LONG).show();
        }
    }
}
