package rs.lorradex.player;

import android.app.Application;

import java.net.URI;

import io.socket.client.IO;
import io.socket.client.Socket;

import rs.lorradex.player.di.AppContainer;

/**
 * Holds the AppContainer and the socket to the server that commands the devices, whose address is
 * the setting R.string.socket_server.
 */
public class LorraDexApp extends Application {
    public static Socket mSocket;
    public AppContainer appContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        appContainer = new AppContainer(this);
        mSocket = IO.socket(URI.create(getString(R.string.socket_server)));
    }

    public static void connectSocket() {
        mSocket.connect();
    }

    public static void disconnectSocket() {
        mSocket.disconnect();
    }
}
