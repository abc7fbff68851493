package rs.lorradex.player.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Shared by StreamsFragment and its activity.
 */
public class StreamsViewModel extends ViewModel {
}
