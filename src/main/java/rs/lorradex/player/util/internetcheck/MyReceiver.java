package rs.lorradex.player.util.internetcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Tells the checker when the network comes or goes. The sticky broadcast that arrives on
 * registering only records the state, and a repeat of the last state is not told.
 */
public class MyReceiver extends BroadcastReceiver {
    private final InternetChecker internetChecker;
    private Boolean lastAvailable;

    public MyReceiver(InternetChecker internetChecker) {
        this.internetChecker = internetChecker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtil.getConnectivityStatusString(context);
        boolean changed = !isInitialStickyBroadcast() && !Objects.equals(available, lastAvailable);
        lastAvailable = available;
        if (changed)
            internetChecker.isInternetAvailable(available);
    }
}
