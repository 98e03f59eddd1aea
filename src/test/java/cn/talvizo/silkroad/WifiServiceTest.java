/*
 * Checks that signing in starts the Wi-Fi service, and that the service joins a hotspot that is
 * both stored and seen in a scan. The shadow WifiManager supplies the scan result and records
 * which network was enabled. The test then finds that network among the configured ones to check
 * its SSID and key.
 */
package cn.talvizo.silkroad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.talvizo.silkroad.db.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {

    @Test
    public void signingInStartsTheServiceWhichJoinsAKnownHotspotInRange() {
        TestSupport.backEnd();
        // Clearing the singleton makes the service open a database in this test's environment
        // rather than reuse one from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ScanResult inRange = new ScanResult();
        inRange.SSID = "SilkRoad-Dunhuang";
        shadowOf(wifi).setScanResults(Arrays.asList(inRange));

        SilkRoadApplication.getApplication().onLogin("a-session");
        // Robolectric records the start request without running the service, so the service is
        // built by hand from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WifiService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WifiService.class, started).create();

        TestSupport.waitFor("a hotspot joined", () -> shadowOf(wifi).getLastEnabledNetwork() != null);
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        // Keeps the configured network whose id matches the enabled one; network stays null if
        // none matches.
        WifiConfiguration network = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            network = config.networkId == joined ? config : network;
        }
        // WifiConfiguration holds text SSIDs and WEP keys wrapped in double quotes.
        assertEquals("\"SilkRoad-Dunhuang\"", network.SSID);
        assertEquals("\"12345\"", network.wepKeys[0]);
        assertEquals(3, DatabaseManager.getInstance(app).getWifiAPs().size());
    }
}
