/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service the registry does not
 * serve: it holds the signed-in user of this process. No user until one is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The stand-in's own call: the app's sign-in screens are not part of this code, so a user is signed in by uid. */
    public void signIn(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    public void signOut() {
        currentUser = null;
    }
}
