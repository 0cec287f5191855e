package com.tools.deviceinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Opens the app as its users do: MainActivity launched, the startup prompt answered, a page shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Launches MainActivity and answers its permission prompt, granting when asked to. */
    protected MainActivity launch(boolean grant) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[prompt.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        settle();
        return activity;
    }

    /** Shows a page, as a swipe to it does, and returns its fragment once its loading is done. */
    protected Fragment page(int index) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index, false);
        settle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    /** Hides the pages that are up, as a swipe away does, so that their timers stop before the next test. */
    @After
    public void hidePages() {
        if (activity != null) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            settle();
        }
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Lets the background tasks finish and the main thread handle what they posted. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Settles until the condition holds, for work that takes real time (timers, downloads). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The host's SIM, SMS and contacts providers: rows by authority, names by phone number. */
    public static class HostProvider extends ContentProvider {
        static final Map<String, Object[][]> rows = new HashMap<>();
        static final Map<String, String> names = new HashMap<>();

        static void serve(String authority, Object[]... columnsThenRows) {
            rows.put(authority, columnsThenRows);
            Robolectric.setupContentProvider(HostProvider.class, authority);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getAuthority().equals("com.android.contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"display_name"});
                if (names.containsKey(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{names.get(uri.getLastPathSegment())});
                }
                return cursor;
            }
            Object[][] table = rows.get(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(table[0], table[0].length, String[].class));
            for (int i = 1; i < table.length; i++) {
                cursor.addRow(table[i]);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
