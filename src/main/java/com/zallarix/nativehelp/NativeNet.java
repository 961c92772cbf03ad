package com.zallarix.nativehelp;

import android.content.Context;

import com.zallarix.e.c.net.NetworkStateMgr;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for NativeHelp, each as a String for Unity.
 */
public class NativeNet {

    /**
     * The hardware address of wlan0, else of the first interface that has one, as "aa:bb:cc:dd:ee:ff";
     * "" when none can be read.
     */
    public static String getMacAddress() {
        String mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                if (mac.length() == 0 || ni.getName().equals("wlan0")) {
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * The first non-loopback IPv4 address of this device; "" when it has none.
     */
    public static String getIPAddress(Context context) {
        return NetworkStateMgr.getLocalIp();
    }

    /**
     * The active connection: "None", "WIFI", "ETHERNET", "2G", "3G", "4G" or "MOBILE" (another mobile
     * type); "UNKNOWN" for any other connected type.
     */
    public static String getNetType(Context context) {
        switch (NetworkStateMgr.getNetworkType2(context)) {
            case -1:
                return "None";
            case 0:
                return "WIFI";
            case 2:
                return "ETHERNET";
            case 3:
                return "2G";
            case 4:
                return "3G";
            case 6:
                return "4G";
            case 1:
                return "MOBILE";
            default:
                return "UNKNOWN";
        }
    }
}
