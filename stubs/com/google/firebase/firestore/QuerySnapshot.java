/* Stand-in for a Firebase Firestore query snapshot (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    /**
     * Maps by field name reflectively, unlike Firestore's class mapper.
     */
    public <T> List<T> toObjects(Class<T> type) {
        List<T> objects = new ArrayList<>();
        for (DocumentSnapshot document : documents)
            objects.add(document.toObject(type));
        return objects;
    }
}
