/*
 * Turns Firestore snapshots into Device and RadioStream objects for consumers, and passes writes
 * through to the data source.
 */
package rs.lorradex.player.repository;

import androidx.core.util.Consumer;

import java.util.List;

import rs.lorradex.player.datasource.DeviceDataSource;
import rs.lorradex.player.model.Device;
import rs.lorradex.player.model.RadioStream;

/**
 * Hands the device and stream documents on as models. A missing device document arrives as null.
 */
public class DeviceRepository {
    private final DeviceDataSource deviceDataSource;

    public DeviceRepository(DeviceDataSource deviceDataSource) {
        this.deviceDataSource = deviceDataSource;
    }

    public void listenToDevice(String deviceId, Consumer<Device> listener) {
        deviceDataSource.listenToDevice(deviceId, (snapshot, error) -> {
            // On a Firestore error the snapshot is null, so errors are dropped and the consumer is
            // not called.
            if (snapshot != null)
                listener.accept(snapshot.toObject(Device.class));
        });
    }

    public void listenToStreams(Consumer<List<RadioStream>> listener) {
        deviceDataSource.listenToStreams((snapshot, error) -> {
            if (snapshot != null)
                listener.accept(snapshot.toObjects(RadioStream.class));
        });
    }

    public void updateDevice(String deviceId, String field, Object value, Object... moreFieldsAndValues) {
        deviceDataSource.updateDevice(deviceId, field, value, moreFieldsAndValues);
    }
}
