/*
 * Reports whether the device has a usable network and what kind it is, and manages one shared
 * broadcast receiver for shutdown and connectivity changes. registerReceiver and
 * unregisterReceiver add or remove a listener on the static receiver and register it with, or
 * remove it from, the given context. Both are synchronized, so concurrent first calls cannot
 * create two receivers. getNetworkType builds on isNetworkAvailable and isWifiConnected, which
 * both go through getConnectivityManager, and uses TelephonyManager to tell mobile generations
 * apart.
 */
package com.torvora.dberapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torvora.dberapp.receiver.ConnectionStateChangeBroadcastReceiver;

/**
 * 网络状态帮助类（联网，断网）
 *
 */
public class NetworkHelper {
    private final static  String TAG = NetworkHelper.class.getSimpleName();
    /**
     * Created on the first registration and kept after unregistering, so every listener is added
     * to the same receiver instance.
     */
    private static ConnectionStateChangeBroadcastReceiver receiver;

    /**
     * 网络类型
     */
    public static enum NetworkType {
        //无网络
        NETWORK_NONE("none"),
        //2G类型
        NETWORK_2G("2g"),
        //3G类型
        NETWORK_3G("3g"),
        //4G类型
        NETWORK_4G("4g"),
        //wifi网络
        NETWORK_WIFI("wifi"),
        //未知网络
        NETWORK_UNKNOWN("unknown");

        /**
         * Lower-case text form of each type, taken from the constructor argument.
         */
        String label;

        private NetworkType(String label) {
            this.label = label;
        }
    }

    /**
     *
     * 网络是否开启的广播注册
     */
    public static synchronized void registerReceiver(Context context, ConnectionStateChangeBroadcastReceiver.NetworkStateListener listener){
        // A null context does nothing at all, and the listener is not added either.
        if (context != null){
            if(receiver == null){
                receiver = new ConnectionStateChangeBroadcastReceiver();
            }
            receiver.addListener(listener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver,intentFilter);
        }
    }

    /**
     * 取消网络是否开启的广播注册
     */
    public static synchronized void unregisterReceiver(Context context,ConnectionStateChangeBroadcastReceiver.NetworkStateListener listener){
        if (context != null){
            if(receiver != null){
                // Unregistering a receiver that is not registered with this context throws. That
                // exception is caught and printed after the listener has already been removed.
                try{
                    receiver.removeListener(listener);
                    context.unregisterReceiver(receiver);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取网络类型
     *
     */

    public static NetworkType getNetworkType(Context context) {
        // Starts as NETWORK_UNKNOWN. No usable network gives NETWORK_NONE, a WIFI connection wins
        // next, and only then is the mobile radio type mapped; a missing telephony service gives
        // NETWORK_NONE.
        NetworkType mNetworkType = NetworkType.NETWORK_UNKNOWN;
        if(!isNetworkAvailable(context)){
            mNetworkType = NetworkType.NETWORK_NONE;
        }else if(isWifiConnected(context)){
            mNetworkType = NetworkType.NETWORK_WIFI;
        }else{
            TelephonyManager mTelephony = null;
            try{
                mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
            if (mTelephony ==null){
                mNetworkType = NetworkType.NETWORK_NONE;
            }else{
                // Maps radio types to generations; for example, NETWORK_TYPE_HSPAP gives
                // NETWORK_3G. Any code not listed keeps NETWORK_UNKNOWN.
                switch (mTelephony.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2G网络
                    case TelephonyManager.NETWORK_TYPE_EDGE:// 移动/联通2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:// 移动/联通2G
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        mNetworkType = NetworkType.NETWORK_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        mNetworkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        mNetworkType = NetworkType.NETWORK_4G;
                        break;
                }
            }
        }

        return mNetworkType;
    }

    /**
     * 网络是否可用
     *
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception, a missing ConnectivityManager or no active network returns false;
        // otherwise the active network's isAvailable decides.
        try {
            ConnectivityManager connectivity = getConnectivityManager(context);
            if (connectivity == null) {
                return false;
            } else{
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * wifi网络是否可用
     *
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = getConnectivityManager(context);
        if (connectivity != null) {

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // Matches the type name exactly against upper-case WIFI, so any other active
                // network, such as mobile, returns false.
                if(info.getTypeName().equals("WIFI"))
                {
                    return true;
                }
            }

        }

        return false;
    }
    private static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager connectivity = null;
        // Errors from getSystemService are swallowed and become null, which both callers treat as
        // having no network.
        try {
            connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {

        }

        return connectivity;
    }

    /**
     * 打开网络设置界面
     *
     */
    public static void openWirelessSettings(Context context) {
        try {
            Intent intent;
            // Above API 10 the public wireless settings action is used, while older releases name
            // the settings activity directly. Any failure to start it is caught and printed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                intent.setClassName("com.android.settings",
                        "com.android.settings.WirelessSettings");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
