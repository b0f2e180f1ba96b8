package com.google.firebase.auth;

/**
 * Stand-in for the signed-in account of Firebase Authentication (see FirebaseAuth).
 */
public class FirebaseUser {

    final String email;

    FirebaseUser(String email) {
        this.email = email;
    }
}
