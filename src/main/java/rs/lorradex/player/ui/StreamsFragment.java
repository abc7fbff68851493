/*
 * A Leanback rows fragment that fetches the activity-scoped StreamsViewModel once its view exists.
 * onActivityCreated only defers to the base class.
 */
package rs.lorradex.player.ui;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.lifecycle.ViewModelProvider;

import rs.lorradex.player.viewmodel.StreamsViewModel;

public class StreamsFragment extends RowsSupportFragment {

    private StreamsViewModel streamsViewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity makes this the same ViewModel instance as other components of
        // that activity get.
        streamsViewModel = new ViewModelProvider(requireActivity()).get(StreamsViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
