/*
 * Lists the radio streams of one category for the player screen. bindData sorts the list and
 * remembers the selected id, and each row shows a name and a logo loaded from a storage URL, with
 * the selected row tinted. A tapped row is reported to the OnStreamChangeListener.
 */
package rs.lorradex.player.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.lorradex.player.databinding.ListItemStreamBinding;
import rs.lorradex.player.model.RadioStream;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.StreamHolder>
{
    List<RadioStream> streams = new ArrayList<>();
    OnStreamChangeListener listener;
    String selectedStream;
    public StreamAdapter(OnStreamChangeListener listener) {
        this.listener = listener;
    }
    /**
     * The caller's list is sorted in place by RadioStream's natural order, so it is reordered too;
     * a null list makes Collections.sort throw.
     */
    public void bindData(List<RadioStream> streams, String selectedStream)
    {
        Collections.sort(streams);
        this.streams = streams;
        this.selectedStream = selectedStream;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public StreamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new StreamHolder(ListItemStreamBinding.inflate((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), parent, false).getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull StreamHolder holder, int position)
    {
        // The highlight tint below is only ever set, never cleared, so not reusing holders keeps
        // it from showing up on another row.
        holder.setIsRecyclable(false);
        holder.binding.tvStreamName.setText(streams.get(position).getName());

        // Matching is by stream id; a null selectedStream highlights nothing.
        if(selectedStream != null && selectedStream.equals(streams.get(position).getId()))
            holder.binding.getRoot().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#99ff6600")));

        // The logo URL is resolved asynchronously, and Glide loads the image into the holder when
        // the download URI arrives.
        FirebaseStorage.getInstance().getReferenceFromUrl(streams.get(position).getLogo()).getDownloadUrl().addOnSuccessListener((uri) -> {
            Glide.with(holder.binding.getRoot().getContext()).load(uri).into(holder.binding.ivStreamLogo);
        });

        holder.binding.getRoot().setOnClickListener(view -> {
            // Reports the stream at the position captured when this row was bound.
            listener.changeStream(streams.get(position));
        });
    }

    @Override
    public int getItemCount()
    {
        return streams.size();
    }

    class StreamHolder extends RecyclerView.ViewHolder
    {
        ListItemStreamBinding binding;
        public StreamHolder(@NonNull View itemView)
        {
            super(itemView);
            binding = ListItemStreamBinding.bind(itemView);
        }
    }
}
