/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), the app's database server, which
 * the registry does not serve: a small in-memory database with the members that the app calls. Values are
 * kept as Firestore keeps them, and task results and listener events reach the app on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Set<String> denied = new HashSet<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean used;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        used = true;
        return new CollectionReference(this, collectionPath);
    }

    /** Succeeds only while the instance is unused, as Firestore's does; the documents are the server's and stay. */
    public Task<Void> clearPersistence() {
        if (used) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "Persistence cannot be cleared while the firestore instance is running."));
        }
        return Tasks.forResult(null);
    }

    /** Ends this instance. The stand-in's database lives in it, so the next getInstance() starts empty. */
    public Task<Void> terminate() {
        synchronized (FirebaseFirestore.class) {
            registrations.clear();
            instance = null;
        }
        return Tasks.forResult(null);
    }

    /** The stand-in's own call, in place of security rules: reads and writes in this collection are refused. */
    public void deny(String collectionPath) {
        denied.add(collectionPath);
    }

    FirebaseFirestoreException refusal(String collectionPath) {
        return denied.contains(collectionPath)
                ? new FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.") : null;
    }

    TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    Task<Void> write(DocumentReference reference, Map<String, Object> data, boolean update) {
        FirebaseFirestoreException refusal = refusal(reference.collectionPath);
        Map<String, Object> fields = documents(reference.collectionPath).get(reference.id);
        if (refusal == null && update && fields == null) {
            refusal = new FirebaseFirestoreException("NOT_FOUND: No document to update: "
                    + reference.collectionPath + "/" + reference.id);
        }
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        fields = update ? new HashMap<>(fields) : new HashMap<>();
        Timestamp now = Timestamp.now();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // A dotted key is stored as one field name, unlike Firestore's update, which reads it
            // as a path into nested maps.
            fields.put(entry.getKey(), stored(entry.getValue(), now));
        }
        documents(reference.collectionPath).put(reference.id, fields);
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.refresh();
        }
        return Tasks.forResult(null);
    }

    /** Whole numbers as Long, Date as Timestamp, the server timestamp as the write's time. */
    static Object stored(Object value, Timestamp now) {
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return now;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        // Values inside maps and lists are kept as given here, whereas Firestore converts nested
        // numbers and dates the same way.
        return value;
    }
}
