/*
 * A callback told whether a connected network is now available.
 */
package rs.lorradex.player.util.internetcheck;

public interface InternetChecker {
    void isInternetAvailable(Boolean isInternetAvailable);
}
