/*
 * Checks the active network through ConnectivityManager.
 */
package rs.lorradex.player.util.internetcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * Whether the device has a connected network now.
     */
    public static boolean getConnectivityStatusString(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and so false, as does one that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
