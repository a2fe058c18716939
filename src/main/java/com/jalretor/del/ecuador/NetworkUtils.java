package com.jalretor.del.ecuador;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    // Returns TRUE if a network is up: some interface other than the loopback one is up
    public static boolean isAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while ((interfaces != null) && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                    return true;
            }
        } catch (SocketException e) {
        }
        return false;
    }
}
