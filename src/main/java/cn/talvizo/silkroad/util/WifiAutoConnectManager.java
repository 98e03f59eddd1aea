/*
 * Each connect call cancels any earlier attempt and runs the new one on its own thread, because
 * waiting for Wi-Fi to come on blocks. Both methods are synchronized, so two callers never swap
 * mConnectThread at once.
 */
package cn.talvizo.silkroad.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a hotspot by its SSID, password and cipher ("WPA", "WEP", anything else open) through
 * Android's WifiManager: switches Wi-Fi on, waits until it is on, then adds and enables the network.
 */
public class WifiAutoConnectManager {

	private final WifiManager mWifiManager;
	private Thread mConnectThread;

	public WifiAutoConnectManager(WifiManager wifiManager, Context context) {
		mWifiManager = wifiManager;
	}

	public synchronized void connect(final String ssid, final String pwd, final String cipher) {
		stopConnect();
		mConnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
				// Polls every 100 ms; an interrupt from stopConnect during the sleep ends the
				// attempt before any network is added.
				while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				int netId = mWifiManager.addNetwork(createConfig(ssid, pwd, cipher));
				// addNetwork returns -1 when the configuration is rejected; the interrupt check
				// keeps a stopped attempt from enabling the network.
				if (netId != -1 && !Thread.currentThread().isInterrupted()) {
					mWifiManager.enableNetwork(netId, true);
				}
			}
		});
		mConnectThread.start();
	}

	public synchronized void stopConnect() {
		if (mConnectThread != null) {
			mConnectThread.interrupt();
			mConnectThread = null;
		}
	}

	private WifiConfiguration createConfig(String ssid, String pwd, String cipher) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and text keys wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		// Matching uses contains on the upper-cased cipher, so WPA2 also takes the WPA branch and
		// a null cipher gives an open network.
		String type = cipher == null ? "" : cipher.toUpperCase();
		if (type.contains("WPA")) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (type.contains("WEP")) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
}
