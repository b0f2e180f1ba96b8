/*
 * Holds users, call requests and calls in insertion-ordered maps and answers each POST by routing
 * the path after the leading slash through answer, which runs under the object's lock, so state
 * changes from concurrent requests never interleave. Requests and calls draw ids from one shared
 * counter, and finalizing a request creates a call from it and deletes the request. Lists come
 * back as id/text pairs joined by slashes. A runtime exception in a handler yields an empty 200
 * reply.
 */
package stub;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the app's PHP server, which can't be had here: a plain JDK HTTP server on 127.0.0.1
 * that keeps users, call requests, calls, who waits for which call and the call analytics in
 * memory. Each endpoint takes a form-encoded POST and answers plain text in the shapes the app
 * parses. Pushes go through the messaging stand-in (FirebaseMessaging.send) to the user's token;
 * the text messages of the SMS gateway are recorded and printed, not sent.
 * Run alone: java -cp target/classes stub.ServerStub [port]
 */
public class ServerStub {

    static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    static class User {
        String first, last, userName, password, number, token;
        boolean joined;
        int callRequests, phoneCalls, peopleCalled, callStreak, recordStreak;

        String name() {
            return first + " " + last;
        }
    }

    static class Request {
        int id;
        User asker, friend;
        int year, month, day, hour1, minute1, hour2, minute2;
        boolean hiddenForAsker, hiddenForFriend, unavailable;

        String text(User named) {
            return named.name() + " available between " + time(hour1, minute1) + " and until " + time(hour2, minute2)
                    + " on " + MONTHS[month] + "-" + day + "-" + year;
        }
    }

    static class Call {
        int id;
        User[] people;
        int year, month, day, hour, minute;
        Set<User> removedFor = new HashSet<>();
        Set<User> waiting = new HashSet<>();

        User other(User user) {
            return people[0] == user ? people[1] : people[0];
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Request> requests = new LinkedHashMap<>();
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    private final List<String[]> callAnalytics = new ArrayList<>();
    private final Map<String, String> texts = new HashMap<>();
    private int lastId;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        ServerStub server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Got 5 server stub listening on " + server.url());
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ServerStub start(int port) throws IOException {
        ServerStub server = new ServerStub();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last text message the SMS gateway was asked to send to this number. */
    public synchronized String lastText(String number) {
        return texts.get(number);
    }

    public synchronized List<String[]> callAnalytics() {
        return new ArrayList<>(callAnalytics);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath().substring(1), form(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = "";
        }
        byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> values = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    synchronized String answer(String endpoint, Map<String, String> in) {
        switch (endpoint) {
            case "register.php": return register(in);
            case "update_joined.php": return updateJoined(in.get("number"));
            case "verifyPhoneNumber.php": return text(in.get("number"), in.get("code"));
            case "refresh_token.php": return refreshToken(in.get("user_name"), in.get("token"));
            case "check_version.php": return System.getProperty("stub.version", "1.0");
            case "call_data3.php": return callList(signedIn(in));
            case "request_data.php": return receivedList(signedIn(in));
            case "request_sent_data.php": return sentList(signedIn(in));
            case "send_request.php": return sendRequest(signedIn(in), in);
            case "edit_request.php": return editRequest(signedIn(in), in);
            case "milestones.php": return milestones(signedIn(in));
            case "notifications.php": return notification(in);
            case "check_for_waiting.php": return checkForWaiting(users.get(in.get("user_name")), in.get("call_id"));
            case "remove_pending_call.php": return removePendingCall(users.get(in.get("user_name")), in.get("req_id"));
            case "call_analytics.php":
                callAnalytics.add(new String[]{in.get("start_ad"), in.get("end_ad")});
                return "done";
            case "call_milestones_analytics.php": return callMilestones(users.get(in.get("user_name")), in);
            case "reset_call_streak.php": return resetCallStreak(users.get(in.get("user_name")));
            default: return "";
        }
    }

    private User signedIn(Map<String, String> in) {
        User user = users.get(in.get("user_name"));
        return user != null && user.password.equals(in.get("password")) ? user : null;
    }

    private User byNumber(String number) {
        for (User user : users.values()) {
            if (user.number.equals(number)) {
                return user;
            }
        }
        return null;
    }

    private String register(Map<String, String> in) {
        User user = users.get(in.get("user_name"));
        User owner = byNumber(in.get("number"));
        if ((user != null && !user.password.equals(in.get("password"))) || (owner != null && owner != user)) {
            return "taken";
        }
        if (user == null) {
            user = new User();
            user.userName = in.get("user_name");
            user.password = in.get("password");
            users.put(user.userName, user);
        }
        user.first = in.get("first_name");
        user.last = in.get("last_name");
        user.number = in.get("number");
        user.token = in.get("token");
        return "registered";
    }

    private String updateJoined(String number) {
        User user = byNumber(number);
        if (user == null) {
            return "";
        }
        user.joined = true;
        return "done";
    }

    private String text(String number, String code) {
        String message = "Your Got 5 code is " + code;
        texts.put(number, message);
        System.out.println("SMS gateway stand-in, to " + number + ": " + message);
        return "sent";
    }

    private String refreshToken(String userName, String token) {
        User user = users.get(userName);
        if (user == null) {
            return "";
        }
        user.token = token;
        return "done";
    }

    private static String time(int hour, int minute) {
        return (hour % 12 == 0 ? 12 : hour % 12) + ":" + (minute < 10 ? "0" : "") + minute + (hour < 12 ? " AM" : " PM");
    }

    private static String list(Map<Integer, String> entries) {
        StringBuilder reply = new StringBuilder();
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            reply.append(reply.length() == 0 ? "" : "/").append(entry.getKey()).append('/').append(entry.getValue());
        }
        return reply.toString();
    }

    private String callList(User user) {
        Map<Integer, String> entries = new LinkedHashMap<>();
        for (Call call : calls.values()) {
            if (user != null && (call.people[0] == user || call.people[1] == user) && !call.removedFor.contains(user)) {
                entries.put(call.id, call.other(user).name() + " call at " + time(call.hour, call.minute) + " "
                        + MONTHS[call.month] + "-" + call.day + "-" + call.year);
            }
        }
        return list(entries);
    }

    private String receivedList(User user) {
        Map<Integer, String> entries = new LinkedHashMap<>();
        for (Request request : requests.values()) {
            if (user != null && request.friend == user && !request.hiddenForFriend) {
                entries.put(request.id, request.text(request.asker));
            }
        }
        return list(entries);
    }

    private String sentList(User user) {
        Map<Integer, String> entries = new LinkedHashMap<>();
        for (Request request : requests.values()) {
            if (user != null && request.asker == user && !request.hiddenForAsker) {
                entries.put(request.id, request.text(request.friend) + (request.unavailable ? " (unavailable)" : " awaiting reply"));
            }
        }
        return list(entries);
    }

    private String sendRequest(User asker, Map<String, String> in) {
        User friend = byNumber(in.get("number"));
        if (asker == null || friend == null) {
            return "";
        }
        Request request = new Request();
        request.id = ++lastId;
        request.asker = asker;
        request.friend = friend;
        request.year = Integer.parseInt(in.get("year"));
        request.month = Integer.parseInt(in.get("month"));
        request.day = Integer.parseInt(in.get("day"));
        request.hour1 = Integer.parseInt(in.get("hour1"));
        request.minute1 = Integer.parseInt(in.get("minute1"));
        request.hour2 = Integer.parseInt(in.get("hour2"));
        request.minute2 = Integer.parseInt(in.get("minute2"));
        requests.put(request.id, request);
        asker.callRequests++;
        return "sent";
    }

    private String editRequest(User user, Map<String, String> in) {
        Request request = requests.get(Integer.valueOf(in.get("req_id")));
        if (user == null || request == null || (request.asker != user && request.friend != user)) {
            return "";
        }
        switch (in.get("method")) {
            case "cancel":
                request.hiddenForFriend = true;
                return "cancelled";
            case "remove":
                if (request.asker == user) {
                    request.hiddenForAsker = true;
                } else {
                    request.hiddenForFriend = true;
                }
                return "removed";
            case "time":
                request.hiddenForFriend = true;
                request.unavailable = true;
                return request.asker.number;
            case "finalize":
                Call call = new Call();
                call.id = ++lastId;
                call.people = new User[]{request.asker, request.friend};
                call.year = request.year;
                call.month = request.month;
                call.day = request.day;
                call.hour = Integer.parseInt(in.get("hour"));
                call.minute = Integer.parseInt(in.get("minute"));
                calls.put(call.id, call);
                requests.remove(request.id);
                return "finalized";
            default:
                return "";
        }
    }

    private String milestones(User user) {
        if (user == null) {
            return "";
        }
        return user.callRequests + "/" + user.phoneCalls + "/" + user.peopleCalled + "/" + user.callStreak + "/" + user.recordStreak;
    }

    private static void push(User user, String message) {
        if (user != null && user.token != null) {
            FirebaseMessaging.send(user.token, new RemoteMessage(Collections.singletonMap("message", message)));
        }
    }

    private String notification(Map<String, String> in) {
        switch (in.get("type")) {
            case "request":
                push(byNumber(in.get("number")), "2");
                return "done";
            case "buzz": {
                Call call = calls.get(Integer.valueOf(in.get("call_id")));
                User user = users.get(in.get("user_name"));
                if (call == null || user == null) {
                    return "";
                }
                push(call.other(user), "4-" + in.get("first_name"));
                return "done";
            }
            case "confirmed": {
                Request request = requests.get(Integer.valueOf(in.get("req_id")));
                if (request == null) {
                    return "";
                }
                push(request.asker, "1-" + request.year + "-" + (request.month + 1) + "-" + request.day + "-"
                        + in.get("hour") + "-" + in.get("minute"));
                return "done";
            }
            default:
                return "";
        }
    }

    private String checkForWaiting(User user, String callId) {
        Call call = calls.get(Integer.valueOf(callId));
        if (user == null || call == null) {
            return "";
        }
        User other = call.other(user);
        if (call.waiting.contains(other)) {
            return "mow/" + other.number;
        }
        call.waiting.add(user);
        push(other, "3");
        return "none/" + other.number;
    }

    private String removePendingCall(User user, String callId) {
        Call call = calls.get(Integer.valueOf(callId));
        if (user == null || call == null) {
            return "";
        }
        call.removedFor.add(user);
        call.waiting.remove(user);
        return "done";
    }

    private String callMilestones(User user, Map<String, String> in) {
        if (user == null) {
            return "";
        }
        user.phoneCalls++;
        if ("true".equals(in.get("addToPeople"))) {
            user.peopleCalled++;
        }
        if ("true".equals(in.get("addToStreak"))) {
            user.callStreak++;
            user.recordStreak = Math.max(user.recordStreak, user.callStreak);
        }
        return "done";
    }

    private String resetCallStreak(User user) {
        if (user == null) {
            return "";
        }
        user.callStreak = 0;
        return "done";
    }
}
