package rs.lorradex.player.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import rs.lorradex.player.model.RadioStream;

public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    /**
     * These start empty, so the notification shows blank text rather than null before any stream
     * is set.
     */
    String currentStream ="";
    String currentTrack ="";
    Bitmap icon;


    @Override
    public String getCurrentContentTitle(Player player) {
        int windowIndex = player.getCurrentWindowIndex();

        return getTitle(windowIndex);
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        int windowIndex = player.getCurrentWindowIndex();

        return  null;
    }

    @Override
    public String getCurrentContentText(Player player) {
        int index = player.getCurrentWindowIndex();

        return currentTrack;
    }

    /**
     * The bitmap is returned directly, so the callback is never used for a later load. A null icon
     * means no large image.
     */
    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        return icon;
    }

    private String getTitle(int index){
        return "Title";
    }

    public void setNewStream(RadioStream selectedStream, Context context){

    }
}
