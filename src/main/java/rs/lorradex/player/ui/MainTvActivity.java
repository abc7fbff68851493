/*
 * Creates a PlayerViewModel from the application's AppContainer and shows it in a PlayerFragment
 * that fills the content view. Volume key-ups store the new volume, other key-ups go to the
 * fragment, and the player is released when the activity is destroyed.
 */
package rs.lorradex.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import rs.lorradex.player.LorraDexApp;
import rs.lorradex.player.viewmodel.PlayerViewModel;

public class MainTvActivity extends BaseFragmentActivity {
    PlayerViewModel playerViewModel;
    private PlayerFragment playerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is a plain object made per activity, so a new activity instance gets a
        // new one.
        playerViewModel = new PlayerViewModel(((LorraDexApp) getApplication()).appContainer, getApplication());
        playerFragment = PlayerFragment.newInstance(playerViewModel);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, playerFragment).commit();
    }

    /**
     * The volume keys have changed the volume by the time they come up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only key-ups are handled, so a held key acts once, when it is released.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            playerFragment.onVolumeUpdated();
        else
            playerFragment.onKeyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerViewModel.release();
    }

    public void restartSelf() {
        // Starts a new instance of this activity; this instance is not finished here.
        startActivity(new Intent(this, MainTvActivity.class));
    }
}
