/* Stand-in for Cloud Firestore's FieldValue: see FirebaseFirestore. */
package com.google.firebase.firestore;

public abstract class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    private FieldValue() {
    }

    /** Stored as the time of the write that carries it. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
