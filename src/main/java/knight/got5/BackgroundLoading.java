/*
 * Fetches the user's scheduled calls from the server on a background thread, then, back on the
 * main thread, sorts them by date and time, marks the past ones as expired and opens either the
 * calling screen or the main menu. doInBackground returns the raw reply. onPostExecute splits it
 * into parallel id and description lists and calls organize. organize sorts both lists and passes
 * the descriptions to expired, which reads each time through fixHour and getMonth. expired sets
 * calling_person when it starts a call, and organize then skips the main menu. getPicture is a
 * separate Firebase Storage download that shares only the retrieved and myBytes fields.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

public class BackgroundLoading extends AsyncTask<String, Void, String> {

    /**
     * Every activity this task starts (mainMenu or calling) is launched from this context.
     */
    Context ctx;
    BackgroundLoading(Context ctx){
        this.ctx=ctx;
    }
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Storage object that getPicture downloads.
     */
    StorageReference islandRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/gg.jpg");
    /**
     * Written only by the getPicture listeners and read by getPicture on its next call.
     */
    private boolean retrieved;
    /**
     * Starts false and is set true by expired whenever it opens the calling screen; organize reads
     * it afterwards to decide whether to open the main menu.
     */
    private boolean calling_person=false;
    private byte[] myBytes;
//loads the scheduled calls to get things ready for the mainMenu




    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String login_url = variables.server + "login.php";
        String callData_url = variables.server + "call_data3.php";
        // params[0] picks the request. Only "data" sends anything, and it also needs params[1]
        // (user name) and params[2] (password). Any other value returns null.
        String method = params[0];
        if (method.equals("data")) {
            String user_name = params[1];
            String password = params[2];
            try {
                URL url = new URL(callData_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                // Builds a form-encoded body, for example user_name=a%40b&password=pw, with each
                // key and value URL-encoded separately.
                String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" +
                        URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");


                //putting each variable and its data into a string (data) so the php file can read the values
                bufferedWriter.write(data); // write the data string (data) into the bufferedWriter
                // The body has to be flushed and the stream closed before the reply is read.
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();		// lets close it because we're done with it

                // HttpURLConnection throws IOException here for an error status, so a failed
                // request falls through to the null return.
                InputStream IS = httpURLConnection.getInputStream(); //reads the response from the php

                // Lines are joined without separators, so any line breaks in the reply are
                // dropped. The record format relies on "/" separators instead.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1")); //-> breaking down the information from above and bringing it in
                String response1 = "";
                String line1;
                ArrayList<String> all_id = new ArrayList<String>();
                while ((line1 = bufferedReader.readLine()) != null){
                    response1+=line1;
                }

                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();
                return response1;



            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after any caught exception or for a method other than "data". onPostExecute
        // treats null as no calls scheduled.
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) { //value returned from doInBackground

        // info and id are filled in step, so info.get(k) describes the call whose id is id.get(k).
        ArrayList<String> info = new ArrayList<String>();
        ArrayList<String> id= new ArrayList<>();


        // A failed request, or a reply under 5 characters, counts as no calls. The main menu then
        // gets one placeholder entry with id "0".
        if (result == null || result.length()<5){
            info.add("No calls scheduled");
            id.add("0");
            Intent returningUser_login = new Intent(ctx, mainMenu.class); //going to next activity
            returningUser_login.putStringArrayListExtra("upcoming_calls",info);
            returningUser_login.putStringArrayListExtra("upcoming_id",id);
            ctx.startActivity(returningUser_login);
        }//end of if statement
        else{
            // The reply alternates id and description separated by "/". Even indexes go to id and
            // odd ones to info. For example, "7/desc A/9/desc B" gives id [7, 9] and info [desc A,
            // desc B]. With an odd count the last id has no description, and organize, which walks
            // info, leaves it out.
            String[] totalList =result.split("/");
            for(int i =0; totalList.length>i;i++) {
                if (i % 2 == 0 || i==0) {
                    id.add(totalList[i]);
                } else {
                    info.add(totalList[i]);
                }
            }
            // organize opens the next activity itself, so nothing follows it here.
            organize(info,id);
        } //end of else statement




    }
    /**
     * Walks the sorted descriptions in order. Each one is split on single spaces: word 4 is the
     * "h:mm" time, word 6 is AM or PM, and word 7 is "MON-day-year". The date and time are
     * compared with the current clock. A call due in about a minute, or started up to five minutes
     * ago, opens the calling screen. Older calls get " (expired)" appended in place. The first
     * call found later than that ends the loop, because every entry after it in the sorted list is
     * later too.
     */
    public ArrayList<String> expired(ArrayList<String> info, ArrayList<String> id){

        //get what time it is
        Calendar c = Calendar.getInstance();
        int currentMin = c.get(Calendar.MINUTE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentDate= c.get(Calendar.DAY_OF_MONTH);
        int currentMonth= c.get(Calendar.MONTH);
        int currentYear= c.get(Calendar.YEAR);




        int hour;

        //calendar months start counting from zero
        String holder;
        String[] oneLine;
        String[] daytime;
        String[] date;
        int year;
        int month;
        int day;
        int newHour;
        int min;

        for(int i =0; i<info.size();i++){

            holder=info.get(i);
            oneLine=holder.split(" ");
            // An entry with fewer than eight words throws ArrayIndexOutOfBoundsException, and a
            // non-numeric day, year, hour or minute throws NumberFormatException.
            daytime=oneLine[4].split(":");
            date= oneLine[7].split("-");
            year=Integer.parseInt(date[2]);
            // getMonth returns 0 to 11 to match Calendar.MONTH. An unknown abbreviation gives -1,
            // so that entry compares as an earlier month of the same year and is marked expired.
            month=getMonth(date[0]);
            day=Integer.parseInt(date[1]);
            hour=Integer.parseInt(daytime[0]);
            // Converted to 24-hour form so it can be compared with HOUR_OF_DAY, for example 3 PM
            // becomes 15.
            hour=fixHour(info,id,hour,i);
            min=Integer.parseInt(daytime[1]);


            if(year>currentYear){
                break;
            }else if(year==currentYear){
                if(month>currentMonth){
                    break;
                }else if(month==currentMonth){
                    if(day>currentDate){//dont need to check any further
                        break;
                    }else if(day==currentDate){
                        //now I have to check the hours!!!!!
                        if(hour==currentHour+1 && currentMin==59 && min ==0){//call is at the start of the next hour
                            //BEGIN CALL

                            System.out.println("1");
                            String current_id= id.get(i);
                            String current_info=info.get(i);
                            calling_person=true;

                            Intent Call = new Intent(ctx, calling.class); //going to next activity

                            Call.putExtra("call_information", current_info);
                            Call.putExtra("call_id", current_id);

                            ctx.startActivity(Call);
                        }else if(hour>currentHour){//this call is not within the next minutes
                            //dont need to check further
                            System.out.println("2");
                            break;
                        }
                        else if(hour+1==currentHour && 60-min <6 && currentMin<5 ){
                            int x = 60-min;
                            System.out.println("3");
                            int total=x+currentMin;
                            if(total<3){
                                System.out.println("4");
                                String current_id= id.get(i);
                                String current_info=info.get(i);
                                calling_person=true;

                                Intent Call = new Intent(ctx, calling.class); //going to next activity

                                Call.putExtra("call_information", current_info);
                                Call.putExtra("call_id", current_id);

                                ctx.startActivity(Call);
                            }else if (total<6){
                                System.out.println("5");
                                String current_id= id.get(i);
                                String current_info=info.get(i);
                                calling_person=true;

                                Intent Call = new Intent(ctx, calling.class); //going to next activity

                                Call.putExtra("call_information", current_info);
                                Call.putExtra("call_id", current_id);

                                ctx.startActivity(Call);

                            }
                            else{
                                System.out.println("6");
                                //mark the call as expired
                                holder= info.get(i);
                                holder+=" (expired)";
                                info.set(i,holder);
                            }
                        }else{
                            // Any call from an earlier hour today that the window above does not
                            // catch lands in the else branch and is marked expired.
                            if(hour==currentHour){
                                System.out.println("7");
                                //within the hour
                                if(min==currentMin+1){
                                    System.out.println("8");
                                    String current_id= id.get(i);
                                    String current_info=info.get(i);
                                    calling_person=true;

                                    Intent Call = new Intent(ctx, calling.class); //going to next activity

                                    Call.putExtra("call_information", current_info);
                                    Call.putExtra("call_id", current_id);

                                    ctx.startActivity(Call);
                                }
                                else if(min>currentMin){
                                    System.out.println("12");
                                    break;
                                }else if(min==currentMin){
                                    System.out.println("11");

                                    String current_id= id.get(i);
                                    String current_info=info.get(i);
                                    calling_person=true;

                                    Intent Call = new Intent(ctx, calling.class); //going to next activity

                                    Call.putExtra("call_information", current_info);
                                    Call.putExtra("call_id", current_id);

                                    ctx.startActivity(Call);
                                }
                                else{
                                    // Here min is below currentMin. A call one or two minutes old
                                    // starts, and so does one three to five minutes old. For
                                    // example, a call at 10:20 checked at 10:24 gives 26 > 24, so
                                    // it starts. At 10:26 the call falls through and is marked
                                    // expired.
                                    if(min+3>currentMin){//1 2
                                        System.out.println("10");
                                        String current_id= id.get(i);
                                        String current_info=info.get(i);
                                        calling_person=true;

                                        Intent Call = new Intent(ctx, calling.class); //going to next activity

                                        Call.putExtra("call_information", current_info);
                                        Call.putExtra("call_id", current_id);

                                        ctx.startActivity(Call);

                                    }else if(min+6>currentMin){ //3,4,5
                                        System.out.println("9");
                                        String current_id= id.get(i);
                                        String current_info=info.get(i);
                                        calling_person=true;

                                        Intent Call = new Intent(ctx, calling.class); //going to next activity

                                        Call.putExtra("call_information", current_info);
                                        Call.putExtra("call_id", current_id);

                                        ctx.startActivity(Call);
                                    }else if(min>currentMin) {
                                        System.out.println("12");
                                        //no call
                                        break;
                                    }else{
                                        System.out.println("13");
                                        //the end of a nonuseful call
                                        holder= info.get(i);
                                        holder+=" (expired)";
                                        info.set(i,holder);
                                    }
                                }

                            }else{
                                // Earlier hour of today.
                                System.out.println("14");
                                holder= info.get(i);
                                holder+=" (expired)";
                                info.set(i,holder);
                            }
                        }


                    }else{//day is not today
                        // Earlier day of the current month.
                        System.out.println("15");
                        holder= info.get(i);
                        holder+=" (expired)";
                        info.set(i,holder);
                    }

                }
                else {//month isn't right
                    // Earlier month of the current year.
                    System.out.println("16");
                    holder= info.get(i);
                    holder+=" (expired)";
                    info.set(i,holder);
                }
            }else{//year is bad
                // Earlier year.
                holder= info.get(i);
                holder+=" (expired)";
                info.set(i,holder);
            }

        }//end of for loop
        // The same list object that was passed in, with expired entries changed in place.
        return info;
    }
    /**
     * Reads word 6 of info.get(place) and adjusts the hour it is given. PM adds 12 except to 12,
     * AM turns 12 into 0, and any other word leaves the hour as it is. For example, 3 PM gives 15,
     * 12 PM gives 12 and 12 AM gives 0.
     */
    public int fixHour(ArrayList<String> info, ArrayList<String> id, int hour, int place){

        String[] oneGo;
        String time;

        oneGo=info.get(place).split(" ");

        time=oneGo[6];

        //need to make it military time
        if(time.equals("PM")){
            if(hour!=12){
                hour+=12;
            }
        }else if(time.equals("AM")){
            if(hour==12){
                //means between Midnight and 1
                hour=0;
            }

        }

        return hour;


    }
    /**
     * Sorts the calls by date and time with an insertion sort over rows laid out as [original
     * index, id, year, month, day, hour, minute]. A row whose first slot is -1 is an empty slot.
     * Each new row walks the filled rows, swaps itself in wherever it is earlier and carries the
     * displaced row onward, until it reaches the first empty slot. Equal times are ordered by
     * numeric id. The lists are then rebuilt in sorted order and passed through expired. An empty
     * info gives empty lists and goes straight to the main menu.
     */
    public void organize(ArrayList<String> info, ArrayList<String> id ){

        //i have the data
        int place=0;
        //declare size

        long[][] newOrder=new long[info.size()][];
        String holder;
        String[] oneLine;
        String[] daytime;
        String[] date;
        int year;
        int month;
        int day;
        int hour;
        int min;
        //fill in the blanks

        for(int i=0; i<newOrder.length;i++){
            long[] row=new long[7];

            row[0]=-1;
            row[1]=0;
            row[2]=0;
            row[3]=0;
            row[4]=0;
            row[5]=0;
            row[6]=0;

            newOrder[i]=row;
        }
        int rank;
        while(place!=info.size()) {
            holder=info.get(place);

            oneLine=holder.split(" ");
            daytime=oneLine[4].split(":");
            date= oneLine[7].split("-");
            year=Integer.parseInt(date[2]);
            month=getMonth(date[0]);
            day=Integer.parseInt(date[1]);
            hour=Integer.parseInt(daytime[0]);
            hour=fixHour(info,id,hour,place);
            min=Integer.parseInt(daytime[1]);

            //start ranking

            long[]places=new long[7];
            places[0]=place;
            // The id must parse as an int, otherwise NumberFormatException is thrown.
            places[1]=Integer.parseInt(id.get(place));
            places[2]=year;
            places[3]=month;
            places[4]=day;
            places[5]=hour;
            places[6]=min;

            if(place==0){
                newOrder[0]=places;

            }

            else{//placing into ranks
                rank =0;

                // Only place rows are filled at this point, and place is less than info.size(), so
                // an empty slot always exists and this loop stops.
                while(newOrder[rank][0]!=-1){

                    // For example, with sorted rows [09:00, 11:00], a new 10:00 row passes rank 0,
                    // swaps with the 11:00 row at rank 1, and the carried 11:00 row is stored at
                    // rank 2.
                    if(places[2]<newOrder[rank][2]){
                        long[]temp=newOrder[rank];
                        newOrder[rank]=places;
                        places=temp;

                    }else if(places[2]==newOrder[rank][2]){
                        if(places[3]<newOrder[rank][3]){
                            long[]temp=newOrder[rank];
                            newOrder[rank]=places;
                            places=temp;
                        }else if (places[3]==newOrder[rank][3]){
                            if(places[4]<newOrder[rank][4]){
                                long[]temp=newOrder[rank];
                                newOrder[rank]=places;
                                places=temp;
                            }else if (places[4]==newOrder[rank][4]){
                                if(places[5]<newOrder[rank][5]){
                                    long[]temp=newOrder[rank];
                                    newOrder[rank]=places;
                                    places=temp;
                                }else if (places[5]==newOrder[rank][5]){
                                    if(places[6]<newOrder[rank][6]){
                                        long[]temp=newOrder[rank];
                                        newOrder[rank]=places;
                                        places=temp;
                                    }else if (places[6]==newOrder[rank][6]){
                                        if(places[1]<newOrder[rank][1]){
                                            long[]temp=newOrder[rank];
                                            newOrder[rank]=places;
                                            places=temp;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    rank++;
                }//end of while to rank

                //place in the last spot
               newOrder[rank]=places;

            }
            place++;
        }



        //now I must create the ordered arraylists
        //little Integer parseInt to prevent corruption by conversion to longs
        String temp1;
       ArrayList<String> info2=new ArrayList<String>();
        ArrayList<String> id2=new ArrayList<String>();
        for(int i=0;i<newOrder.length;i++){
            temp1= String.valueOf(newOrder[i][0]);
            // Turns the stored original index back into an int so the entry can be looked up in
            // the unsorted lists.
            int end=Integer.parseInt(temp1);

            id2.add(id.get(end));
            info2.add(info.get(end));

        }

//mark expired calls and start any call that is due

        info2=expired(info2,id2);

        // Set by expired when a call was started, in which case the calling screen has been opened
        // instead of the menu.
        if(!calling_person){
            Intent returningUser_login = new Intent(ctx, mainMenu.class); //going to next activity
            returningUser_login.putStringArrayListExtra("upcoming_calls",info2);
            returningUser_login.putStringArrayListExtra("upcoming_id",id2);
            ctx.startActivity(returningUser_login);
        }

    }

    /**
     * Only uppercase three-letter abbreviations are matched. Anything else, including lowercase,
     * returns -1.
     */
    public int getMonth(String letterMonth){
        int month=-1;
        switch(letterMonth) {
            case "JAN":
                month=0;
                break;
            case "FEB":
                month=1;
                break;
            case "MAR":
                month=2;
                break;
            case "APR":
                month=3;
                break;
            case "MAY":
                month=4;
                break;
            case "JUN":
                month=5;
                break;
            case "JUL":
                month=6;
                break;
            case "AUG":
                month=7;
                break;
            case "SEP":
                month=8;
                break;
            case "OCT":
                month=9;
                break;
            case "NOV":
                month=10;
                break;
            case "DEC":
                month=11;
                break;
        }
        return month;
    }

    public byte[] getPicture() {



        // getBytes fails instead of downloading when the object is larger than this limit.
        final long ONE_MEGABYTE = 1024 * 1024;
        // The download completes asynchronously and its listeners run later on the main thread.
        // The check below therefore sees what an earlier call stored. Since retrieved starts
        // false, a first call returns null.
        islandRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Data for the picture is returned
                retrieved=true;

                // Kept so that a later call to getPicture can return these bytes.
                myBytes=bytes;


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                retrieved=false;
            }
        });
        if(retrieved){
            return myBytes;
        }
        else{
            return null;
        }



    }
}
