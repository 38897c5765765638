/*
 * Watches connectivity changes and reports them to one listener. The constructor registers this
 * receiver for connectivity broadcasts. Each broadcast passes through onReceive, which maps the
 * active network to one of the TYPE_ constants and remembers it in lastNetworkType. The listener
 * is called only when that type differs from the previous broadcast's. The static helpers query
 * the system ConnectivityManager directly for any context, and the getCurrent and isCurrent
 * methods run those same helpers with the context given at construction.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Set;

public class NetworkManager extends BroadcastReceiver {

	/**
	 * Values returned by getNetworkType: TYPE_NOT when there is no active network, and TYPE_ANY
	 * for any active network that is neither mobile nor Wi-Fi.
	 */
	public static final int TYPE_NOT		= -1;
	public static final int TYPE_MOBILE		= 0;
	public static final int TYPE_WIFI		= 1;
	public static final int TYPE_ANY		= 2;

	private final Context context;

	/**
	 * Stays null until the first broadcast, so the first broadcast always reaches the listener,
	 * even if no network is active.
	 */
	private Integer lastNetworkType;

	/**
	 * Only one listener is held; setListener replaces any earlier one, and null turns
	 * notifications off.
	 */
	private NetworkChangeListener listener;



	public interface NetworkChangeListener {

		void onNetworkTypeChanged(int networkType);

	}



	public NetworkManager(Context context) {
		// The receiver is registered before the context field is assigned, so the filter delivers
		// only connectivity-change intents from this point on.
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		this.context = context;
	}

	/**
	 * Returns null when the connectivity service is unavailable or no network is active; every
	 * helper below treats null as "no network".
	 */
	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}

		return cm.getActiveNetworkInfo();
	}

	/**
	 * Example: an active Wi-Fi network gives ConnectivityManager.TYPE_WIFI, which maps to
	 * TYPE_WIFI (1); an active network of any other kind gives TYPE_ANY (2).
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		int networkType = TYPE_NOT;

		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = TYPE_MOBILE;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = TYPE_WIFI;
			} else {
				networkType = TYPE_ANY;
			}
		}

		return networkType;
	}

	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = getNetworkInfo(context);

		if (info != null) {
			return info.getTypeName();
		}

		return null;
	}

	public static boolean isNetworkConnectingOrConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);

		if (info != null) {
			return info.isConnectedOrConnecting();
		}

		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);

		if (info != null) {
			return info.isAvailable();
		}

		return false;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);

		if (info != null) {
			return info.isConnected();
		}

		return false;
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		logIntentInfo(intent);

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			int networkType = getCurrentNetworkType();

			// Checking for null first keeps the unboxing comparison from failing. A repeated type,
			// such as two broadcasts both reporting Wi-Fi, returns early without notifying.
			if (lastNetworkType != null && lastNetworkType == networkType) {
				Logger.d(TAG, "It is the same network typeas the last received network type (" + lastNetworkType + ").");
				return;
			}

			lastNetworkType = networkType;

			notifyListener(networkType);
		}
	}

	public int getCurrentNetworkType() {
		return getNetworkType(context);
	}

	public String getCurrentNetworkTypeName() {
		return getNetworkTypeName(context);
	}

	public boolean isCurrentNetworkConnectingOrConnected() {
		return isNetworkConnectingOrConnected(context);
	}

	public boolean isCurrentNetworkAvailable() {
		return isNetworkAvailable(context);
	}

	public boolean isCurrentNetworkConnected() {
		return isNetworkConnected(context);
	}

	public void setListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	private void notifyListener(int networkType) {
		if (listener != null) {
			listener.onNetworkTypeChanged(networkType);
		}
	}

	/**
	 * Dumps the action, component and every extra of the intent at verbose level for each
	 * broadcast received.
	 */
	private void logIntentInfo(Intent intent) {
		StringBuilder sb = new StringBuilder().
				append("=================== Network Receiver Intent Info ===================").append('\n').
				append("action: ").append(intent.getAction()).append('\n').
				append("component: ").append(intent.getComponent()).append('\n');

		Bundle extras = intent.getExtras();
		if (extras != null) {
			sb.append("extras: ").append('\n');
			Set<String> keySet = extras.keySet();
			for (String key : keySet) {
				sb.append("- ").append(key).append(": ").append(extras.get(key)).append('\n');
			}
		}

		sb.append("===================================================================");

		Logger.v(TAG, sb.toString());
	}

	private static final String TAG = "NetworkManager";

}
