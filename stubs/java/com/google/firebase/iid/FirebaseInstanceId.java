package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: one messaging token for this install (see
 * com.google.firebase.messaging.FirebaseMessaging).
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
