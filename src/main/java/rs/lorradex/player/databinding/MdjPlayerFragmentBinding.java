/*
 * Binds every view of the player screen once, from its FrameLayout root: the background and logo
 * images, texts for user, device, time, build, stream and track, the progress bar, the two lists
 * for categories and streams, and the control holder. The nested controls get their own binding,
 * so the fragment reaches the buttons as clControls.exoPlay and so on. A binding is made either by
 * inflating the layout without a parent or by binding a view that already exists.
 */
package rs.lorradex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import rs.lorradex.player.R;

/**
 * View binding of mdj_player_fragment.xml, written as the generator would write it.
 */
public final class MdjPlayerFragmentBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ImageView ivBackground;
    public final TextView tvUsername;
    public final TextView tvDeviceName;
    public final TextView tvTime;
    public final TextView tvBuildNumber;
    public final ImageView ivLogo;
    public final TextView tvStreamName;
    public final TextView tvTrackName;
    public final ProgressBar pbInitializing;
    public final RecyclerView rvStreamCategories;
    public final RecyclerView rvStreams;
    public final LinearLayout llControlHolder;
    public final PlayerControlsBinding clControls;

    private MdjPlayerFragmentBinding(View rootView) {
        // The cast throws ClassCastException if the root is not a FrameLayout; any id the layout
        // lacks leaves its field null.
        this.rootView = (FrameLayout) rootView;
        ivBackground = rootView.findViewById(R.id.ivBackground);
        tvUsername = rootView.findViewById(R.id.tvUsername);
        tvDeviceName = rootView.findViewById(R.id.tvDeviceName);
        tvTime = rootView.findViewById(R.id.tvTime);
        tvBuildNumber = rootView.findViewById(R.id.tvBuildNumber);
        ivLogo = rootView.findViewById(R.id.ivLogo);
        tvStreamName = rootView.findViewById(R.id.tvStreamName);
        tvTrackName = rootView.findViewById(R.id.tvTrackName);
        pbInitializing = rootView.findViewById(R.id.pbInitializing);
        rvStreamCategories = rootView.findViewById(R.id.rvStreamCategories);
        rvStreams = rootView.findViewById(R.id.rvStreams);
        llControlHolder = rootView.findViewById(R.id.llControlHolder);
        // The view with id clControls is handed to PlayerControlsBinding, which looks up the
        // buttons and stream texts inside it.
        clControls = PlayerControlsBinding.bind(rootView.findViewById(R.id.clControls));
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MdjPlayerFragmentBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's XML layout params are not resolved against any container;
        // the caller attaches the root itself, for example as a fragment's view.
        return bind(inflater.inflate(R.layout.mdj_player_fragment, null, false));
    }

    public static MdjPlayerFragmentBinding bind(View rootView) {
        return new MdjPlayerFragmentBinding(rootView);
    }
}
