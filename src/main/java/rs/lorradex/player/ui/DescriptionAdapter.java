/*
 * Supplies the player notification's title, text and large icon from its own fields, not from the
 * player's media. setNewStream sets the title at once and loads the logo in two async steps:
 * Firebase Storage resolves a download URL, then Glide decodes it into a bitmap. The callback
 * argument is not used, so the large icon is whatever bitmap has loaded when the notification
 * asks, or null before any has.
 */
package rs.lorradex.player.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.firebase.storage.FirebaseStorage;

import rs.lorradex.player.model.RadioStream;

public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    /**
     * Empty strings rather than null give the notification text before any stream is set.
     */
    String currentStream ="";
    String currentTrack ="";
    Bitmap icon;


    @Override
    public String getCurrentContentTitle(Player player) {
        // getTitle ignores this index, so the title is always the current stream name.
        int windowIndex = player.getCurrentWindowIndex();

        return getTitle(windowIndex);
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        // No intent is attached, so tapping the notification opens nothing.
        return  null;
    }

    @Override
    public String getCurrentContentText(Player player) {
        return currentTrack;
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        return icon;
    }

    private String getTitle(int index){
        return currentStream;
    }

    /**
     * The name is the title at once; the logo becomes the large icon when it has loaded.
     */
    public void setNewStream(RadioStream selectedStream, Context context){
        currentStream = selectedStream.getName();
        // getLogo must be a Firebase Storage URL, or getReferenceFromUrl throws. The application
        // context keeps the Glide load from being tied to an activity's lifecycle.
        FirebaseStorage.getInstance().getReferenceFromUrl(selectedStream.getLogo()).getDownloadUrl().addOnSuccessListener((uri) ->
                Glide.with(context.getApplicationContext()).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is only stored here, and the notification picks it up the
                        // next time it asks for the large icon.
                        icon = resource;
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                }));
    }
}
