package stub;

import knight.got5.version_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, with Robolectric as the app's host: the server stub runs in this process on
 * 127.0.0.1, the app is pointed at it and launched as a user launches it, runs to the first screen
 * that waits for the user, and that screen's texts are printed and its picture saved
 * (target/start.png). Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        phone.launch(version_activity.class);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        phone.screenshot(png);
        System.out.println();
        System.out.println("== " + phone.top().getClass().getSimpleName() + " ==");
        for (String text : phone.texts()) {
            System.out.println(text);
        }
        System.out.println("(picture: " + png + ")");
    }
}
