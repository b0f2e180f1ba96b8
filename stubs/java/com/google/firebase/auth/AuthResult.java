package com.google.firebase.auth;

/**
 * Stand-in for the result of a successful sign-in or sign-up (see FirebaseAuth).
 */
public interface AuthResult {
}
