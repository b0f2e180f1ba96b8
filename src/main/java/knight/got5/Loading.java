/*
 * Runs the startup sequence: it signs the stored user in through Firebase Auth, then loads that
 * user's scheduled calls, received requests and sent requests from the server, and opens the main
 * menu. Three tasks run in a fixed order. The scheduled-calls task runs first and hands off to a
 * requests task. That task fetches the received requests, sets the shared sentRequestsDone flag
 * and starts a copy of itself for the sent requests. Each list is split into ids and text lines,
 * sorted oldest first, tagged " (expired)" when its time has passed, and stored on the application
 * object. A once-a-minute scanner then compares the stored call times with the clock and opens the
 * calling screen when one matches.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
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
 * Loading screen activity: its lifecycle callbacks keep the application's loading-screen flags
 * current, and its Firebase Auth listener decides whether to go to registration, phone
 * verification or load_user.
 */
public class Loading extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file. It is read here for credentials, theme and verification
     * flags, and written in onPause.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Posts the user's credentials to one of two request endpoints and handles the slash-separated
     * reply on the UI thread. Its onPostExecute uses the outer sentRequestsDone flag to tell
     * whether the reply is the received list or the sent list, so the two phases must run one
     * after the other, never in parallel.
     */
    public class BackgroundCallRequestData2 extends AsyncTask<String,Void,String> {

        /**
         * Context handed in by the creator. It is used to reach the application object and to
         * start the main menu, and it is passed on to the follow-up task.
         */
        Context ctx;

        BackgroundCallRequestData2(Context ctx){
            this.ctx = ctx;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * params[0] selects the endpoint and params[1] and params[2] are the user name and
         * password; an unknown method leaves the result as the empty string. "sent2" and
         * "requests2" match "sent" and "requests" but sleep one second on the worker thread before
         * the request.
         */
        @Override
        protected String doInBackground(String... params) {

            // All three params are read up front, so a call with fewer than three arguments throws
            // ArrayIndexOutOfBoundsException even for an unknown method.
            String method = params[0];
            String user_name = params[1];
            String password = params[2];
            String myResult = "";

            if (method.equals("requests")) {


                // The endpoint is built by appending the script name to variables.server, so that
                // value must end with a path separator.
                String url2 = variables.server + "request_data.php";
                myResult = sentReceived(url2, user_name, password);

            } else if (method.equals("sent")) {

                String url2 = variables.server + "request_sent_data.php";
                myResult = sentReceived(url2, user_name, password);

            }
            else if (method.equals("sent2")) {
                // SystemClock.sleep blocks only this worker thread and ignores interruptions, so
                // the delay is a full second.
                SystemClock.sleep(1000);

               String  url2 = variables.server + "request_sent_data.php";
                myResult = sentReceived(url2, user_name, password);

            }
            else if (method.equals("requests2")) {
                SystemClock.sleep(1000);

                String  url2 = variables.server + "request_data.php";
                myResult = sentReceived(url2, user_name, password);

            }
            // The result is null when sentReceived hit an exception; onPostExecute turns that into
            // an empty string.
            return myResult;
        }

        /**
         * Runs on the UI thread. It either stores a one-item placeholder list or parses and sorts
         * the reply, then continues the chain: after the received list it starts the sent phase,
         * and after the sent phase it opens the main menu.
         */
        @Override
        protected void onPostExecute(String result) {

            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();

            // Credentials are re-read from preferences rather than kept from doInBackground,
            // because a new task needs them for the next phase. The defaults "A" and "none" apply
            // when nothing is stored.
            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            String user_name = mSettings.getString("user_name", "A");
            String password = mSettings.getString("password", "none");


             // A null result, which comes from a network or URL exception, is treated the same as
             // an empty reply.
             if (result == null){

                 result="";

             }
             // Any reply shorter than five characters counts as "no data". An empty string, or a
             // short error word from the server, becomes a single "No Requests" entry with id "0".
             if (result.length() < 5 ) {
                info.add("No Requests");
                id.add("0");

                 // sentRequestsDone true means this reply answered the "sent" phase. It is reset
                 // to false here so that a later run of the chain starts again with the received
                 // phase.
                 if (sentRequestsDone) {

                     // Stores the "No Requests" placeholder as the sent list.
                     storeSentRequest(info, id);
                     sentRequestsDone = false;
                     // The call flag on the application object is set by the call-launch paths in
                     // BackgroundLoading2.expired and checkTimeForCalling. When a call screen is
                     // already opening, the main menu is not started over it.
                     boolean calling = ((variables) ctx.getApplicationContext()).getCall_person();

                     // Marks the intent on the application object, starts the minute scanner,
                     // opens mainMenu and refreshes the messaging token, in that order.
                     if (!calling) {

                         ((variables) getApplication()).setIntentHappened(true);
                         System.out.println("open main 1");
                         // skip is false, so the scanner itself checks whether the app is in the
                         // background before it schedules its first tick.
                         startCallCheckScanner(false, getApplicationContext());
                         Intent startMenu = new Intent(ctx, mainMenu.class);
                         ctx.startActivity(startMenu);
                         refreshTokens();
                     }
                 }
                else{

                     // Received phase with no data: the placeholder is stored as the received
                     // list, and the flag flips so that the task started on the next line handles
                     // the sent list.
                     storeReceivedRequest(info,id);
                     sentRequestsDone = true;
                     // A new task instance is needed because an AsyncTask can execute only once.
                     BackgroundCallRequestData2 backgroundTask = new BackgroundCallRequestData2(ctx);
                     backgroundTask.execute("sent",user_name, password);

                 }

            } else {

                // The reply alternates id and text separated by "/". For example, "12/line
                // A/15/line B" becomes ids [12, 15] and info [line A, line B].
                String[] parts = result.split("/");

                // Even indices, including 0, go to the ids list and odd indices go to the text
                // list; the i == 0 test is already covered by i % 2 == 0.
                for (int i = 0; parts.length > i; i++) {
                    if ((i % 2 == 0) || (i== 0)) {
                        // even
                        id.add(parts[i]);

                    } else {
                        info.add(parts[i]);
                    }
                    System.out.println(parts[i]);
                }

                // organize sorts the lists, marks expired entries, stores them and continues the
                // phase chain, the same as the placeholder branch above.
                organize(info, id);
            }
        }

        /**
         * Appends " (expired)" to every request line whose end time is not after now and returns
         * the same list, changed in place. The end time is read from space-separated fields 8
         * (h:mm), 9 (AM/PM) and 11 (MON-d-yyyy); field 4/5 is a second time used only for the date
         * roll.
         */
        public ArrayList<String> expired (ArrayList<String> dates, ArrayList<String> ids) {

            // Calendar.MONTH is zero-based, which matches getMonth, so the month comparisons below
            // line up.
            Calendar c = Calendar.getInstance();
            int currentMinute = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DATE);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);

            System.out.println(currentHour+ "     Current hour");

            // Each line needs at least 12 space-separated fields, and the time and date fields
            // must hold numbers; otherwise split indexing or parseInt throws.
            for (int i = 0; i < dates.size(); i++) {

                String line = dates.get(i);
                // A line that already ends in " (expired)" still splits the same way, because the
                // suffix only adds fields after index 11.
                String[] lineParts = line.split(" ");

                // time[0] is the hour on a 12-hour clock and time[1] the minute, for example
                // "3:05" becomes ["3", "05"].
                String[] time = lineParts[8].split(":");


                String[] date = lineParts[11].split("-");

                // The AM/PM marker is the field right after the time. fixHour turns, for example,
                // 3 PM into 15 and 12 AM into 0.
                String amPm = lineParts[9];

                int year = Integer.parseInt(date[2]);
                // The month name must be one of the uppercase three-letter forms in getMonth, or
                // the month becomes -1.
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                System.out.println(hour + "    pre fix hour");
                // Only the hour is converted; the minute is taken as written.
                hour = fixHour(amPm,ids,hour, i);
                System.out.println(hour + "     hour");
                int minute =  Integer.parseInt(time[1]);


                // Second time from fields 4 and 5, converted to 24-hour the same way. It is
                // compared with the first hour to detect a span that crosses midnight.
                int hour2 = Integer.parseInt(lineParts[4].split(":")[0]);
                String amPm2 = lineParts[5];
                hour2 = fixHour(amPm2,ids,hour2, i);

                // When the end hour is below the start hour, the end falls on the next calendar
                // day. For example, a start at 11 PM (23) and an end at 1 AM (1) move the date
                // forward by one day.
                if (hour < hour2) {

                    // getMonth is zero-based and daysInMonth takes 1 to 12, hence month + 1. For
                    // APR-30, month is 3, daysInMonth(4) is 30, and day 31 rolls to May 1.
                    if (day + 1 > daysInMonth(month + 1, year)) {
                        // month + 1 > 11 holds only for DEC (11). DEC-31-2023 becomes JAN 1, 2024,
                        // with month 0 and day 1.
                        if (month + 1 > 11){

                            year = year  + 1;
                            month = 0;
                            day = 1;

                        }
                        else{

                            month = month + 1;
                            day = 1;
                        }
                    } else {
                        // Mid-month case, for example FEB-10 becomes FEB-11.
                        day = day + 1;
                    }

                }

                // Lexicographic comparison of year, month, day, hour and minute against now. A
                // later value at the first field that differs leaves the line unchanged, and an
                // earlier or equal full time marks it. For example, 14:30 today with now 14:30 is
                // marked, because the minute must be strictly greater.
                if (year > currentYear) {

                    //do nothing
                } else if (year == currentYear) {

                    if (month > currentMonth) {

                        //Show

                    } else if (month == currentMonth){

                        if (day > currentDay) {

                            //show

                        } else if (day == currentDay){

                            if (hour > currentHour) {

                                //show

                            } else if (hour == currentHour) {
                                // Equal hour: only a later minute keeps the line; the same minute
                                // counts as expired.
                                if (minute > currentMinute){

                                    //show

                                } else {
                                    //exp

                                    String updateLine = dates.get(i) + " (expired)";
                                    // set replaces the line at the same index, so ids stay aligned
                                    // with dates.
                                    dates.set(i, updateLine);

                                }

                            } else {
                                //exp

                                String updateLine = dates.get(i) + " (expired)";
                                dates.set(i, updateLine);

                            }

                        } else {
                            //exp

                            String updateLine = dates.get(i) + " (expired)";
                            dates.set(i, updateLine);

                        }
                    } else {
                        //exp

                        String updateLine = dates.get(i) + " (expired)";
                        dates.set(i, updateLine);

                    }
                } else {
                    //exp

                    String updateLine = dates.get(i) + " (expired)";
                    dates.set(i, updateLine);

                }

            }


            // The same list object that came in is returned, now with some lines suffixed.
            return dates;
        }


        /**
         * Sends a form-encoded POST with user_name, password, userHour and userDay, and returns
         * the whole response body. Lines are joined with no separator, which is why the reply
         * format relies on "/" instead of line breaks. Returns null if the URL is malformed or any
         * IO step throws.
         */
        public String sentReceived(String url12, String user_name, String password) {

            try {

                URL url = new URL(url12);

                HttpURLConnection httpURLConnection  = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) is needed to write a request body; together with POST it makes
                // the connection send the form data below.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream OS = httpURLConnection.getOutputStream();

                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS,"UTF-8"));

                // Each key and value is URL-encoded with UTF-8. userHour and userDay are the outer
                // activity's strings set in onCreate; if they were still null, encode would throw
                // before anything is sent.
                String data  = URLEncoder.encode("user_name","UTF-8")+"="+URLEncoder.encode(user_name,"UTF-8")+"&"
                        +URLEncoder.encode("password","UTF-8")+"="+URLEncoder.encode(password,"UTF-8") + "&"
                        +URLEncoder.encode("userHour","UTF-8")+"="+URLEncoder.encode(userHour,"UTF-8")+"&"
                        +URLEncoder.encode("userDay","UTF-8")+"="+URLEncoder.encode(userDay,"UTF-8");

                // The writer is flushed and closed before getInputStream, because reading the
                // response finishes the request.
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();

                // getInputStream throws IOException on HTTP error statuses, which leads to the
                // null return below.
                InputStream IS = httpURLConnection.getInputStream();

                // The body is decoded as ISO-8859-1 while the request was encoded as UTF-8, so
                // non-Latin-1 characters in the reply come through as separate bytes.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS,"iso-8859-1"));

                String s = "";
                String line = "";
                ArrayList<String> arrayList = new ArrayList<String>();

                // readLine strips line breaks. A reply of "a/b\nc/d" becomes "a/bc/d", joining the
                // last field of one line with the first field of the next.
                while ((line = bufferedReader.readLine())!= null) {
                    System.out.println(line);
                    s += line;

                }
                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();
                // On success the streams are closed and the connection released before returning.
                return s;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an exception was caught and printed.
            return null;
        }

        /**
         * Sorts request lines into ascending order of start time (year, month, day, hour, minute,
         * then numeric id) by inserting each line into a growing sorted array. It then rebuilds
         * matching id and text lists, marks expired lines and advances the received/sent phase
         * chain. dates and ids must have at least the same length, and every id must parse as an
         * int.
         */
        public void organize(ArrayList<String> dates, ArrayList<String> ids) {

                // info: array to save info

                /*
                [0]: line position(so we know which line to pull from saves)
                [1]: id
                [2]: year
                [3]: month
                [4]: day
                [5]: hour
                [6]: minute

              */


            int place = 0;
            // One slot per line. A slot whose index field is -1 is empty; real entries always hold
            // a position of at least 0, so -1 can only mean "not filled yet".
            long[][] newOrder = new long[dates.size()][];

            // initialize newOrder
            for (int i = 0; i < newOrder.length; i++) {

                // init info id
                long[] x = new long[7];
                // Only the -1 marker matters; the zeroed time fields of an empty slot are never
                // compared, because an empty slot stops the insertion loop.
                x[0] = -1;
                x[1] = 0;
                x[2] = 0;
                x[3] = 0;
                x[4] = 0;
                x[5] = 0;
                x[6] = 0;
                newOrder[i] = x;
            }

            // loops naturally everytime line position is increased until exhausted.
            while (place != dates.size()) {

                // get information (time) of each call item
                String line = dates.get(place);

                // The sort key is the start time in fields 4 (h:mm) and 5 (AM/PM) plus the date in
                // field 11, so it differs from the end time used by expired.
                String[] lineParts = line.split(" ");

                // Both parts of the time must be numeric, for example "9:45" gives hour 9 and
                // minute 45.
                String[] time = lineParts[4].split(":");

                String[] date = lineParts[11].split("-");

                String amPm = lineParts[5];

                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                // Converts the hour to 24-hour so that 1 PM (13) sorts after 11 AM (11).
                hour = fixHour(amPm,ids,hour, place);
                int minute = Integer.parseInt(time[1]);


                // info: array to save info

                /*
                [0]: line position(so we know which line to pull from saves)
                [1]: id
                [2]: year
                [3]: month
                [4]: day
                [5]: hour
                [6]: minute

              */

                long[] info = new long[7];
                // Keeping the original position lets the original line and id be fetched after
                // sorting.
                info[0] = place;
                // The id is parsed as an int, so a non-numeric id throws NumberFormatException
                // here.
                info[1] = Integer.parseInt(ids.get(place));
                info[2] = year;
                info[3] = month;
                info[4] = day;
                info[5] = hour;
                info[6] = minute;



                // if this is first slot, just save info into first slot.
                if (place == 0) {

                    // On the first pass every slot is empty, so the entry goes straight to slot 0.
                    newOrder[0] = info;

                    // else compare this new piece with the other ones
                } else {

                    // Walks the slots from the front. Wherever the carried entry is earlier than
                    // the slot, they swap and the displaced entry is carried on; the carried entry
                    // lands in the first empty slot. Example with hours 9, 7, 8 on one date: 9
                    // goes to slot 0; 7 swaps with 9 and 9 lands in slot 1; 8 passes 7, swaps with
                    // 9 and 9 lands in slot 2, giving 7, 8, 9. When line number place is handled,
                    // exactly place slots are filled, so the loop always finds an empty slot no
                    // later than index place.
                    for (int rank = 0; true; rank++) {

                            /*
                                Walk the filled slots from oldest to latest and swap the
                                new entry in where it is earlier (year, month, day, hour,
                                minute, then id); the displaced entry is carried on.
                             */

                        // only if rank space is not empty, else we know its about to end anyway
                        if (newOrder[rank][0] != -1) {

                            // swap places
                            if (info[2] < newOrder[rank][2]) {

                                // Swapping arrays instead of copying fields keeps each entry's
                                // position and id together.
                                long[] temp = newOrder[rank];

                                newOrder[rank] = info;

                                info = temp;


                            } else if (info[2] == newOrder[rank][2]) {

                                if (info[3] < newOrder[rank][3]) {

                                    long[] temp = newOrder[rank];

                                    newOrder[rank] = info;

                                    info = temp;

                                } else if (info[3] == newOrder[rank][3]) {

                                    if (info[4] < newOrder[rank][4]) {

                                        long[] temp = newOrder[rank];

                                        newOrder[rank] = info;

                                        info = temp;

                                    } else if (info[4] == newOrder[rank][4]) {

                                        if (info[5] < newOrder[rank][5]) {

                                            long[] temp = newOrder[rank];

                                            newOrder[rank] = info;

                                            info = temp;

                                        } else if (info[5] == newOrder[rank][5]) {

                                            if (info[6] < newOrder[rank][6]) {

                                                long[] temp = newOrder[rank];

                                                newOrder[rank] = info;

                                                info = temp;

                                            } else if (info[6] == newOrder[rank][6]) {

                                                // Last tie-break is the numeric id. When every
                                                // field, id included, is equal, nothing swaps and
                                                // the carried entry moves on, so equal entries keep
                                                // their input order.
                                                if (info[1] < newOrder[rank][1]) {

                                                    long[] temp = newOrder[rank];

                                                    newOrder[rank] = info;


                                                    info = temp;


                                                }

                                            }

                                        }

                                    }

                                }

                            }


                        }
                        else {

                            // first empty slot: place the carried entry here


                            newOrder[rank] = info;

                            // Leaves the rank loop; the outer loop then moves on to the next line.
                            break;
                        }


                    }

                }

                //move on to next line
                place++;

            }



            // New lists in sorted order. Each slot's stored position is used to copy the original
            // text and id, so both lists follow the same order.
            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();

            for (int i = 0; i < newOrder.length; i++) {

                // The long position is turned into an int by way of a string; positions are below
                // dates.size(), so the value fits.
                String longToString = String.valueOf(newOrder[i][0]);

                // Every slot is filled by now, so no -1 index reaches ids.get.
                int stringToInt = Integer.parseInt(longToString);

                id.add(ids.get(stringToInt));

                info.add(dates.get(stringToInt));
            }

            // Expiry is checked after sorting, and the suffixed lines are what get stored.
            info = expired(info, id);

            // The same phase switch as the placeholder branch of onPostExecute: sent phase stores
            // and opens the menu, received phase stores and starts the sent task.
            if (sentRequestsDone) {

                storeSentRequest(info, id);
                sentRequestsDone = false;
                boolean calling = ((variables) ctx.getApplicationContext()).getCall_person();

                // No menu is opened while the application's call flag is set, so an incoming call
                // screen is not covered.
                if (!calling) {
                    System.out.println("open main 2");
                    startCallCheckScanner(false, getApplicationContext());
                    ((variables) getApplication()).setIntentHappened(true);
                    Intent startMenu = new Intent(ctx, mainMenu.class);
                    ctx.startActivity(startMenu);
                    refreshTokens();
                }
            }
            else{

                // Received phase: stores the sorted list, reads the credentials, sets the flag and
                // then starts the "sent" request; the flag must be true before that task's
                // onPostExecute runs.
                storeReceivedRequest(info,id);

                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String user_name = mSettings.getString("user_name", "A");
                String password = mSettings.getString("password", "none");

                // Set on the UI thread before execute, so the follow-up task's onPostExecute sees
                // it.
                sentRequestsDone= true;

                BackgroundCallRequestData2 backgroundTask = new BackgroundCallRequestData2(ctx);
                backgroundTask.execute("sent",user_name, password);

            }
        }

        /**
         * Number of days in a month given as 1 to 12; callers pass the zero-based month plus one.
         * February has 29 days when year % 4 == 0, for example 2024 gives 29 and 2023 gives 28.
         * Any month outside 1 to 12 returns 0.
         */
        public int daysInMonth(int month, int year) {
            int daysInMonth = 0;

            switch (month) {

                case 1: case 3: case 5: case 7: case 8: case 10: case 12:
                    daysInMonth = 31;
                    break;
                case 4: case 6: case 9: case 11:
                    daysInMonth = 30;
                    break;
                // The leap test looks only at divisibility by 4.
                case 2:
                    //check for leap year
                    if (year%4== 0)
                        daysInMonth = 29;
                    else
                        daysInMonth = 28;
                    break;
                // Out-of-range months, including getMonth's -1 plus one, which is 0, fall through
                // here.
                default:
                    daysInMonth = 0;


            }

            return daysInMonth;

        }

        /**
         * Maps an uppercase three-letter month name to 0 to 11, the same numbering as
         * Calendar.MONTH, so the result can be compared with the current month directly. Any other
         * spelling, including lower case, returns -1.
         */
        public int getMonth(String letterMonth) {

            int month;

            switch (letterMonth) {

                case "JAN":
                    month = 0;
                    break;
                case "FEB":
                    month = 1;
                    break;
                case "MAR":
                    month = 2;
                    break;
                case "APR":
                    month = 3;
                    break;
                case "MAY":
                    month = 4;
                    break;
                case "JUN":
                    month = 5;
                    break;
                case "JUL":
                    month = 6;
                    break;
                case "AUG":
                    month = 7;
                    break;
                case "SEP":
                    month = 8;
                    break;
                case "OCT":
                    month = 9;
                    break;
                case "NOV":
                    month = 10;
                    break;
                case "DEC":
                    month = 11;
                    break;
                // -1 sorts before every real month in organize and counts as an earlier month in
                // expired.
                default:
                    month = -1;
            }

            return month;

        }

        /**
         * Converts a 12-hour value to 24-hour using the given AM/PM marker: 12 PM stays 12, 1 to
         * 11 PM gain 12 (for example 3 becomes 15), and 12 AM becomes 0. Any marker other than
         * exactly "AM" or "PM" leaves the hour unchanged; ids and place do not affect the result.
         */
        public int fixHour (String amPm, ArrayList<String> ids,int hour, int place) {

            //fix hour


            if (amPm.equals("PM")) {

                // Noon is already 12 in 24-hour time, so only 1 to 11 PM are shifted.
                if (hour != 12){

                    hour = hour + 12;
                }
            }
            else if (amPm.equals("AM")) {

                // Midnight: 12 AM is hour 0, so it sorts before 1 AM.
                if (hour == 12) {


                    hour = 0;

                }
            }

            return hour;
        }



    }

    /**
     * Fetches the user's scheduled calls from the server, sorts them, and marks past ones expired
     * or opens the calling screen for one that is due. It then stores the list and starts the
     * requests task, which is the first link of the chain in BackgroundCallRequestData2.
     */
    public class BackgroundLoading2 extends AsyncTask<String,Void,String> {

        /**
         * Storage handle and file reference are created when the task object is constructed; they
         * are used only by getPicture.
         */
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference islandRef = storage.getReferenceFromUrl("gs://app-storage.example/gg.jpg");

        Context ctx;

        BackgroundLoading2(Context ctx){
            this.ctx = ctx;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // url, the login endpoint, is built but not requested; only call_data3.php is
            // contacted.
            String url = variables.server + "login.php";
            String url2 = variables.server + "call_data3.php";
            String method = params[0];

            // Only the "data" method does any work; every other method falls through to return
            // null, which onPostExecute treats as "no calls".
            if (method.equals("data")) {

                String user_name = params[1];
                String password = params[2];
                System.out.println("user:  " + user_name);
                System.out.println("hour: " + userHour);
                System.out.println("day: " + userDay);

                try {
                    URL url2_ = new URL(url2);

                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) url2_.openConnection();
                    httpURLConnection2.setRequestMethod("POST");
                    httpURLConnection2.setDoOutput(true);
                    httpURLConnection2.setDoInput(true);

                    OutputStream OS2 = httpURLConnection2.getOutputStream();

                    BufferedWriter bufferedWriter2 = new BufferedWriter(new OutputStreamWriter(OS2, "UTF-8"));

                    // Same four form fields as sentReceived, built from the credential params and
                    // the outer userHour and userDay strings.
                    String data2 = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&"
                            + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8")+ "&"
                            + URLEncoder.encode("userHour", "UTF-8") + "=" + URLEncoder.encode(userHour, "UTF-8")+ "&"
                            + URLEncoder.encode("userDay", "UTF-8") + "=" + URLEncoder.encode(userDay, "UTF-8");

                    bufferedWriter2.write(data2);
                    bufferedWriter2.flush();
                    bufferedWriter2.close();
                    OS2.close();

                    // An HTTP error status makes getInputStream throw IOException, which ends in
                    // the null return.
                    InputStream IS2 = httpURLConnection2.getInputStream();

                    BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(IS2, "iso-8859-1"));


                    String s = "";
                    String line2 = "";
                    ArrayList<String> arrayList2 = new ArrayList<String>();

                    // Lines are joined without separators, so fields must be split on "/" and not
                    // on line breaks.
                    while ((line2 = bufferedReader2.readLine()) != null) {
                        s += line2;
                    }


                    bufferedReader2.close();
                    IS2.close();
                    httpURLConnection2.disconnect();
                    return s;


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();


                }
            }
            // Reached for any method other than "data", or after an exception was caught.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);



        }


        /**
         * Written by getPicture's success and failure listeners when a download finishes, and read
         * by getPicture on its next call.
         */
        private boolean retrieved;
        private byte[] myBytes;

        /**
         * On the UI thread: turns the reply into sorted, stored calls, then starts the requests
         * task with stored credentials. Both branches end by starting that task, so the request
         * lists are loaded whether or not calls were found.
         */
        @Override
        protected void onPostExecute(String result) {



            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();

            // Null means the request failed or the method was not "data"; it is then handled like
            // an empty reply.
            if (result == null){

                result="";

            }

            // A reply shorter than five characters becomes one "No Calls" entry with id "0".
            // checkTimeForCalling looks for that exact text as the first item.
            if (result.length() < 5) {

                info.add("No Calls");
                id.add("0");

                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                String user_name = mSettings.getString("user_name", "A");
                String password = mSettings.getString("password", "none");

                // The placeholder is stored before the next task starts, so the scheduled list is
                // never left unset when the requests load.
                storeScheduledCalls(info,id);

                // "requests" starts with sentRequestsDone from the activity field, which is false
                // on a fresh activity, so the first reply is treated as the received list.
                BackgroundCallRequestData2 backgroundTask = new BackgroundCallRequestData2(ctx);
                backgroundTask.execute("requests",user_name, password);

            }

            else{

                System.out.println("result: " + result);

                // Same id/text alternation as the request replies: even parts are ids and odd
                // parts are call lines.
                String[] parts = result.split("/");

                for (int i = 0; parts.length > i; i++) {
                    if ((i % 2 == 0) || (i== 0)) {
                        // even
                        id.add(parts[i]);

                    } else {
                        info.add(parts[i]);
                    }

                }

                // organize stores the result and starts the requests task itself, so nothing
                // follows here.
                organize(info,id);


            }
        }

        /**
         * Expects dates sorted oldest first, as organize produces. It walks from the earliest
         * call: past calls get " (expired)", a call due now or in the last minute opens the
         * calling screen, and the first call still in the future ends the walk. Fields used are 4
         * (h:mm), 5 (AM/PM) and 6 (MON-d-yyyy).
         */
        public ArrayList<String> expired (ArrayList<String> dates, ArrayList<String> ids) {

            Calendar c = Calendar.getInstance();
            int currentMinute = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DATE);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);


            // Because the list is sorted, everything after the first future call is also in the
            // future, which is why the branches below stop early instead of checking the rest.
            for (int i = 0; i < dates.size(); i++) {

                String line = dates.get(i);
                System.out.println(line);
                String[] lineParts = line.split(" ");

                // Calls use field 4 for the time and field 6 for the date, unlike request lines,
                // which use fields 8 and 11.
                String[] time = lineParts[4].split(":");

                // The date must be MON-d-yyyy with an uppercase month, for example "JAN-18-2017".
                String[] date = lineParts[6].split("-");


                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                // This overload reads the AM/PM marker itself from field 5 of the line at index i.
                hour = fixHour(dates,ids,hour, i);
                int minute =  Integer.parseInt(time[1]);



                // A call in a later year, a later month, a later day or a later time today means
                // no earlier-unchecked calls remain, so the remaining lines are left as they are.
                if (year > currentYear) {

                    // break leaves the loop, and the list is returned at the end, the same result
                    // as the early returns below.
                    break;

                } else if (year == currentYear) {

                    // Later month this year: returned at once, unchanged from here on.
                    if (month > currentMonth) {

                        //return

                        return dates;


                    } else if (month == currentMonth){

                        // Same day: the branches below decide between calling, waiting and
                        // expiring by comparing hour and minute.
                        if (day > currentDay) {

                            // return

                            return dates;


                        } else if (day == currentDay){

                            //if in the next hour or just started.
                            if ((hour - 1 == currentHour) && (currentMinute == 59) && (minute == 0)) {

                                // Due one minute early across an hour boundary. For a call at
                                // 15:00 with now 14:59, hour - 1 == 14 equals the current hour, so
                                // the call is placed. This test comes before hour > currentHour,
                                // which would otherwise catch it and return.
                                System.out.println("1");

                                //call user

                                String id = ids.get(i);
                                String info = dates.get(i);

                                ((variables) ctx.getApplicationContext()).setCall_person(true);

                                // The application flag stops startCallCheckScanner from scheduling
                                // its next tick and stops the requests task from opening the main
                                // menu. The activity field records the same state locally.
                                calling_person = true;
                                // ctx is the Loading activity passed in by load_user, so the
                                // intent needs no new-task flag. The loop continues after
                                // launching, so later lines are still checked.
                                Intent startCall = new Intent(ctx, calling.class);
                                startCall.putExtra("call_information", info);
                                startCall.putExtra("call_id", id);
                                ctx.startActivity(startCall);

                            } else if (hour > currentHour)  {
                                // return

                                System.out.println("2");
                                // A later hour today means the call is not yet due.
                                return dates;

                            } else if (((hour + 1) == currentHour) && ((60 - minute) < 5) && (currentMinute < 5)){


                                //if you're not trying to call 4 minuted after the time

                                int difference = 60 - minute;

                                // Branch taken when the call was in the previous hour, at minute
                                // 56 or later, and the current minute is below 5, for example a
                                // call at 14:58 with now 15:01.
                                System.out.println("3");
                                // Minutes since the call: 60 - minute + currentMinute. A call at
                                // 14:59 with now 15:00 gives 1 + 0 = 1, so the call is placed; a
                                // call at 14:58 with now 15:00 gives 2, so the line is marked
                                // expired.
                                difference = difference + currentMinute;

                                // Only a call at most one minute old is still placed, the same
                                // tolerance as the same-hour branch below.
                                if (difference < 2) {
                                    System.out.println("4");
                                    //call
                                    String id = ids.get(i);
                                    String info = dates.get(i);

                                    ((variables) ctx.getApplicationContext()).setCall_person(true);

                                    calling_person = true;
                                    Intent startCall = new Intent(ctx, calling.class);
                                    startCall.putExtra("call_information", info);
                                    startCall.putExtra("call_id", id);
                                    ctx.startActivity(startCall);
                                }
                                else {
                                    // Two or more minutes past the call in the previous hour: the
                                    // line is expired instead of called.
                                    System.out.println("6");
                                    //don't call
                                    String updateLine = dates.get(i) + " (expired)";
                                    dates.set(i, updateLine);

                                }

                            } else if (hour == currentHour) {

                                System.out.println("7");

                                // Same hour, one minute after the call time, for example a call at
                                // 10:14 with now 10:15, is still placed.
                                if (minute == (currentMinute - 1)) {

                                    System.out.println("8");

                                    //call
                                    String id = ids.get(i);
                                    String info = dates.get(i);

                                    ((variables) ctx.getApplicationContext()).setCall_person(true);

                                    calling_person = true;
                                    Intent startCall = new Intent(ctx, calling.class);
                                    startCall.putExtra("call_information", info);
                                    startCall.putExtra("call_id", id);
                                    ctx.startActivity(startCall);

                                } else if (minute == currentMinute){

                                    // Exact minute match: the call is placed.
                                    System.out.println("11");

                                    // call

                                    String id = ids.get(i);
                                    String info = dates.get(i);

                                    ((variables) ctx.getApplicationContext()).setCall_person(true);

                                    calling_person = true;
                                    Intent startCall = new Intent(ctx, calling.class);
                                    startCall.putExtra("call_information", info);
                                    startCall.putExtra("call_id", id);
                                    ctx.startActivity(startCall);

                                } else if (minute > currentMinute){

                                    // The call is later this hour, so the walk ends.
                                    System.out.println("12");

                                    return dates;

                                } else{

                                    // Same hour but two or more minutes past: expired.
                                    System.out.println("13");
                                    //past time and hour, mark expired

                                    String updateLine = dates.get(i) + " (expired)";
                                    dates.set(i, updateLine);

                                }

                            } else {

                                // Reached for an earlier hour that none of the one-minute windows
                                // above cover, for example a call at 9:30 with now 11:00.
                                System.out.println("14");
                                //minute and hour is previous time, mark expired
                                String updateLine = dates.get(i) + " (expired)";
                                dates.set(i, updateLine);

                            }

                        } else {

                            // Earlier day this month: expired.
                            System.out.println("15");

                            //day is over, mark expired

                            String updateLine = dates.get(i) + " (expired)";
                            dates.set(i, updateLine);

                        }
                    } else {

                        // Earlier month this year: expired.
                        System.out.println("16");

                        //month is over, mark expired

                        String updateLine = dates.get(i) + " (expired)";
                        dates.set(i, updateLine);
                    }
                } else {

                    //year is over, mark expired

                    String updateLine = dates.get(i) + " (expired)";
                    // Earlier year: expired. The suffix keeps the line's first seven fields
                    // intact, so it still parses on later passes.
                    dates.set(i, updateLine);

                }
            }

            // Reached when every line has been checked or when a future year ended the loop.
            return dates;
        }

        /**
         * Same 12 to 24-hour conversion as the request task's fixHour, but the AM/PM marker is
         * taken from field 5 of dates.get(place). The line must therefore have at least six
         * space-separated fields.
         */
        public int fixHour (ArrayList<String> dates, ArrayList<String> ids,int hour, int place) {

            //fix hour

            String amPm = dates.get(place).split(" ")[5];
            // 12 PM stays 12, 1 to 11 PM gain 12; 12 AM becomes 0; other markers leave the hour as
            // it is.
            if (amPm.equals("PM")) {

                if (hour != 12){

                    hour = hour + 12;
                }
            }
            else if (amPm.equals("AM")) {

                if (hour == 12) {

                    hour = 0;
                }
            }

            return hour;
        }

        /**
         * Sorts call lines into ascending order of call time (year, month, day, hour, minute, then
         * numeric id) with the same carry-insertion as the request task's organize. It then runs
         * expired, stores the calls on the application object and starts the requests task. Unlike
         * the request version it has no phase flag: it always ends by loading requests.
         */
        public void organize(ArrayList<String> dates, ArrayList<String> ids) {

                // info: array to save info

                /*
                [0]: line position(so we know which line to pull from)
                [1]: id
                [2]: year
                [3]: month
                [4]: day
                [5]: hour
                [6]: minute

              */


            int place = 0;
            // Slots start empty, marked by -1 in field 0; each line fills exactly one, so after
            // the loop every slot holds a real entry.
            long[][] newOrder = new long[dates.size()][];

            // initialize newOrder
            for (int i = 0; i < newOrder.length; i++) {

                // init info id
                long[] x = new long[7];
                x[0] = -1;
                x[1] = 0;
                x[2] = 0;
                x[3] = 0;
                x[4] = 0;
                x[5] = 0;
                x[6] = 0;
                newOrder[i] = x;
            }

            // loops naturally everytime line position is increased until exhausted.
            while (place != dates.size()) {

                // get information (time) of each call item
                String line = dates.get(place);

                System.out.println("Line: " + line);

                String[] lineParts = line.split(" ");

                /*
                    hour:minute

                    0: "Hour"
                    1: "Minute"
                 */

                String[] time = lineParts[4].split(":");

                // The date is in field 6 here, next to the AM/PM marker in field 5 that fixHour
                // reads.
                String[] date = lineParts[6].split("-");

                int year = Integer.parseInt(date[2]);
                int month = getMonth(date[0]);
                int day = Integer.parseInt(date[1]);
                int hour = Integer.parseInt(time[0]);
                // The 24-hour hour makes, for example, 12 AM (0) sort before 11 AM (11).
                hour = fixHour(dates,ids,hour, place);
                int minute = Integer.parseInt(time[1]);


                // info: array to save info

                /*
                [0]: line position(so we know which line to pull from saves)
                [1]: id
                [2]: year
                [3]: month
                [4]: day
                [5]: hour
                [6]: minute

              */

                long[] info = new long[7];
                info[0] = place;
                info[1] = Integer.parseInt(ids.get(place));
                info[2] = year;
                info[3] = month;
                info[4] = day;
                info[5] = hour;
                info[6] = minute;



                // if this is first slot, just save info into first slot.
                if (place == 0) {

                    newOrder[0] = info;

                    // else compare this new piece with the other ones
                } else {

                    // The carried entry swaps into the first slot that is later than it and
                    // carries the displaced entry forward until an empty slot ends the loop. When
                    // line place is handled, exactly place slots are filled, so rank never goes
                    // past place.
                    for (int rank = 0; true; rank++) {

                            /*
                                Walk the filled slots from oldest to latest and swap the
                                new entry in where it is earlier.

                                // comparison is year, month, day, hour, minute, then id.
                             */

                        // only if rank space is not empty, else we know its about to end anyway
                        if (newOrder[rank][0] != -1) {

                            // swap places
                            if (info[2] < newOrder[rank][2]) {

                                long[] temp = newOrder[rank];

                                newOrder[rank] = info;

                                info = temp;


                            } else if (info[2] == newOrder[rank][2]) {

                                if (info[3] < newOrder[rank][3]) {

                                    long[] temp = newOrder[rank];

                                    newOrder[rank] = info;

                                    info = temp;

                                } else if (info[3] == newOrder[rank][3]) {

                                    if (info[4] < newOrder[rank][4]) {

                                        long[] temp = newOrder[rank];

                                        newOrder[rank] = info;

                                        info = temp;

                                    } else if (info[4] == newOrder[rank][4]) {

                                        if (info[5] < newOrder[rank][5]) {

                                            long[] temp = newOrder[rank];

                                            newOrder[rank] = info;

                                            info = temp;

                                        } else if (info[5] == newOrder[rank][5]) {

                                            if (info[6] < newOrder[rank][6]) {

                                                long[] temp = newOrder[rank];

                                                newOrder[rank] = info;

                                                info = temp;

                                            } else if (info[6] == newOrder[rank][6]) {

                                                if (info[1] < newOrder[rank][1]) {

                                                    long[] temp = newOrder[rank];

                                                    newOrder[rank] = info;


                                                    info = temp;

                                                }

                                            }

                                        }

                                    }

                                }

                            }


                        }
                        else {

                            // first empty slot: place the carried entry here


                            newOrder[rank] = info;

                            break;
                        }


                    }

                }

                //move on to next line
                place++;

            }

            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();

            for (int i = 0; i < newOrder.length; i++) {

                String longToString = String.valueOf(newOrder[i][0]);

                int stringToInt = Integer.parseInt(longToString);

                id.add(ids.get(stringToInt));

                info.add(dates.get(stringToInt));
            }

            // expired needs the sorted order, because it stops at the first future call.
            info = expired(info,id);

            // Stored after expiry marking, so lines that are past carry the " (expired)" suffix
            // and their formatted time no longer matches the clock in checkTimeForCalling.
            storeScheduledCalls(info,id);

            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            String user_name = mSettings.getString("user_name", "A");
            String password = mSettings.getString("password", "none");


            // Starts the first phase of the request chain; sentRequestsDone must be false at this
            // point for the reply to be taken as received requests.
            BackgroundCallRequestData2 backgroundTask = new BackgroundCallRequestData2(ctx);
            backgroundTask.execute("requests",user_name, password);

        }

        /**
         * Same month-name table as the other getMonth methods: uppercase three-letter names map to
         * 0 to 11, and anything else maps to -1.
         */
        public int getMonth(String letterMonth) {

            int month;

            switch (letterMonth) {

                case "JAN":
                    month = 0;
                    break;
                case "FEB":
                    month = 1;
                    break;
                case "MAR":
                    month = 2;
                    break;
                case "APR":
                    month = 3;
                    break;
                case "MAY":
                    month = 4;
                    break;
                case "JUN":
                    month = 5;
                    break;
                case "JUL":
                    month = 6;
                    break;
                case "AUG":
                    month = 7;
                    break;
                case "SEP":
                    month = 8;
                    break;
                case "OCT":
                    month = 9;
                    break;
                case "NOV":
                    month = 10;
                    break;
                case "DEC":
                    month = 11;
                    break;
                default:
                    month = -1;
            }

            return month;

        }

        // starts an asynchronous download; returns the bytes only if a previous download already succeeded
        public byte[] getPicture() {

            // The cap is 1024 * 1024 = 1,048,576 bytes; a file larger than that makes the download
            // fail and runs the failure listener.
            final long ONE_MEGABYTE = 1024 * 1024;
            // The listeners run when the download finishes, after this method has returned, so the
            // check below sees whatever an earlier call left in retrieved and myBytes.
            islandRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {

                    retrieved = true;

                    myBytes = bytes;
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle any errors

                    retrieved = false;

                }
            });

            if (retrieved){
                return myBytes;
            }
            else{
                return null;
            }

        }
    }


    /**
     * Not read or written by any method here.
     */
    String login = "";

    /**
     * Set alongside the application's call flag whenever expired opens the calling screen.
     */
    boolean calling_person = false;
    /**
     * Makes the auth listener run the load path only once; onAuthStateChanged can fire more than
     * once. Reset in onPause so a return to the screen loads again.
     */
    boolean alreadyAuthorized = false;
    /**
     * A mainMenu instance used only for storeTimeOnPause in onPause.
     */
    mainMenu timeResets = new mainMenu();
    /**
     * Holds the delayed flag reset posted by handler1; onResume removes it, so a quick pause and
     * resume within a second leaves the flag set.
     */
    final Handler pauseHandler = new Handler();

    /**
     * Current day of month and hour as plain decimal strings, for example "5" and "9", set in
     * onCreate and posted with every server request. They stay at their onCreate values until the
     * activity is created again.
     */
    String userDay;
    String userHour;

    /**
     * Phase flag shared by the request tasks: false means the next reply is the received list,
     * true means it is the sent list.
     */
    boolean sentRequestsDone = false;

    /**
     * Sets the theme from preferences, records the day and hour for the server, and builds the
     * auth listener. The listener is attached in onStart, so nothing loads until the activity
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore preferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing preference falls back to the same value as the classic check, so a fresh
        // install gets the classic theme.
        String colorTheme = prefs.getString("colorTheme", "#FFFF7300");

        // Only this exact colour string selects "classic"; any other stored value selects "plain".
        if (colorTheme.equals("#FFFF7300")) {

            settings.THEME = "classic";
        }
        else{

            settings.THEME = "plain";
        }

        // get Date
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23, so 3 PM is sent as "15".
        final int day = c.get(Calendar.DATE);
        final int hour = c.get(Calendar.HOUR_OF_DAY);

        // Sent without zero padding, for example "7" and not "07".
        userHour = Integer.toString(hour);
        userDay = Integer.toString(day);

        setContentView(R.layout.activity_loading);

        // mAuth must be set before onStart uses it.
        mAuth = FirebaseAuth.getInstance();

        // Runs on each auth state change. With a user signed in, it either sends the user to phone
        // registration or verification, or loads data; with no user, it attempts log_in.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Signed-in branch. alreadyAuthorized stops repeated callbacks from starting the
                // load tasks twice.
                if (user != null) {

                    // User is signed in

                    if (alreadyAuthorized == false){

                        // Set before any work, so a callback that arrives during this run sees it
                        // and skips.
                        alreadyAuthorized = true;


                        System.out.println("AUTHORIZED");

                        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                        // Stored as strings, with defaults "false" and "none" when missing.
                        String verified = mSettings.getString("phone_number_verified", "false");
                        String locked = mSettings.getString("registration_Locked", "none");

                        System.out.println("Verified1: " + verified +",  Verified2: " + variables.verifiedLogin);

                        // Loading proceeds if either the stored flag is "true" or the static
                        // verifiedLogin is set.
                        if (!verified.equals("true") && !variables.verifiedLogin){

                            // registration_Locked equal to "true" chooses the verification screen;
                            // any other value restarts phone-number entry.
                            if (locked.equals("true")){

                                Intent lockedOut = new Intent(getApplicationContext(), registerVerifyPhone.class);
                                startActivity(lockedOut);

                            }
                            else{

                                Intent finish_registration = new Intent(getApplicationContext(), registerPhoneNumber.class);
                                startActivity(finish_registration);

                            }

                        }

                        else {

                            load_user();
                        }
                    }


                } else {
                    // User is signed out

                    System.out.println("NOT AUTHORIZED");

                    // No current user: tries the stored credentials, or goes to registration if
                    // none are usable.
                    log_in();

                }
            }
        };

    }

    /**
     * Signs in with the stored credentials and, on success, loads data or goes to registration
     * depending on the phone flag. On failure it subscribes to the "default" topic and writes the
     * messaging token into the array. The method returns the array's value at return time; the
     * completion listener runs later, so that value is the empty string unless it was written
     * before.
     */
    public String quick_login(){
        // Restore preferences
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "none");
        String password = mSettings.getString("password", "none");

        // A one-element array lets the anonymous listener write the result, since captured locals
        // must be effectively final.
        final String[] myToken = {""};



        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task completes.
        mAuth.signInWithEmailAndPassword(user_name, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        // Failed sign-in fetches a messaging token for the caller.
                        if (!task.isSuccessful()) {
                            //Failed authorization, fetch a messaging token instead

                            FirebaseMessaging.getInstance().subscribeToTopic("default");

                            // getToken can return null when no token exists yet.
                            myToken[0] = FirebaseInstanceId.getInstance().getToken();

                        }
                        else{

                            //verify phone number if this is first time logging on
                            // Restore preferences
                            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            String phoneNumberVerify = mSettings.getString("phone_number_verified", "false");

                            // Only the exact string "true" counts as verified; otherwise the user
                            // goes to account creation.
                            if (phoneNumberVerify.equals("true")) {

                                load_user();

                            }

                            else {

                                Intent start_registration = new Intent(getApplicationContext(), createUserScreen.class);
                                startActivity(start_registration);
                            }
                        }
                    }
                });

        // Read immediately after the sign-in request is queued.
        return myToken[0];

    }

    /**
     * Runs checkTimeForCalling at the start of each minute while the app is in the foreground and
     * no call is active, rescheduling itself after each miss. ctx must be the application object,
     * because it is cast to variables. skip true schedules the first tick without checking whether
     * the app is in the background.
     */
    public void startCallCheckScanner (boolean skip, Context ctx) {
        // The call flag is read once, here, and captured by the runnable, so a flag set after
        // scheduling does not stop the next tick.
        boolean calling = ((variables) ctx).getCall_person();

        boolean appInBackground = false;

        // With skip false, a backgrounded app schedules nothing and the scanner stops.
        if (skip != true) {

            appInBackground = ((variables) ctx).gimme5IsInTheBackground();
        }

        // Only a foreground app schedules the next check.
        if (!appInBackground) {

            //logic to delay scanner until the next full minute
            int second = Calendar.getInstance().get(Calendar.SECOND);
            // Seconds to the next full minute. At second 42 the wait is 18 seconds; at second 0 it
            // is a full 60.
            int delayLength = 60 - second;

            // postDelayed takes milliseconds, so 18 becomes 18000.
            delayLength = delayLength * 1000;

            System.out.println("delay length:   " + delayLength);

            Handler handler = new Handler();
            // The Handler is created on the calling thread, which must have a Looper; the callers
            // here run on the UI thread.
            handler.postDelayed(new Runnable() {
                public void run() {

                    // Checked again when the tick fires, because the app may have gone to the
                    // background during the wait.
                    boolean appInBackground = ((variables) ctx).gimme5IsInTheBackground();

                    if (!appInBackground) {

                        System.out.println("Still running checker");

                        // When a call was already active at scheduling time, or
                        // checkTimeForCalling launches one, no further tick is scheduled and the
                        // scanner ends.
                        if (!calling) {
                            if (!checkTimeForCalling(ctx)) {

                                // Reschedules with skip false, so each tick again checks the
                                // background state before waiting.
                                startCallCheckScanner(false,ctx);

                            }

                        }
                    }
                }
            }, delayLength);
        }

    }


    /**
     * Takes a 12-digit stamp yyyyMMddHHmm, whose month is zero-based as built in
     * checkTimeForCalling, and returns the stamp one minute earlier. For example, hour 14 and
     * minute 30 give 14:29, and 00:00 on day 15 gives 23:59 on day 14. The input must be at least
     * 12 characters of digits or substring and parseInt throw.
     */
    public String modifyCurrentTime (String currentTime) {

        mainMenu mm = new mainMenu();

        // get current time minus 1 minutes
        System.out.println("current Time: " + currentTime);

        // Fixed positions: 4 digits of year, then 2 each for month, day, hour and minute.
        int year = Integer.parseInt(currentTime.substring(0, 4));
        int month = Integer.parseInt(currentTime.substring(4, 6));
        int day = Integer.parseInt(currentTime.substring(6, 8));
        int hour = Integer.parseInt(currentTime.substring(8, 10));
        int minute =  Integer.parseInt(currentTime.substring(10, 12));


        // Borrowing cascades only when every smaller field is at its minimum: minute 0, then hour
        // 0, then day 1, then month 0.
        if (minute == 0) {

            if (hour == 0) {
                if (day == 1) {

                    // Month 0 is January in this zero-based scheme, so 00:00 on January 1 goes
                    // back to December 31 of the previous year.
                    if (month == 0) {

                        //months count from 0: change minute to 59; change hour to 23; change day to 31; change month to 11 (December); change year to year - 1;
                        minute = 59;
                        hour = 23;
                        month = 11;
                        year = year - 1;
                        // daysInMonth takes 1 to 12, so December (11) is passed as 12, giving 31.
                        day = mm.daysInMonth(month + 1, year);

                    } else {

                        //change minute to 59; change hour to 23; change month to the one before; change day to its last;
                        minute = 59;
                        hour = 23;
                        month = month - 1;
                        // Previous month's last day, for example March 1 (month 2) goes to month
                        // 1, and daysInMonth(2, year) gives 28 or 29.
                        day = mm.daysInMonth(month + 1, year);

                    }
                } else {

                    //change minute to 59, change hour to 23; change day by minus 1;
                    minute = 59;
                    hour = 23;
                    // Day 2 or later: only the day and time change.
                    day = day - 1;
                }
            } else {

                //change minute to 59, change hour by minus 1

                minute = 59;
                // Hour 1 or later: the previous hour at minute 59.
                hour = hour - 1;

            }
        } else {

            //change minute by minus 1;
            minute = minute - 1;

        }

        // Reassembled with mainMenu's addZeroForDate, the same helper checkTimeForCalling uses for
        // the current stamp, so both strings share one layout and can be compared with equals.
        return Integer.toString(year) + mm.addZeroForDate(month) + mm.addZeroForDate(day) + mm.addZeroForDate(hour) + mm.addZeroForDate(minute);

    }


    /**
     * Compares every stored scheduled call's time, as a yyyyMMddHHmm stamp with zero-based month,
     * with the current minute and the minute before. On the first match it opens the calling
     * screen and returns true; otherwise it returns false. ctx must be the application object.
     */
    public boolean checkTimeForCalling(Context ctx) {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // get saved Calls info;

            ArrayList<String> calls = ((variables)ctx).getScheduledCalls();
            // The call list and id list are used by index together, so they must have the same
            // order and length.
            ArrayList<String> call_id = ((variables) ctx).getScheduledCallsID();


            // An empty list gets the "No Calls" placeholder, which the check below skips.
            if (calls.size() == 0) {
                calls.add("No Calls");
                call_id.add("0");
            }


            mainMenu m = new mainMenu();

            // The month from Calendar is zero-based, the same as formatCallItemDate's getMonth, so
            // a call on JAN-5 and the current date in January agree on "00".
            String currentTime = (Integer.toString(year) + m.addZeroForDate(month) + m.addZeroForDate(day)
                    + m.addZeroForDate(hour) + m.addZeroForDate(minute));

            // The previous minute is also accepted, so a call is not missed when a tick fires just
            // after its minute, for example a call at 10:14 checked at 10:15:00.
            String currentTimeModified = modifyCurrentTime(currentTime);


            // check each item to see if user currently on the time, if user is
            // on it, call person.

            if (!calls.get(0).equals("No Calls")) {

                // Each call line needs fields 4, 5 and 6 in the time/marker/date layout, or
                // formatCallItemDate throws.
                for (int i = 0; i < calls.size(); i++) {

                    // Lines marked " (expired)" still format from their first seven fields, so
                    // they can match if the clock comes back to that minute.
                    String item = formatCallItemDate(calls.get(i));
                    System.out.println("call item Time:  " + item);
                    System.out.println("Current time:  " + currentTime);

                    // Exact string equality, so both sides must be padded the same way.
                    if ((item.equals(currentTime)) || (item.equals(currentTimeModified))) {

                        ((variables) ctx).setCall_person(true);

                        Intent startCall = new Intent(ctx, calling.class);

                        startCall.putExtra("call_information", calls.get(i));
                        startCall.putExtra("call_id", call_id.get(i));
                        // Starting an activity from the application context, which is not an
                        // activity, requires FLAG_ACTIVITY_NEW_TASK.
                        startCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(startCall);

                        // Only the first matching call is launched; the caller's scanner then
                        // stops rescheduling.
                        return true;

                    }

                }
            }

            // No match, or only the placeholder: the scanner schedules the next tick.
            return false;

    }


    /**
     * Turns an hour string and its AM/PM marker into a two-digit 24-hour string: ("3", "PM") gives
     * "15", ("12", "PM") gives "12", ("12", "AM") gives "00" and ("7", "AM") gives "07". PM hours
     * from 1 to 11 always reach 13 to 23, so they need no padding.
     */
    public String convertTo24(String hour, String amPm) {


        String RHour;


        // Only the exact marker "PM" adds 12; any other marker is treated as AM here.
        if (amPm.equals("PM")) {

            if (hour.equals("12")) {

                RHour = hour;
            }

            else {

                RHour = Integer.toString(Integer.parseInt(hour) + 12);
            }
        }

        else if (amPm.equals("AM") && hour.equals("12")) {

            // Midnight maps to "00" to match the two-digit stamp layout.
            RHour = "00";
        }

        else if (hour.length() == 1) {

            // Single-digit AM hours are padded so the stamp stays 12 characters long.
            RHour = ("0" + hour);

        }

        else {

            RHour = hour;

        }

        return RHour;

    }

    /**
     * Left-pads a one-character string with "0": "5" becomes "05" and "12" stays "12". An empty
     * string becomes "0".
     */
    public String addZeroForDate (String date) {

        String newStringDate = date;

        // Strings of two or more characters pass unchanged, so "123" stays three characters.
        if (newStringDate.length() < 2) {

            newStringDate = "0" + newStringDate;
        }

        return newStringDate;
    }

    /**
     * Maps uppercase three-letter month names to 0 to 11, matching Calendar.MONTH; anything else
     * gives -1, which formats as "-1" and never matches a real stamp.
     */
    public int getMonth(String letterMonth) {

        int month;

        switch (letterMonth) {

            case "JAN":
                month = 0;
                break;
            case "FEB":
                month = 1;
                break;
            case "MAR":
                month = 2;
                break;
            case "APR":
                month = 3;
                break;
            case "MAY":
                month = 4;
                break;
            case "JUN":
                month = 5;
                break;
            case "JUL":
                month = 6;
                break;
            case "AUG":
                month = 7;
                break;
            case "SEP":
                month = 8;
                break;
            case "OCT":
                month = 9;
                break;
            case "NOV":
                month = 10;
                break;
            case "DEC":
                month = 11;
                break;
            default:
                month = -1;
        }

        return month;

    }

    /**
     * Builds the yyyyMMddHHmm stamp of a call line so it can be compared with the current time
     * string. The month is zero-based, so "3:07 PM" on "JAN-5-2017" gives "2017" + "00" + "05" +
     * "15" + "07" = "201700051507". The line needs space-separated fields 4 (h:mm), 5 (AM/PM) and
     * 6 (MON-d-yyyy).
     */
    public String formatCallItemDate(String callItem) {

        String[] callParts = callItem.split(" ");

        /*
            0: JAN
            1: 18
            2: 2017
         */

        String[] date = callParts[6].split("-");

        // The year is used as written, without padding, so it must already be four digits to line
        // up with the current stamp.
        String year = date[2];

        System.out.println(callParts[6]);

        // Zero-based month, padded below, so February becomes "01".
        String month = Integer.toString(getMonth(date[0]));

        month = addZeroForDate(month);

        String day = addZeroForDate(date[1]);

        /*
            0: hour
            1: minute
         */
        String[] time = callParts[4].split(":");

        // The hour is converted and padded by convertTo24; the minute is padded separately below.
        String hour =  convertTo24(time[0], callParts[5]);

        System.out.println(hour);

        String minute =  addZeroForDate(time[1]);

        // Plain concatenation; each part must be exactly its width for the stamp to equal the one
        // from checkTimeForCalling.
        return year + month + day + hour + minute;


    }


    /**
     * Cancels a pending flag reset from onPause, then marks the loading screen active again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Removes every posted runnable on pauseHandler, so a pause and resume within one second
        // never clears the flag.
        pauseHandler.removeCallbacksAndMessages(null);

        ((variables) getApplication()).setLoadingScreenActive(true);

    }

    /**
     * Both are created in onCreate and used by onStart and onStop to attach and detach the
     * listener.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Attaching the listener makes Firebase deliver the current auth state, which starts the login
     * or load path.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Listen for sign-in state changes.
        mAuth.addAuthStateListener(mAuthListener);

        // The keep-screen-on flag is cleared for this window on every start.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((variables) getApplication()).setLoadingHasRun(true);

    }

    /**
     * Detaching stops auth callbacks while the activity is not visible; the null check covers a
     * listener that was never built.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Posts setWithContext one second later on pauseHandler; onResume cancels it when the screen
     * returns first.
     */
    public void handler1 () {

        //clear the loading screen flag after one second, unless the screen resumes first
        pauseHandler.postDelayed(new Runnable() {
            public void run() {

                setWithContext();


            }
        }, 1000);

    }

    /**
     * Runs from the delayed runnable on the UI thread and marks the loading screen as no longer
     * active.
     */
    public void setWithContext () {

        ((variables) getApplication()).setLoadingScreenActive(false);


    }

    /**
     * Schedules the delayed flag reset, saves mainMenu's time string under "stored_time_instance",
     * and clears alreadyAuthorized.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Posted first, so the reset runs one second after pausing unless onResume cancels it.
        handler1();

        // The value comes from mainMenu.storeTimeOnPause and is stored as returned.
        String storageTime = timeResets.storeTimeOnPause();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();


        editor.putString("stored_time_instance", storageTime);
        // commit writes synchronously and returns only after the preference is saved.
        editor.commit();

        // Lets the next auth callback after a restart run the load path again.
        alreadyAuthorized = false;

    }

    /**
     * Signs in with the stored user name and password. The account-creation screen opens when the
     * password is missing or too short, when sign-in fails, or when the phone is not verified;
     * otherwise load_user runs.
     */
    public void log_in() {
        // Restore preferences
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "none");
        String password = mSettings.getString("password", "none");

        System.out.println(user_name + "log_in");

        // A missing password falls back to "none", which has 4 characters, so it takes this branch
        // without attempting sign-in. Firebase email accounts need at least 6 characters, so
        // shorter passwords are not sent.
        if (password.length() < 6){

            Intent start_registration = new Intent(getApplicationContext(), createUserScreen.class);
            startActivity(start_registration);

        }
        else{

            // The sign-in is asynchronous and its listener is bound to this activity.
            mAuth.signInWithEmailAndPassword(user_name, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            // Any failure, whatever the cause, opens account creation.
                            if (!task.isSuccessful()) {
                                //Failed authorization, go to registration

                                Intent start_registration = new Intent(getApplicationContext(), createUserScreen.class);
                                startActivity(start_registration);
                            }
                            else{

                                //verify phone number if this is first time logging on
                                // Restore preferences
                                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                String phoneNumberVerify = mSettings.getString("phone_number_verified", "false");

                                // Only the exact string "true" counts as verified.
                                if (phoneNumberVerify.equals("true")) {

                                    load_user();

                                }

                                else {

                                    Intent start_registration = new Intent(getApplicationContext(), createUserScreen.class);
                                    startActivity(start_registration);

                                }
                            }
                        }
                    });

        }

    }

    /**
     * Starts the scheduled-calls task, which begins the load chain, and the milestones task, with
     * the stored credentials. With no stored password it goes to account creation and finishes
     * this activity.
     */
    public void load_user() {

        {

            SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            final String user_name = mSettings.getString("user_name", "A");
            final String password = mSettings.getString("password", "none");

            // "none" is the preference default, so this is the case where no password was ever
            // saved.
            if (password.equals("none")) {


                Intent start_registration = new Intent(getApplicationContext(), createUserScreen.class);
                startActivity(start_registration);
                // finish removes the loading screen from the back stack, so going back from
                // registration does not return here.
                finish();


            } else {

                String method = "data";

                System.out.println("Start backgroundLoading2");

                // This activity is passed as the context, so expired's call launches start from an
                // activity.
                BackgroundLoading2  backgroundTask = new BackgroundLoading2(this);
                backgroundTask.execute(method, user_name, password);

                // Runs in parallel with the load chain; nothing here waits for it.
                updateMilestones start = new updateMilestones();
                start.execute(user_name,password);

            }

        }
    }




    /**
     * Inflates the action bar menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_actions_basic, menu);


        // True means the menu is displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the application object, which the other methods cast to variables.
     */
    public Context loadingContext() {
        return getApplication();
    }



    /**
     * Hands the sorted, expiry-marked call lines and ids to the application object.
     */
    public void storeScheduledCalls (ArrayList<String> calls, ArrayList<String> callID) {

        ((variables)getApplication()).addScheduledCalls(calls, callID);

    }

    /**
     * Stores the received-request lines and ids on the application object; called in the received
     * phase.
     */
    public void storeReceivedRequest (ArrayList<String> Request, ArrayList<String> RequestID) {

        ((variables) getApplication()).addCallRequests(Request,RequestID);

    }

    /**
     * Stores the sent-request lines and ids on the application object; called in the sent phase
     * just before the main menu opens.
     */
    public void storeSentRequest (ArrayList<String> Request, ArrayList<String> RequestID) {

        ((variables) getApplication()).addSentRequests(Request,RequestID);

    }

    /**
     * Subscribes to the "default" topic, sends the current messaging token to the server together
     * with the user name, and resets the call streak when the milestone check says so. It runs at
     * the end of the load chain, after the main menu has been started.
     */
    public void refreshTokens () {

        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String user_name = mSettings.getString("user_name", "none");
        FirebaseMessaging.getInstance().subscribeToTopic("default");
        // getToken returns null when no token exists yet, which leads to the quick_login fallback.
        String myToken = FirebaseInstanceId.getInstance().getToken();
        // quick_login returns at once with the empty string unless its listener already ran, and
        // the empty string is filtered out below.
        if (myToken == null) {
            myToken = quick_login();

        }


        // token update
        if ((myToken != null) && (!myToken.equals(""))) {

            // Only a non-null, non-empty token is sent to the server.
            System.out.println("token: " + myToken);

            // Sends the token and user name together.
            refreshToken RT = new refreshToken();
            RT.execute(myToken, user_name);

        }

        // Built with this activity as its context.
        call_milestone_analytics cm = new call_milestone_analytics (Loading.this);

        // When checkCallStreakOnLoad returns true, the reset task runs for the stored user name,
        // which may be the default "none".
        if (cm.checkCallStreakOnLoad()) {

            reset_call_streak rcs = new reset_call_streak();
            rcs.execute(user_name);

        }




    }


}
