/*
 * Checks the reading pages (indexes 0 to 6) against host values that are set before the activity
 * launches. The @Before method sends a sticky battery broadcast, sets the phone's identity and
 * operator, and makes an LTE mobile connection active; it also starts the lookup server, which
 * @After stops. Each test adds its own host state, calls launch, shows a page through page(index)
 * and compares the page's text views. Work that takes real time, such as lookups, timers and the
 * per-second refresh, is waited for with await before anything is asserted.
 */
package com.tools.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tools.deviceinfo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import stubs.ReplacementServer;
import stubs.StandInGL10;

/** The pages that show readings: Summary, Device, Display, CPU, Memory, Battery and SIM. */
@Config(qualifiers = "xhdpi")
public class InfoPagesTest extends AppTestBase {
    private HttpServer server;
    private TelephonyManager telephony;

    @Before
    public void host() throws Exception {
        // The Summary and Device IP and speed fields read from this server; the server-down test
        // stops it early.
        server = ReplacementServer.start(app.getString(R.string.public_ip_url));
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Level 38 of scale 50 is 76%, and 415 tenths of a degree is 41.5 °C; the Summary and
        // Battery tests assert these derived values.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 38).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 415).putExtra(BatteryManager.EXTRA_VOLTAGE, 3950)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly"));
        shadowOf(telephony).setImei("356938035643809");
        shadowOf(telephony).setNetworkOperatorName("Carrier One");
        shadowOf(telephony).setSimCountryIso("de");
        // Connected mobile LTE is what the pages show as 4G.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        // A zero delay closes it at once; stopping it a second time after the server-down test has
        // already done so is expected here.
        server.stop(0);
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    @Test
    public void summaryShowsTheHostsReadingsTheLookupsAndTheMeasuredSpeed() {
        // Cached before launch, so the coordinates appear without any location update.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.52, 13.405));
        launch(true);
        Fragment summary = page(0);
        // IP and speed come from network work on other threads, so the test waits until the max
        // speed ends in Mbps and the IP is filled.
        await(() -> text(summary, R.id.textViewNetlixSpeedMax).endsWith("Mbps") && text(summary, R.id.textViewipAddress).length() > 0);
        assertEquals(Build.MANUFACTURER, text(summary, R.id.textViewManufacturer));
        assertEquals("356938035643809", text(summary, R.id.textViewIMEI));
        assertEquals("GSM", text(summary, R.id.textViewDeviceProtocol));
        assertEquals("4G", text(summary, R.id.textViewNetworkType));
        assertEquals("Carrier One", text(summary, R.id.textViewCarrier));
        assertEquals("de", text(summary, R.id.textViewCountry));
        // 76% comes from 38 / 50 in host(), not from a level of 76.
        assertEquals("76%", text(summary, R.id.textViewBatteryLevel));
        assertEquals("41.5 °C", text(summary, R.id.textViewDeviceTemperature));
        assertEquals("52.52", text(summary, R.id.textViewLatitude));
        assertEquals("13.405", text(summary, R.id.textViewLongitude));
        assertEquals("127.0.0.1", text(summary, R.id.textViewipAddress));
        // The measured speed has exactly two decimals followed by Mbps.
        assertTrue(text(summary, R.id.textViewNetlixSpeed).matches("\\d+\\.\\d\\d Mbps"));
        assertTrue(text(summary, R.id.textViewAdvertizingID).length() > 0);
    }

    @Test
    public void withoutACachedFixTheFirstUpdateFillsTheLocation() {
        launch(true);
        page(3);
        // While page 3 is shown, nothing is listening for location updates.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        Fragment summary = page(0);
        assertEquals("", text(summary, R.id.textViewLatitude));
        // No fix was cached, so the Summary page must have registered a listener; this delivers
        // the fix to it.
        shadowOf(locations()).simulateLocation(fix(-33.86, 151.2));
        settle();
        assertEquals("-33.86", text(summary, R.id.textViewLatitude));
        assertEquals("151.2", text(summary, R.id.textViewLongitude));
        // The listener is gone after its first fix, so the page asks for only one update.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withTheServerDownTheIpAndSpeedSayTheyAreNotAvailable() {
        // Stopped before launch, so every lookup fails from the start.
        server.stop(0);
        launch(true);
        Fragment summary = page(0);
        // The speed field reads Calculating until its lookup ends, whether or not that lookup
        // succeeds.
        await(() -> !text(summary, R.id.textViewNetlixSpeed).equals("Calculating"));
        assertEquals("Not Available", text(summary, R.id.textViewipAddress));
        assertEquals("Not Available", text(summary, R.id.textViewNetlixSpeed));
        assertEquals("Not Available", text(summary, R.id.textViewNetlixSpeedMax));
    }

    @Test
    public void deviceShowsItsIdentifiersAndTheUptimeTicksWhileShown() throws Exception {
        // Written before launch because the Device page reads it while loading.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        launch(true);
        Fragment device = page(1);
        await(() -> text(device, R.id.TextViewIPAddress).length() > 0);
        assertEquals(Build.BRAND, text(device, R.id.TextView03));
        assertEquals("356938035643809", text(device, R.id.TextView11));
        assertEquals("a1b2c3d4e5f60718", text(device, R.id.TextViewDeviceID));
        assertEquals("127.0.0.1", text(device, R.id.TextViewIPAddress));
        assertEquals(Build.FINGERPRINT, text(device, R.id.TextViewFingerPrint));
        assertEquals(Utils.getCodename(), text(device, R.id.TextView10));

        // Two hours on the main looper's clock also advance SystemClock.elapsedRealtime under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // The uptime updates only on the page's own refresh, so the test waits for it to catch up
        // with the moved clock.
        await(() -> text(device, R.id.TextViewUpTime).equals(Utils.milisToMinutes(SystemClock.elapsedRealtime())));
        // The leading field is hours, so two hours of idling give 02.
        assertTrue(text(device, R.id.TextViewUpTime).startsWith("02:"));
    }

    private static long timers() {
        // A java.util.Timer names its thread "Timer-" plus a number, so this counts live Timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Device, CPU and Memory: a page shown again, or destroyed while shown, leaves no Timer running. */
    @Test
    public void aRefreshingPageLeavesNoTimerBehind() {
        // Each pass launches a new activity, so one index's state does not carry into the next.
        for (int index : new int[]{1, 3, 4}) {
            launch(true);
            Fragment shown = page(index);
            long running = timers();
            // Marking the shown page visible again must reuse its timer, so the count stays the
            // same.
            shown.setMenuVisibility(true);
            settle();
            assertEquals(running, timers());
            // Destroying while shown must end that page's one timer: running - 1.
            controller.pause().stop().destroy();
            settle();
            assertEquals(running - 1, timers());
        }
    }

    @Test
    public void displayShowsResolutionDensityAndOs() {
        launch(true);
        Fragment display = page(2);
        assertTrue(text(display, R.id.TextView33).matches("\\d+ X \\d+"));
        // xhdpi is 320 dpi.
        assertTrue(text(display, R.id.TextView35).startsWith("320 dpi (xhdpi) / "));
        assertEquals("Display dpi", text(display, R.id.TextView31));
        assertEquals(Build.VERSION.RELEASE, text(display, R.id.TextView14));
        assertEquals("35", text(display, R.id.TextView18));
        assertEquals("1.0", text(display, R.id.TextViewFontScale));
    }

    @Test
    public void cpuShowsTheAbisCoresAndTheGpuStringsSavedFromGl() {
        launch(true);
        // Strings passed to the GL callback before the CPU page loads are the ones it shows.
        activity.onSurfaceCreated(StandInGL10.create("Renderer X", "Vendor Y", "OpenGL ES 3.1"), null);
        Fragment cpu = page(3);
        assertEquals(String.join(", ", Build.SUPPORTED_ABIS), text(cpu, R.id.TextView03));
        // Counts the cpuN entries of the machine running the test, which is what the page reads.
        File[] cores = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu\\d+"));
        assertEquals(String.valueOf(cores.length), text(cpu, R.id.TextView11));
        assertEquals("Renderer X", text(cpu, R.id.TextViewRender));
        assertEquals("Vendor Y", text(cpu, R.id.TextViewVendor));
        assertEquals("OpenGL ES 3.1", text(cpu, R.id.TextViewVersion));
        // The per-core lines come only from the per-second refresh, which skips a load of 0: keep a core busy.
        Thread busy = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Thread.onSpinWait();
            }
        });
        // Spins until interrupted, so at least one core has a non-zero load while the test waits
        // for the per-core lines.
        busy.start();
        await(() -> text(cpu, R.id.TextViewCoresFreq).startsWith("Core0:"));
        busy.interrupt();
        assertTrue(text(cpu, R.id.TextViewCoresFreq).startsWith("Core0:"));
    }

    private static String[] row(ListAdapter rows, int position, ListView list) {
        // A null convertView makes the adapter build a fresh row, giving tag, total, used and free
        // in that order.
        View row = rows.getView(position, null, list);
        return new String[]{((TextView) row.findViewById(R.id.TextViewTAG)).getText().toString(),
                ((TextView) row.findViewById(R.id.TextView35)).getText().toString(),
                ((TextView) row.findViewById(R.id.TextView32)).getText().toString(),
                ((TextView) row.findViewById(R.id.TextView33)).getText().toString()};
    }

    @Test
    public void memoryShowsRamStorageAndHeapRows() {
        ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
        // 4096 MB total and 1024 MB free give 4.0 GB, used 3.0 GB (75%) and free 1.0 GB (25%).
        ram.totalMem = 4096L * 1048576;
        ram.availMem = 1024L * 1048576;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);
        // These sizes assume 4096-byte blocks: 262144 blocks are 1 GB and 65536 available blocks
        // are 256 MB, so 768 MB (75%) is used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 0, 65536);
        // 131072 blocks are 512 MB, all available, so ROM shows 0 KB used and 100% free.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 131072, 0, 131072);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted state is needed for the External row to be read; 524288 blocks are 2 GB, half of
        // them available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 0, 262144);
        launch(true);
        Fragment memory = page(4);
        ListView list = (ListView) memory.getView().findViewById(R.id.ListView01);
        // The adapter is set only after a background load, so the test waits until the RAM row
        // holds its total.
        await(() -> list.getAdapter() != null && row(list.getAdapter(), 0, list)[1].equals("4.0 GB"));
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        assertEquals("[RAM, 4.0 GB, 3.0 GB (75.0%), 1.0 GB (25.0%)]", java.util.Arrays.toString(row(rows, 0, list)));
        assertEquals("[ROM, 512.00 MB, 0.00 KB (0.0%), 512.00 MB (100.0%)]", java.util.Arrays.toString(row(rows, 1, list)));
        assertEquals("[Internal, 1.00 GB, 768.00 MB (75.0%), 256.00 MB (25.0%)]", java.util.Arrays.toString(row(rows, 2, list)));
        assertEquals("[External, 2.00 GB, 1.00 GB (50.0%), 1.00 GB (50.0%)]", java.util.Arrays.toString(row(rows, 3, list)));
        // Heap figures depend on the JVM running the test, so only the row's tag is checked.
        assertEquals("Java Heap", row(rows, 4, list)[0]);
    }

    @Test
    public void memoryWithoutExternalStorageSaysNotAvailable() {
        // With the card removed, every value in the External row reads Not Available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch(true);
        ListView list = (ListView) page(4).getView().findViewById(R.id.ListView01);
        await(() -> list.getAdapter() != null);
        assertEquals("[External, Not Available, Not Available, Not Available]",
                java.util.Arrays.toString(row(list.getAdapter(), 3, list)));
    }

    @Test
    public void batteryShowsTheStickyBroadcastsReadings() {
        launch(true);
        Fragment battery = page(5);
        assertEquals("76%", text(battery, R.id.TextView02));
        assertEquals("Li-poly", text(battery, R.id.TextView03));
        assertEquals("Overheat", text(battery, R.id.TextView09));
        assertEquals("Full", text(battery, R.id.TextView10));
        assertEquals("AC", text(battery, R.id.TextView11));
        assertEquals("3950 mV", text(battery, R.id.TextView12));
        // 415 tenths of a degree are shown as 41.5 °C.
        assertEquals("41.5 °C", text(battery, R.id.TextView13));
        assertNotEquals("", text(battery, R.id.TextView08));
    }

    @Test
    public void simShowsTheCardAndNetwork() {
        shadowOf(telephony).setSimSerialNumber("8949000000000000001");
        // An empty number is shown as Not Set on SIM.
        shadowOf(telephony).setLine1Number("");
        shadowOf(telephony).setSubscriberId("262010000000001");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDeviceSoftwareVersion("07");
        shadowOf(telephony).setSimOperator("26201");
        // Roaming true is shown as True.
        shadowOf(telephony).setIsNetworkRoaming(true);
        launch(true);
        Fragment sim = page(6);
        assertEquals("8949000000000000001", text(sim, R.id.TextView02));
        assertEquals("Not Set on SIM", text(sim, R.id.TextView03));
        assertEquals("262010000000001", text(sim, R.id.TextView08));
        assertEquals("Ready", text(sim, R.id.TextView09));
        assertEquals("de", text(sim, R.id.TextView10));
        assertEquals("07", text(sim, R.id.TextView11));
        assertEquals("Carrier One", text(sim, R.id.TextView14));
        assertEquals("26201", text(sim, R.id.TextView15));
        assertEquals("4G", text(sim, R.id.TextView18));
        assertEquals("True", text(sim, R.id.TextView19));
    }

    @Test
    public void simWithoutPhoneStateAsksForIt() {
        launch(true);
        // Revoked after launch, both in the app's grants and in the telephony shadow, so the SIM
        // page finds it missing when shown.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setReadPhoneStatePermission(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        page(6);
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // The SIM page makes its own request, separate from the one at startup, and asks only for
        // READ_PHONE_STATE.
        assertEquals(111, prompt.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, prompt.requestedPermissions);
    }
}
