/*
 * Keeps sign-in accounts in memory and one session per instance, telling listeners the state on
 * the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here. Its accounts
 * (address and password) are kept in memory for the life of the process, as the service keeps
 * them; the instance holds this install's session. Listeners hear the current state on the main
 * thread when they are added and after each change.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private static final Map<String, String> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fails with a plain Exception and message, where Firebase uses
     * FirebaseAuthUserCollisionException or FirebaseAuthWeakPasswordException; the returned task
     * is already complete, unlike Firebase's.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (accounts.containsKey(email)) {
            return failed("The e-mail address " + email + " is already taken by another account.");
        }
        if (password.length() < 6) {
            return failed("The password must have at least 6 characters.");
        }
        accounts.put(email, password);
        return signedIn(email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (!accounts.containsKey(email)) {
            return failed("There is no account for " + email + ".");
        }
        if (!accounts.get(email).equals(password)) {
            return failed("The password is wrong.");
        }
        return signedIn(email);
    }

    private Task<AuthResult> signedIn(String email) {
        currentUser = new FirebaseUser(email);
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            tell(listener);
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {});
        return source.getTask();
    }

    private static Task<AuthResult> failed(String why) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(why));
        return source.getTask();
    }

    private void tell(final AuthStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
