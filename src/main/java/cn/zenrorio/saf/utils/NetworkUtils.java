/*
 * Finds a local IPv4 address by walking the device's network interfaces in the order the platform
 * lists them and returning the first match. Every failure path yields "" instead of an exception,
 * so callers only need to test the result for emptiness.
 */
package cn.zenrorio.saf.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Local network address lookup.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return the first non-loopback IPv4 address of an up interface, or "" when there is none
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                try {
                    // An interface whose state cannot be read is skipped like a down one, so one
                    // faulty interface does not end the search.
                    if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                        continue;
                    }
                } catch (SocketException e) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are passed over even on a usable interface, and the loopback
                    // check also drops loopback-range addresses bound to other interfaces.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interface information available
        } catch (RuntimeException e) {
            // some devices throw on interface enumeration
        }
        return "";
    }
}
