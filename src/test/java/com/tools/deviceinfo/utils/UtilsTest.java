/*
 * Pins down the Utils conversions that turn raw readings into display text. These are battery
 * codes, density buckets and PPI, byte sizes, rounding, uptime, CPU load from two /proc/stat
 * lines, and the network class. Each case compares one input with the exact string or number
 * expected, so a change of wording or format fails here. It runs under Robolectric so the context
 * and connectivity service are available.
 */
package com.tools.deviceinfo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The conversions the readings rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void batteryCodesBecomeText() {
        assertEquals("Charging", Utils.statusText(BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("Discharging", Utils.statusText(BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("Not charging", Utils.statusText(BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertEquals("Unknown", Utils.statusText(BatteryManager.BATTERY_STATUS_UNKNOWN));
        assertEquals("Cold", Utils.healthText(BatteryManager.BATTERY_HEALTH_COLD));
        assertEquals("Dead", Utils.healthText(BatteryManager.BATTERY_HEALTH_DEAD));
        // powerSource takes the status text as well as the plug code; "Full" on USB still reports
        // "USB".
        assertEquals("Wireless", Utils.powerSource("Charging", BatteryManager.BATTERY_PLUGGED_WIRELESS));
        assertEquals("USB", Utils.powerSource("Full", BatteryManager.BATTERY_PLUGGED_USB));
        // Plugged in but not charging runs on the battery.
        assertEquals("Battery", Utils.powerSource("Not charging", BatteryManager.BATTERY_PLUGGED_AC));
        // A plug code of 0 means unplugged, giving "Battery".
        assertEquals("Battery", Utils.powerSource("Discharging", 0));
    }

    @Test
    public void batteryReadingsWithoutABroadcastSayNotAvailable() {
        // No battery-changed broadcast is sent in this test, so each reading falls back to its
        // default text.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Not Available", Utils.BatteryLevel(context));
        assertEquals("Unknown", Utils.GetBatteryStatus(context));
        assertEquals("Not Available", Utils.getBatteryTemperature(context));
    }

    @Test
    public void densityBucketsAndPpi() {
        // Exact density values map to named buckets; 213 gives tvdpi, 420 gives xxhdpi.
        assertEquals("ldpi", Utils.getXDPI(120));
        assertEquals("mdpi", Utils.getXDPI(160));
        assertEquals("tvdpi", Utils.getXDPI(213));
        assertEquals("hdpi", Utils.getXDPI(240));
        assertEquals("xxhdpi", Utils.getXDPI(420));
        assertEquals("xxxhdpi", Utils.getXDPI(640));
        // PPI is the pixel diagonal over the diagonal in inches: sqrt(1080² + 1920²) ≈ 2202.9, and
        // 2202.9 / 5 ≈ 440.6, shown as "441". Zero inches gives "Not Available" instead of a
        // division by zero.
        assertEquals("441", Utils.CalculatePPI(1080, 1920, 5f));
        assertEquals("Not Available", Utils.CalculatePPI(1080, 1920, 0f));
    }

    @Test
    public void sizesAndRounding() {
        // Sizes are bytes, scaled by 1024 per unit and shown with two decimals: 512 / 1024 = 0.50
        // KB.
        assertEquals("0.50 KB", Utils.formatSize(512));
        assertEquals("1.50 MB", Utils.formatSize(1.5 * 1048576));
        assertEquals("3.00 GB", Utils.formatSize(3.0 * 1073741824));
        assertEquals(2.35, Utils.roundD(2.345, 2), 0);
        // NaN comes back from roundD as NaN rather than throwing.
        assertTrue(Double.isNaN(Utils.roundD(0.0 / 0.0, 1)));
    }

    @Test
    public void uptimeText() {
        // 3661000 ms is 3661 s, which is 1 h 1 min 1 s; a day count appears only from 86400 s up,
        // with "day" singular for one.
        assertEquals("01:01:01", Utils.milisToMinutes(3661000));
        assertEquals("1 day, 00:00:05", Utils.milisToMinutes(86405000));
        // (2·24+3)·3600 + 4·60 + 5 = 183845 s, which is 2 days, 03:04:05.
        assertEquals("2 days, 03:04:05", Utils.milisToMinutes(((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L));
    }

    @Test
    public void cpuLoadFromTwoProcStatSamples() {
        // 400 jiffies pass, 200 of them idle or waiting on I/O.
        assertEquals(0.5, Utils.cpuLoad("cpu  100 0 100 700 100 0 0 0 0 0", "cpu  200 0 200 850 150 0 0 0 0 0"), 1e-9);
        // Identical samples mean no time passed, and the load is 0.0 rather than NaN.
        assertEquals(0.0, Utils.cpuLoad("cpu  100 0 100 700 100 0 0 0", "cpu  100 0 100 700 100 0 0 0"), 0);
        // A first sample whose line is not a cpu line also yields 0.0.
        assertEquals(0.0, Utils.cpuLoad("intr 1 2 3", "cpu  200 0 200 850 150 0 0 0"), 0);
    }

    @Test
    public void networkClass() {
        // Each case replaces the active network on the connectivity shadow. Wi-Fi reads as
        // "Wi-Fi"; for mobile the subtype decides the generation: EDGE is 2G, HSPAP 3G, NR 5G.
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Wi-Fi", Utils.getNetworkClass(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("2G", Utils.getNetworkClass(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true, NetworkInfo.State.CONNECTED));
        assertEquals("3G", Utils.getNetworkClass(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
        assertEquals("5G", Utils.getNetworkClass(context));
        // With no active network the class reads "Not Connected".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Not Connected", Utils.getNetworkClass(context));
    }
}
