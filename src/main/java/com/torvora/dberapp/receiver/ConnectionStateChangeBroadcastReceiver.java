/*
 * Turns shutdown and other received broadcasts into calls on registered listeners, classifying the
 * current network as mobile, Wi-Fi or none. Listeners are kept in a concurrent queue, so adding or
 * removing one while a broadcast is being dispatched does not break the loops over them.
 */
package com.torvora.dberapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvora.dberapp.util.NetworkHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ConnectionStateChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectionStateChangeBroadcastReceiver.class.getSimpleName();

    /**
     * Set at construction and never reassigned here, so the null checks below always pass; the
     * contains test in addListener keeps a listener from being registered twice.
     */
    private ConcurrentLinkedQueue<NetworkStateListener> listeners = new ConcurrentLinkedQueue<>();

    /**
     * 定义网络状态的接口
     */
    public interface NetworkStateListener {
        /**
         * 连接上wifi
         */
        void onWifi();

        /**
         * 已连接移动网络
         */
        void onMobile();

        /**
         * 网络无连接
         */
        void onDisconnected();
    }

    /**
     * 添加监听者
     * @param listener
     */
    public void addListener(NetworkStateListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听者
     * @param listener
     */
    public void removeListener(NetworkStateListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(listeners != null) {
            // A shutdown broadcast is treated as losing the network, without querying the
            // connection state.
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {//如果关机
                for (NetworkStateListener d : listeners) {
                    d.onDisconnected();
                }
            } else {
                // Any other action reads the current network type from NetworkHelper instead of
                // data carried in the intent, so the callback reflects the state at the moment of
                // receipt.
                NetworkHelper.NetworkType networkType = NetworkHelper.getNetworkType(context);
                switch (networkType) {
                    case NETWORK_2G:
                    case NETWORK_3G:
                    case NETWORK_4G:
                        for (NetworkStateListener d : listeners) {
                            d.onMobile();
                        }
                        break;
                    case NETWORK_WIFI:
                        for (NetworkStateListener d : listeners) {
                            d.onWifi();
                        }
                        break;
                    case NETWORK_NONE:
                        for (NetworkStateListener d : listeners) {
                            d.onDisconnected();
                        }
                        break;
                    // Any network type not listed above notifies no listener.
                    default:
                        break;
                }
            }
        }
    }
}
