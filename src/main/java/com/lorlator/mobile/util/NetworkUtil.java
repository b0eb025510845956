package com.lorlator.mobile.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The device's local IPv4 address as the SDK stores addresses: a little-endian int, first octet
 * in the lowest byte (see media.utils.Utils.str2Ip).
 */
public class NetworkUtil {

    private static int sLocalIp = 0;

    /**
     * Reads the address of the first interface that is up and not loopback, caches it and returns
     * it; 0 when there is none.
     */
    public static synchronized int refreshAndGetLocalIp() {
        int ip = 0;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // ip == 0 stops the scan at the first interface that yields an IPv4 address.
            // Interfaces with only IPv6 addresses are passed over.
            while (ip == 0 && nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address) {
                        byte[] b = addr.getAddress();
                        ip = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            // On failure 0 is stored and returned.
            Log.w("yy-network", "refreshAndGetLocalIp failed", e);
        }
        sLocalIp = ip;
        return sLocalIp;
    }

    public static synchronized void clearCachedLocalIp() {
        sLocalIp = 0;
    }
}
