/*
 * Checks the main screen's startup and wiring under Robolectric. It covers the permissions asked
 * for on first start, the eleven-page pager after launch(true), the settings menu item, and the
 * saved theme colour on the action bar. It also checks that a permission result reaches the page
 * that requested it. The tests lean on the AppTestBase members launch, page, settle, app and
 * activity.
 */
package com.tools.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    @Test
    public void asksForTheStartupPermissionsThenShowsElevenTitledPagesAndTheMenuOpensSettings() {
        // A plain build with setup() goes around launch, so this test sees the very first
        // permission request and the pager as it is right after startup.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(started).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, prompt.requestedPermissions);
        // The pager has no adapter yet at this point, before any permission answer.
        assertNull(((ViewPager) started.findViewById(R.id.pager)).getAdapter());

        // From here on the checks read `activity`, not `started`.
        launch(true);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Pages 0 and 10 are the first and last of the eleven, so these four checks pin both ends
        // of the title and fragment order.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals("Summary", pager.getAdapter().getPageTitle(0));
        assertEquals("Apps", pager.getAdapter().getPageTitle(10));
        assertTrue(page(0) instanceof Fragment_Summary);
        assertTrue(page(10) instanceof Fragment_Apps);

        // Robolectric records the started intent instead of opening the screen, so
        // getNextStartedActivity reads back which class the menu item targets.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLocationFinishesTheActivity() {
        // Passing false to launch must leave the activity finishing.
        launch(false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSavedThemeColourColoursTheBar() {
        // commit() writes synchronously, so "color_3" is stored before launch builds the activity;
        // the file and key names must match what the app reads.
        app.getSharedPreferences("SETTINGS", 0).edit().putString("THEME_COLOR", "color_3").commit();
        launch(true);
        View bar = activity.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The bar's background is read from the private field mBackground by reflection, so this
        // check depends on that field name and on it holding a ColorDrawable.
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color3), background.getColor());
    }

    @Test
    public void permissionResultsAreHandedOnToTheFragmentThatAsked() {
        launch(true);
        // An absent SIM and one row served under "icc" give page 7 something to read once it is
        // allowed to.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        HostProvider.serve("icc", new Object[]{"_id", "name", "number"}, new Object[]{"1", "Ann", "555"});
        Fragment contacts = page(7);
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Request code 3 is the one this page asks with; the activity receives the result and has
        // to pass it on.
        assertEquals(3, prompt.requestCode);

        // -1 is PackageManager.PERMISSION_DENIED, and the page answers a denial with this toast.
        activity.onRequestPermissionsResult(3, prompt.requestedPermissions, new int[]{-1});
        assertEquals("PhoneInfo need READ_CONTACTS permission to read SIM contacts", ShadowToast.getTextOfLatestToast());

        // The grant is recorded before the second result, 0 (PERMISSION_GRANTED), so the page's
        // contact read can succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(3, prompt.requestedPermissions, new int[]{0});
        // Right after the grant textView1 is disabled; after settle() the list holds the single
        // row served above.
        assertFalse(contacts.getView().findViewById(R.id.textView1).isEnabled());
        settle();
        assertEquals(1, ((ListView) contacts.getView().findViewById(R.id.listView1)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
