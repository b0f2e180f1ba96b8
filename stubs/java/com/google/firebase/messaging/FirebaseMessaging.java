package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers. The app side subscribes to
 * topics; the server side (stub.ServerStub) sends messages to a token, which are kept here until a
 * run takes them with receive and hands them to the app's FirebaseMessagingService.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private static final Map<String, List<RemoteMessage>> sent = new HashMap<>();

    final Set<String> topics = new HashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The server side: a message for the install that holds this token. */
    public static synchronized void send(String token, RemoteMessage message) {
        if (!sent.containsKey(token)) {
            sent.put(token, new ArrayList<RemoteMessage>());
        }
        sent.get(token).add(message);
    }

    /** Takes the messages sent to this token so far. */
    public static synchronized List<RemoteMessage> receive(String token) {
        List<RemoteMessage> messages = sent.remove(token);
        return messages == null ? new ArrayList<RemoteMessage>() : messages;
    }
}
