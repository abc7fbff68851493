/*
 * Empty subclass of Leanback's RowsSupportFragment that adds nothing to its row display.
 */
package rs.lorradex.player.ui;

import androidx.leanback.app.RowsSupportFragment;

public class OfflineFragment extends RowsSupportFragment {
}
