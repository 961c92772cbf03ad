/*
 * Tracks the device's current connection type and tells registered NetChangeListener objects when
 * it changes. The constructor gets the ConnectivityManager and calls register(). register()
 * subscribes this receiver to connectivity broadcasts and, on Lollipop and newer, also registers a
 * NetworkCallback. Each broadcast or onAvailable runs updateNetState: it saves the previous type,
 * lets refreshNetState recompute netType, netTypeName and blocked from every NetworkInfo entry,
 * and notifies listeners only on a real change. The static getNetworkType2 and getLocalIp answer
 * one-off queries without touching instance state. Instance type codes are -2 unknown, -1 none, 0
 * wifi, 1 mobile and 2 ethernet.
 */
package com.zallarix.e.c.net;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zallarix.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkStateMgr extends BroadcastReceiver {

    private Context context = null;
    private ConnectivityManager connectivityManager = null;

    /**
     * Holds -2 only until the first refresh; refreshNetState sets -1, 0, 1 or 2 and never -2.
     */
    private int netType;
    /**
     * Becomes true after the first reported change and is not reset anywhere in this class.
     */
    private boolean netChanged;
    private boolean connected;
    private String netTypeName;
    private boolean blocked;
    private final List<NetChangeListener> listeners = new ArrayList<NetChangeListener>();
    private LollipopNetworkCallback callback = null;
    /**
     * Guards register() so the receiver and callback are set up at most once.
     */
    private boolean registered = false;
    private int counter = 0;

    public NetworkStateMgr(Context context) {
        // Starting at -2 means the first refresh, run from register(), is never reported to
        // listeners as a change.
        this.netType = -2;
        this.context = null;
        this.connectivityManager = null;
        this.netChanged = false;
        this.connected = false;
        this.netTypeName = "None";
        this.blocked = false;
        this.context = context;
        // The callback exists only on Lollipop and newer; register() uses the same version check
        // before touching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback = new LollipopNetworkCallback();
        }

        // If the lookup throws, connectivityManager stays null and refreshNetState then reports no
        // network.
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            LogUtil.logError("fail to create networkStateMgr");
        }
        register();
    }

    /**
     * Gives a finer code than the instance state: -2 for a null context or an unrecognised
     * connected type, -1 when not connected, 0 wifi, 2 ethernet, and for mobile 3, 4 or 6 by radio
     * subtype, else 1.
     */
    public static int getNetworkType2(Context p_context) {
        int result = 4;
        if (p_context == null) {
            LogUtil.logError("check net state error,context is null");
            return -2;
        }

        ConnectivityManager m_cm = (ConnectivityManager) p_context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo m_networkInfo = null;
        // A null ConnectivityManager makes this call throw a NullPointerException, which is a
        // RuntimeException, so that case is also caught and ends as -1.
        try {
            // 部分机型获取当前网络时可能抛出异常，此处忽略
            m_networkInfo = m_cm.getActiveNetworkInfo();
        } catch (RuntimeException re) {
            LogUtil.logError("NetWorkStateMgr getCurrentNetWorkType ");
        }

        if (m_networkInfo != null && m_networkInfo.isConnected()) {
            int netType = m_networkInfo.getType();
            // A connected network that is not ethernet, wifi or mobile keeps -2.
            result = -2;
            // Ethernet keeps 2 because the wifi/mobile chain below matches neither type.
            if (netType == ConnectivityManager.TYPE_ETHERNET) {
                result = 2;
            }
            if (netType == ConnectivityManager.TYPE_WIFI) {
                result = 0;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager m_telMgr = (TelephonyManager) p_context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int mobileState = m_telMgr.getNetworkType();

                result = 1;
                // Example: LTE gives 6, HSPA or UMTS gives 4, EDGE or GPRS gives 3, and any
                // subtype not listed stays 1.
                switch (mobileState) {
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        result = 3;
                        break;
                    }

                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        result = 3;
                        break;
                    }

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS: {
                        result = 3;
                        break;
                    }

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        result = 4;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        result = 6;
                        break;
                    }
                    default: {
                        result = 1;
                        break;
                    }
                }
            }
        } else
            result = -1;
        return result;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address; any exception, or no match, gives null.
     */
    private static InetAddress findLocalAddress() {
        try {
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface
                    .getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
                NetworkInterface iface = ifaces.nextElement();
                for (Enumeration<InetAddress> inetAddrs = iface
                        .getInetAddresses(); inetAddrs.hasMoreElements(); ) {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (inetAddr instanceof Inet4Address
                            && !inetAddr.isLoopbackAddress()) {
                        return inetAddr;
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取本地局网IP地址
     */
    public static String getLocalIp() {
        // Returns an empty string instead of null when no address is found or it has no text form.
        InetAddress inetAddress = findLocalAddress();
        String ipStr = "";
        if (inetAddress == null) {
            ipStr = "";
        } else {
            ipStr = inetAddress.getHostAddress();
        }
        if (ipStr == null) {
            ipStr = "";
        }
        return ipStr;
    }

    /**
     * The reason argument is not read here; it only shows which path triggered the update.
     */
    private void updateNetState(int reason) {
        final String prevNetTypeName = netTypeName;
        final int prevNet = netType;
        refreshNetState();
        // The local netType is not used for logging here; the log shows the refreshed fields.
        LogUtil.logDebug("curNetType: " + netTypeName + ", curNet: " + netType
                + ", isBlocked: " + blocked);
        // The blocked state does not affect this flag; only the -1 "none" code does.
        connected = (netType != -1);
        // Example: prevNet 0 (wifi) and netType 1 (mobile) notifies every listener with (0, 1).
        // The first update after construction has prevNet -2 and notifies nobody.
        if (prevNet != -2 && netType != -2 && prevNet != netType) {
            synchronized (listeners) {
                for (NetChangeListener listener : listeners) {
                    listener.onNetChanged(prevNet, netType);
                }
            }
            netChanged = true;
            LogUtil.logDebug("network change, "
                    + prevNetTypeName + " -> " + netTypeName);
        }
    }

    /**
     * Chooses ethernet first, then wifi, then mobile, taking only entries that report connected.
     */
    private synchronized void refreshNetState() {
        boolean m_blocked = false; // 当前网络是否被堵塞

        NetworkInfo[] m_infos = connectivityManager == null ? null : connectivityManager.getAllNetworkInfo();

        if (m_infos != null) {
            // An empty array returns here before blocked is touched, so blocked keeps its earlier
            // value.
            if (m_infos.length == 0) { // 无网络
                netTypeName = "None";
                netType = -1;
                return;
            }

            NetworkInfo m_ethernet = null; // 以太网
            NetworkInfo m_wifi = null; // wifi网络
            NetworkInfo m_mobile = null; // 移动网络（2G，3G，4G）

            // Reset so that a connected result, which returns early, leaves blocked false.
            blocked = false;
            for (NetworkInfo item : m_infos) { // 检测网络类型
                // Type 50 is handled exactly like TYPE_MOBILE.
                if (item.getType() == ConnectivityManager.TYPE_MOBILE
                        || item.getType() == 50) { // 移动网络（2G，3G，4G）
                    // Keeps the first connected entry of this kind; a later entry replaces only an
                    // unconnected one.
                    if (m_mobile == null || m_mobile.isConnected() == false) { // 已有连接中的移动网络时不替换
                        m_mobile = item;
                        // Only entries actually taken into m_mobile or m_wifi add to the blocked
                        // flag.
                        m_blocked |= item.isAvailable()
                                && (item.getDetailedState() == NetworkInfo.DetailedState.BLOCKED);
                    }
                } else if (item.getType() == ConnectivityManager.TYPE_WIFI) { // wifi网络
                    if (m_wifi == null || m_wifi.isConnected() == false) { // 已有连接中的wifi网络时不替换
                        m_wifi = item;

                        m_blocked |= item.isAvailable()
                                && (item.getDetailedState() == NetworkInfo.DetailedState.BLOCKED);
                    }
                } else if (item.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    // If several ethernet entries exist, the last one listed wins.
                    m_ethernet = item;
                }
            }

            if (m_ethernet != null && m_ethernet.isConnected()) {
                netTypeName = "ETHERNET";
                netType = 2;
                return;
            }

            if (m_wifi != null && m_wifi.isConnected()) { // wifi和移动网络如果同时连接，优先wifi
                netTypeName = "WIFI";
                netType = 0;
                return;
            }

            if (m_mobile != null && m_mobile.isConnected()) { // 移动网络已连接
                netTypeName = "MOBILE";
                netType = 1;
                return;
            }
        }

        // Reached when the manager is null or nothing is connected; this is the only place blocked
        // takes the accumulated value.
        netTypeName = "None";
        netType = -1;
        blocked = m_blocked;
    }

    /**
     * Ignores null and any listener already present by equals(). A new listener is called at once
     * with (current, current) so it learns the starting state; this is -2 if register() failed
     * before its first refresh.
     */
    public void addListener(NetChangeListener listener) {
        synchronized (listeners) {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            listener.onNetChanged(getNetType(), getNetType());
        }
    }

    public void register() {
        if (!registered) {
            LogUtil.logDebug("NetWorkStateMgr, register network.");
            // Set before the registration attempt, so if registerReceiver throws, later register()
            // calls do nothing and no initial refresh runs.
            this.registered = true;
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                context.registerReceiver(this, filter);
            } catch (Exception ex) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                callback.registerCallback();
            }
            // This initial refresh fills netType without notifying listeners, since the previous
            // value is -2.
            updateNetState(0);
        }
    }

    /**
     * @return 当前网络类型
     */
    public int getNetType() {
        return netType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetState(1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class LollipopNetworkCallback extends ConnectivityManager.NetworkCallback {
        public void registerCallback() {
            // Any registration exception is swallowed, leaving connectivity broadcasts as the only
            // trigger.
            try {
                NetworkRequest request = new NetworkRequest.Builder().build();
                connectivityManager
                        .registerNetworkCallback(request, this);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            LogUtil.logDebug("LOLIPOPNetworkChangeMgr, onAvailable, " + network);
            updateNetState(-1);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            LogUtil.logDebug("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            LogUtil.logDebug("LOLIPOPNetworkChangeMgr, onLost, " + network);
        }
    }
}
