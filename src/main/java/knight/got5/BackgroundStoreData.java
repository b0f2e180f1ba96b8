/*
 * Loads a user's scheduled calls and call requests from the server through a chain of background
 * tasks, and hands each sorted list to the application object. BackgroundStart posts the
 * credentials to the scheduled-call script. When that reply arrives, its '/'-separated id and text
 * pairs are sorted by date and time and checked against the clock: past entries are marked and
 * entries due now open the calling screen. The list is then stored and a request task is started.
 * That task fetches received requests, stores them, then starts another instance for sent
 * requests; the outer sentRequestsDone flag tells the shared callbacks which list a reply belongs
 * to. All tasks read the user_name and password fields set by BackgroundStart, so it must run
 * first.
 */
package knight.got5;

import android.app.Activity;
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
 * Extends Activity but is built with a plain constructor around a caller's Context. The tasks,
 * Intents and store calls below use that passed context rather than this object.
 */
public class BackgroundStoreData extends Activity {

    /**
     * Set to true by the scheduled-call check whenever it opens the calling screen. The
     * sent-request step prints its completion message only while this is still false.
     */
    boolean calling_person = false;
    /**
     * Saved by BackgroundStart and read by every follow-up task started in onPostExecute or
     * organize, so these stay null until BackgroundStart has run.
     */
    String user_name,password;
    Loading store = new Loading();
    Context LoadingCtx = store.loadingContext();
    private Context ctx;
    /**
     * Lives on the outer object so it survives from one request task instance to the next; each
     * instance is started fresh and reads it to decide which list its reply fills.
     */
    boolean sentRequestsDone = false;


    /**
     * The application context of ctx must be an instance of variables, or each store method below
     * fails with a ClassCastException.
     */
    public BackgroundStoreData(Context ctx){
        this.ctx = ctx;
    }


    /**
     * Entry point of the load chain. It saves the credentials first, because the later tasks read
     * the fields rather than taking them as arguments. It then starts the scheduled-call download
     * and returns at once; the rest happens in task callbacks.
     */
    public void BackgroundStart(String user,String PASS){
        user_name = user;
        password = PASS;
        // doInBackground sends a request only when its first argument equals "data". Any other
        // value makes it return null, which onPostExecute treats as no scheduled calls.
        String loading = "data";
        BackgroundLoading5 backgroundLoading5 = new BackgroundLoading5(ctx);
        backgroundLoading5.execute(loading, user_name,password);
    }



    /**
     * The store methods pass the id and text lists, kept in matching order, to the application
     * object. They are called from onPostExecute and organize, so they run on the main thread.
     */
    public void storeScheduledCalls(ArrayList<String> calls,ArrayList<String> callID){
        ((variables) ctx.getApplicationContext()).addScheduledCalls(calls,callID);
    }
    /**
     * Called with received requests, just before the sent-request fetch starts.
     */
    public void storeReceivedRequest(ArrayList<String> Request,ArrayList<String> RequestID){
        ((variables) ctx.getApplicationContext()).addCallRequests(Request,RequestID);
    }

    /**
     * Called last in the chain, with the sent requests.
     */
    public void storeSentRequest(ArrayList<String> Request,ArrayList<String> RequestID){
        ((variables) ctx.getApplicationContext()).addSentRequests(Request,RequestID);
    }





    /**
     * Fetches and stores one request list per execution. The first argument picks the server
     * script; the reply is split into ids and texts, sorted and marked by organize and expired,
     * and stored as received or sent according to sentRequestsDone. A received reply launches a
     * new instance for the sent list, since an AsyncTask instance can be executed only once.
     */
    public class BackgroundCallRequestData5 extends AsyncTask<String, Void, String> {
        Context ctx;

        BackgroundCallRequestData5(Context ctx) {
            this.ctx = ctx;
        }


        @Override

         protected void onPreExecute(){
            super.onPreExecute();
        }
        /**
         * Runs off the main thread and expects three arguments: a method name, the user name and
         * the password; fewer throw ArrayIndexOutOfBoundsException. An unknown method name skips
         * the request and returns the empty string.
         */
        @Override
        protected String doInBackground(String... params) {
            String callData_url = "";
            String myResult = "";
            String method = params[0];
            String user_name2 = params[1];
            String password2 = params[2];

            if(method.equals("requests")){
                callData_url = variables.server + "request_data.php";
                myResult = sentReceived(callData_url,user_name2,password2);
            }
            else if(method.equals("sent")){
                callData_url = variables.server + "request_sent_data.php";
                myResult = sentReceived(callData_url,user_name2,password2);
            }
            else if(method.equals("sent2")){
                // The "sent2" and "requests2" variants block this background thread for one
                // second, then make the same POST as "sent" and "requests".
                SystemClock.sleep(1000);
                callData_url = variables.server + "request_sent_data.php";
                myResult = sentReceived(callData_url,user_name2,password2);
            }
            else if(method.equals("requests2")){
                SystemClock.sleep(1000);
                callData_url = variables.server + "request_data.php";
                myResult = sentReceived(callData_url,user_name2,password2);
            }

            // Null when sentReceived failed, the empty string when no branch matched;
            // onPostExecute handles both as no entries.
            return myResult;
        }
        /**
         * Runs on the main thread with the text returned by doInBackground.
         */
        protected void onPostExecute(String result){


            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();

            // A failed request, or a reply under five characters, including an empty one, counts
            // as no entries. A single placeholder with id "0" is stored instead, so the stored
            // lists are never empty.
            if(result == null || result.length() < 5){
                info.add("No Requests");
                id.add("0");
                // sentRequestsDone tells which list this reply belongs to. False means received
                // requests, which always come first; true means sent requests. Storing sent
                // requests, here or in organize, sets it back to false.
                if(sentRequestsDone){
                    storeSentRequest(info,id);
                    sentRequestsDone = false;
                }
                else {
                    storeReceivedRequest(info, id);
                    sentRequestsDone = true;
                    BackgroundCallRequestData5 backgroundCallRequestData5 = new BackgroundCallRequestData5(ctx);
                    backgroundCallRequestData5.execute("sent", user_name, password);
                }
            }
            else{
                // The reply is one '/'-separated sequence that alternates id and text, starting
                // with an id; line breaks were already dropped when it was read. Example:
                // "12/first/15/second" gives ids 12 and 15 and texts first and second.
                String[] resultArray = result.split("/");
                for(int i =0; resultArray.length > i;i++){
                    // Even indexes are ids, odd ones texts. A trailing id with no text leaves the
                    // id list one longer, and organize reads ids only by text index, so that id is
                    // dropped.
                    if(i%2 == 0 || i == 0) {

                        id.add(resultArray[i]);
                    }
                    else {
                        info.add(resultArray[i]);
                    }
                    System.out.println(resultArray[i]);
                }
                // organize also stores the result and advances the chain, so nothing follows here.
                organize(info,id);
            }
        }

        /**
         * Marks past entries in a list already sorted from earliest to latest; the list is changed
         * in place and also returned. Each text must split on single spaces into at least twelve
         * tokens: token 8 an "h:mm" time, token 9 AM or PM (read by fixHour), token 11 a month
         * abbreviation, day and year joined by '-'. At the first entry later than the current
         * minute it returns, since every entry after it is later still.
         */
        public ArrayList<String> expired(ArrayList<String> info,ArrayList<String> ids){

            Calendar c = Calendar.getInstance();
            String[] timeArray;
            String[]dateArray;

            // Calendar.MONTH counts from 0, matching getMonth, and HOUR_OF_DAY runs from 0 to 23,
            // matching the hour fixHour produces.
            int currentMin = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);

            System.out.println(currentHour+ "     Current hour");

            for(int p =0;p < info.size();p++) {
                String line = info.get(p);
                String[] parts = line.split(" ");
                // A text with too few tokens, or with non-numeric time or date parts, throws here,
                // on the main thread.
                timeArray = parts[8].split(":");
                dateArray = parts[11].split("-");

                int year = Integer.parseInt(dateArray[2]);
                int month = getMonth(dateArray[0]);
                int dayOfMonth = Integer.parseInt(dateArray[1]);
                int hour = Integer.parseInt(timeArray[0]);
                System.out.println(hour + "    pre fix hour");

                hour = fixHour(info,ids,hour,p);
                System.out.println(hour + "     hour");


                int min = Integer.parseInt(timeArray[1]);
                // Compares field by field from year down to minute. An entry in the current minute
                // or earlier counts as expired: at 14:30, a 2:30 PM entry for today has hour 14
                // and minute 30, which is not greater than 30, so it is marked.
                if(year > currentYear){
                    return info;
                }
                else if(year == currentYear) {
                    if(month > currentMonth){
                        return info;
                    }
                    else if(month == currentMonth){
                        if(dayOfMonth > currentDay){
                            return info;
                        }
                        else if(dayOfMonth == currentDay){
                            if(hour > currentHour){
                                return info;
                            }
                            else if(hour == currentHour){
                                if(min > currentMin){
                                    return info;
                                }
                                else{
                                    line = info.get(p) + " (expired)";
                                    info.set(p,line);
                                }
                            }
                            else{
                                line = info.get(p) + " (expired)";
                                info.set(p,line);
                            }


                        }
                        else{
                            line = info.get(p) + " (expired)";
                            info.set(p,line);
                        }
                    }
                    else{
                        line = info.get(p) + " (expired)";
                        info.set(p,line);
                    }

                }
                else{
                    line = info.get(p) + " (expired)";
                    info.set(p,line);
                }
            }


            
            return info;
        }

        /**
         * Sends the credentials as a form-encoded POST body and returns the whole reply with its
         * line breaks removed. Returns null if the URL is malformed or any I/O step fails.
         */
        public String sentReceived(String callData_Url,String user_name2,String password2){
            try {
                URL url = new URL(callData_Url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                //writing
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS,"UTF-8"));
                // URLEncoder escapes characters such as '&' and '=' inside the credentials, so
                // they cannot split the form fields.
                String data = URLEncoder.encode("user_name","UTF-8")+ "=" + URLEncoder.encode(user_name2,"UTF-8")+ "&" +
                        URLEncoder.encode("password","UTF-8") + "=" + URLEncoder.encode(password2,"UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                //writing ends
                //reading
                InputStream IS = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, which maps each byte to one char, so
                // multi-byte UTF-8 text shows up as several characters.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS,"iso-8859-1"));
                String line = "";
                String result = "";
                ArrayList<String> info = new ArrayList<String>();

                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                while ((line = bufferedReader.readLine()) != null){
                    System.out.println(line);
                    result += line;
                }
                bufferedReader.close();
                IS.close();
                //reading ends
                httpURLConnection.disconnect();

                return result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Sorts the parallel lists by each entry's date and time, earliest first, with the id as
         * tie breaker. It then marks expired entries, stores the list and moves the chain on.
         * Sorting works on one long[7] row per entry, and column 0 holds the entry's original
         * index.
         */
        public void organize(ArrayList<String> information, ArrayList<String> id){

            //each location has 7 spots
            // time stamp, primary key, year,month,day,hour,min

            long[][] table_organizer;

            int place = 0;

            int array_length = information.size();

            // One row per text entry. Rows start with -1 in the index column to mark them empty;
            // real rows hold an index of 0 or more, so the marker can't clash.
            table_organizer = new long[array_length][];
            for(int i = 0; i < table_organizer.length;i++){
                table_organizer[i] = new long[] {-1,0,0,0,0,0,0};
            }



            // Each pass inserts entry number place into the filled prefix of the table, as one
            // step of an insertion sort, so every row is filled and in order when the loop ends.
            while (place != information.size()) {
                String line = information.get(place);
                String[] parts = line.split(" ");
                String[] timeArray = parts[8].split(":");
                String[] dateArray = parts[11].split("-");

                int year2 = Integer.parseInt(dateArray[2]);
                int month2 = getMonth(dateArray[0]);
                int day2 = Integer.parseInt(dateArray[1]);
                int hour = Integer.parseInt(timeArray[0]);

                hour = fixHour(information,id,hour,place);

                int min = Integer.parseInt(timeArray[1]);

                int time_stamp = place;
                int primaryKey = Integer.parseInt(id.get(place));

                long[] timeDate = {time_stamp,primaryKey, year2, month2, day2, hour, min};
                // The first entry simply fills row 0, since there is nothing to compare it with.
                if (place == 0) {

                    table_organizer[0] = timeDate;
                    place++;

                } else {
                    int location = 0;


                    // Walks the filled rows. Whenever the carried row is earlier than the row at
                    // location, the two swap and the later row is carried on; at the first empty
                    // row the carried one is stored. Example, hours 15, 13, 14 on one day: 13
                    // swaps with 15, and 15 goes to row 1. Then 14 passes 13, swaps with 15, and
                    // 15 goes to row 2, giving 13, 14, 15.
                    while (table_organizer[location][0] != -1) {

                        if (timeDate[2] < table_organizer[location][2]) {
                            long[] x = table_organizer[location];
                            table_organizer[location] = timeDate;
                            timeDate = x;
                        }
                        else if (timeDate[2] == table_organizer[location][2]) {
                            if (timeDate[3] < table_organizer[location][3]) {
                                long[] x = table_organizer[location];
                                table_organizer[location] = timeDate;
                                timeDate = x;
                            }
                            else if(timeDate[3] == table_organizer[location][3]){
                                if(timeDate[4] < table_organizer[location][4]){
                                    long[] x = table_organizer[location];
                                    table_organizer[location] = timeDate;
                                    timeDate = x;
                                }
                                else if(timeDate[4] == table_organizer[location][4]){
                                    if(timeDate[5] < table_organizer[location][5]){
                                        long[] x = table_organizer[location];
                                        table_organizer[location] = timeDate;
                                        timeDate = x;
                                    }
                                    else if(timeDate[5] == table_organizer[location][5]){
                                        if(timeDate[6] < table_organizer[location][6]){
                                            long[] x = table_organizer[location];
                                            table_organizer[location] = timeDate;
                                            timeDate = x;
                                        }
                                        else if(timeDate[6] == table_organizer[location][6]){
                                            // With all date and time fields equal, the smaller id
                                            // goes first; an equal id leaves the entry received
                                            // earlier in front.
                                            if(timeDate[1] < table_organizer[location][1]){
                                                long[] x = table_organizer[location];
                                                table_organizer[location] = timeDate;
                                                timeDate = x;
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        location++;
                    }

                    // location is now the first empty row; the table has exactly one row per
                    // entry, so it stays in range.
                    table_organizer[location] = timeDate;

                    place++;

                }

            }
            ArrayList<String> information2 = new ArrayList<String>();
            ArrayList<String> id2 = new ArrayList<String>();

            // Column 0 holds each entry's original index. It is turned back into an int to copy
            // the id and text into sorted order.
            for(int l = 0; l < table_organizer.length; l++){
                String table = String.valueOf(table_organizer[l][0]);
                int place2 = Integer.parseInt(table);

                id2.add(id.get(place2));
                information2.add(information.get(place2));

            }
            information2 = expired(information2,id2);
            // Which list this reply was for decides where the result goes and whether another
            // fetch follows.
            if(sentRequestsDone) {
                storeSentRequest(information2, id2);
                sentRequestsDone = false;
                if(!calling_person){
                    System.out.println("Done");
                }
            }
            else{
                // With received requests stored, the flag now marks the next reply as the sent
                // list, and a fresh task instance fetches it with the saved credentials.
                storeReceivedRequest(information2,id2);
                sentRequestsDone = true;
                BackgroundCallRequestData5 backgroundCallRequestData5 = new BackgroundCallRequestData5(ctx);
                backgroundCallRequestData5.execute("sent",user_name,password);
            }

        }
        /**
         * Maps the three-letter upper-case month names to 0 through 11, the numbering
         * Calendar.MONTH uses. Any other text, including lower case, gives -1, which sorts before
         * every real month and never counts as a later month. A null argument throws
         * NullPointerException from the string switch.
         */
        public int getMonth(String monthString){
            int month = -1;
            switch (monthString){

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

            }
            return month;
        }
        /**
         * Converts a 12-hour clock value to 0 to 23 using token 9 of the entry text: PM adds 12
         * except at 12, and 12 AM becomes 0. Example: 3 PM gives 15, 12 PM stays 12, and 12 AM
         * gives 0. Any other token leaves the hour unchanged.
         */
        public int fixHour(ArrayList<String> dates, ArrayList<String>ids,int hour,int place) {
            String[] finalTime = dates.get(place).split(" ");
            String type = finalTime[9];

            if (type.equals("PM")) {
                if (hour != 12) {
                    hour = hour + 12;
                }

            } else if (type.equals("AM")) {
                if (hour == 12) {
                    hour = 0;
                }
            }
            return hour;
        }
    }









        /**
         * Downloads the user's scheduled calls, sorts and stores them, opens the calling screen
         * for any call due now, then starts the received-request fetch. Its entry texts use a
         * shorter layout than the request task's: token 4 is the time, token 6 AM or PM, and token
         * 7 the date.
         */
        public class BackgroundLoading5 extends AsyncTask<String, Void, String> {
        Context ctx;

        /**
         * Created with each task instance; islandRef points at one fixed storage object and is
         * read only by getPicture.
         */
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference islandRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/gg.jpg");
        /**
         * Written by the download listeners in getPicture and read by that method when it returns.
         */
        private byte[] myBytes;
        private boolean retrieved;

        BackgroundLoading5(Context ctx) {
            this.ctx = ctx;
        }

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the "data" method sends a request, with the user name and password as the second
         * and third arguments. The POST and the reading steps match sentReceived, without printing
         * each line.
         */
        @Override
        protected String doInBackground(String... params) {
            // Both script URLs are formed by appending a file name straight onto variables.server,
            // so that prefix needs its own trailing separator.
            String login_url = variables.server + "login.php";
            String callData_url = variables.server + "call_data3.php";


            String method = params[0];
            if (method.equals("data")) {
                String user_name2 = params[1];
                String password2 = params[2];


                try {
                    URL url = new URL(callData_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream OS = httpURLConnection.getOutputStream();
                    //writing
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                    String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name2, "UTF-8") + "&" +
                            URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password2, "UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    OS.close();
                    //writing ends
                    //reading
                    InputStream IS = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                    String line = "";
                    String result = "";
                    ArrayList<String> info = new ArrayList<String>();

                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;

                    }
                    bufferedReader.close();
                    IS.close();
                    //reading ends
                    httpURLConnection.disconnect();

                    return result;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null reaches onPostExecute, which then stores the placeholder entry.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
            super.onProgressUpdate(value);
        }

        /**
         * Runs on the main thread. An empty or failed reply stores a single "No calls scheduled"
         * placeholder with id "0" and moves straight to the received-request fetch. Otherwise the
         * pairs go to organize, which stores them and starts that fetch itself. Either way the
         * request chain starts once per scheduled-call load.
         */
        @Override
        protected void onPostExecute(String result) {

            ArrayList<String> info = new ArrayList<String>();
            ArrayList<String> id = new ArrayList<String>();


            // Replies shorter than five characters, including the empty string, are treated as no
            // calls.
            if (result == null || result.length() < 5) {
                info.add("No calls scheduled");
                id.add("0");
                storeScheduledCalls(info,id);
                BackgroundCallRequestData5 backgroundCallRequestData5 = new BackgroundCallRequestData5(ctx);
                backgroundCallRequestData5.execute("requests",user_name,password);
            }
            else{
                // Same alternating split as in the request task: even indexes are ids, odd indexes
                // texts.
                String[] resultArray = result.split("/");
                for(int i =0; resultArray.length > i;i++){
                    if(i%2 == 0 || i == 0) {

                        id.add(resultArray[i]);
                    }
                    else {
                        info.add(resultArray[i]);
                    }
                }
                organize(info,id);

            }
        }
        /**
         * Marks past calls and starts the calling activity for calls within a few minutes of now.
         * The list is sorted earliest first, so the method returns at the first call two or more
         * minutes ahead. Calls that open the calling screen are not marked expired and the loop
         * goes on, so several calls can each start the activity; each launch sets calling_person
         * to true.
         */
        public ArrayList<String> expired(ArrayList<String> info, ArrayList<String> ids) {
            Calendar c = Calendar.getInstance();
            String[] timeArray;
            String[] dateArray;


            int currentMin = c.get(Calendar.MINUTE);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            int currentMonth = c.get(Calendar.MONTH);
            int currentYear = c.get(Calendar.YEAR);

            // Each text must split on single spaces into at least eight tokens: token 4 an "h:mm"
            // time, token 7 a month abbreviation, day and year joined by '-'.
            for (int p = 0; p < info.size(); p++) {
                String line = info.get(p);
                String[] parts = line.split(" ");
                timeArray = parts[4].split(":");
                dateArray = parts[7].split("-");


                int year = Integer.parseInt(dateArray[2]);
                int month = getMonth(dateArray[0]);
                int dayOfMonth = Integer.parseInt(dateArray[1]);
                int hour = Integer.parseInt(timeArray[0]);

                // fixHour here reads token 6 of the text for AM or PM.
                hour = fixHour(info, ids, hour, p);

                int min = Integer.parseInt(timeArray[1]);

                if (year > currentYear) {
                    return info;
                } else if (year == currentYear) {
                    if (month > currentMonth) {
                        return info;
                    } else if (month == currentMonth) {
                        if (dayOfMonth > currentDay) {
                            return info;
                        } else if (dayOfMonth == currentDay) {
                            // Checked before the plain later-hour test, which would otherwise
                            // return first. At 13:59, a call set for 2:00 PM is one minute ahead
                            // across the hour and launches now; only minute 0 of the next hour is
                            // covered.
                            if (hour == currentHour + 1 && currentMin == 59 && min == 0) {
                                 System.out.println("1");
                                String id = ids.get(p);
                                String info2 = info.get(p);

                                // The Intent carries the entry text and its id under
                                // "call_information" and "call_id"; the same block repeats in each
                                // launch branch below.
                                calling_person = true;
                                Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                loadCallingIntent2.putExtra("call_information", info2);
                                loadCallingIntent2.putExtra("call_id", id);
                                ctx.startActivity(loadCallingIntent2);

                            } else if (hour > currentHour) {
                                System.out.println("2");
                                return info;

                            } else if ((hour + 1) == currentHour && (60 - min) < 6  && currentMin < 5) {
                                // Reached for a call in the previous hour at minute 55 or later
                                // while the clock is in the first five minutes of the hour.
                                // difference is the minutes elapsed since the call time. A call
                                // set for 1:57 PM, checked at 14:02, gives 3 + 2 = 5 and launches;
                                // one set for 1:56 PM, checked at 14:04, gives 4 + 4 = 8 and is
                                // marked expired.
                                int difference = (60 - min);
                                System.out.println("3");
                                difference = difference + currentMin;

                                // Under three and under six minutes both open the calling screen;
                                // only six or more minutes marks the call expired.
                                if (difference < 3) {
                                    System.out.println("4");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);
                                } else if (difference < 6) {
                                    System.out.println("5");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);

                                } else {
                                    System.out.println("6");
                                    line = info.get(p) + " (expired)";
                                    info.set(p, line);
                                }
                            } else if (hour == currentHour) {
                                System.out.println("7");
                                // Within the same hour: exactly one minute ahead launches, two or
                                // more minutes ahead returns, and the current minute up to five
                                // minutes past launches. Six or more minutes past marks the call
                                // expired. Example: a call at 14:25 seen at 14:30 gives 25 + 6 =
                                // 31 > 30 and launches; at 14:31 it is marked.
                                if (min == currentMin + 1) {
                                    System.out.println("8");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);

                                } else if (min > currentMin) {
                                    System.out.println("12");
                                    return info;

                                } else if (min == currentMin) {
                                    System.out.println("11");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);

                                } else if (min + 3 > currentMin) {
                                    System.out.println("10");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);

                                } else if (min + 6 > currentMin) {
                                    System.out.println("9");
                                    String id = ids.get(p);
                                    String info2 = info.get(p);

                                    calling_person = true;
                                    Intent loadCallingIntent2 = new Intent(ctx, calling.class);
                                    loadCallingIntent2.putExtra("call_information", info2);
                                    loadCallingIntent2.putExtra("call_id", id);
                                    ctx.startActivity(loadCallingIntent2);
                                } else if (min > currentMin) {
                                    System.out.println("12");
                                    return info;
                                } else {
                                    System.out.println("13");
                                    line = info.get(p) + " (expired)";
                                    info.set(p, line);
                                }
                            } else {
                                // The call's hour is earlier today and outside the cross-hour
                                // window above, so it is marked expired.
                                System.out.println("14");
                                line = info.get(p) + " (expired)";
                                info.set(p, line);
                            }
                        } else {
                            System.out.println("15");
                            line = info.get(p) + " (expired)";
                            info.set(p, line);
                        }

                    } else {
                        System.out.println("16");
                        line = info.get(p) + " (expired)";
                        info.set(p, line);
                    }

                } else {
                    line = info.get(p) + " (expired)";
                    info.set(p, line);
                }


            }


            return info;
        }

        /**
         * Same conversion as the request task's fixHour, but it reads token 6 of the text for AM
         * or PM.
         */
        public int fixHour(ArrayList<String> dates, ArrayList<String>ids,int hour,int place) {
            String[] finalTime = dates.get(place).split(" ");
            String type = finalTime[6];

            if (type.equals("PM")) {
                if (hour != 12) {
                    hour = hour + 12;
                }

            } else if (type.equals("AM")) {
                if (hour == 12) {
                    hour = 0;
                }
            }
            return hour;
        }
        /**
         * Same insertion sort as the request task's organize, reading the time from token 4 and
         * the date from token 7. Afterwards it marks and launches through expired, stores the
         * scheduled calls, and starts the received-request fetch with the saved credentials.
         */
        public void organize(ArrayList<String> information, ArrayList<String> ids){


            //each location has 7 spots
            // time stamp, primary key, year,month,day,hour,min

            long[][] table_organizer;

            int place = 0;

            int array_length = information.size();

            table_organizer = new long[array_length][];
            for(int i = 0; i < table_organizer.length;i++){
                table_organizer[i] = new long[] {-1,0,0,0,0,0,0};
            }



            while (place != information.size()) {
                String line = information.get(place);
                String[] parts = line.split(" ");
                String[] timeArray = parts[4].split(":");
                String[] dateArray = parts[7].split("-");

                int year2 = Integer.parseInt(dateArray[2]);
                int month2 = getMonth(dateArray[0]);
                int day2 = Integer.parseInt(dateArray[1]);
                int hour = Integer.parseInt(timeArray[0]);

                hour = fixHour(information,ids,hour,place);

                int min = Integer.parseInt(timeArray[1]);

                int time_stamp = place;
                // The id must parse as an int; it breaks ties between entries with equal date and
                // time.
                int primaryKey = Integer.parseInt(ids.get(place));
                long[] timeDate = {time_stamp,primaryKey, year2, month2, day2, hour, min};

                if (place == 0) {

                    table_organizer[0] = timeDate;
                    place++;

                } else {
                    int location = 0;
                    // Each time the carried row is earlier than the row it meets, they swap
                    // places, and the later of the two is carried on to the first empty row.
                    while (table_organizer[location][0] != -1) {

                        if (timeDate[2] < table_organizer[location][2]) {
                            long[] x = table_organizer[location];
                            table_organizer[location] = timeDate;
                            timeDate = x;
                        }
                        else if (timeDate[2] == table_organizer[location][2]) {
                            if (timeDate[3] < table_organizer[location][3]) {
                                long[] x = table_organizer[location];
                                table_organizer[location] = timeDate;
                                timeDate = x;
                            }
                            else if(timeDate[3] == table_organizer[location][3]){
                                if(timeDate[4] < table_organizer[location][4]){
                                    long[] x = table_organizer[location];
                                    table_organizer[location] = timeDate;
                                    timeDate = x;
                                }
                                else if(timeDate[4] == table_organizer[location][4]){
                                    if(timeDate[5] < table_organizer[location][5]){
                                        long[] x = table_organizer[location];
                                        table_organizer[location] = timeDate;
                                        timeDate = x;
                                    }
                                    else if(timeDate[5] == table_organizer[location][5]){
                                        if(timeDate[6] < table_organizer[location][6]){
                                            long[] x = table_organizer[location];
                                            table_organizer[location] = timeDate;
                                            timeDate = x;
                                        }
                                        else if(timeDate[6] == table_organizer[location][6]){
                                            if(timeDate[1] < table_organizer[location][1]){
                                                long[] x = table_organizer[location];
                                                table_organizer[location] = timeDate;
                                                timeDate = x;
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        location++;
                    }

                    table_organizer[location] = timeDate;

                    place++;

                }

            }
            ArrayList<String> information2 = new ArrayList<String>();
            ArrayList<String> id2 = new ArrayList<String>();

            for(int l = 0; l < table_organizer.length; l++){
                String table = String.valueOf(table_organizer[l][0]);
                int place2 = Integer.parseInt(table);

                id2.add(ids.get(place2));
                information2.add(information.get(place2));

            }
            // expired may start the calling activity before anything is stored, and calls it
            // launched stay unmarked in the stored list.
            information2 = expired(information2,id2);
            storeScheduledCalls(information2,id2);
            // Relies on sentRequestsDone being false here, so the reply to "requests" is stored as
            // received requests.
            BackgroundCallRequestData5 backgroundCallRequestData5 = new BackgroundCallRequestData5(ctx);
            backgroundCallRequestData5.execute("requests",user_name,password);

        }
        /**
         * Same month mapping as the request task's getMonth, including -1 for unknown text.
         */
        public int getMonth(String monthString){
            int month = -1;
            switch (monthString){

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

            }
            return month;
        }
        /**
         * Starts an asynchronous download of at most 1024*1024 bytes from islandRef; a larger
         * object fails, and the failure listener clears retrieved. The return value reads
         * retrieved and myBytes as they stand when this method returns, which the listeners may
         * not have updated yet. The result can therefore be null, or the bytes of an earlier
         * download.
         */
        public byte[] getPicture(){
            islandRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    retrieved = true;
                    myBytes = bytes;

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    retrieved = false;
                }
            });
            if(retrieved == true){
                return myBytes;
            }
            else{
                return null;
            }
        }
    }
}
