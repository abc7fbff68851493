/*
 * Looks up the logo image and the name text of one stream row and keeps them with the row's
 * LinearLayout root, so an adapter can fill a row without searching its views again.
 */
package rs.lorradex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import rs.lorradex.player.R;

/**
 * View binding of list_item_stream.xml, written as the generator would write it.
 */
public final class ListItemStreamBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView ivStreamLogo;
    public final TextView tvStreamName;

    private ListItemStreamBinding(View rootView) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout, and
        // findViewById gives null for an id the layout lacks.
        this.rootView = (LinearLayout) rootView;
        ivStreamLogo = rootView.findViewById(R.id.ivStreamLogo);
        tvStreamName = rootView.findViewById(R.id.tvStreamName);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ListItemStreamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The row is inflated against the parent but not attached, so the parent's layout params
        // apply; it is added to the parent by hand only when asked.
        View root = inflater.inflate(R.layout.list_item_stream, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ListItemStreamBinding bind(View rootView) {
        return new ListItemStreamBinding(rootView);
    }
}
