/*
 * Two independent checks: hasVpn asks the ConnectivityManager about every network and stops at the
 * first with a VPN transport, while hasProxy reads the process's proxy system properties.
 */
package comn.abc.detection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

/**
 * Network risks: traffic through a VPN or through a proxy.
 */
public class NetworkDetector {

    public static boolean hasVpn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                // Capabilities can be null for a network that is no longer known, so that network
                // is skipped.
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure, such as a missing service or permission, is reported as no VPN.
            return false;
        }
    }

    /** The process's HTTP or HTTPS proxy setting is set. */
    public static boolean hasProxy(Context context) {
        // isEmpty counts null and "" alike, so an unset or blank host means no proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }
}
