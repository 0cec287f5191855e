/*
 * Host readings go in before launch, since the pages read battery, location, SIM, memory, storage
 * and sensors while they load. The walk then shows each ViewPager page in turn by index, and the
 * same accelerometer reading is re-sent on every page. After each page settles, its view tree is
 * printed depth first and the whole window is drawn into a bitmap. The test makes no assertions;
 * its output is the console text and the PNG files.
 */
package com.tools.deviceinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ReplacementServer;
import stubs.StandInGL10;

/**
 * The start: Robolectric is the host. It opens MainActivity as a user does, answers the permission
 * prompt with a grant, hands the GL renderer a GL10 stand-in, then pages through every tab,
 * printing each view's text and saving a PNG of each page under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Started first, so the IP and speed lookups made while pages load get an answer;
        // InfoPagesTest shows those fields read Not Available when this server is down.
        HttpServer server = ReplacementServer.start(app.getString(R.string.public_ip_url));
        // Must run before launch because pages read these values when they load; the returned
        // sensor is the one the reading below is built for.
        Sensor accelerometer = hostValues(app);
        // One reading (x 0, y 0.2, z 9.81 m/s2) is reused for every page.
        SensorEvent reading = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0.2f, 9.81f}).build();

        // Passing true grants every permission the startup prompt asks for.
        launch(true);
        // Calling the renderer callback directly gives the activity the GPU strings that the CPU
        // page later shows.
        activity.onSurfaceCreated(StandInGL10.create("Stand-in GPU", "Stand-in vendor", "OpenGL ES 3.2"), null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        File dir = new File("target/start");
        // When the folder already exists this does nothing, and PNGs from an earlier run with the
        // same page numbers are overwritten.
        dir.mkdirs();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            Fragment fragment = page(page);
            // Sent after the page is shown, so listeners it registered receive the reading, and
            // before settle, so the main thread can apply it.
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(reading);
            settle();
            System.out.println("\n== " + pager.getAdapter().getPageTitle(page) + " ==");
            print(fragment.getView());
            View screen = activity.getWindow().getDecorView();
            // The qualifiers describe a 360 x 740 dp screen at xhdpi's factor of 2, which is 720 x
            // 1480 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes this draw real pixels into the bitmap.
            screen.draw(new Canvas(bitmap));
            // Try-with-resources closes the file even when compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "page-" + page + ".png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop(0);
    }

    /** What a phone would supply: a battery, a GPS fix, a SIM, memory, a sensor, the user's grants. */
    private static Sensor hostValues(Application app) {
        // Sent sticky, so a receiver the app registers later still gets it; level 76 of scale 100
        // is 76%, and the temperature is in tenths of a degree, so 312 is 31.2 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        // A cached GPS fix lets Summary fill latitude and longitude without waiting for an update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperatorName("Stand-in Carrier");
        shadowOf(telephony).setNetworkOperatorName("Stand-in Carrier");
        shadowOf(telephony).setSimCountryIso("fr");
        // An empty line number makes the SIM page show Not Set on SIM, as InfoPagesTest checks.
        shadowOf(telephony).setLine1Number("");
        shadowOf(telephony).setImei("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
        // 6 << 30 is 6 GiB in total; 5 << 29 is 2.5 GiB available.
        ram.totalMem = 6L << 30;
        ram.availMem = 5L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);
        // The arguments are path, block count, free blocks and available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15000000, 0, 9000000);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 0, 20000);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // ShadowSensor.newInstance sets no name or vendor, so both are written by reflection for
        // the list row and dialog to show.
        ReflectionHelpers.setField(accelerometer, "mName", "Accelerometer");
        ReflectionHelpers.setField(accelerometer, "mVendor", "Stand-in");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // These grants go beyond the startup prompt and are what the SIM contacts and messages
        // pages need.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        return accelerometer;
    }

    private static void print(View view) {
        // Returning here skips the whole subtree of a hidden or gone view.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                // Views without an id print bare text; all others get their resource entry name as
                // a prefix.
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
                // Newlines become " | " so that each view prints as one console line.
                System.out.println(id + text.toString().replace("\n", " | "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
