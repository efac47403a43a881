/* Stand-in for Cloud Firestore's QuerySnapshot: see FirebaseFirestore. */
package com.google.firebase.firestore;

import java.util.List;

/**
 * Unlike Firestore's QuerySnapshot, this one is not Iterable and has no metadata, so callers must
 * go through getDocuments.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
