/* Stand-in for a Firebase Storage reference (see FirebaseStorage). */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final String origin;
    private final Uri location;

    StorageReference(String origin, Uri location) {
        this.origin = origin;
        this.location = location;
    }

    /**
     * Computed locally with no server call or token, unlike Firebase.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(origin + "/v0/b/" + location.getAuthority() + "/o/" + Uri.encode(location.getPath().substring(1)) + "?alt=media"));
    }
}
