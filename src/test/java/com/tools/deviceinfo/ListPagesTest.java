/*
 * Checks the SIM contacts, SIM messages, sensors and apps pages (indexes 7 to 10), each of which
 * fills a ListView and opens a dialog on a row tap. The @Before method grants contacts and SMS,
 * marks the SIM ready and registers HostProvider with header-only icc and sms tables, so that a
 * test which serves no rows sees empty lists. Tests that need rows serve them again before launch,
 * replacing the header-only table. Rows are read by building views straight from the adapter, and
 * a tap returns the latest dialog, whose buttons are checked through the intents they start.
 */
package com.tools.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The pages that list things and open a dialog on a row: SIM contacts and messages, sensors, apps. */
public class ListPagesTest extends AppTestBase {

    @Before
    public void grants() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Each table's first array holds the column names; with no further arrays the query
        // returns zero rows.
        HostProvider.serve("icc", new Object[]{"_id", "name", "number"});
        HostProvider.serve("sms", new Object[]{"_id", "body", "address", "date", "type"});
        // Contacts queries are answered from the names map by phone number, so this authority
        // needs no columns.
        HostProvider.serve("com.android.contacts");
        // The map is static and would otherwise keep the names an earlier test added.
        HostProvider.names.clear();
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listView1);
    }

    /** The text of each of a row's views, by id. */
    private static List<String> row(ListView list, int position, int... ids) {
        // A null convertView inflates a new row, so no earlier row's text carries over.
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void search(Fragment fragment, int id, String query) {
        ((EditText) fragment.getView().findViewById(id)).setText(query);
        // Filtering after the text change runs on the main thread, so the settle must come before
        // the count is read.
        settle();
    }

    private static Dialog tapRow(ListView list, int position) {
        // Clicking the row opens the page's dialog, which is then taken as the most recent one
        // shown.
        shadowOf(list).performItemClick(position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void simContactsListSearchAndCall() {
        // Four rows served, three listed: the hint below says 3 as well.
        HostProvider.serve("icc", new Object[]{"_id", "name", "number"}, new Object[]{"1", "Ann", "555"},
                new Object[]{"2", "", "000"}, new Object[]{"3", "JOANNA", "+49 30 1234"}, new Object[]{"4", "Bob", "777"});
        launch(true);
        Fragment contacts = page(7);
        ListView list = list(contacts);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("Ann", "555", "1"), row(list, 0, R.id.textView1, R.id.TextView01, R.id.textView2));
        assertEquals("Search from 3 contacts", ((EditText) contacts.getView().findViewById(R.id.textView1)).getHint().toString());
        assertEquals(View.GONE, ((Fragment_SIM_Contacts) contacts).no_contacts.getVisibility());

        // The search ignores case: "an" matches Ann and JOANNA but not Bob.
        search(contacts, R.id.textView1, "an");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(List.of("JOANNA"), row(list, 1, R.id.textView1));

        Dialog dialog = tapRow(list, 1);
        assertEquals("+49 30 1234", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button1).getVisibility());
        // Dial carries the number exactly as stored, spaces included, and closes the dialog.
        dialog.findViewById(R.id.Button01).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 1234", dial.getData().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptySimShowsTheNoContactsText() {
        launch(true);
        Fragment contacts = page(7);
        // Only the header-only table from grants() is served, so nothing is listed and the
        // no_contacts text shows.
        assertEquals(0, list(contacts).getAdapter().getCount());
        assertEquals(View.VISIBLE, ((Fragment_SIM_Contacts) contacts).no_contacts.getVisibility());
    }

    @Test
    public void simMessagesListWithContactNamesSearchAndReply() {
        // Only this number has a contact name; 555 has none.
        HostProvider.names.put("+4912345", "Carol");
        HostProvider.serve("sms", new Object[]{"_id", "body", "address", "date", "type"},
                new Object[]{"7", "See you", "+4912345", "1700000000000", "1"},
                new Object[]{"8", "On my way", "555", "0", "2"});
        launch(true);
        Fragment messages = page(8);
        // A granted request 4, handed on by the activity, loads again; the search is off meanwhile.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
        assertFalse(messages.getView().findViewById(R.id.textView1).isEnabled());
        settle();
        ListView list = list(messages);
        assertEquals(2, list.getAdapter().getCount());
        int[] ids = {R.id.textView1, R.id.TextView01, R.id.textView2, R.id.TextView03, R.id.TextView02};
        assertEquals(List.of("Carol (+4912345)", "See you", "7", "Time: "
                + Fragment_SIM_Messages.convertDate("1700000000000", "dd/MM/yyyy hh:mm:ss a"), "Incoming"), row(list, 0, ids));
        // A date of 0 reads No time stamp found, type 2 reads Outgoing and type 1 reads Incoming;
        // a number without a contact shows null before it.
        assertEquals(List.of("null (555)", "On my way", "8", "Time: No time stamp found!", "Outgoing"), row(list, 1, ids));

        // The match is made on the shown "Carol (+4912345)" text and ignores case.
        search(messages, R.id.textView1, "CAROL");
        assertEquals(1, list.getAdapter().getCount());

        Dialog dialog = tapRow(list, 0);
        assertEquals("Carol (+4912345)", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.findViewById(R.id.Button01).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        // The reply goes to the bare number, without the name.
        assertEquals("vnd.android-dir/mms-sms", compose.getType());
        assertEquals("+4912345", compose.getStringExtra("address"));
    }

    @Test
    public void simMessagesAreNotAskedForWithoutAReadySim() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        launch(true);
        Fragment messages = page(8);
        // The last request is still the one made at launch, so the page asked for nothing, and it
        // never set an adapter.
        assertEquals(MainActivity.PERMISSIONS_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(list(messages).getAdapter());
    }

    @Test
    public void sensorsListTheirLiveReadingAndDetails() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ReflectionHelpers.setField(accelerometer, "mName", "BMI160 Accelerometer");
        ReflectionHelpers.setField(accelerometer, "mVendor", "Bosch");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        launch(true);
        Fragment page = page(9);
        ListView list = (ListView) page.getView().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0.04f, -1.26f, 9.81f}).build());
        // Each axis is rounded to one decimal: 0.04 becomes 0.0, -1.26 becomes -1.3 and 9.81
        // becomes 9.8.
        assertEquals(List.of("BMI160 Accelerometer", "X= 0.0 m/s2 Y= -1.3 m/s2 Z= 9.8 m/s2"),
                row(list, 0, R.id.textView1, R.id.TextView01));

        Dialog dialog = tapRow(list, 0);
        assertEquals("Bosch", ((TextView) dialog.findViewById(R.id.textViewVendor)).getText().toString());
        // The dialog shows the sensor's type string, not its name.
        assertEquals("android.sensor.accelerometer", ((TextView) dialog.findViewById(R.id.textViewType)).getText().toString());
        dialog.findViewById(R.id.layDone).performClick();
        assertFalse(dialog.isShowing());
    }

    private PackageInfo install(String packageName, String label, int flags, long data, long cache, long code) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.versionCode = 12;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added, so the package counts as installed whatever flags are
        // passed.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.targetSdkVersion = 33;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        PackageStats stats = new PackageStats(packageName);
        stats.dataSize = data;
        stats.cacheSize = cache;
        stats.codeSize = code;
        // Package stats are registered together with the package; they supply the sizes that the
        // rows and dialog show.
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        return info;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(row(list, i, R.id.textViewAppName));
        }
        return names;
    }

    @Test
    public void appsFilterSearchSizesAndDetailsButtons() {
        // Alpha and Mu are user apps; Zeta has FLAG_SYSTEM, so the default filter hides it.
        install("com.example.alpha", "Alpha", 0, 2048, 512, 4096);
        install("com.example.mu", "Mu", 0, 0, 0, 1000);
        // 3 << 20 bytes are 3 MB, as Zeta's row shows.
        install("com.example.zeta", "Zeta", ApplicationInfo.FLAG_SYSTEM, 0, 0, 3L << 20);
        launch(true);
        Fragment apps = page(10);
        View progress = apps.getView().findViewById(R.id.progressBar1);
        await(() -> progress.getVisibility() == View.GONE);
        ListView list = list(apps);
        assertTrue(names(list).contains("Alpha"));
        assertFalse(names(list).contains("Zeta"));
        Spinner filter = (Spinner) apps.getView().findViewById(R.id.spinner1);
        // The spinner tells its listener that System Applications is picked: while the new load
        // runs, the list shows none of the rows whose entries it has dropped, and neither another
        // filter nor a search can be started.
        assertEquals(3, list.getChildCount());
        // Position 1 is System Applications; position 2 below lists both kinds.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 1, 1);
        assertEquals(0, list.getChildCount());
        assertFalse(filter.isEnabled() || apps.getView().findViewById(R.id.editText1).isEnabled());
        settle();
        await(() -> progress.getVisibility() == View.GONE);
        assertTrue(names(list).contains("Zeta"));
        assertFalse(names(list).contains("Alpha"));
        assertEquals(List.of("Zeta", "com.example.zeta", "3 MB"), row(list, names(list).indexOf("Zeta"),
                R.id.textViewAppName, R.id.TextViewPackageName, R.id.TextViewMemory));
        filter.setSelection(2);
        settle();
        await(() -> progress.getVisibility() == View.GONE);
        assertTrue(names(list).containsAll(List.of("Alpha", "Zeta")));
        // A row recycled from another app's keeps no size of its own below 1 KB.
        ListAdapter rows = list.getAdapter();
        View recycled = rows.getView(names(list).indexOf("Zeta"), null, list);
        // Mu's code size of 1000 bytes is under 1 KB, so its size text is empty even in a view
        // that showed Zeta's 3 MB.
        assertEquals("", ((TextView) rows.getView(names(list).indexOf("Mu"), recycled, list).findViewById(R.id.TextViewMemory)).getText().toString());

        // The search ignores case, so "ALP" leaves only Alpha.
        search(apps, R.id.editText1, "ALP");
        assertEquals(List.of("Alpha"), names(list));
        Dialog dialog = tapRow(list, 0);
        // Sizes are whole kilobytes rounded down: code 4096 is 4 KB, data 2048 is 2 KB, cache 512
        // is 0 KB, and the total of 6656 bytes is 6 KB.
        String[] expected = {"Alpha", "1.2 (12)", "- Application 4 KB", "- Data 2 KB", "- Cache 0 KB", "- Total 6 KB", "33",
                "- android.permission.INTERNET\n- android.permission.CAMERA", app.getString(R.string.no_services_found)};
        int[] ids = {R.id.textViewTitle, R.id.textViewVersion, R.id.textViewApplication, R.id.textViewData, R.id.textViewCache,
                R.id.textViewTotal, R.id.textViewTargetSDK, R.id.LinearLayoutPermissions, R.id.LinearLayoutServices};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i].replace("\\n", "\n"), ((TextView) dialog.findViewById(ids[i])).getText().toString());
        }

        dialog.findViewById(R.id.layMarket).performClick();
        // The market link is built from the package name.
        assertEquals("market://details?id=com.example.alpha", shadowOf(activity).getNextStartedActivity().getData().toString());
        dialog.findViewById(R.id.laySettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.alpha", settings.getData().toString());
        dialog.findViewById(R.id.layApkShare).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does; the
        // shared file is the package's publicSourceDir.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", share.getType());
        assertEquals("file:///data/app/com.example.alpha/base.apk", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
