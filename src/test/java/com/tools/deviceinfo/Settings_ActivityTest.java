/*
 * Drives the settings screen by clicking its rows and reading back what Robolectric recorded. It
 * checks the intent each row starts, the about dialog, and the theme dialog, whose swatches
 * recolour the action bar and status bar at once. click returns the next recorded intent, so each
 * call consumes one, and calls must follow the clicks in order. A theme choice is only written to
 * "THEME_COLOR" in "SETTINGS" when it is saved.
 */
package com.tools.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class Settings_ActivityTest extends AppTestBase {

    /**
     * setup() runs the lifecycle through resume, so the rows exist before they are clicked.
     */
    private Settings_Activity open() {
        return Robolectric.buildActivity(Settings_Activity.class).setup().get();
    }

    /**
     * As in MainActivityTest, the colour comes from the private mBackground field of the action
     * bar container, which must be a ColorDrawable.
     */
    private static int barColor(Settings_Activity settings) {
        View bar = settings.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        return ReflectionHelpers.<ColorDrawable>getField(bar, "mBackground").getColor();
    }

    /**
     * getNextStartedActivity removes the oldest recorded intent, so clicking a row that starts
     * nothing returns an older intent or null.
     */
    private Intent click(Settings_Activity settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsSendTheirIntentsAndAboutOpensItsDialog() {
        Settings_Activity settings = open();
        assertEquals("market://details?id=com.tools.deviceinfo", click(settings, R.id.LineareRate).getData().toString());
        // For share and feedback the started intent carries the real one under EXTRA_INTENT, so
        // the checks read that inner intent.
        Intent share = click(settings, R.id.LineareShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.tools.deviceinfo"));
        assertEquals(app.getString(R.string.developer_url), click(settings, R.id.LineareMoreApps).getData().toString());
        Intent mail = click(settings, R.id.LineareFeedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The about row opens a dialog instead of an activity, hence ShadowDialog.getLatestDialog;
        // layOK closes it.
        settings.findViewById(R.id.LineareAbout).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.layOK).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void themeSwatchPreviewsOkSavesAndCancelRestores() {
        Settings_Activity settings = open();
        // With no saved choice the bar starts in main_app_color.
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color), barColor(settings));
        settings.findViewById(R.id.LinearTheme).performClick();
        Dialog theme = ShadowDialog.getLatestDialog();
        // While nothing is picked, the check mark of swatch 6 is shown.
        assertEquals(View.VISIBLE, theme.findViewById(R.id.ImageViewColor6).getVisibility());

        // A swatch tap previews at once: the bar takes the colour, the status bar its dark
        // variant, and the check mark moves from 6 to 2.
        theme.findViewById(R.id.RLColor2).performClick();
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color2), barColor(settings));
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color2_dark), settings.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, theme.findViewById(R.id.ImageViewColor2).getVisibility());
        assertEquals(View.GONE, theme.findViewById(R.id.ImageViewColor6).getVisibility());
        // Only laySave stores the choice, as "color_2".
        theme.findViewById(R.id.laySave).performClick();
        assertEquals("color_2", app.getSharedPreferences("SETTINGS", 0).getString("THEME_COLOR", null));

        settings.findViewById(R.id.LinearTheme).performClick();
        theme = ShadowDialog.getLatestDialog();
        theme.findViewById(R.id.RLColor5).performClick();
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color5), barColor(settings));
        // Cancelling after previewing colour 5 must restore the saved colour 2; settle() lets the
        // cancel handling run first, and the stored value stays "color_2".
        theme.cancel();
        settle();
        assertEquals(ContextCompat.getColor(app, R.color.main_app_color2), barColor(settings));
        assertEquals("color_2", app.getSharedPreferences("SETTINGS", 0).getString("THEME_COLOR", null));
    }
}
