/*
 * Wraps one FirebaseFirestore handle and the two collections it uses; the listeners are handed to
 * Firestore unchanged, and writes go straight to the device document.
 */
package rs.lorradex.player.datasource;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Reads, listens to and writes the documents "devices/{deviceId}" and "streams/{streamId}".
 */
public class DeviceDataSource {
    private final FirebaseFirestore db;

    public DeviceDataSource(FirebaseFirestore db) {
        this.db = db;
    }

    public void listenToDevice(String deviceId, EventListener<DocumentSnapshot> listener) {
        // Firestore calls the listener with the current snapshot and again on every change; the
        // snapshot exists even when the document does not.
        db.collection("devices").document(deviceId).addSnapshotListener(listener);
    }

    public void listenToStreams(EventListener<QuerySnapshot> listener) {
        db.collection("streams").addSnapshotListener(listener);
    }

    public void updateDevice(String deviceId, String field, Object value, Object... moreFieldsAndValues) {
        // Takes field and value pairs in turn, for example "playing", false; Firestore fails an
        // update of a document that does not exist.
        db.collection("devices").document(deviceId).update(field, value, moreFieldsAndValues);
    }
}
