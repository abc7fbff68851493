/*
 * Firestore data class whose id field is filled from the document ID.
 */
package rs.lorradex.player.model;

import com.google.firebase.firestore.DocumentId;

public class Player{

    public Player(){}

    @DocumentId
    private String id;
    private String status;
    private String stream;
    private int volumeLevel;
}
