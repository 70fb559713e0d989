/*
 * Reacts to system broadcasts about Wi-Fi state and connectivity: a Wi-Fi state change is only
 * logged, while a connectivity change has its NetworkInfo extra read, logged as connected or
 * disconnected, and passed to the listener. The listener is optional and stays null until
 * setOnNetWorkChangeListener is called.
 */
package com.selrovex.frame.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetWorkChangeReceiver extends BroadcastReceiver {
	private OnNetWorkChangeListener onNetWorkChangeListener;

	public interface OnNetWorkChangeListener {
        void onNetWorkChange(int type, boolean isConnected);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果相等的话就说明网络状态发生了变化
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// The extra defaults to 0 when it is absent from the intent.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			Log.e("TAG", "wifiState:" + wifiState);
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 获取联网状态的NetworkInfo对象
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// A broadcast without network info is dropped, and the listener is not called.
			if (info != null) {
				// 如果当前的网络连接成功并且网络连接可用
				if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
					// A connected network of another type logs nothing here, but the listener
					// still hears about it.
					if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
						Log.i("TAG", getConnectionType(info.getType()) + "连上");
					}
				} else {
					// For types other than mobile and Wi-Fi the label is empty, so only the suffix
					// is logged.
					Log.i("TAG", getConnectionType(info.getType()) + "断开");
				}
				if (onNetWorkChangeListener != null) {
					// The listener gets the raw ConnectivityManager type constant and the same
					// connected-and-available test used above.
					onNetWorkChangeListener.onNetWorkChange(info.getType(),
                            NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable());
				}

			}
		}
	}

	public void setOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkChangeListener) {
		this.onNetWorkChangeListener = onNetWorkChangeListener;
	}

	/**
	 * 获取连接类型
	 */
	private String getConnectionType(int type) {
		// Any type other than mobile or Wi-Fi returns the empty string.
		String connType = "";
		if (type == ConnectivityManager.TYPE_MOBILE) {
			connType = "4G";
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			connType = "WIFI";
		}
		return connType;
	}

}
