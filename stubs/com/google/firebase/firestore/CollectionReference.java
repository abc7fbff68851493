/* Stand-in for a Firebase Firestore collection (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }

    /**
     * Returns void in this stub, unlike Firestore, which returns a ListenerRegistration for
     * removing the listener.
     */
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        db.listen(path, () -> {
            List<DocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document : db.documents.entrySet())
                if (document.getKey().startsWith(path + "/") && document.getKey().indexOf('/', path.length() + 1) < 0)
                    documents.add(new DocumentSnapshot(document.getKey().substring(path.length() + 1), document.getValue()));
            listener.onEvent(new QuerySnapshot(documents), null);
        });
    }
}
