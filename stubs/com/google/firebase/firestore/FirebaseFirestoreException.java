/* Stand-in for Firebase Firestore's error (see FirebaseFirestore); the in-process store raises none. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
