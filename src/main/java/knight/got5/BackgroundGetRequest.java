/*
 * Application subclass whose startup only runs the default behaviour.
 */
package knight.got5;

import android.app.Application;

public class BackgroundGetRequest extends Application{


    @Override
    public void onCreate() {
        super.onCreate();
    }


}
