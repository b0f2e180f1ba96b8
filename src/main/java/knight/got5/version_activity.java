/*
 * Checks whether mobile or wifi is connected and, if so, runs check_version; otherwise it shows a
 * dialog whose Retry button repeats the check. The static methods take two contexts: ctx for
 * system services and starting activities, and thisAct for building dialogs, so they can be called
 * from outside this screen. When onResume sees app_version equal to "update", an Update dialog
 * opens link in a viewer. doneGettingVersion starts the Loading screen.
 */
package knight.got5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class version_activity extends AppCompatActivity {
        /**
         * Shared static state: app_version is compared with "update" on each resume, and link is
         * what the Update button opens.
         */
        public static String app_version = "unknown", link="https://play.google.com/store/apps";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_loading);
            checkConnection(this, this);

        }

    public static void checkConnection(Context ctx, Context thisAct)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without mobile data (or wifi) return null for that network type
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either network being connected is enough; a null entry counts as not connected.
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            System.out.println("Connected: True");
            check_version c_v = new check_version(ctx, thisAct);
            c_v.execute();

        }
        else{
            System.out.println("Connected: False");
            noInternetConnection(ctx, thisAct);
           }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume, so the prompt comes back after the user returns from the opened
        // link.
        if(app_version.equals("update")){needToUpdate(this, this);}

    }


        public static void doneGettingVersion(Context ctx){
            Intent startMenu = new Intent(ctx, Loading.class);
            ctx.startActivity(startMenu);
        }


        public static void noInternetConnection(final Context ctx, final Context thisAct){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisAct);
            builder1.setMessage("Not connected to the internet :(");
            // The dialog can't be cancelled with back or an outside tap, so Retry is the only way
            // out; if the connection is still missing, a fresh dialog is shown.
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            checkConnection(ctx, thisAct);
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }


    public static void needToUpdate(final Context ctx, Context thisAct){
        // thisAct is used here rather than ctx because a dialog needs an Activity context to show.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(thisAct);
        builder1.setMessage("Good news!");
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Update",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // link is read when the button is clicked, so its value at that moment is
                        // the one opened.
                        Uri webpage = Uri.parse(link);

                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        ctx.startActivity(webIntent);

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
