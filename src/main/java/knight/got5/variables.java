/*
 * Keeps app-wide session state and refreshes its lists from the server. That state is the login
 * name and password, screen flags, timing helpers and three pairs of parallel lists: upcoming
 * calls, received requests and sent requests, each with an ID list. A refresh is a chain of
 * AsyncTasks: BackgroundLoading5 fetches, sorts and checks the scheduled calls, then starts
 * BackgroundCallRequestData5 for received requests, which starts another one for sent requests.
 * The shared sentRequestsDone flag tells that task which list a reply fills, so the requests step
 * must come before the sent step. While loop is true and calling_person is false, the chain then
 * restarts after a delay.
 */
package knight.got5;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * As an Application subclass, one instance lives for the whole process, so these fields are
 * process-wide state. The inner tasks use it both as their Context and as the owner of the lists
 * they fill.
 */
public class variables extends Application {

    /**
     * The credentials are saved by BackgroundStart. Each task's onPostExecute reads these outer
     * fields, not its own parameters, when it starts the next task in the chain.
     */
    String user_name;
    String password;
    /**
     * Holds the display text of each scheduled call, index-aligned with call_id: entry i of one
     * belongs to entry i of the other, so a removal must hit both lists at the same position.
     */
    ArrayList<String> upcoming_calls;
    /**
     * Holds the sent request texts, aligned index by index with sent_request_id.
     */
    ArrayList<String> sent_call_requests;
    /**
     * Holds the received request texts, aligned index by index with request_id.
     */
    ArrayList<String> call_requests;
    ArrayList<String> call_id;
    ArrayList<String> request_id;
    ArrayList<String> sent_request_id;

    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Defaults to 30.0 until setInterval changes it; this class only stores the value and returns
     * it.
     */
    private double interval = 30.0;
    private boolean callOver = false;
    /**
     * Zero means the start time has not been taken yet; getOldTime fills it on first use.
     */
    private double oldTime = 0;
    /**
     * This is a counter, not a flag: oneUse() only tests it for zero, so it grows once and then
     * stays at 1.
     */
    private int oneUse = 0;        // THIS VARIABLE IS USED TO ONLY USE 'DO-ONCE'
    /**
     * These screen flags are set by the setters below; gimme5IsInTheBackground reports true only
     * when all eight of them are false.
     */
    boolean callingScreenActive = false;
    boolean requestScreenActive = false;
    boolean sentRequestScreenActive = false;
    boolean loadingScreenActive = false;
    boolean contactsScreenActive = false;
    boolean contactsPickerScreenActive = false;
    boolean milestonesScreenActive = false;
    boolean celebrityCallScreenActive = false;
    /**
     * Being static, it belongs to the class rather than to the Application instance, and it keeps
     * its value for the life of the process.
     */
    public static boolean verifiedLogin = false;
    boolean call_person = false;
    boolean LoadingHasRun = false;
    boolean intentHappened = false;
    boolean skipCallRequests = false;
    boolean justSentRequestInContacts = false;
    /**
     * expired() sets this to true wherever it starts the calling activity, and the chain checks it
     * before restarting itself, so an opened call halts the refresh loop.
     */
    boolean calling_person = false; // This is used to prevent the calls from updating while in call
    /**
     * This gate is read at the end of each refresh chain. False lets the current chain finish but
     * stops the next one. It is set through loopingUpdates.
     */
    boolean loop = false;
    /**
     * Every request URL is built by plain concatenation of this base and a page name, so the base
     * must end in a slash. A JVM system property named got5.server replaces the default.
     */
    public static String server = System.getProperty("got5.server", "http://203.0.113.10:80/");

    // Form-encoded POST of name/value pairs to a page of the server: the reply's lines joined, or null when it fails
    public static String post(String page, String... pairs) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(server + page).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            String data = "";
            // Pairs are read as name, value, name, value, and a trailing name without a value is
            // dropped because the loop needs i + 1 in range. For example, ("a","1","b") sends a=1.
            // Names and values are URL-encoded in UTF-8 and joined with &.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                data += (i == 0 ? "" : "&") + URLEncoder.encode(pairs[i], "UTF-8") + "=" + URLEncoder.encode(pairs[i + 1], "UTF-8");
            }
            // The body is written and its stream closed before getInputStream, which reads the
            // reply.
            OutputStream OS = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            OS.close();
            InputStream IS = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
            String result = "";
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line reply comes back as one string with
                // no separators; the lines "a" and "b" give "ab".
                result += line;
            }
            bufferedReader.close();
            IS.close();
            httpURLConnection.disconnect();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, which includes a malformed URL, so callers must
        // handle null.
        return null;
    }

    public void setInterval(double newInterval) {
        interval = newInterval;
    }

    /**
     * Stores the values as given, with no range check; getYear, getMonth and getDay return them
     * unchanged.
     */
    public void setDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void setCallOver(boolean x) {
        callOver = x;
    }

    public void setCallingScreenActive(boolean x) {
        callingScreenActive = x;
    }

    public void setRequestScreenActive(boolean x) {
        requestScreenActive = x;
    }

    public void setSentRequestScreenActive(boolean x) {
        sentRequestScreenActive = x;
    }

    public void setLoadingScreenActive(boolean x) {
        loadingScreenActive = x;
    }

    public void setContactsScreenActive(boolean x) {
        contactsScreenActive = x;
    }

    public void setContactsPickerScreenActive(boolean x) {
        contactsPickerScreenActive = x;
    }

    public void setMilestonesScreenActive(boolean x) {
        milestonesScreenActive = x;
    }

    public void setCelebrityCallScreenActive(boolean x) {
        celebrityCallScreenActive = x;
    }

    public int getDay() {
        return mDay;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getYear() {
        return mYear;
    }

    public double getCurrentTime() {
        // System.nanoTime divided by 10^9 gives seconds as a double from an arbitrary origin,
        // useful only for differences between readings; 3.5e9 ns reads as 3.5.
        return System.nanoTime() / Math.pow(10,9);
    }

    public double getInterval() {
        return interval;
    }

    public boolean getCallOver() {
        return callOver;
    }

    public double getOldTime() {
        // The first call, while oldTime is still 0, records the current time and returns it. Every
        // later call returns that same reading, which gives a fixed start point for measuring
        // elapsed time with getCurrentTime.
        double x = 0;
        if (oldTime != 0) { x = oldTime; }
        else {
            oldTime = this.getCurrentTime();
            x = oldTime;
        }
        return x;
    }

    public boolean oneUse() {
        // Returns true on the first call only: the counter moves from 0 to 1, and every later call
        // sees 1 and returns false.
        boolean truth = false;
        if (oneUse == 0) { truth = true; oneUse++; }
        return truth;
    }

    public void setCall_person(boolean x) {
        call_person = x;
    }

    public boolean getCall_person() {
        return call_person;
    }

    public boolean gimme5IsInTheBackground() {
        // A single screen flag left true makes this return false.
        return !callingScreenActive && !requestScreenActive && !sentRequestScreenActive &&
                !loadingScreenActive && !contactsPickerScreenActive && !contactsScreenActive &&
                !milestonesScreenActive && !celebrityCallScreenActive;
    }

    public void setLoadingHasRun(boolean run) {
        LoadingHasRun = run;
    }

    public boolean getLoadingHasRun() {
        return LoadingHasRun;
    }

    public void setIntentHappened(boolean value) {
        intentHappened = value;
    }

    public boolean getIntentHappened() {
        return intentHappened;
    }

    public void setRequestJustSent(boolean value) {
        justSentRequestInContacts = value;
    }

    public boolean getRequestJustSent() {
        return justSentRequestInContacts;
    }

    public void deleteFromUpcomingCalls(int position) {
        // Removes by index, so a bad position throws IndexOutOfBoundsException, and a call before
        // addScheduledCalls has run throws NullPointerException. Pair it with
        // deleteFromUpcomingCallsID at the same position to keep the two lists aligned.
        upcoming_calls.remove(position);
    }

    public void deleteFromUpcomingCallsID(int position) {
        call_id.remove(position);
    }

    public void deleteFromCallRequests(int position) {
        // Pair this with deleteFromCallRequestsID at the same position so texts and IDs stay
        // aligned.
        call_requests.remove(position);
    }

    public void deleteFromCallRequestsID(int position) {
        request_id.remove(position);
    }

    public void deleteFromSentRequests(int position) {
        // Pair this with deleteFromSentRequestsID at the same position so texts and IDs stay
        // aligned.
        sent_call_requests.remove(position);
    }

    public void deleteFromSentRequestsID(int position) {
        sent_request_id.remove(position);
    }

    public void updateList() {
    }

    // Saves the scheduled calls and scheduled calls ID
    public void addScheduledCalls(ArrayList<String> call,ArrayList<String> CALL_ID) {
        // Keeps the caller's list objects themselves, not copies. The getters below hand out these
        // same lists, so removals through the delete methods show up in whatever a getter returned
        // earlier.
        upcoming_calls = call;
        call_id = CALL_ID;
    }

    // Obtains the scheduled_calls
    public ArrayList<String> getScheduledCalls() {
        return upcoming_calls;
    }

    // Obtains the call_id
    public ArrayList<String> getScheduledCallsID() {
        return call_id;
    }

    // Saves the call requests and Call requests ID
    public void addCallRequests(ArrayList<String> c_r, ArrayList<String> c_r_ID) {
        // BackgroundCallRequestData5 calls this when sentRequestsDone is false, which is the
        // received-requests step of the chain.
        call_requests = c_r;
        request_id = c_r_ID;
    }

    // Obtain the call requests
    public ArrayList<String> getCallRequests() {
        return call_requests;
    }

    // Obtains the ID on the call request
    public ArrayList<String> getCallRequestsID() {
        return request_id;
    }

    // Saves the sent request
    public void addSentRequests(ArrayList<String> s_r,ArrayList<String> s_r_ID) {
        // Filled at the sent step of the chain, when sentRequestsDone is true.
        sent_request_id = s_r_ID;
        sent_call_requests = s_r;
    }

    // Obtains the sent requests
    public ArrayList<String> getSentRequests() {
        return sent_call_requests;
    }

    // Obtains the request ID
    public ArrayList<String> getSentRequestsID() {
        return sent_request_id;
    }

    // Sets whether the request screen should be skipped
    public void setSkipCallRequest(boolean x) {
        skipCallRequests = x;
    }

    // Obtains whether the request screen should be skipped
    public boolean getSkipCallRequest() {
        return skipCallRequests;
    }

    //Sets whether the background gets stopped or started
    public void loopingUpdates(boolean truth) {
        // Sets loop to the argument. The running chain reads it only when its sent step finishes,
        // so turning it off stops the next cycle rather than the one in progress.
        if (truth) {
            loop = true;
        }
        else {
            loop = false;
        }
    }
    /**
     * Acts as the switch between the two request steps of the chain: false means the next
     * BackgroundCallRequestData5 reply holds received requests, and true means it holds sent
     * requests. Each step flips it, which makes the following step's reply land in the other list.
     */
    boolean sentRequestsDone = false;

    // Call upon an update of scheduled calls, call requests, and sent call requests
    public void BackgroundStart(String USER_NAME, String PASSWORD) {
        // The "data" type runs the fetch at once. The credentials are stored in fields first
        // because later steps of the chain read them from there.
        String type = "data";
        user_name = USER_NAME;
        password = PASSWORD;
        // The Application itself is the Context passed down the chain, and it is later used to
        // start the calling activity.
        BackgroundLoading5 backgroundTask = new BackgroundLoading5 (this);
        backgroundTask.execute(type, user_name, password);
    }

    // This does the same as the function above, but with a delay on the update
    public void BackgroundStartWithDelay(String USER_NAME, String PASSWORD) {
        // The "dataWithDelay" type makes doInBackground sleep three seconds before the same fetch;
        // the chain uses this type when it restarts itself.
        String type = "dataWithDelay";
        user_name = USER_NAME;
        password = PASSWORD;
        BackgroundLoading5 backgroundTask = new BackgroundLoading5 (this);
        backgroundTask.execute(type, user_name, password);
    }

    // This class updates the scheduled calls
    public class BackgroundLoading5 extends AsyncTask<String, Void, String> {

        /**
         * This Context is handed to the next task in the chain and used to start the calling
         * activity.
         */
        Context ctx;
        BackgroundLoading5(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String login_url = server + "login.php";
            // Scheduled calls come from this page, and onPostExecute parses the reply.
            String url = server + "call_data3.php";
            String method = params[0];

            // The 3000 ms sleep runs on the task's worker thread, not the main thread. After it,
            // the method falls through to the normal "data" fetch.
            if (method.equals("dataWithDelay")) {
                SystemClock.sleep(3000);
                method = "data";
            }
            if (method.equals("data")) {
                // Here the credentials come from the execute arguments; onPostExecute uses the
                // outer fields instead.
                String user_name = params[1];
                String password = params[2];
                try {
                    URL Url = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection)Url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream OS = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS,"UTF-8"));
                    // Builds the form body user_name=...&password=..., with names and values
                    // URL-encoded in UTF-8.
                    String data = URLEncoder.encode("user_name","UTF-8")+"="+URLEncoder.encode(user_name,"UTF-8")+"&"+
                            URLEncoder.encode("password","UTF-8")+"="+URLEncoder.encode(password,"UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    OS.close();
                    InputStream IS = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS,"iso-8859-1"));
                    String result = "";
                    String line = "";
                    ArrayList<String> list = new ArrayList<String>();
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    bufferedReader.close();
                    IS.close();
                    httpURLConnection.disconnect();
                    // Returns the reply's lines joined without separators, and onPostExecute
                    // receives them on the main thread.
                    return result;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null comes back after an exception, or for any type other than "data" and
            // "dataWithDelay"; onPostExecute shows that as "No Calls".
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the list fields are only replaced from that thread.
            // Every branch ends by starting the received-requests step, either here or inside
            // organize, so the chain goes on even when the call fetch fails.
            ArrayList<String> call = new ArrayList<>();
            ArrayList<String> cID = new ArrayList<>();
            if (result != null) {
                // A reply under five characters counts as empty. The list then gets one
                // placeholder, "No Calls" with ID "0", instead of being left empty.
                if (result.length() < 5) {
                    call.add("No Calls");
                    cID.add("0");
                    addScheduledCalls(call,cID);
                    BackgroundCallRequestData5 backgroundTask = new BackgroundCallRequestData5(ctx);
            backgroundTask.execute("requests", user_name, password);
                }
                else {
                    // The reply alternates ID and text, separated by slashes: "7/call A/9/call B"
                    // gives IDs 7 and 9 and texts "call A" and "call B". Texts must not contain a
                    // slash, since every slash starts a new field.
                    String[] data = result.split("/");
                    for (int i=0; data.length > i; i++) {
                        if ((i % 2 == 0 || i == 0)) { cID.add(data[i]); }
                        else { call.add(data[i]); }
                    }
                    // organize sorts, checks and stores the two lists, then starts the next step
                    // of the chain.
                    organize(call,cID);
                }
            }
            else {
                call.add("No Calls");
                cID.add("0");
                addScheduledCalls(call,cID);
                BackgroundCallRequestData5 backgroundTask = new BackgroundCallRequestData5 (ctx);
                backgroundTask.execute("requests", user_name, password);
            }
        }

        /**
         * Walks the list, already sorted oldest first, comparing each call with the current local
         * time. Past calls get " (expired)" appended in place. Calls from one minute before to
         * five minutes after their start open the calling activity. The first call that is still
         * further ahead ends the walk, since every later one is later too. Returns the same list
         * it was given.
         */
        public ArrayList<String> expired(ArrayList<String> dates, ArrayList<String> ID) {
            Calendar c = Calendar.getInstance();
            int currentMinute = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);

            for (int i=0; i < dates.size(); i++) {
                String line = dates.get(i);
                String[] seperated = line.split(" ");
                // Each call text is split on spaces. Token 4 is the h:mm time, token 5 is the
                // AM/PM marker that fixHour reads, and token 6 is the date as month-day-year. A
                // text with fewer tokens throws ArrayIndexOutOfBoundsException.
                String[] time = seperated[4].split(":");
                String[] date = seperated[6].split("-");
                int year = Integer.parseInt(date[2]);
                // Months are indexed from 0, matching Calendar.MONTH, so the two compare directly.
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                hour = fixHour(dates, ID, hour, i);
                int minute = Integer.parseInt(time[1]);

                // A later year means this call and all the ones after it are in the future; break
                // and the return below both hand the same list back.
                if (year > currentYear) { break; }
                else if (year == currentYear) {
                    if (month > currentMonth) { return dates; }
                    else if (month == currentMonth) {
                        if (day > currentDay) { return dates; }
                        else if (day == currentDay) {

                            // Also try connecting the call if they are within 5 minutes of the start of a call
                            if (hour == currentHour+1 && currentMinute == 59 && minute == 0) {
                                // Reached for a call at the top of the next hour while the clock
                                // reads :59, one minute early. A call at 15:00 with the time now
                                // 14:59 gives hour 15 == 14 + 1.
                                System.out.println("1");
                                String cID = ID.get(i);
                                String callInfo = dates.get(i);
                                // Marks a call as opened so the refresh chain does not restart;
                                // the loop still goes on to the next entries.
                                calling_person = true;
                                // The activity gets the whole call text and its ID as extras named
                                // call_information and call_id.
                                Intent intent = new Intent(ctx, calling.class);
                                intent.putExtra("call_information", callInfo);
                                intent.putExtra("call_id", cID);
                                ctx.startActivity(intent);
                            }
                            else {
                                // A later hour, outside the :59 case above, is still in the
                                // future, so nothing after it needs checking.
                                if (hour > currentHour) { System.out.println("2"); return dates; }
                                else if (hour+1 == currentHour && 60-minute < 6 && currentMinute < 5) {
                                    // Handles a call that started in minutes 55 to 59 of the
                                    // previous hour while the clock is in the first five minutes
                                    // of this one. temp becomes the minutes since the start: a
                                    // call at 14:57 with the time now 15:01 gives 3 + 1 = 4.
                                    int temp = 60 - minute;
                                    System.out.println("3");
                                    temp = temp + currentMinute;
                                    // Gaps under 3 minutes and gaps under 6 minutes both open the
                                    // activity. At 6 or more the call is marked expired: a call at
                                    // 14:55 with the time now 15:04 gives 5 + 4 = 9.
                                    if (temp < 3) {
                                        System.out.println("4");
                                        String cID = ID.get(i);
                                        String callInfo = dates.get(i);
                                        calling_person = true;
                                        Intent intent = new Intent(ctx, calling.class);
                                        intent.putExtra("call_information", callInfo);
                                        intent.putExtra("call_id", cID);
                                        ctx.startActivity(intent);
                                    }
                                    else if (temp < 6) {
                                        System.out.println("5");
                                        String cID = ID.get(i);
                                        String callInfo = dates.get(i);
                                        calling_person = true;
                                        Intent intent = new Intent(ctx, calling.class);
                                        intent.putExtra("call_information", callInfo);
                                        intent.putExtra("call_id", cID);
                                        ctx.startActivity(intent);
                                    }
                                    else {
                                        System.out.println("6");
                                        // Appending at the end leaves the space-separated tokens
                                        // in place, so the text still parses on a later pass.
                                        String replace = dates.get(i) + " (expired)";
                                        dates.set(i, replace);
                                    }
                                }
                                else if (hour == currentHour) {
                                    // In the same hour, the minute decides, with calls opened from
                                    // one minute early up to five minutes late.
                                    System.out.println("7");
                                    // Catches a call one minute early, such as a call at 15:20
                                    // with the time now 15:19.
                                    if (minute == currentMinute + 1) {
                                        System.out.println("8");
                                        String cID = ID.get(i);
                                        String callInfo = dates.get(i);
                                        calling_person = true;
                                        Intent intent = new Intent(ctx, calling.class);
                                        intent.putExtra("call_information", callInfo);
                                        intent.putExtra("call_id", cID);
                                        ctx.startActivity(intent);
                                    }
                                    else {
                                        // A call two or more minutes ahead is in the future, so
                                        // the walk stops here.
                                        if (minute > currentMinute) { System.out.println("12"); return dates; }
                                        else if (minute == currentMinute) {
                                            System.out.println("11");
                                            String cID = ID.get(i);
                                            String callInfo = dates.get(i);
                                            calling_person = true;
                                            Intent intent = new Intent(ctx, calling.class);
                                            intent.putExtra("call_information", callInfo);
                                            intent.putExtra("call_id", cID);
                                            ctx.startActivity(intent);
                                        }
                                        else if (minute+3 > currentMinute) {
                                            // Catches a call one or two minutes late: for a call
                                            // at 15:20, minute + 3 > currentMinute holds up to
                                            // 15:22.
                                            System.out.println("10");
                                            String cID = ID.get(i);
                                            String callInfo = dates.get(i);
                                            calling_person = true;
                                            Intent intent = new Intent(ctx, calling.class);
                                            intent.putExtra("call_information", callInfo);
                                            intent.putExtra("call_id", cID);
                                            ctx.startActivity(intent);
                                        }
                                        else if (minute+6 > currentMinute) {
                                            // Catches a call three to five minutes late, from
                                            // 15:23 to 15:25 for a call at 15:20.
                                            System.out.println("9");
                                            String cID = ID.get(i);
                                            String callInfo = dates.get(i);
                                            calling_person = true;
                                            Intent intent = new Intent(ctx, calling.class);
                                            intent.putExtra("call_information", callInfo);
                                            intent.putExtra("call_id", cID);
                                            ctx.startActivity(intent);
                                        }
                                        else {
                                            if (minute > currentMinute) { System.out.println("12"); return dates; }
                                            // A call six or more minutes late is marked expired,
                                            // such as a 15:20 call with the time now 15:26.
                                            System.out.println("13");
                                            String replace = dates.get(i) + " (expired)";
                                            dates.set(i, replace);
                                        }
                                    }
                                }
                                else {
                                    // Catches an hour at least two back, or one back but outside
                                    // the window above: a call at 14:30 with the time now 15:10 is
                                    // marked expired.
                                    System.out.println("14");
                                    String replace = dates.get(i) + " (expired)";
                                    dates.set(i, replace);
                                }
                            }
                        }
                        else { System.out.println("15");
                            // The call falls on an earlier day of the current month, so it is
                            // already past.
                            String replace = dates.get(i) + " (expired)"; dates.set(i, replace); }
                    }
                    else { System.out.println("16");
                        // The call falls in an earlier month of the current year, so it is already
                        // past.
                        String replace = dates.get(i) + " (expired)"; dates.set(i, replace); }
                }
                else { String replace = dates.get(i) + " (expired)"; dates.set(i, replace); }
            }
            // Reached after the break, or once every entry has been checked.
            return dates;
        }

        /**
         * Converts the parsed 12-hour hour to 24-hour form, using the marker at token 5 of the
         * same entry. 3 PM gives 15, 12 PM stays 12, and 12 AM gives 0; any marker other than AM
         * or PM leaves the hour as it is.
         */
        public int fixHour(ArrayList<String> dates, ArrayList<String> ID, int hour, int place) {
            String line = dates.get(place);
            String[] linesplit = line.split(" ");
            String AM_PM = linesplit[5];
            if (AM_PM.equals("PM")) { if (hour != 12) { hour += 12; } }
            else if (AM_PM.equals("AM")) { if (hour == 12) { hour = 0; } }
            return hour;
        }

        // Organizes the array in ascending order
        public void organize(ArrayList<String> dates, ArrayList<String> ID) {
            // Sorts the calls by date and time, with ties broken by numeric ID, smaller first, and
            // keeps each ID with its text. It then runs expired, stores the result as the
            // scheduled calls and starts the received-requests step. An empty input stores two
            // empty lists.
            int place = 0;
            int sizeOfArray = dates.size();
            // Holds one row per entry: {original index, ID, year, month, day, hour, minute}. A -1
            // in column 0 marks a row not yet filled.
            long[][] newOrder = new long[sizeOfArray][];
            for (int i=0; i < newOrder.length; i++) {
                long[] array = {-1, 0, 0, 0, 0, 0, 0};
                newOrder[i] = array;
            }
            while (place != dates.size()) {
                String line = dates.get(place);
                String[] seperated = line.split(" ");
                String[] time = seperated[4].split(":");
                String[] date = seperated[6].split("-");
                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                hour = fixHour(dates, ID, hour, place);
                int minute = Integer.parseInt(time[1]);
                // The ID must parse as an int; otherwise NumberFormatException is thrown on the
                // main thread.
                long[] places = {place, Integer.parseInt(ID.get(place)), year, month, day, hour, minute};

                // The first entry goes straight into slot 0, since there is nothing to compare it
                // with yet.
                if (place == 0) { newOrder[0] = places; place++; }
                else {
                    int index = 0;
                    // Walks the filled rows from the front. Whenever the carried row is earlier
                    // than the one at index, the two swap and the displaced row is carried on. The
                    // carried row ends in the first empty slot, which always exists: place rows
                    // are filled and there are dates.size() rows. With rows (Mar 5, Mar 9) and new
                    // Mar 7, there is no swap at Mar 5, a swap at Mar 9, and Mar 9 goes into slot
                    // 2.
                    while (newOrder[index][0] != -1) {
                        if (places[2] < newOrder[index][2]) {  //If the year is smaller
                            long[] temp = newOrder[index];
                            newOrder[index] = places;
                            places = temp;
                        }
                        else if (places[2] == newOrder[index][2]) {  //If the year is equal
                            if (places[3] < newOrder[index][3]) {  //If the month is smaller
                                long[] temp = newOrder[index];
                                newOrder[index] = places;
                                places = temp;
                            }
                            else if (places[3] == newOrder[index][3]) {  //If the month is equal
                                if (places[4] < newOrder[index][4]) {  //If the day is smaller
                                    long[] temp = newOrder[index];
                                    newOrder[index] = places;
                                    places = temp;
                                }
                                else if (places[4] == newOrder[index][4]) { //If the day is equal
                                    if (places[5] < newOrder[index][5]) {  //If the hour is smaller
                                        long[] temp = newOrder[index];
                                        newOrder[index] = places;
                                        places = temp;
                                    }
                                    else if (places[5] == newOrder[index][5]) { //If the hour is equal
                                        if (places[6] < newOrder[index][6]) { //If the minute is smaller
                                            long[] temp = newOrder[index];
                                            newOrder[index] = places;
                                            places = temp;
                                        }
                                        else if (places[6] == newOrder[index][6]) {   //If the minute is equal
                                            // When the minute is equal, the smaller ID goes first.
                                            // A full tie keeps the earlier-inserted entry first,
                                            // because no swap happens.
                                            if (places[1] < newOrder[index][1]) {  //If the requests ID is smaller
                                                long[] temp = newOrder[index];
                                                newOrder[index] = places;
                                                places = temp;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        index++;
                    }
                    newOrder[index] = places;
                    place++;
                }
            }
            ArrayList<String> c = new ArrayList<>();
            ArrayList<String> ID_c = new ArrayList<>();
            // Column 0 holds each entry's index in the input lists, so text and ID are copied into
            // the new lists in sorted order.
            for (int i=0; i < newOrder.length; i++) {
                String longToString = String.valueOf(newOrder[i][0]);
                int stringToInt = Integer.parseInt(longToString);
                ID_c.add(ID.get(stringToInt));
                c.add(dates.get(stringToInt));
            }
            // expired relies on this ascending order to stop at the first future call.
            c = expired(c, ID_c);
            addScheduledCalls(c, ID_c);
            // Starts the next step of the chain, the received requests, with the credentials kept
            // in the outer fields.
            BackgroundCallRequestData5 backgroundTask = new BackgroundCallRequestData5 (ctx);
            backgroundTask.execute("requests", user_name, password);
        }

        /**
         * Maps a three-letter upper-case month to 0..11, the way Calendar.MONTH counts. Any other
         * string gives -1, which sorts before JAN.
         */
        public int getMonth(String monthLetters) {
            int monthNumbers = -1;
            switch (monthLetters) {
                case "JAN":
                    monthNumbers = 0;
                    break;
                case "FEB":
                    monthNumbers = 1;
                    break;
                case "MAR":
                    monthNumbers = 2;
                    break;
                case "APR":
                    monthNumbers = 3;
                    break;
                case "MAY":
                    monthNumbers = 4;
                    break;
                case "JUN":
                    monthNumbers = 5;
                    break;
                case "JUL":
                    monthNumbers = 6;
                    break;
                case "AUG":
                    monthNumbers = 7;
                    break;
                case "SEP":
                    monthNumbers = 8;
                    break;
                case "OCT":
                    monthNumbers = 9;
                    break;
                case "NOV":
                    monthNumbers = 10;
                    break;
                case "DEC":
                    monthNumbers = 11;
                    break;
            }
            return monthNumbers;
        }

        /**
         * Set up when each BackgroundLoading5 is created; islandRef points at a fixed object in
         * Cloud Storage.
         */
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference islandRef = storage.getReferenceFromUrl("gs://app-bucket.example/gg.jpg");
        private boolean retrieved;
        private byte[] myBytes;
        /**
         * Starts a download of at most 1 MB and returns the bytes only if retrieved is already
         * true at the check. The listeners run once the download completes, after this method has
         * returned. So the returned value comes from an earlier completed download on this task
         * object, and is null otherwise.
         */
        public byte[] getPicture() {
            // The limit is 1024 * 1024 bytes. A larger object makes the download fail, which sets
            // retrieved to false.
            long ONE_MEGABYTE = 1024 * 1024;
            islandRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    retrieved = true;
                    myBytes = bytes;
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    retrieved = false;
                }
            });
            if (retrieved) { return myBytes; }
            else { return null; }
        }

    } // End of Loading class


    // This class updates the 'call_requests' and 'sent call requests'
    public class BackgroundCallRequestData5 extends AsyncTask<String, Void, String> {

        /**
         * This Context is passed on to the next task and used for the sent-step restart.
         */
        Context ctx;
        BackgroundCallRequestData5(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The method string picks the page and an optional one-second delay. Which list the
            // reply fills is decided later by sentRequestsDone, not by the method.
            String method = params[0];
            String user_name = params[1];
            String password = params[2];
            // An unknown method returns this empty string, which onPostExecute treats like an
            // empty answer.
            String result = "";
            if (method.equals("requests")) {
                String url = server + "request_data.php";
                result = sentReceived(url, user_name, password);
            }
            else if (method.equals("sent")) {
                String url = server + "request_sent_data.php";
                result = sentReceived(url, user_name, password);
            }
            else if (method.equals("sent2")) {
                // "sent2" and "requests2" wait one second on the worker thread, then do the same
                // fetch as "sent" and "requests".
                SystemClock.sleep(1000);
                String url = server + "request_sent_data.php";
                result = sentReceived(url, user_name, password);
            }
            else if (method.equals("requests2")) {
                SystemClock.sleep(1000);
                String url = server + "request_data.php";
                result = sentReceived(url, user_name, password);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. sentRequestsDone decides where each reply goes. A
            // received-requests reply is followed by the sent step. A sent-requests reply is
            // followed by a BackgroundLoading5 restart, if one is allowed.
            ArrayList<String> call = new ArrayList<String>();
            ArrayList<String> cID = new ArrayList<String>();
            // A failed request yields null and is treated like an empty answer
            if (result == null || result.length() < 5) {
                // The placeholder "No Requests" with ID "0" stands for an empty list.
                call.add("No Requests");
                cID.add("0");
                // True means this reply answered the sent step. Storing it finishes the chain and
                // resets the flag for the next cycle.
                if (sentRequestsDone) {
                    addSentRequests(call,cID);
                    sentRequestsDone = false;
                    // Restarts only while updates are switched on and no call activity has been
                    // opened; "dataWithDelay" gives a three-second pause between cycles.
                    if (!calling_person && loop) {
                        BackgroundLoading5 backgroundTask = new BackgroundLoading5(ctx);
                        backgroundTask.execute("dataWithDelay", user_name, password);
                    }
                }
                else {
                    // The requests step is done, so the flag is set and the reply to the "sent"
                    // task below goes to the sent list.
                    addCallRequests(call,cID);
                    sentRequestsDone = true;
                    BackgroundCallRequestData5 backgroundTask = new BackgroundCallRequestData5(ctx);
                    backgroundTask.execute("sent", user_name, password);
                }
            }
            else {
                // Uses the same ID/text alternation as the scheduled calls: even positions are IDs
                // and odd positions are texts.
                String[] data = result.split("/");
                for (int i=0; data.length > i; i++) {
                    if ((i % 2 == 0 || i == 0)) { cID.add(data[i]); }
                    else { call.add(data[i]); }
                    System.out.println(data[i]);
                }
                // organize picks the target list from the same flag.
                organize(call,cID);
            }
        }

        /**
         * Works like the scheduled-call check but only marks entries. Each request at or before
         * the current minute gets " (expired)", and the walk stops at the first one still ahead. A
         * request at 15:20 is marked expired from 15:20 on.
         */
        public ArrayList<String> expired(ArrayList<String> dates, ArrayList<String> ID) {
            Calendar c = Calendar.getInstance();
            int currentMinute = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);

            System.out.println(currentHour + "     Current hour");

            for (int i=0; i < dates.size(); i++) {
                String line = dates.get(i);
                String[] seperated = line.split(" ");
                // Request texts carry more words than call texts: token 8 is the h:mm time, token
                // 9 the AM/PM marker, and token 11 the month-day-year date.
                String[] time = seperated[8].split(":");
                String[] date = seperated[11].split("-");
                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                System.out.println(hour + "    pre fix hour");
                hour = fixHour(dates, ID, hour, i);
                System.out.println(hour + "     hour");
                int minute = Integer.parseInt(time[1]);

                if (year > currentYear) { break; }
                else if (year == currentYear) {
                    if (month > currentMonth) { return dates; }
                    else if (month == currentMonth) {
                        if (day > currentDay) { return dates; }
                        else if (day == currentDay) {
                            if (hour > currentHour) { return dates; }
                            else if (hour == currentHour) {
                                // An equal minute counts as past here, whereas the scheduled-call
                                // check opens the activity in that case.
                                if (minute > currentMinute) { return dates; }
                                else {
                                    String replace = dates.get(i) + " (expired)";
                                    dates.set(i, replace);
                                }
                            }
                            else {
                                String replace = dates.get(i) + " (expired)";
                                dates.set(i, replace);
                            }
                        }
                        else {
                            String replace = dates.get(i) + " (expired)";
                            dates.set(i, replace);
                        }
                    }
                    else {
                        String replace = dates.get(i) + " (expired)";
                        dates.set(i, replace);
                    }
                }
                else {
                    String replace = dates.get(i) + " (expired)";
                    dates.set(i, replace);
                }
            }
            // Reached after the walk ends normally or after the break.
            return dates;
        }

        /**
         * POSTs the user name and password as a form to the page at u. It returns the reply lines
         * joined without separators, or null after an exception.
         */
        public String sentReceived(String u, String user_name, String password) {
            try {
                URL Url = new URL(u);
                HttpURLConnection httpURLConnection = (HttpURLConnection) Url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" +
                        URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                String result = "";
                String line = "";
                ArrayList<String> list = new ArrayList<String>();
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    result += line;
                }
                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();
                return result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception; onPostExecute treats the null like an empty answer.
            return null;
        }

        // Organizes the array in ascending order
        public void organize(ArrayList<String> dates, ArrayList<String> ID) {
            // Runs the same insertion sort as for the scheduled calls, but reads the request
            // layout. The sorted, checked lists go to received or sent requests according to
            // sentRequestsDone.
            int place = 0;
            int sizeOfArray = dates.size();
            long[][] newOrder = new long[sizeOfArray][];
            for (int i=0; i < newOrder.length; i++) {
                long[] array = {-1, 0, 0, 0, 0, 0, 0};
                newOrder[i] = array;
            }
            while (place != dates.size()) {
                String line = dates.get(place);
                String[] seperated = line.split(" ");
                // These token positions match the ones expired and fixHour in this class read, so
                // all three must change together.
                String[] time = seperated[8].split(":");
                String[] date = seperated[11].split("-");
                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                hour = fixHour(dates, ID, hour, place);
                int minute = Integer.parseInt(time[1]);
                // The ID must parse as an int; otherwise NumberFormatException is thrown on the
                // main thread.
                long[] places = {place, Integer.parseInt(ID.get(place)), year, month, day, hour, minute};

                if (place == 0) { newOrder[0] = places; place++; }
                else {
                    int index = 0;
                    while (newOrder[index][0] != -1) {
                        if (places[2] < newOrder[index][2]) {  //If the year is smaller
                            long [] temp = newOrder[index];
                            newOrder[index] = places;
                            places = temp;
                        }
                        else if (places[2] == newOrder[index][2]) {  //If the year is equal
                            if (places[3] < newOrder[index][3]) {  //If the month is smaller
                                long [] temp = newOrder[index];
                                newOrder[index] = places;
                                places = temp;
                            }
                            else if (places[3] == newOrder[index][3]) {  //If the month is equal
                                if (places[4] < newOrder[index][4]) {  //If the day is smaller
                                    long [] temp = newOrder[index];
                                    newOrder[index] = places;
                                    places = temp;
                                }
                                else if (places[4] == newOrder[index][4]) { //If the day is equal
                                    if (places[5] < newOrder[index][5]) {  //If the hour is smaller
                                        long [] temp = newOrder[index];
                                        newOrder[index] = places;
                                        places = temp;
                                    }
                                    else if (places[5] == newOrder[index][5]) { //If the hour is equal
                                        if (places[6] < newOrder[index][6]) { //If the minute is smaller
                                            long[] temp = newOrder[index];
                                            newOrder[index] = places;
                                            places = temp;
                                        }
                                        else if (places[6] == newOrder[index][6]) {   //If the minute is equal
                                            if (places[1] < newOrder[index][1]) {  //If the requests ID is smaller
                                                long [] temp = newOrder[index];
                                                newOrder[index] = places;
                                                places = temp;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        index++;
                    }
                    newOrder[index] = places;
                    place++;
                }
            }
            ArrayList<String> c = new ArrayList<>();
            ArrayList<String> ID_c = new ArrayList<>();
            for (int i=0; i < newOrder.length; i++) {
                String longToString = String.valueOf(newOrder[i][0]);
                int stringToInt = Integer.parseInt(longToString);
                ID_c.add(ID.get(stringToInt));
                c.add(dates.get(stringToInt));
            }
            // expired needs this ascending order to stop at the first request still ahead.
            c = expired(c, ID_c);
            // True means this was the sent step, so the cycle ends here and may restart.
            if (sentRequestsDone) {
                addSentRequests(c,ID_c);
                sentRequestsDone = false;
                if (!calling_person && loop) {
                    BackgroundLoading5 backgroundTask = new BackgroundLoading5(ctx);
                    backgroundTask.execute("dataWithDelay", user_name, password);
                }
            }
            else {
                // False means this was the received step, so the flag flips and the sent requests
                // are fetched next.
                addCallRequests(c,ID_c);
                sentRequestsDone = true;
                BackgroundCallRequestData5 backgroundTask = new BackgroundCallRequestData5(ctx);
                backgroundTask.execute("sent", user_name, password);
            }
        }

        /**
         * Uses the same month mapping, 0..11, with -1 for anything else.
         */
        public int getMonth(String monthLetters) {
            int monthNumbers = -1;
            switch(monthLetters) {
                case "JAN":
                    monthNumbers = 0;
                    break;
                case "FEB":
                    monthNumbers = 1;
                    break;
                case "MAR":
                    monthNumbers = 2;
                    break;
                case "APR":
                    monthNumbers = 3;
                    break;
                case "MAY":
                    monthNumbers = 4;
                    break;
                case "JUN":
                    monthNumbers = 5;
                    break;
                case "JUL":
                    monthNumbers = 6;
                    break;
                case "AUG":
                    monthNumbers = 7;
                    break;
                case "SEP":
                    monthNumbers = 8;
                    break;
                case "OCT":
                    monthNumbers = 9;
                    break;
                case "NOV":
                    monthNumbers = 10;
                    break;
                case "DEC":
                    monthNumbers = 11;
                    break;
            }
            return monthNumbers;
        }

        /**
         * Converts the hour from 12-hour to 24-hour form, reading the marker at token 9 of the
         * request text: 3 PM gives 15, 12 PM stays 12, and 12 AM gives 0.
         */
        public int fixHour(ArrayList<String> dates, ArrayList<String> ID, int hour, int place) {
            String line = dates.get(place);
            String[] linesplit = line.split(" ");
            String AM_PM = linesplit[9];
            if (AM_PM.equals("PM")) { if (hour != 12) { hour += 12; } }
            else if (AM_PM.equals("AM")) { if (hour == 12) { hour = 0; } }
            return hour;
        }

    } // End of call requests

} // End of class
