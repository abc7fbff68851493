package rs.lorradex.player.model;

/**
 * A device document: who it belongs to, the stream it plays and whether it plays.
 */
public class Device {
    private String username;
    private String deviceName;
    private String streamId;
    private String streamCategory;
    private boolean playing;
    private String currentTrack;
    /** The zip of music that is played when the stream can't be. */
    private String offlineUrl;

    public String getUsername() {
        return username;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamCategory() {
        return streamCategory;
    }

    public boolean getPlaying() {
        return playing;
    }

    public String getCurrentTrack() {
        return currentTrack;
    }

    public String getOfflineUrl() {
        return offlineUrl;
    }
}
