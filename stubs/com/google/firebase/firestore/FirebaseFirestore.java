/*
 * Stand-in for Firebase Firestore, which no registry serves here: an in-process document store with the
 * members this app calls. What is written is read back, and every change is pushed to the snapshot
 * listeners of the document and of its collection on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Map.Entry<String, Runnable>> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Calls the listener now and after each change at the path: a document or a collection. */
    void listen(String path, Runnable listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        mainHandler.post(listener);
    }

    void write(String documentPath, Map<String, Object> data) {
        documents.put(documentPath, data);
        String collection = documentPath.substring(0, documentPath.lastIndexOf('/'));
        for (Map.Entry<String, Runnable> listener : listeners)
            if (listener.getKey().equals(documentPath) || listener.getKey().equals(collection))
                mainHandler.post(listener.getValue());
    }
}
