/*
 * Listens through DeviceRepository to this device's document and the stream collection: onStreams
 * rebuilds the category map, and onDevice picks the device's stream and gives the player a new
 * media source only when the stream id changes. The state in currentState goes to the listener on
 * every change, and no document listener starts before setListener is called, since the callbacks
 * use the listener without a null check. Going offline plays the audio files in the app's offline
 * folder in a loop; they are unpacked once from the device's offlineUrl zip on the io scheduler.
 * Going back online first reads the stream's first bytes, and the result is posted back to the
 * main looper.
 */
package rs.lorradex.player.viewmodel;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import rs.lorradex.player.datasource.DownloadService;
import rs.lorradex.player.datasource.StreamService;
import rs.lorradex.player.di.AppContainer;
import rs.lorradex.player.model.Device;
import rs.lorradex.player.model.RadioStream;
import rs.lorradex.player.repository.DeviceRepository;
import rs.lorradex.player.ui.OnPlayerChangeListener;
import rs.lorradex.player.util.internetcheck.NetworkUtil;

/**
 * Follows this device's document and the streams, and plays the device's stream, or the music kept
 * on disk while offline, in one player.
 */
public class PlayerViewModel {
    private static final String TAG = PlayerViewModel.class.getSimpleName();
    /**
     * WAITING is the state before a stream plays, and during the check before going back online.
     */
    public static final int WAITING = 0;
    public static final int PLAYING = 1;
    /**
     * The two PREPARING_ states hold until music on disk is found; playOfflineMusic turns
     * PREPARING_OFFLINE into PLAYING_OFFLINE and PREPARING_INTENTIONAL_OFFLINE into
     * INTENTIONALLY_OFFLINE.
     */
    public static final int PREPARING_OFFLINE = 2;
    public static final int PLAYING_OFFLINE = 3;
    public static final int PREPARING_INTENTIONAL_OFFLINE = 4;
    public static final int INTENTIONALLY_OFFLINE = 5;

    /**
     * An Integer, so the code compares it with equals; tests read it directly.
     */
    public Integer currentState = WAITING;
    /**
     * The last non-null device; onStreams replays it, and goOnline looks up its stream.
     */
    public Device lastDevice;
    public final SimpleExoPlayer player;
    /** Category key to its streams; the key "offline" is there while offline. */
    private final HashMap<String, List<RadioStream>> streamHashMap = new HashMap<>();
    private final Context context;
    private final DeviceRepository deviceRepository;
    private final DataSource.Factory streamDataSource;
    private final DataSource.Factory offlineDataSource;
    private final DownloadService downloadService;
    private final StreamService streamService;
    private final File offlineDir;
    /**
     * Results of io work are posted here, so state and player are only changed on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String deviceId;
    private OnPlayerChangeListener listener;
    /** True from going offline until a stream plays again. */
    private boolean offline;
    /**
     * Keeps a device update that changes only, say, the track name from setting the source again;
     * goOffline clears it so that the same stream is prepared again afterwards.
     */
    private String playingStreamId;
    /**
     * The zip is fetched at most once per view model, even when the download fails.
     */
    private boolean offlineMusicRequested;
    private boolean released;

    public PlayerViewModel(AppContainer appContainer, Context context) {
        this.context = context;
        deviceRepository = appContainer.getDeviceRepository();
        player = appContainer.getStreamExoPlayer();
        streamDataSource = appContainer.getDefaultDataSource();
        offlineDataSource = appContainer.getDefaultOfflineDataSource();
        downloadService = appContainer.getDownloadService();
        streamService = appContainer.getStreamService();
        offlineDir = new File(context.getFilesDir(), "offline");
        // Without a stored id this is an empty string, and setListener then starts nothing.
        deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceId", "");
        // Loops the list of offline files; a stream is a single item and repeats on its own.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // Only while offline: the mediaId of each new file is its name, so the listener
                // can show, for example, "one.wav" as the track.
                if (offline && mediaItem != null)
                    listener.updateOfflineData(lastDevice, mediaItem.mediaId);
            }
        });
    }

    /**
     * The first listener starts the view model: without a device id it stays WAITING.
     */
    public void setListener(OnPlayerChangeListener listener) {
        // Later calls only replace the listener, so a recreated view gets callbacks without a
        // second pair of document listeners.
        boolean first = this.listener == null;
        this.listener = listener;
        if (!first || deviceId.isEmpty())
            return;
        // Going offline before the listeners start makes the first device update take the offline
        // branch of onDevice.
        if (!NetworkUtil.getConnectivityStatusString(context))
            goOffline(PREPARING_OFFLINE);
        deviceRepository.listenToStreams(this::onStreams);
        deviceRepository.listenToDevice(deviceId, this::onDevice);
    }

    public HashMap<String, List<RadioStream>> getStreamHashMap() {
        return streamHashMap;
    }

    private void onStreams(List<RadioStream> streams) {
        if (released)
            return;
        // Every snapshot carries all streams, so the lists are built again from scratch; only the
        // "offline" key survives. Example: Alpha and Bravo in music and City in radio give {music:
        // [Alpha, Bravo], radio: [City]}.
        streamHashMap.keySet().retainAll(Collections.singleton("offline"));
        for (RadioStream stream : streams)
            streamHashMap.computeIfAbsent(stream.getCategory(), category -> new ArrayList<>()).add(stream);
        listener.setAdapterData();
        // A device read before the streams now finds its stream; before any device, lastDevice is
        // null and onDevice returns.
        onDevice(lastDevice);
    }

    /**
     * Streaming starts once both the device and its stream are read.
     */
    private void onDevice(Device device) {
        if (device == null || released)
            return;
        lastDevice = device;
        listener.setUsername(device.getUsername());
        listener.setDeviceName(device.getDeviceName());
        // Play and pause follow the document even while offline.
        player.setPlayWhenReady(device.getPlaying());
        if (offline) {
            listener.updateOfflineControls(device);
            return;
        }
        // Downloads only while online, once, and only when the offline folder holds no files.
        if (!offlineMusicRequested && device.getOfflineUrl() != null && offlineMusic().length == 0)
            fetchOfflineMusic(device.getOfflineUrl());
        RadioStream stream = findStream(device.getStreamId());
        // An unknown stream id, or streams not read yet, leaves the player as it is.
        if (stream == null)
            return;
        if (!stream.getId().equals(playingStreamId)) {
            playingStreamId = stream.getId();
            // Each stream source gets the stream's name as its mediaId.
            player.setMediaSource(mediaSource(streamDataSource, Uri.parse(stream.getUrl()), stream.getName()));
            player.prepare();
            listener.updateImages(stream);
        }
        // The state changes, and the listener hears of it, only on the change into PLAYING.
        if (!currentState.equals(PLAYING))
            setState(PLAYING);
        listener.updateControls(device);
        listener.updateStreamData(device);
        listener.updateTrackName(device.getCurrentTrack());
    }

    /**
     * Searches every category, the empty "offline" list included; the first stream with the id
     * wins.
     */
    private RadioStream findStream(String id) {
        for (List<RadioStream> streams : streamHashMap.values())
            for (RadioStream stream : streams)
                if (stream.getId().equals(id))
                    return stream;
        return null;
    }

    private MediaSource mediaSource(DataSource.Factory dataSource, Uri uri, String name) {
        // The mediaId is what playing() in the tests and onMediaItemTransition read back.
        return new ProgressiveMediaSource.Factory(dataSource).createMediaSource(new MediaItem.Builder().setUri(uri).setMediaId(name).build());
    }

    private void setState(int state) {
        currentState = state;
        listener.updateState(state, this);
    }

    /** Writes the stream to the device document; its listener then plays it. */
    public void selectStream(RadioStream stream) {
        deviceRepository.updateDevice(deviceId, "streamId", stream.getId(), "streamCategory", stream.getCategory());
    }

    public void setPlaying(boolean playing) {
        // The player changes at once rather than after Firestore reports the write; the later
        // device update sets the same value again.
        deviceRepository.updateDevice(deviceId, "playing", playing);
        player.setPlayWhenReady(playing);
        listener.updatePause();
    }

    /** Selects the next or previous stream of the device's category, wrapping around. */
    public void moveToStream(boolean next) {
        if (lastDevice == null || streamHashMap.get(lastDevice.getStreamCategory()) == null)
            return;
        List<RadioStream> streams = streamHashMap.get(lastDevice.getStreamCategory());
        for (int i = 0; i < streams.size(); i++)
            if (streams.get(i).getId().equals(lastDevice.getStreamId())) {
                // Adding size - 1 steps back without going negative. Example with Alpha, Bravo,
                // Charlie and Alpha at index 0: next gives (0 + 1) % 3 = 1, Bravo; previous gives
                // (0 + 2) % 3 = 2, Charlie. A stream id missing from the category selects nothing.
                selectStream(streams.get((i + (next ? 1 : streams.size() - 1)) % streams.size()));
                return;
            }
    }

    /** Stores the music volume on the device document. */
    public void onVolumeUpdated() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stores the music stream's volume index as the system reports it, not a percentage.
        deviceRepository.updateDevice(deviceId, "volumeLevel", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Without network: offline music. With network: back to the stream when offline, else offline
     * music by choice.
     */
    public void changeState() {
        if (!NetworkUtil.getConnectivityStatusString(context))
            goOffline(PREPARING_OFFLINE);
        else if (offline)
            goOnline();
        else
            goOffline(PREPARING_INTENTIONAL_OFFLINE);
    }

    private void goOffline(int preparingState) {
        // The flag comes first so that device updates from now on take the offline branch.
        offline = true;
        playingStreamId = null;
        // An empty "offline" category marks the offline mode in the map the lists are built from.
        streamHashMap.put("offline", new ArrayList<>());
        // Set before playOfflineMusic, which reads currentState to choose the playing state.
        setState(preparingState);
        playOfflineMusic();
    }

    private File[] offlineMusic() {
        File[] music = offlineDir.listFiles();
        // listFiles gives null when the folder does not exist or cannot be read.
        return music == null ? new File[0] : music;
    }

    /** Plays the music on disk, if there is any, in a loop. */
    private void playOfflineMusic() {
        File[] music = offlineMusic();
        // Without files the state stays PREPARING_; the callback after the download tries again.
        if (music.length == 0)
            return;
        // Files are sorted by path, so "a.wav" plays before "b.wav" on every start.
        Arrays.sort(music);
        List<MediaSource> sources = new ArrayList<>();
        for (File file : music)
            sources.add(mediaSource(offlineDataSource, Uri.fromFile(file), file.getName()));
        // Only one of the two PREPARING_ states is current here: goOffline has just set one, and
        // the download callback calls this only in them.
        setState(currentState.equals(PREPARING_OFFLINE) ? PLAYING_OFFLINE : INTENTIONALLY_OFFLINE);
        player.setMediaSources(sources);
        player.prepare();
        if (lastDevice != null)
            listener.updateOfflineControls(lastDevice);
    }

    /** Unpacks the music files of the zip into the app's storage, away from the main thread. */
    private void fetchOfflineMusic(String url) {
        // Set before scheduling, so device updates that arrive during the download do not start a
        // second one.
        offlineMusicRequested = true;
        Schedulers.io().scheduleDirect(() -> {
            // execute() blocks, which is why this runs on the io scheduler; a null body throws
            // inside the try and ends up in the catch.
            try (ResponseBody body = downloadService.getZip(url).execute().body();
                 ZipInputStream zip = new ZipInputStream(body.byteStream())) {
                offlineDir.mkdirs();
                // The match is case-insensitive on the extension, and getName drops folders:
                // "music/one.wav" is written as offline/one.wav, while "readme.txt" is skipped.
                // Entries with the same file name overwrite each other.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                    if (entry.getName().matches("(?i).+\\.(mp3|m4a|aac|ogg|wav|flac)"))
                        try (BufferedSink file = Okio.buffer(Okio.sink(new File(offlineDir, new File(entry.getName()).getName())))) {
                            // The zip stream's source ends at the end of the current entry, so one
                            // file gets exactly one entry's bytes.
                            file.writeAll(Okio.source(zip));
                        }
            } catch (Exception e) {
                // Files written before the failure stay on disk.
                Log.e(TAG, "offline music: " + url, e);
            }
            // Runs after failure too; music plays only if the state is still a PREPARING_ one.
            mainHandler.post(() -> {
                if (currentState.equals(PREPARING_OFFLINE) || currentState.equals(PREPARING_INTENTIONAL_OFFLINE))
                    playOfflineMusic();
            });
        });
    }

    /**
     * Streams again if the device's stream sends bytes; meanwhile WAITING, with the offline music on.
     */
    private void goOnline() {
        // Kept so that a failed check can restore PLAYING_OFFLINE or INTENTIONALLY_OFFLINE.
        int offlineState = currentState;
        RadioStream stream = lastDevice == null ? null : findStream(lastDevice.getStreamId());
        // The player is not touched, so the offline music keeps playing while the check runs.
        setState(WAITING);
        if (stream == null) {
            // Nothing to check yet: the stream starts when the device and its stream are read.
            offline = false;
            streamHashMap.remove("offline");
            return;
        }
        // The stream's response body is measured on the io scheduler, and the count arrives on the
        // main looper through mainHandler.
        streamService.measureStreamNetworkSpeed(stream.getUrl())
                .map(this::measureStream)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(bytes -> {
                    // A stream that sends nothing restores the earlier offline state and keeps the
                    // music from disk.
                    if (bytes == 0) {
                        setState(offlineState);
                        return;
                    }
                    offline = false;
                    streamHashMap.remove("offline");
                    // With offline cleared and playingStreamId null, onDevice sets the stream as
                    // the source again and goes to PLAYING.
                    onDevice(lastDevice);
                }, error -> setState(offlineState));
    }

    /** Times the stream's first bytes and counts them. */
    private long measureStream(ResponseBody body) throws IOException {
        try (ResponseBody stream = body) {
            long start = System.nanoTime();
            long bytes = 0;
            byte[] buffer = new byte[8192];
            // Stops once 16384 bytes or more are read, or at the end of the body, where read gives
            // -1; with an 8192-byte buffer that is usually two reads.
            for (int read; bytes < 16384 && (read = stream.byteStream().read(buffer)) > 0; )
                bytes += read;
            // Example: 16384 bytes in 0.5 s log 32768 B/s; the Math.max keeps a zero interval from
            // dividing by zero.
            Log.d(TAG, "stream check: " + bytes * 1000000000L / Math.max(1, System.nanoTime() - start) + " B/s");
            return bytes;
        }
    }

    /** The documents are not followed any more. */
    public void release() {
        // The flag turns later calls of onStreams and onDevice into no-ops; the player cannot be
        // used after release.
        released = true;
        player.release();
    }
}
