/*
 * Keeps three pairs of string lists: scheduled calls, received call requests and sent requests,
 * each stored with a matching id list. Each add method sets both lists of one pair by reference,
 * so callers and readers share the same list objects. Each getter returns null until its pair's
 * add method has run.
 */
package knight.got5;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class savedLists extends Application {
Context savedCtx;

    ArrayList <String> upcoming_calls;
    ArrayList <String> call_id;
    ArrayList <String> call_requests;
    ArrayList <String> request_id;
    ArrayList <String> sent_call_requests;
    ArrayList <String> sent_request_id;



    /**
     * Stores the given context; other shown members do not read it.
     */
    savedLists(Context ctx){

        this.savedCtx=ctx;

    }




    /**
     * Replaces both lists at once, so the calls and their ids always come from the same call.
     */
    public void addScheduledCalls(ArrayList <String> call,ArrayList <String> callID){
        this.upcoming_calls=call;
        this.call_id=callID;
    }

    public ArrayList <String> getScheduledCalls(){
        return this.upcoming_calls;
    }
    public ArrayList <String> getScheduledCallsID(){
        return this.call_id;
    }



    public void addCallRequests(ArrayList <String> request,ArrayList <String> requestID){
        this.request_id=requestID;
        this.call_requests=request;
    }

    public ArrayList <String> getCallRequests(){
        return this.call_requests;
    }
    public ArrayList <String> getCallRequestsID(){
        return this.request_id;
    }



    public void addSentRequests(ArrayList <String> sent,ArrayList <String> sentID) {
        this.sent_request_id = sentID;
        this.sent_call_requests = sent;
    }

    public ArrayList <String> getSentRequests(){
        return this.sent_call_requests;
    }
    public ArrayList <String> getSentRequestsID(){
        return this.sent_request_id;
    }




}
