/*
 * Checks that an already-registered account can log in after the app starts over. A wrong password
 * shows the hint, and the right one reaches the main menu with verifiedLogin set.
 */
package knight.got5;

import org.junit.Test;

import stub.Phone;

import static org.junit.Assert.assertEquals;

public class LogInTest extends AppTest {

    @Test
    public void aRegisteredUserLogsInOnAFreshStart() throws Exception {
        String[] user = signedIn("Lou");
        // A new phone object starts the app with no local state, while the account made by
        // signedIn still exists on the server.
        phone = new Phone();
        phone.launch(version_activity.class);
        tap("Log in");
        type(R.id.logInEmail, user[0]);
        type(R.id.logInPassword, "wrong password");
        tap("Log in");
        assertEquals("The password is wrong.", text(R.id.logInHint));
        type(R.id.logInPassword, user[1]);
        tap("Log in");
        assertEquals(mainMenu.class, top().getClass());
        assertEquals(true, variables.verifiedLogin);
    }
}
