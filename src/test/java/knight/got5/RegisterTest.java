/*
 * Checks registration. The step-by-step flow is driven from the entry screen, with one wrong entry
 * at each step to check its hint. Further tests cover locking verification after fifty wrong
 * codes, refusing an address already taken, the one-page Register screen, and modifyNumber's digit
 * cleanup. Shared preferences in MyPrefsFile are read to confirm what a finished or refused
 * registration stored.
 */
package knight.got5;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends AppTest {

    /**
     * Asserts that the view shows the expected string resource and returns the text.
     */
    String hint(int id, int expected) {
        assertEquals(top().getString(expected), text(id));
        return text(id);
    }

    @Test
    public void theStepsHintAtEachWrongEntryAndEndOnTheMainMenu() {
        phone.launch(version_activity.class);
        tap("Register");
        type(R.id.first_name, "Ann Marie");
        type(R.id.last_name, "Tester");
        tap("Next");
        hint(R.id.namesHint, R.string.namesCantHaveSpaces);
        // Spaces around the name and the semicolon are removed: the name saved at the end is
        // "Ann".
        type(R.id.first_name, " Ann; ");
        tap("Next");
        type(R.id.registerEmail, "ann at example.com");
        tap("Next");
        hint(R.id.emailHint, R.string.notAnEmail);
        type(R.id.registerEmail, "ann;@example.com");
        tap("Next");
        hint(R.id.emailHint, R.string.emailCantHaveSemi);
        type(R.id.registerEmail, "ann.steps@example.com");
        tap("Next");
        type(R.id.registerPassword, "short");
        type(R.id.registerConfirmPassword, "short");
        tap("Next");
        hint(R.id.passwordHint, R.string.passwordLength);
        // The confirmation is typed before the password, and the mismatch is still caught.
        type(R.id.registerConfirmPassword, "secret2");
        type(R.id.registerPassword, "secret1");
        tap("Next");
        hint(R.id.passwordHint, R.string.passwordMatch);
        type(R.id.registerConfirmPassword, "secret1");
        tap("Next");
        type(R.id.registerPhone, "555-01");
        tap("Next");
        hint(R.id.phoneHint, R.string.notTenDigits);
        // The formatted number is accepted and cleaned to its last ten digits, 5559000001, the
        // number whose code is fetched next.
        type(R.id.registerPhone, "+1 (555) 900-0001");
        tap("Next");
        String code = code("5559000001");
        // A wrong code is any other value: "11111" when the right code is "00000", otherwise
        // "00000".
        type(R.id.verifyNumber, code.equals("00000") ? "11111" : "00000");
        tap("Verify");
        hint(R.id.verificationHint, R.string.incorrectCode);
        type(R.id.verifyNumber, code);
        tap("Verify");
        assertEquals(mainMenu.class, top().getClass());
        assertEquals("Ann", phone.app.getSharedPreferences("MyPrefsFile", 0).getString("first_name", ""));
    }

    @Test
    public void afterFiftyWrongCodesEvenTheRightOneIsRefused() {
        phone.app.getSharedPreferences("MyPrefsFile", 0).edit().putString("phone_number", "5559000004").commit();
        registerVerifyPhone screen = (registerVerifyPhone) phone.launch(registerVerifyPhone.class);
        String code = code("5559000004");
        type(R.id.verifyNumber, code.equals("00000") ? "11111" : "00000");
        for (int i = 0; i < 50; i++) {
            // finishRegistration is called directly fifty times with the wrong code still typed,
            // which triggers the lock.
            screen.finishRegistration(null);
        }
        hint(R.id.verificationHint, R.string.registrationDisabled);
        type(R.id.verifyNumber, code);
        tap("Verify");
        assertEquals(registerVerifyPhone.class, top().getClass());
        // Even the right code is refused, so the number stays unverified.
        assertEquals("false", phone.app.getSharedPreferences("MyPrefsFile", 0).getString("phone_number_verified", "false"));
    }

    @Test
    public void aTakenAddressIsRefused() {
        String[] user = signedIn("Tom");
        // Reinstalling clears local state, so the sign-up starts fresh while the account from
        // signedIn remains on the server.
        phone.reinstall();
        phone.launch(version_activity.class);
        tap("Register");
        type(R.id.first_name, "Tim");
        type(R.id.last_name, "Tester");
        tap("Next");
        type(R.id.registerEmail, user[0]);
        tap("Next");
        type(R.id.registerPassword, "secret1");
        type(R.id.registerConfirmPassword, "secret1");
        tap("Next");
        // The taken address is reported at the password step, under the password hint.
        hint(R.id.passwordHint, R.string.emailTaken);
    }

    @Test
    public void theOnePageScreenRegistersAUser() {
        phone.launch(Register.class);
        type(R.id.first_name, "Una");
        type(R.id.last_name, "Tester");
        type(R.id.user_name, "una@example.com");
        type(R.id.password, "secret1");
        type(R.id.confirm_password, "secret2");
        type(R.id.phone_number, "555 900 0002");
        type(R.id.confirm_phone_number, "555 900 0002");
        tap("Register");
        assertEquals("The passwords don't line up", ShadowToast.getTextOfLatestToast());
        type(R.id.confirm_password, "secret1");
        tap("Register");
        // A new account starts with all five milestone fields at zero.
        assertEquals("0/0/0/0/0", variables.post("milestones.php", "user_name", "una@example.com", "password", "secret1"));
        assertEquals(registerPhoneNumber.class, top().getClass());
        int registered = 0;
        // Exactly one Loading screen on the stack shows a single Register tap launched it once.
        for (ActivityController<?> screen : phone.stack) {
            registered += screen.get() instanceof Loading ? 1 : 0;
        }
        assertEquals(1, registered);
    }

    @Test
    public void aPhoneNumberIsCleanedToItsLastTenDigits() {
        Register register = new Register();
        // modifyNumber keeps the digits and then their last ten: "+1 (555) 900-0003" gives
        // 15559000003 and then 5559000003.
        assertEquals("5559000003", register.modifyNumber("+1 (555) 900-0003"));
        assertEquals("5559000003", register.modifyNumber("555.900.0003"));
        // With fewer than ten digits all are kept, so "1-2 3*4#5" gives "12345".
        assertEquals("12345", register.modifyNumber("1-2 3*4#5"));
    }
}
