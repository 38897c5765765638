/*
 * Static helpers that read the device's current connection: the active network's type from the
 * connectivity service, and a local IPv4 address from the network interfaces.
 */
package com.cynovio.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkManager {
    /** The active network's type (0 mobile, 1 Wi-Fi, ...), -1 when there is none. */
    public static int getType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both fall through to -1, as does a network that
        // exists but isn't connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** The first IPv4 address of the device that is not a loopback one. */
    public static String getHostAddress() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // IPv6 and loopback addresses are skipped; the answer is the first match in the
                // enumeration order, and null comes back when there is none.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }
}
