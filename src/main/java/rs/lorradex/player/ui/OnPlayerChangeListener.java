/*
 * Callbacks through which player code pushes device, stream, track, pause and state changes to the
 * UI. The offline pair take a device, and updateOfflineData also takes the selected radio string.
 */
package rs.lorradex.player.ui;

import rs.lorradex.player.model.Device;
import rs.lorradex.player.model.RadioStream;
import rs.lorradex.player.viewmodel.PlayerViewModel;

public interface OnPlayerChangeListener {
    void updateStreamData(Device device);

    void setUsername(String username);

    void setDeviceName(String device);

    void updateState(Integer state, PlayerViewModel playerViewModel);

    void updateControls(Device device);

    void updateTrackName(String trackName);

    void updatePause();

    void updateImages(RadioStream stream);

    void updateOfflineControls(Device device);

    void updateOfflineData(Device device, String selectedRadio);

    void setAdapterData();
}
