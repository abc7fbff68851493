/* Stand-in for a Firebase Firestore document (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public void set(Map<String, Object> data) {
        db.write(path, new HashMap<>(data));
    }

    /** Changes fields of a stored document; like Firestore, it does not create a missing one. */
    public void update(String field, Object value, Object... moreFieldsAndValues) {
        if (!db.documents.containsKey(path))
            return;
        Map<String, Object> data = new HashMap<>(db.documents.get(path));
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2)
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        db.write(path, data);
    }

    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        db.listen(path, () -> listener.onEvent(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), db.documents.get(path)), null));
    }
}
