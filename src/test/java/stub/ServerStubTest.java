/*
 * Checks the server stub's replies to the forms the app sends: registering, sending, listing and
 * editing requests, and milestones, each tried with the right and a wrong password.
 */
package stub;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ServerStubTest {

    final ServerStub server = new ServerStub();

    /**
     * Pairs the arguments as name, value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    String ask(String endpoint, String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return server.answer(endpoint, form);
    }

    void register(String first, String number) {
        assertEquals("registered", ask("register.php", "first_name", first, "last_name", "Tester", "user_name", first + "@example.com",
                "password", "secret1", "number", number, "token", first));
    }

    @Test
    public void repliesHaveTheShapesTheAppParsesAndNeedThePassword() {
        register("Ann", "5550000001");
        register("Bob", "5550000002");
        // The same number under another address is refused with "taken".
        assertEquals("taken", ask("register.php", "first_name", "Cy", "last_name", "Tester", "user_name", "cy@example.com",
                "password", "secret1", "number", "5550000002", "token", "Cy"));
        // Month 0 is January, and hour 9 with minute 5 gives 9:05 AM, as the reply below shows.
        ask("send_request.php", "user_name", "Ann@example.com", "password", "secret1", "year", "2030", "month", "0", "day", "2",
                "hour1", "9", "minute1", "5", "hour2", "12", "minute2", "0", "number", "5550000002");
        String received = "1/Ann Tester available between 9:05 AM and until 12:00 PM on JAN-2-2030";
        assertEquals(received, ask("request_data.php", "user_name", "Bob@example.com", "password", "secret1"));
        // The text after "id/" splits into 12 space-separated words.
        assertEquals(12, received.split("/")[1].split(" ").length);
        // A wrong password yields an empty reply rather than an error.
        assertEquals("", ask("request_data.php", "user_name", "Bob@example.com", "password", "wrong"));
        String sent = ask("request_sent_data.php", "user_name", "Ann@example.com", "password", "secret1");
        assertEquals("1/Bob Tester available between 9:05 AM and until 12:00 PM on JAN-2-2030 awaiting reply", sent);
        // The "time" edit answers with the requester's number. The sent entry then has 13 words,
        // one more than before.
        assertEquals("5550000001", ask("edit_request.php", "method", "time", "user_name", "Bob@example.com",
                "password", "secret1", "req_id", "1"));
        assertEquals(13, ask("request_sent_data.php", "user_name", "Ann@example.com", "password", "secret1")
                .split("/")[1].split(" ").length);
        assertEquals("", ask("milestones.php", "user_name", "Ann@example.com", "password", "wrong"));
        assertEquals("1/0/0/0/0", ask("milestones.php", "user_name", "Ann@example.com", "password", "secret1"));
    }
}
