package rs.lorradex.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.socket.client.IO;
import rs.lorradex.player.LorraDexApp;
import rs.lorradex.player.R;
import rs.lorradex.player.Start;
import rs.lorradex.player.util.internetcheck.MyReceiver;
import rs.lorradex.player.viewmodel.PlayerViewModel;

/**
 * The jobs, from MainTvActivity's start, with the example seed in the Firebase stand-in and a web
 * server on this machine for the streams, the zip of offline music and the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTvActivityTest {
    /**
     * Path to body; a test replaces an entry to change what a stream sends from then on.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Written by the server threads and read by the test thread, which is why it is a concurrent
     * list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;
    private MainTvActivity activity;
    private PlayerViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Method, raw query and body. Example: a form POST to /echo gives "POST null
            // name=tv+one&", since the raw query is null.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + new String(exchange.getRequestBody().readAllBytes());
            received.add(exchange.getRequestURI().getPath());
            byte[] body = exchange.getRequestURI().getPath().equals("/echo") ? request.getBytes() : files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body; a missing file gets 404, while an empty array gets 200
            // with no bytes, which the stream check counts as 0.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A Socket.IO server over long polling: it opens a session, accepts the connection and records what comes.
        server.createContext("/socket.io/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            // Engine.IO's noop packet, the answer to a poll with nothing to say.
            String reply = "6";
            // A request without sid is the handshake: it gets an open packet with no upgrades, so
            // the client stays on long polling.
            if (!exchange.getRequestURI().getQuery().contains("sid="))
                reply = "0{\"sid\":\"e\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}";
            else if (exchange.getRequestMethod().equals("POST") && received.add(body))
                reply = "ok";
            else if (received.remove("40"))
                reply = "40{\"sid\":\"s\"}";
            // The reply is ASCII, so its char count equals its byte count.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        // A cached pool lets a waiting poll and other requests be handled at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Storage requests go to the same server; paths not in files get 404.
        FirebaseStorage.getInstance().useEmulator("127.0.0.1", server.getAddress().getPort());
        // Each of these streams serves one second of silent WAV.
        for (String name : new String[]{"alpha", "bravo", "charlie", "city"})
            files.put("/" + name + ".wav", wav());
        // Seeds devices/shop-1 and stores shop-1 as the device id before any activity starts.
        Start.seed(new String(Files.readAllBytes(Paths.get("example-seed.json"))).replace("http://127.0.0.1:8000", url), "shop-1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // mSocket is static, so it outlives the activity and must be disconnected between tests.
        LorraDexApp.mSocket.disconnect();
        Field instance = FirebaseFirestore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears FirebaseFirestore's static instance field, so the next test's getInstance call
        // finds none held there.
        instance.set(null, null);
    }

    private static byte[] wav() {
        // A 44-byte header followed by 16000 zero bytes: mono, 16-bit, 8000 samples a second, that
        // is 16000 bytes a second, so one second of silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        return wav.array();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainTvActivity.class).setup().get();
        viewModel = activity.playerViewModel;
    }

    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round runs 10 ms of main-looper time and sleeps 10 ms of real time for the other
        // threads, for up to ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Fails the test if the condition still does not hold when time runs out.
        assertTrue(condition.getAsBoolean());
    }

    private void startPlaying() throws InterruptedException {
        start();
        idleUntil(() -> viewModel.currentState.equals(PlayerViewModel.PLAYING));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> rows(int id) {
        List<String> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so rows scrolled away are missing.
        for (int i = 0; i < ((ViewGroup) activity.findViewById(id)).getChildCount(); i++)
            rows.add(((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(i).findViewById(R.id.tvStreamName)).getText().toString());
        return rows;
    }

    private void click(int listId, String row) throws InterruptedException {
        idleUntil(() -> rows(listId).contains(row));
        ((RecyclerView) activity.findViewById(listId)).getChildAt(rows(listId).indexOf(row)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private String playing() {
        // Throws if the player has no current item yet.
        return viewModel.player.getCurrentMediaItem().mediaId;
    }

    @SuppressWarnings("unchecked")
    private Object deviceField(String field) throws Exception {
        Field documents = FirebaseFirestore.class.getDeclaredField("documents");
        documents.setAccessible(true);
        // The documents are kept under "collection/id" keys, so this reads a field of
        // devices/shop-1.
        return ((Map<String, Map<String, Object>>) documents.get(FirebaseFirestore.getInstance())).get("devices/shop-1").get(field);
    }

    private void setNetwork(NetworkInfo network) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // The connectivity broadcast makes registered receivers read the network set just before
        // it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void offlineMusicOnServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A folder inside the zip, so the unpacked name has to lose it.
            zip.putNextEntry(new ZipEntry("music/one.wav"));
            zip.write(wav());
            // An empty non-audio entry, which fetchOfflineMusic must skip.
            zip.putNextEntry(new ZipEntry("readme.txt"));
        }
        files.put("/music.zip", bytes.toByteArray());
    }

    private File offlineFile(String name) {
        return new File(activity.getFilesDir(), "offline/" + name);
    }

    @Test
    public void startShowsTimeBuildAndProgressWhileWaiting() throws Exception {
        // Without a stored id the device id is empty, so setListener starts nothing and the state
        // stays WAITING.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tvTime).matches("\\d\\d:\\d\\d"));
        assertEquals("1.8", text(R.id.tvBuildNumber));
        assertTrue(shown(R.id.pbInitializing));
        assertEquals(PlayerViewModel.WAITING, (int) viewModel.currentState);
    }

    @Test
    public void followsTheDeviceDocument() throws Exception {
        startPlaying();
        // Previous and next are the neighbours of Bravo in its category: Alpha and Charlie.
        assertEquals(Arrays.asList("Lorra Shop", "Front TV", "Bravo", "First Song", "Alpha", "Charlie"), Arrays.asList(text(R.id.tvUsername),
                text(R.id.tvDeviceName), text(R.id.tvStreamName), text(R.id.tvTrackName), text(R.id.tvPreviousStream), text(R.id.tvNextStream)));
        assertEquals("Bravo", playing());
        assertTrue(viewModel.player.getPlayWhenReady());

        // One update changes several fields; with playing false the play button is expected to
        // show.
        FirebaseFirestore.getInstance().collection("devices").document("shop-1")
                .update("streamId", "city", "streamCategory", "radio", "currentTrack", "Second Song", "playing", false);
        idleUntil(() -> text(R.id.tvStreamName).equals("City Radio"));
        assertEquals("Second Song", text(R.id.tvTrackName));
        assertEquals("City Radio", playing());
        assertEquals(false, viewModel.player.getPlayWhenReady());
        assertTrue(shown(R.id.exoPlay));
    }

    @Test
    public void browsesCategoriesAndChoosesAStream() throws Exception {
        startPlaying();
        // The OFFLINE row is expected beside the seed's categories while online.
        assertEquals(Arrays.asList("MUSIC DJ", "WEBRADIO", "OFFLINE"), rows(R.id.rvStreamCategories));
        click(R.id.rvStreamCategories, "MUSIC DJ");
        idleUntil(() -> rows(R.id.rvStreams).equals(Arrays.asList("Alpha", "Bravo", "Charlie")));
        RecyclerView streams = activity.findViewById(R.id.rvStreams);
        // Only the row of the stream that plays, Bravo, is expected to carry a tint.
        assertNull(streams.getChildAt(0).getBackgroundTintList());
        assertNotNull(streams.getChildAt(1).getBackgroundTintList());

        click(R.id.rvStreams, "Charlie");
        idleUntil(() -> "Charlie".equals(playing()));
        // Shows the choice went through the device document, whose listener then changed the
        // player.
        assertEquals("charlie", deviceField("streamId"));
        assertEquals("Charlie", text(R.id.tvStreamName));
    }

    @Test
    public void pausesAndMovesAroundTheCategory() throws Exception {
        startPlaying();
        // setPlaying pauses the player at once and writes playing false to the document.
        activity.findViewById(R.id.exoPause).performClick();
        assertTrue(shown(R.id.exoPlay));
        assertEquals(false, viewModel.player.getPlayWhenReady());
        // Waits until the write comes back through the document listener.
        idleUntil(() -> !viewModel.lastDevice.getPlaying());
        assertEquals(false, deviceField("playing"));

        activity.findViewById(R.id.exoNext).performClick();
        // Next from Bravo at index 1 gives (1 + 1) % 3 = 2, Charlie, whose neighbours, wrapping,
        // are Bravo and Alpha.
        idleUntil(() -> "Charlie".equals(playing()));
        assertEquals("Bravo", text(R.id.tvPreviousStream));
        assertEquals("Alpha", text(R.id.tvNextStream));
        activity.findViewById(R.id.exoNext).performClick();
        // Next from Charlie gives (2 + 1) % 3 = 0, Alpha; previous from Alpha then gives (0 + 2) %
        // 3 = 2, Charlie.
        idleUntil(() -> "Alpha".equals(playing()));
        assertEquals("Charlie", text(R.id.tvPreviousStream));
        activity.findViewById(R.id.exoPrev).performClick();
        idleUntil(() -> "Charlie".equals(playing()));
    }

    @Test
    public void goesOfflineByChoiceAndBackWithTheSocket() throws Exception {
        offlineMusicOnServer();
        startPlaying();
        idleUntil(() -> offlineFile("one.wav").exists());
        // The zip held two entries, but the text file is skipped, so one file is left.
        assertEquals(1, offlineFile("").list().length);
        // Points the shared socket at the test server so its messages are recorded.
        LorraDexApp.mSocket = IO.socket(URI.create(url));
        // With network present, changeState goes offline by choice.
        click(R.id.rvStreamCategories, "OFFLINE");
        idleUntil(() -> viewModel.currentState.equals(PlayerViewModel.INTENTIONALLY_OFFLINE));
        assertEquals("one.wav", playing());
        assertEquals("one.wav", text(R.id.tvTrackName));
        assertTrue(!shown(R.id.tvStreamName) && !shown(R.id.tvNextStream));
        // While offline the category list is expected to hold only ONLINE.
        idleUntil(() -> rows(R.id.rvStreamCategories).equals(Arrays.asList("ONLINE")));

        click(R.id.rvStreamCategories, "ONLINE");
        // The stream check reads bytes of bravo.wav, so Bravo plays again, and the device id event
        // is expected on the socket.
        idleUntil(() -> "Bravo".equals(playing()) && received.contains("42[\"device_id\",\"shop-1\"]"));
        assertEquals(PlayerViewModel.PLAYING, (int) viewModel.currentState);
    }

    @Test
    public void networkLossPlaysMusicFromDiskUntilTheStreamSendsAgain() throws Exception {
        offlineMusicOnServer();
        startPlaying();
        idleUntil(() -> offlineFile("one.wav").exists());
        // The view made again while the fragment lives keeps one connectivity receiver.
        Fragment player = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and attaching makes the fragment's view again without a new fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(player).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(player).commitNow();
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof MyReceiver).count());
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the fragment is expected to go offline and play one.wav from
        // disk.
        setNetwork(null);
        idleUntil(() -> viewModel.currentState.equals(PlayerViewModel.PLAYING_OFFLINE) && "one.wav".equals(playing()));

        // The stream check: a stream that sends nothing keeps the music from disk.
        files.put("/bravo.wav", new byte[0]);
        // Cleared so the check below sees a fresh request for /bravo.wav.
        received.clear();
        setNetwork(network);
        idleUntil(() -> received.contains("/bravo.wav") && viewModel.currentState.equals(PlayerViewModel.PLAYING_OFFLINE));
        assertEquals("one.wav", playing());

        files.put("/bravo.wav", wav());
        setNetwork(null);
        // Lets the offline switch finish before the network returns.
        shadowOf(Looper.getMainLooper()).idle();
        setNetwork(network);
        idleUntil(() -> "Bravo".equals(playing()));
        // A loss and return while the stream had played is not expected to restart the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineStartRaisesTheVolumeAndRestartsWhenTheNetworkComes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 1 sits below half of any usual maximum, so raising it can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No network when the activity starts, so setListener goes to PREPARING_OFFLINE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        // Integer division: a maximum of 15, for example, gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(PlayerViewModel.PREPARING_OFFLINE, (int) viewModel.currentState);
        setNetwork(network);
        // The network that arrives after an offline start is expected to finish the activity and
        // start a new one.
        idleUntil(() -> activity.isFinishing());
        assertEquals(MainTvActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keysShowAndHideTheControlsAndStoreTheVolume() throws Exception {
        startPlaying();
        // After a minute of looper time the controls and lists are expected to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(shown(R.id.llControlHolder) || shown(R.id.rvStreamCategories));
        // MainTvActivity.onKeyUp uses only the key code before handing the null event to super.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertTrue(shown(R.id.llControlHolder) && shown(R.id.rvStreamCategories));
        click(R.id.rvStreamCategories, "MUSIC DJ");
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
        assertTrue(shown(R.id.rvStreamCategories) && !shown(R.id.rvStreams));
        click(R.id.rvStreamCategories, "MUSIC DJ");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(R.id.rvStreamCategories) && !shown(R.id.rvStreams));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // A back press with nothing left open is expected to move the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A volume key stores the system volume, here 3, in volumeLevel.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(3, deviceField("volumeLevel"));

        ((TextView) activity.findViewById(R.id.tvTime)).setText("");
        // The time tick is expected to rewrite the emptied clock.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.tvTime).matches("\\d\\d:\\d\\d"));
    }

    public static class Requests extends MainTvActivity {
        /**
         * Static, so the answers stay reachable from the test through the class, not the activity
         * instance.
         */
        static final List<String> answers = new CopyOnWriteArrayList<>();

        @Override
        public void onResponseReceived(String result, String tag) {
            answers.add(tag + " " + result);
        }

        @Override
        public void requestEndedWithError(VolleyError error) {
            answers.add("error");
        }
    }

    @Test
    public void serverRequestsAnswerWithTheirTags() throws Exception {
        Requests requests = Robolectric.buildActivity(Requests.class).setup().get();
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "tv one");
        // The space in the query is expected to reach the server as "+".
        requests.sendServerRequestGET(url + "/echo?q=a b", "get");
        idleUntil(() -> Requests.answers.size() == 1);
        requests.sendServerRequestPOST(url + "/echo", form, "post");
        idleUntil(() -> Requests.answers.size() == 2);
        // The server answers 404 for /missing, which ends in requestEndedWithError.
        requests.sendServerRequestPOST(url + "/missing", form);
        idleUntil(() -> Requests.answers.size() == 3);
        assertEquals(Arrays.asList("get GET q=a+b ", "post POST null name=tv+one&", "error"), Requests.answers);
    }

    private static String notification(NotificationManager manager) {
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Title and text of the first notification, or an empty string when there is none.
        return notifications.isEmpty() ? "" : notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + " " + notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void notificationFollowsTheStreamAndTrack() throws Exception {
        startPlaying();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> notification(manager).equals("Bravo First Song"));
        // Changing stream and track together is expected to update the notification to both.
        FirebaseFirestore.getInstance().collection("devices").document("shop-1").update("streamId", "charlie", "currentTrack", "Next Song");
        idleUntil(() -> notification(manager).equals("Charlie Next Song"));
    }

    @Test
    public void leanbackScreensOpenInTheActivity() {
        start();
        StreamsFragment streams = new StreamsFragment();
        OfflineFragment offline = new OfflineFragment();
        // Both fragments go into the same container and reach the resumed state at once through
        // commitNow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, streams).add(android.R.id.content, offline).commitNow();
        assertTrue(streams.isResumed() && offline.isResumed());
    }
}
