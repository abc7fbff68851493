/*
 * An empty Activity subclass that adds nothing to the platform base class.
 */
package rs.lorradex.player.util;

import android.app.Activity;

public class ConnectivityChangeActivity extends Activity {
}
