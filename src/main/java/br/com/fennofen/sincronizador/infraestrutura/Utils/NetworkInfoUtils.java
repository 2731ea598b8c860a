/*
 * Reads a hardware address to identify the machine. It tries the interface bound to the local host
 * address first, then falls back to scanning every interface.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkInfoUtils {

    /**
     * MAC of the interface of this host's address, else of the first interface that has one, as
     * "AA-BB-CC-DD-EE-FF". "" when none can be read.
     */
    public static String getMacAddress() {
        try {
            byte[] mac = null;
            NetworkInterface local = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (local != null) {
                mac = local.getHardwareAddress();
            }
            // Both a missing interface and one with no hardware address lead here. Loopback
            // interfaces are skipped in the scan.
            if (mac == null) {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isLoopback() && ni.getHardwareAddress() != null && ni.getHardwareAddress().length > 0) {
                        mac = ni.getHardwareAddress();
                        break;
                    }
                }
            }
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // %02X prints each signed byte as two upper-case hex digits, e.g. -1 as FF and 10
                // as 0A. The dash follows every byte but the last.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
