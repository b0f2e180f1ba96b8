package knight.got5;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

/**
 * Asks the server for the current version and compares it with this app's versionName: an
 * older app gets the update dialog, otherwise the start goes on to Loading.
 */
public class check_version extends AsyncTask<Void, Void, String> {

    Context ctx;
    Context thisAct;

    check_version(Context ctx, Context thisAct) {
        this.ctx = ctx;
        this.thisAct = thisAct;
    }

    @Override
    protected String doInBackground(Void... params) {
        return variables.post("check_version.php");
    }

    @Override
    protected void onPostExecute(String result) {
        String version;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = version_activity.app_version;
        }
        if (result != null && !result.equals(version)) {
            version_activity.app_version = "update";
            version_activity.needToUpdate(ctx, thisAct);
        } else {
            version_activity.doneGettingVersion(ctx);
        }
    }
}
