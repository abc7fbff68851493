/*
 * Shows stream categories as logo-and-label rows in a RecyclerView and reports the tapped
 * category's key to an OnStreamChangeListener. bindData turns a set of stream-type keys into the
 * ordered categories list and calls notifyDataSetChanged. onBindViewHolder maps each key to a
 * drawable and label, and getItemCount sizes the list from the same list. Keys are plain strings
 * shared by bindData, the switch and the listener callback.
 */
package rs.lorradex.player.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

import rs.lorradex.player.R;
import rs.lorradex.player.databinding.ListItemStreamBinding;

public class StreamCategoryAdapter extends RecyclerView.Adapter<StreamCategoryAdapter.StreamViewHolder> {

    /**
     * Ordered category keys, one per row; bindData clears and refills it, and binding and clicks
     * read it by position.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Receives the key of the tapped row through chooseCategory.
     */
    OnStreamChangeListener listener;

    public StreamCategoryAdapter(OnStreamChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the list from scratch. If the set holds "offline", the list is exactly ["online"].
     * Otherwise the known types appear in the fixed order lorradex, clouddj, custom, radio, iptv,
     * with "offline" always last. Unknown keys are ignored, so an empty set gives ["offline"].
     */
    public void bindData(Set<String> streamTypes) {
        categories.clear();

        // "offline" is checked first, so a set holding both "offline" and "online" still yields
        // just ["online"].
        if (streamTypes.contains("offline")) {
            categories.add("online");
        } else if (streamTypes.contains("online")) {
            if (streamTypes.contains("lorradex"))
                categories.add("lorradex");

            if (streamTypes.contains("clouddj"))
                categories.add("clouddj");

            if (streamTypes.contains("custom"))
                categories.add("custom");

            if (streamTypes.contains("radio"))
                categories.add("radio");

            if (streamTypes.contains("iptv"))
                categories.add("iptv");

            if (streamTypes.contains("online"))
                categories.add("offline");
        } else {
            if (streamTypes.contains("lorradex"))
                categories.add("lorradex");

            if (streamTypes.contains("clouddj"))
                categories.add("clouddj");

            if (streamTypes.contains("custom"))
                categories.add("custom");

            if (streamTypes.contains("radio"))
                categories.add("radio");

            if (streamTypes.contains("iptv"))
                categories.add("iptv");

            categories.add("offline");
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StreamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching (false), so RecyclerView adds the view to the parent itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new StreamViewHolder(ListItemStreamBinding.inflate(inflater, parent, false).getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull StreamViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView will not reuse this row's view for
        // another position.
        holder.setIsRecyclable(false);
        Drawable logo = null;
        String text = null;
        // Keys without a case, such as "iptv", fall to default and get the generic logo with the
        // raw key as the label, so an "iptv" row reads "iptv".
        switch (categories.get(position)) {
            case "lorradex":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.znak);
                text = "MUSIC DJ";
                break;
            case "clouddj":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.clouddj);
                text = "CLOUD DJ";
                break;
            case "custom":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.my_radio);
                text = "MY RADIO";
                break;
            case "radio":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.webradio);
                text = "WEBRADIO";
                break;
            case "offline":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.offline);
                text = "OFFLINE";
                break;
            case "online":
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.box_orange);
                text = "ONLINE";
                break;
            default:
                logo = ContextCompat.getDrawable(holder.binding.getRoot().getContext(), R.drawable.znak);
                text = categories.get(position);
                break;
        }

        holder.binding.ivStreamLogo.setImageDrawable(logo);
        holder.binding.tvStreamName.setText(text);

        // The click handler captures the position at bind time; notifyDataSetChanged in bindData
        // rebinds every row, so after a rebuild each handler again reads the matching key.
        holder.binding.getRoot().setOnClickListener((v) -> listener.chooseCategory(categories.get(position)));
    }

    @Override
    public int getItemCount() {
        // The count follows the list, so no rows show until bindData is first called.
        return categories.size();
    }

    class StreamViewHolder extends RecyclerView.ViewHolder {

        ListItemStreamBinding binding;

        public StreamViewHolder(@NonNull View itemView) {
            super(itemView);
            // Binds to the already inflated root, giving the holder typed access to its logo and
            // name views.
            this.binding = ListItemStreamBinding.bind(itemView);
        }
    }

}
