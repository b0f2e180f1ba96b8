package stub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone around the app, which Robolectric runs here as its host: a network, the
 * granted permissions, a dialer, the media player, the activity stack (each activity the app
 * starts is started, each one it finishes is closed), time passing, and the delivery of pushes to
 * the app's messaging service. It is the host's part, not the app's.
 */
public class Phone {

    static final long STEP = 25;
    static ServerStub server;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (the dialer, the browser). */
    public final List<Intent> elsewhere = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;

    /** The server stub in this process, which the app is pointed at. */
    public static ServerStub server() throws IOException {
        if (server == null) {
            server = ServerStub.start(0);
        }
        System.setProperty("got5.server", server.url());
        knight.got5.variables.server = server.url();
        return server;
    }

    /** A phone with the app newly installed, online, its permissions granted. */
    public Phone() throws IOException {
        server();
        reinstall();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addCategory(Intent.CATEGORY_DEFAULT);
        call.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, call);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** The app's data and this install's sign-in session and token go; accounts on the services stay. */
    public void reinstall() {
        app.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
        for (Class<?> service : new Class<?>[]{FirebaseAuth.class, FirebaseInstanceId.class, FirebaseMessaging.class}) {
            try {
                java.lang.reflect.Field instance = service.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens a screen of the app as a user does, then lets the app run until it waits. */
    public Activity launch(Class<? extends Activity> screen) {
        open(new Intent(app, screen));
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run until, for a second, no screen opens or closes and no background task runs (at most 30 s). */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            if (step() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
        }
        return top();
    }

    /** Lets the app run for this long. */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return top();
    }

    /** One slice of time: due main-thread work runs, background work gets real time; true when a screen changed. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean changed = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            open(started);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                changed = true;
                stack.remove(i);
                if (controller == resumed) {
                    controller.pause();
                    resumed = null;
                }
                controller.stop().destroy();
            }
        }
        if (resumed == null && !stack.isEmpty()) {
            resumed = stack.get(stack.size() - 1);
            resumed.restart().resume();
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // another app comes to the front, and the user comes back from it
            elsewhere.add(intent);
            if (resumed != null) {
                resumed.pause().stop();
                resumed = null;
            }
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = resumed;
        if (previous != null) {
            previous.pause();
        }
        resumed = Robolectric.buildActivity(screen, intent).setup();
        stack.add(resumed);
        if (previous != null) {
            previous.stop();
        }
    }

    /** Hands the pushes sent to this install's token to the app's messaging service; returns how many. */
    @SuppressWarnings("unchecked")
    public int deliverPushes() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        Class<? extends Service> service;
        try {
            service = (Class<? extends Service>) Class.forName(app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<RemoteMessage> messages = FirebaseMessaging.receive(FirebaseInstanceId.getInstance().getToken());
        for (RemoteMessage message : messages) {
            ((FirebaseMessagingService) Robolectric.buildService(service).create().get()).onMessageReceived(message);
        }
        return messages.size();
    }

    /** What a user sees: the dialog that shows, else the top screen. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The texts a user sees. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves the top screen as a PNG (with native graphics). */
    public void screenshot(File png) throws IOException {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
