/*
 * Stand-in for Firebase Storage, which no registry serves here: references whose download URL is
 * computed from their gs:// path, on Firebase's host or, after useEmulator, on the given one.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    private String origin = "https://firebasestorage.googleapis.com";

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public void useEmulator(String host, int port) {
        origin = "http://" + host + ":" + port;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(origin, Uri.parse(url));
    }
}
