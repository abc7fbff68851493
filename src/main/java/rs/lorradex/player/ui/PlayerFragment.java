/*
 * Drives the player screen of a TV app from callbacks sent by PlayerViewModel, switching between
 * online and offline layouts, filling the category and stream lists, and sending play, pause, next
 * and previous clicks back to the view model. Picking the "online" or "offline" category changes
 * state and connects or disconnects the app-wide socket. Picking any other category opens that
 * category's stream list, and picking a stream closes the list again. Two broadcast receivers keep
 * a minute clock and report connectivity. A main-thread handler hides the controls after DELAY_MS
 * without input, and key presses and layout setups restart that countdown.
 */
package rs.lorradex.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.firebase.storage.FirebaseStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

import rs.lorradex.player.LorraDexApp;
import rs.lorradex.player.R;
import rs.lorradex.player.databinding.MdjPlayerFragmentBinding;
import rs.lorradex.player.model.Device;
import rs.lorradex.player.model.RadioStream;
import rs.lorradex.player.util.internetcheck.InternetChecker;
import rs.lorradex.player.util.internetcheck.MyReceiver;
import rs.lorradex.player.util.internetcheck.NetworkUtil;
import rs.lorradex.player.viewmodel.PlayerViewModel;

public class PlayerFragment extends Fragment implements OnPlayerChangeListener, OnStreamChangeListener, InternetChecker
{
    private MdjPlayerFragmentBinding binding;
    private static final String TAG = PlayerFragment.class.getSimpleName();
    private PlayerViewModel playerViewModel;
    private StreamAdapter streamAdapter;
    private boolean drawerOpen = false;
    private boolean drawerOpen2 = false;
    /**
     * Built with this fragment as its listener, so a tapped category comes back through
     * chooseCategory.
     */
    StreamCategoryAdapter streamCategoryAdapter = new StreamCategoryAdapter(this);
    /**
     * Supplies the notification's text and image; updateTrackName and updateImages change it and
     * then call invalidate so the notification redraws.
     */
    private final DescriptionAdapter descriptionAdapter = new DescriptionAdapter();
    private PlayerNotificationManager notificationManager;
    /**
     * Same 24-hour pattern as the first clock text set in onCreateView, so the time looks alike
     * before and after the first tick.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");

    /**
     * Ignored until a view model is present.
     */
    public void onVolumeUpdated() {
        if (playerViewModel != null)
            playerViewModel.onVolumeUpdated();
    }

    @Override
    public void setDeviceName(String deviceName) {
        Log.d(TAG, "setDeviceName: ");
        binding.tvDeviceName.setText(deviceName);
    }

    /**
     * Flips the pair based on which button is currently visible, not on the device's playing flag;
     * either way exactly one of play and pause is left visible.
     */
    @Override
    public void updatePause() {
        Log.d(TAG, "updatePause: ");
        if(binding.clControls.exoPause.getVisibility() == View.VISIBLE)
        {
            binding.clControls.exoPause.setVisibility(View.GONE);
            binding.clControls.exoPlay.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.clControls.exoPlay.setVisibility(View.GONE);
            binding.clControls.exoPause.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The Bundle stays empty and the view model is held only in the field, so a fragment rebuilt
     * from saved state starts with it null until updateState supplies one.
     */
    public static PlayerFragment newInstance(PlayerViewModel playerViewModel) {

        Bundle args = new Bundle();
        PlayerFragment playerFragment = new PlayerFragment();
        playerFragment.setArguments(args);
        playerFragment.playerViewModel = playerViewModel;
        return playerFragment;
    }

    /**
     * Also hands the title to the notification adapter; this needs notificationManager, which is
     * first built in onViewCreated.
     */
    @Override
    public void updateTrackName(String trackName) {
        binding.tvTrackName.setText(trackName);
        descriptionAdapter.currentTrack = trackName;
        notificationManager.invalidate();
    }

    /**
     * The track line must be made visible here because hideEverything leaves it invisible.
     */
    @Override
    public void updateOfflineData(Device device, String trackName) {
        Log.d(TAG, "updateOfflineTrackName: " + trackName);
        binding.tvTrackName.setVisibility(View.VISIBLE);
        binding.tvTrackName.setText(trackName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MdjPlayerFragmentBinding.inflate(inflater);
        // Fills the clock at once, since the first ACTION_TIME_TICK only arrives at the next
        // minute boundary.
        binding.tvTime.setText(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        // A receiver left over from an earlier view of this fragment is unregistered before the
        // field is replaced.
        if (_broadcastReceiver != null)
            getActivity().unregisterReceiver(_broadcastReceiver);
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    binding.tvTime.setText(_sdfWatchTime.format(new Date()));
                }
            }
        };
        getActivity().registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Tied to the view's lifecycle, so the callback is removed with the view and added again
        // with the next one.
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner() ,callback);

        // Connectivity snapshot taken when the view is made; setDefaultVolumeForOffline reads it
        // next, and isInternetAvailable uses it to tell whether the app started offline.
        if (this.getContext() != null)
            isNetConnected = NetworkUtil.getConnectivityStatusString(getContext());

        // Must run after isNetConnected is set above.
        setDefaultVolumeForOffline();

        broadcastIntent();
        setBuildName();
        return binding.getRoot();
    }

    private void setBuildName()
    {
        binding.tvBuildNumber.setText("1.8");
    }

    private void setDefaultVolumeForOffline()
    {
        // Only when starting without a network: with a maximum of 15 and a level of 5, percent is
        // 33, so the level is set to (int) 7.5 = 7; a level of 8 gives 53 and is left alone. Flag
        // 0 shows no volume UI.
        if(!isNetConnected)
        {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // raise the volume of played media to half if it is below half.
            int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer division, so the percentage is rounded down before the comparison.
            int percent = volumeLevel * 100 / maxVolumeLevel;
            if (percent < 50)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int) (1f * maxVolumeLevel / 2f),0);
        }

    }
    BroadcastReceiver _broadcastReceiver;

    /**
     * Receives connectivity broadcasts with this fragment passed to it. The one from an earlier
     * view is unregistered here, the last in onDestroy.
     */
    public  void broadcastIntent() {
        if (connectivityReceiver != null)
            getActivity().unregisterReceiver(connectivityReceiver);
        connectivityReceiver = new MyReceiver(this);
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Registers again on every resume, so view-model callbacks reach this fragment after it comes
     * back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerViewModel != null)
            playerViewModel.setListener(this);

    }

    @Override
    public void changeStream(RadioStream stream) {
        // Closing the stream list and showing categories again returns the UI to the category
        // level before the view model switches streams.
        binding.rvStreams.setVisibility(View.GONE);
        binding.rvStreamCategories.setVisibility(View.VISIBLE);
        playerViewModel.selectStream(stream);
    }
    /**
     * Any key reveals the controls, username and device name, plus the categories when neither
     * list is showing; DPAD_LEFT also steps back from streams to categories.
     */
    public void onKeyUp(int keyCode) {
        if(binding == null)
            return;

        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            binding.rvStreamCategories.setVisibility(View.VISIBLE);
            binding.rvStreams.setVisibility(View.GONE);
        }
        if(binding.llControlHolder.getVisibility() != View.VISIBLE)
            binding.llControlHolder.setVisibility(View.VISIBLE);
        if(binding.rvStreamCategories.getVisibility() != View.VISIBLE && binding.rvStreams.getVisibility() != View.VISIBLE)
            binding.rvStreamCategories.setVisibility(View.VISIBLE);
        if(binding.tvUsername.getVisibility() != View.VISIBLE)
            binding.tvUsername.setVisibility(View.VISIBLE);
        if(binding.tvDeviceName.getVisibility() != View.VISIBLE)
            binding.tvDeviceName.setVisibility(View.VISIBLE);

        // Removing the pending hide first keeps only one queued; each key press pushes the hide a
        // full DELAY_MS into the future.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, DELAY_MS);
    }

    @Override
    public void chooseCategory(String category) {
        binding.rvStreamCategories.setVisibility(View.GONE);
        Log.d(TAG, "online: test: chooseCategory: category: " + category);

        // "offline" and "online" are not keys of the stream map but commands: each changes state
        // and then disconnects or connects the socket.
        if("offline".equals(category)) {
            playerViewModel.changeState();
            stopSocket();
        } else if ("online".equals(category)){
            playerViewModel.changeState();
            startSocket();
        } else {
            binding.rvStreams.setVisibility(View.VISIBLE);
            // A freshly bound list starts at the top instead of keeping the scroll position of the
            // previous category.
            binding.rvStreams.getLayoutManager().scrollToPosition(0);
            // The category string is used as the key into the stream map, and the last device's
            // stream id marks which row is highlighted.
            streamAdapter.bindData(playerViewModel.getStreamHashMap().get(category), playerViewModel.lastDevice.getStreamId());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the content until the first updateState shows the online or offline layout.
        hideEverything();
        getActivity().registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        streamAdapter = new StreamAdapter(this);
        binding.rvStreams.setAdapter(streamAdapter);

        binding.rvStreamCategories.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.rvStreamCategories.setItemAnimator( new SlideInUpAnimator());
        binding.rvStreamCategories.setAdapter(streamCategoryAdapter);

        binding.rvStreams.setItemAnimator(new SlideInUpAnimator());
        binding.rvStreams.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.rvStreams.setHasFixedSize(true);
        setupStreamControls();

        // One for the fragment's life, so a view made again adds no second one to the player.
        if (notificationManager == null)
            notificationManager = new PlayerNotificationManager.Builder(getContext(), 1, "player", descriptionAdapter)
                    .setChannelNameResourceId(R.string.player_channel).build();
        // Attached again for each new view; the manager itself is reused.
        notificationManager.setPlayer(playerViewModel.player);
    }

    @Override
    public void updateControls(Device device) {
        Log.d(TAG, "updateControls: ");
        // Does nothing unless the view model, its stream map and the device are all present.
        if (playerViewModel != null && playerViewModel.getStreamHashMap() != null && device != null) {
            // The key set is copied into a new set before it is handed to the adapter.
            streamCategoryAdapter.bindData(new HashSet<>(playerViewModel.getStreamHashMap().keySet()));
            if (device.getPlaying()) {
                binding.clControls.exoPause.setVisibility(View.VISIBLE);
                binding.clControls.exoPlay.setVisibility(View.GONE);
            } else {
                binding.clControls.exoPlay.setVisibility(View.VISIBLE);
                binding.clControls.exoPause.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateOfflineControls(Device device)
    {
        Log.d(TAG, "updateControls: ");

        if (device.getPlaying()) {
            binding.clControls.exoPause.setVisibility(View.VISIBLE);
            binding.clControls.exoPlay.setVisibility(View.GONE);
        } else {
            binding.clControls.exoPlay.setVisibility(View.VISIBLE);
            binding.clControls.exoPause.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUsername(String username) {
        Log.d(TAG, "setUsername: ");
        // Guarded because the username may arrive before the view exists.
        if (binding != null)
            binding.tvUsername.setText(username);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers live for the whole fragment, so they are released here rather than in
        // onDestroyView.
        getActivity().unregisterReceiver(connectivityReceiver);
        if (_broadcastReceiver != null)
            getActivity().unregisterReceiver(_broadcastReceiver);
        // A null token clears every pending callback, so the hide runnable cannot touch the
        // binding after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void updateImages(RadioStream stream) {
        Log.d(TAG, "updateImages: ");
        if (isDetached())
            return;
        if (getContext() == null)
            return;
        // If either URL is missing nothing changes, the notification included.
        if (stream.getBackground() == null || stream.getLogo() == null)
            return;
        descriptionAdapter.setNewStream(stream, getContext());
        notificationManager.invalidate();

        // Storage URLs are resolved to download URIs asynchronously, so each listener checks again
        // whether the fragment is still attached before Glide loads into the view.
        FirebaseStorage.getInstance().getReferenceFromUrl(stream.getBackground()).getDownloadUrl().addOnSuccessListener((uri) -> {
            if (isDetached())
                return;
            if (getContext() == null)
                return;
            // The background is center-cropped; the logo below is loaded without cropping.
            Glide.with(getContext()).load(uri).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(binding.ivBackground);
        });

        FirebaseStorage.getInstance().getReferenceFromUrl(stream.getLogo()).getDownloadUrl().addOnSuccessListener((uri) -> {
            if (isDetached())
                return;
            if (getContext() == null)
                return;
            Glide.with(getContext()).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(binding.ivLogo);
        });
    }

    public void updateNextAndPreviousStreams(Device device) {
        if (playerViewModel == null || playerViewModel.getStreamHashMap() == null)
            return;
        if (isDetached())
            return;
        if (getContext() == null)
            return;
        // Finds the device's current stream in its category list by id; if no entry matches, the
        // labels keep their old text.
        for (int i = 0; i < playerViewModel.getStreamHashMap().get(device.getStreamCategory()).size(); i++) {
            if (playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(i).getId() != null && playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(i).getId().equals(device.getStreamId())) {
                RadioStream nextStream, previousStream;
                // Neighbours wrap around: in a list of 3, index 2 has next 0 and previous 1, and
                // index 0 has previous 2. A one-item list makes the stream its own neighbour.
                if (i < playerViewModel.getStreamHashMap().get(device.getStreamCategory()).size() - 1)
                    nextStream = playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(i + 1);
                else
                    nextStream = playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(0);

                if (i > 0)
                    previousStream = playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(i - 1);
                else
                    previousStream = playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(playerViewModel.getStreamHashMap().get(device.getStreamCategory()).size() - 1);

                // In any of the four offline states the stream name is left alone, so the offline
                // layout is not overwritten.
                if(!playerViewModel.currentState.equals(PlayerViewModel.PLAYING_OFFLINE) && !playerViewModel.currentState.equals(PlayerViewModel.INTENTIONALLY_OFFLINE) && !playerViewModel.currentState.equals(PlayerViewModel.PREPARING_INTENTIONAL_OFFLINE) && !playerViewModel.currentState.equals(PlayerViewModel.PREPARING_OFFLINE))
                    binding.tvStreamName.setText(playerViewModel.getStreamHashMap().get(device.getStreamCategory()).get(i).getName());

                binding.clControls.tvPreviousStream.setText(previousStream.getName());
                binding.clControls.tvNextStream.setText(nextStream.getName());

                break;
            }
        }
    }

    @Override
    public void setAdapterData() {
        Log.d(TAG, "setAdapterData: ");
        if (isDetached())
            return;
        if (getContext() == null)
            return;
        // Shows the list of the last device's category with its current stream highlighted.
        if (playerViewModel != null && playerViewModel.getStreamHashMap() != null && playerViewModel.lastDevice != null)
            streamAdapter.bindData(playerViewModel.getStreamHashMap().get(playerViewModel.lastDevice.getStreamCategory()), playerViewModel.lastDevice.getStreamId());
    }
    /**
     * Shows the controls with a fixed placeholder logo and the offline text, and hides the stream
     * name and the next/previous labels that have no meaning offline.
     */
    private void setupOfflineUI()
    {
        if (getContext() == null)
            return;
        binding.pbInitializing.setVisibility(View.GONE);
        binding.llControlHolder.setVisibility(View.VISIBLE);
        binding.clControls.getRoot().setVisibility(View.VISIBLE);
        streamCategoryAdapter.bindData(new HashSet<>(playerViewModel.getStreamHashMap().keySet()));
        binding.rvStreamCategories.setVisibility(View.VISIBLE);
        binding.ivLogo.setVisibility(View.VISIBLE);
        binding.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.znak));
        binding.clControls.tvNextStream.setVisibility(View.GONE);
        binding.clControls.tvPreviousStream.setVisibility(View.GONE);
        binding.tvStreamName.setVisibility(View.GONE);
        binding.tvTrackName.setText(R.string.player_offline);
        handler.removeCallbacks(runnable);

        // In these two states the category list is hidden again right after being shown, so only
        // the controls remain visible.
        if(playerViewModel.currentState.equals(PlayerViewModel.PLAYING_OFFLINE) || playerViewModel.currentState.equals(PlayerViewModel.PREPARING_INTENTIONAL_OFFLINE))
            binding.rvStreamCategories.setVisibility(View.GONE);
        handler.postDelayed(runnable, DELAY_MS);
    }
    /**
     * Reveals everything hideEverything hid, plus the next/previous labels that the offline layout
     * removes, and closes the stream list.
     */
    private void setupOnlineUI()
    {
        if (isDetached())
            return;
        if (getContext() == null)
            return;
        if (playerViewModel == null || playerViewModel.getStreamHashMap() == null)
            return;
        binding.rvStreams.setVisibility(View.GONE);
        binding.pbInitializing.setVisibility(View.GONE);
        binding.llControlHolder.setVisibility(View.VISIBLE);
        binding.ivLogo.setVisibility(View.VISIBLE);
        binding.tvStreamName.setVisibility(View.VISIBLE);
        streamCategoryAdapter.bindData(new HashSet<>(playerViewModel.getStreamHashMap().keySet()));
        binding.tvTrackName.setVisibility(View.VISIBLE);
        binding.rvStreamCategories.setVisibility(View.VISIBLE);
        binding.clControls.tvNextStream.setVisibility(View.VISIBLE);
        binding.clControls.tvPreviousStream.setVisibility(View.VISIBLE);
        binding.clControls.getRoot().setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, DELAY_MS);
    }

    /**
     * The buttons only send intents to the view model; the visible play/pause pair changes later
     * through updateControls or updatePause.
     */
    private void setupStreamControls() {

        binding.clControls.exoPause.setOnClickListener(view -> playerViewModel.setPlaying(false));
        binding.clControls.exoPlay.setOnClickListener(view -> playerViewModel.setPlaying(true));
        binding.clControls.exoNext.setOnClickListener(view -> playerViewModel.moveToStream(true));
        binding.clControls.exoPrev.setOnClickListener(view -> playerViewModel.moveToStream(false));
    }

    @Override
    public void updateStreamData(Device device) {
        if (isDetached())
            return;
        if (getContext() == null)
            return;

        // Order matters: the list is bound first, then the track and the end of the spinner, and
        // finally the current stream and its neighbours are looked up.
        if (device == null)
            return;
        setAdapterData();
        binding.tvTrackName.setText(device.getCurrentTrack());
        binding.pbInitializing.setVisibility(View.GONE);
        updateNextAndPreviousStreams(device);

    }

    /**
     * INVISIBLE keeps the views' layout space, unlike the GONE used by the hide runnable.
     */
    private void hideEverything() {
       binding.llControlHolder.setVisibility(View.INVISIBLE);
       binding.ivLogo.setVisibility(View.INVISIBLE);
       binding.rvStreamCategories.setVisibility(View.INVISIBLE);
       binding.tvStreamName.setVisibility(View.INVISIBLE);
       binding.tvTrackName.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateState(Integer state, PlayerViewModel viewModel) {
        Log.d(TAG, "online: test: updateState: state: " + state);
        // Adopts the view model passed in when none came through newInstance.
        if (playerViewModel == null)
            playerViewModel = viewModel;
        if(state.equals(PlayerViewModel.PLAYING_OFFLINE) || state.equals(PlayerViewModel.PREPARING_OFFLINE) || state.equals(PlayerViewModel.INTENTIONALLY_OFFLINE) ||state.equals(PlayerViewModel.PREPARING_INTENTIONAL_OFFLINE)) {
            Log.d(TAG, "updateState: offline: test: offline: ");
            setupOfflineUI();
        }
        else
        {
            // WAITING only logs and leaves the current layout as it is.
            if(state.equals(PlayerViewModel.WAITING))
                Log.d(TAG, "updateState: waiting: test: waiting: ");
            else {
                Log.d(TAG, "updateState: online: test: online: ");
                setupOnlineUI();
            }
        }
    }

    @Override
    public void isInternetAvailable(Boolean isInternetAvailable) {
        // Callbacks are ignored until a view model exists; either way the category list is closed
        // first.
        if (playerViewModel != null) {
            binding.rvStreamCategories.setVisibility(View.GONE);
            if (isInternetAvailable) {
                startSocket();

                // Only on the first available report, and only if the view was created without a
                // network, the activity is finished and restarted.
                if (firstRun && !isNetConnected) {
                    if(getContext() != null)
                        ((MainTvActivity) getContext()).finish();
                   ((MainTvActivity) getContext()).restartSelf();
                }

                firstRun = false;
                playerViewModel.changeState();
            } else if (!isInternetAvailable) {
                // Offline order is reversed from online: the state changes first, then the socket
                // is disconnected.
                playerViewModel.changeState();
                stopSocket();
            }
        }
    }

    private void stopSocket() {
            LorraDexApp.disconnectSocket();
    }

    private void startSocket() {
        LorraDexApp.connectSocket();
        SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Sends the stored device id right after connecting, or an empty string if none was saved.
        String _deviceId = _sharedPrefs.getString("deviceId", "");
        LorraDexApp.mSocket.emit("device_id", _deviceId);
    }

    /**
     * One minute of inactivity, in milliseconds, before the controls are hidden.
     */
    private static final int DELAY_MS = 60000;
    // Hides the on-screen controls after a period of inactivity.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Resetting both flags ties them to the controls being hidden.
            drawerOpen = false;
            drawerOpen2 = false;
            binding.llControlHolder.setVisibility(View.GONE);
            binding.tvUsername.setVisibility(View.GONE);
            binding.tvDeviceName.setVisibility(View.GONE);
            binding.rvStreamCategories.setVisibility(View.GONE);
            binding.rvStreams.setVisibility(View.GONE);
        }
    };
    /**
     * Bound to the main looper, so the hide runnable runs on the UI thread where views may be
     * changed.
     */
    Handler handler =new Handler(Looper.getMainLooper());
    /**
     * Boxed and null until onCreateView reads the connectivity status.
     */
    Boolean isNetConnected;
    /**
     * Stays true until the first report of an available connection.
     */
    Boolean firstRun = true;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Back first closes the stream list and returns to categories; otherwise the task is moved to
     * the background instead of finishing the activity.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
        @Override
        public void handleOnBackPressed() {
            if(binding.rvStreams.getVisibility() == View.VISIBLE) {
                binding.rvStreams.setVisibility(View.GONE);
                binding.rvStreamCategories.setVisibility(View.VISIBLE);
            }
            else
                getActivity().moveTaskToBack(true);
        }
    };

}
