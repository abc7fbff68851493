/*
 * Holds the previous, play, pause and next buttons and the previous and next stream texts of the
 * controls view, found under a LinearLayout root.
 */
package rs.lorradex.player.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import rs.lorradex.player.R;

/**
 * View binding of player_controls.xml, written as the generator would write it.
 */
public final class PlayerControlsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button exoPrev;
    public final Button exoPlay;
    public final Button exoPause;
    public final Button exoNext;
    public final TextView tvPreviousStream;
    public final TextView tvNextStream;

    /**
     * The view is never inflated here; it comes from a binding that already holds it, such as
     * MdjPlayerFragmentBinding.
     */
    private PlayerControlsBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        exoPrev = rootView.findViewById(R.id.exoPrev);
        exoPlay = rootView.findViewById(R.id.exoPlay);
        exoPause = rootView.findViewById(R.id.exoPause);
        exoNext = rootView.findViewById(R.id.exoNext);
        tvPreviousStream = rootView.findViewById(R.id.tvPreviousStream);
        tvNextStream = rootView.findViewById(R.id.tvNextStream);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The cast in the constructor throws ClassCastException unless the given view is a
     * LinearLayout.
     */
    public static PlayerControlsBinding bind(View rootView) {
        return new PlayerControlsBinding(rootView);
    }
}
