/*
 * Sorts by name ignoring case, so "alpha" comes before "Bravo"; the fields are filled by
 * Firestore's object mapping.
 */
package rs.lorradex.player.model;

import com.google.firebase.firestore.DocumentId;

/**
 * A stream document. Logo and background are gs:// paths in Firebase Storage.
 */
public class RadioStream implements Comparable<RadioStream> {
    /**
     * Filled from the document's id, not from a field of the document.
     */
    @DocumentId
    private String id;
    private String name;
    private String category;
    private String url;
    private String logo;
    private String background;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    @Override
    public int compareTo(RadioStream other) {
        // The comparison reads the name field of both objects, so both need a name.
        return name.compareToIgnoreCase(other.name);
    }
}
