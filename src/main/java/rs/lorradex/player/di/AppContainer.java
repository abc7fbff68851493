/*
 * Builds the app's shared objects by hand. The constructor sets up one Firestore instance, and the
 * getters build fresh data sources, repositories, players and Retrofit services on each call.
 * getDeviceRepository wraps a new DeviceDataSource, which wraps that same Firestore instance, so
 * all repositories share one database connection and its cache. Every getter except
 * getSingleFirestore returns a new object, so callers own and must manage what they get.
 */
package rs.lorradex.player.di;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import rs.lorradex.player.datasource.DeviceDataSource;
import rs.lorradex.player.datasource.DownloadService;
import rs.lorradex.player.datasource.StreamService;
import rs.lorradex.player.repository.DeviceRepository;

public class AppContainer {

    public AppContainer(Context context) {
        this.context = context;
        // Persistence with an unlimited cache keeps Firestore documents on disk, and none are
        // evicted for size.
        settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
                .build();

        db = FirebaseFirestore.getInstance();
        // Firestore accepts settings only before its first use, so they are applied here, before
        // any getter can hand db out.
        db.setFirestoreSettings(settings);
    }

    private final Context context;
    private final FirebaseFirestoreSettings settings;
    private final FirebaseFirestore db;

    //SingletonFirestore
    public FirebaseFirestore getSingleFirestore(){
        return db;
    }

    //DeviceDataSource
    public DeviceDataSource getDeviceDataSource(){
        // Each call makes a new data source, but all of them share the single Firestore instance.
        return new DeviceDataSource(getSingleFirestore());
    }
    //DeviceRepository
    public DeviceRepository getDeviceRepository(){
        return new DeviceRepository(getDeviceDataSource());
    }


    /**
     * Each call builds a new player, which the caller must release. With these values, playback
     * starts once 5 s is buffered, loading keeps at least 50 s ahead, and it stops at 120 s.
     */
    public SimpleExoPlayer getStreamExoPlayer() {
        // --- Play Streams
        // min buffer, max buffer, buffer for playback, buffer for playback after rebuffer (ms)
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000,
                        120000,
                        5000,
                        5000
                )
                .createDefaultLoadControl();

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .build();

        return player;
    }

    public DataSource.Factory getDefaultDataSource(){
        // Produces DataSource instances through which media data is loaded.
        String userAgent = Util.getUserAgent(context, "musidjplayer");
        // Each call makes a new factory, and every HTTP request it opens sends a user agent built
        // from the app context and the given name.
        return  new DefaultHttpDataSourceFactory(userAgent);
    }

    public DataSource.Factory getDefaultOfflineDataSource(){
        // Reads media from local files, so it needs no network connection.
        return new FileDataSource.Factory();
    }

    // Every call of these services names a whole URL, so the base URL is never requested.
    private Retrofit getRetrofit() {
        // The RxJava2 adapter is needed for StreamService's Observable return type, while
        // DownloadService's plain Call works without it.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public DownloadService getDownloadService() {
        // Each call builds a new Retrofit instance and proxy, so callers should keep the service
        // they get.
        return getRetrofit().create(DownloadService.class);
    }

    public StreamService getStreamService() {
        return getRetrofit().create(StreamService.class);
    }
}
