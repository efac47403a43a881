/* Stand-in for Cloud Firestore's CollectionReference: see FirebaseFirestore. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath);
    }

    /**
     * Unlike Firestore, which reads slashes in the path as nested segments and rejects an empty
     * path, this stub keeps the whole string as the id.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, documentPath);
    }
}
