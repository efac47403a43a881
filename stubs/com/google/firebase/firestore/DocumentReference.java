/* Stand-in for Cloud Firestore's DocumentReference: see FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String collectionPath, id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /**
     * Unlike Firestore, whose get() task completes later from cache or server, this stub returns a
     * task that has already succeeded or failed.
     */
    public Task<DocumentSnapshot> get() {
        FirebaseFirestoreException refusal = firestore.refusal(collectionPath);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(collectionPath).get(id)));
    }

    public Task<Void> set(Map<String, Object> data) {
        return firestore.write(this, data, false);
    }

    /** Fails with FirebaseFirestoreException when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(this, data, true);
    }
}
