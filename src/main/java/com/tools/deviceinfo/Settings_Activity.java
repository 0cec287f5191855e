/*
 * Runs a settings screen whose six rows are routed by view id in onClick, to a theme picker, a
 * store rating page, a share chooser, a developer page, an email chooser and an about dialog. The
 * field theme_color holds one of the keys "color_0" to "color_5". It starts from the THEME_COLOR
 * entry in the SETTINGS preferences, and setActionBar reads it to paint the status bar (Lollipop
 * and later) and the action bar. In the theme dialog, each swatch tap changes theme_color and
 * repaints at once as a preview. Save stores the value and cancel reloads the stored one, so only
 * Save makes a choice last.
 */
package com.tools.deviceinfo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Settings_Activity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_rate, ll_share, ll_moreapps, ll_feedback, ll_about, ll_theme;
    /**
     * Only the strings "color_0" to "color_5" match a case in setActionBar; any other value
     * matches none, and the bar colours stay as they are.
     */
    String theme_color = "color_0";
    /**
     * These stay null until ThemeColorDialog binds them, and setActionBar checks im1 to tell
     * whether that has happened. im1 to im5 mark color_1 to color_5, and im6 marks color_0.
     */
    ImageView im1, im2, im3, im4, im5, im6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Settings");

        ll_rate = (LinearLayout) findViewById(R.id.LineareRate);
        ll_share = (LinearLayout) findViewById(R.id.LineareShare);
        ll_moreapps = (LinearLayout) findViewById(R.id.LineareMoreApps);
        ll_feedback = (LinearLayout) findViewById(R.id.LineareFeedback);
        ll_about = (LinearLayout) findViewById(R.id.LineareAbout);
        ll_theme = (LinearLayout) findViewById(R.id.LinearTheme);

        ll_rate.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_moreapps.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_theme.setOnClickListener(this);

        // The same file and key are read again when the theme dialog is cancelled.
        SharedPreferences prefColor = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // The default "color_0" applies when the key has never been saved.
        theme_color = prefColor.getString("THEME_COLOR", "color_0");
        // No dialog is open yet, so the image views are still null and only the bar colours are
        // applied.
        setActionBar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId())
        {
            // The up arrow in the action bar closes this screen; the item is still passed on to
            // the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private void setActionBar() {
        // Each case sets a dark status bar colour and a matching action bar colour, then, once the
        // dialog is bound, shows one tick and hides the other five. For example, "color_3" sets
        // main_app_color3_dark and main_app_color3 and shows only im3. "color_0" uses
        // status_bar_color and main_app_color, and its tick is im6.
        switch (theme_color) {
            case "color_0":
                // Lollipop is the first level where Window.setStatusBarColor exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color)));
                }
                // All six image views are assigned together in ThemeColorDialog, so a non-null im1
                // means the rest are set too.
                if (im1 != null) {
                    im6.setVisibility(View.VISIBLE);
                    im2.setVisibility(View.GONE);
                    im3.setVisibility(View.GONE);
                    im4.setVisibility(View.GONE);
                    im5.setVisibility(View.GONE);
                    im1.setVisibility(View.GONE);
                }
                break;
            case "color_1":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_app_color1_dark));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color1)));
                }
                if (im1 != null) {
                    im1.setVisibility(View.VISIBLE);
                    im2.setVisibility(View.GONE);
                    im3.setVisibility(View.GONE);
                    im4.setVisibility(View.GONE);
                    im5.setVisibility(View.GONE);
                    im6.setVisibility(View.GONE);
                }
                break;
            case "color_2":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_app_color2_dark));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color2)));
                }
                if (im1 != null) {
                    im2.setVisibility(View.VISIBLE);
                    im1.setVisibility(View.GONE);
                    im3.setVisibility(View.GONE);
                    im4.setVisibility(View.GONE);
                    im5.setVisibility(View.GONE);
                    im6.setVisibility(View.GONE);
                }
                break;
            case "color_3":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_app_color3_dark));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color3)));
                }
                if (im1 != null) {
                    im3.setVisibility(View.VISIBLE);
                    im1.setVisibility(View.GONE);
                    im2.setVisibility(View.GONE);
                    im4.setVisibility(View.GONE);
                    im5.setVisibility(View.GONE);
                    im6.setVisibility(View.GONE);
                }
                break;
            case "color_4":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_app_color4_dark));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color4)));
                }
                if (im1 != null) {
                    im4.setVisibility(View.VISIBLE);
                    im1.setVisibility(View.GONE);
                    im3.setVisibility(View.GONE);
                    im2.setVisibility(View.GONE);
                    im5.setVisibility(View.GONE);
                    im6.setVisibility(View.GONE);
                }
                break;
            case "color_5":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_app_color5_dark));
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_app_color5)));
                }
                if (im1 != null) {
                    im5.setVisibility(View.VISIBLE);
                    im1.setVisibility(View.GONE);
                    im3.setVisibility(View.GONE);
                    im4.setVisibility(View.GONE);
                    im2.setVisibility(View.GONE);
                    im6.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Only the six row ids listed here do anything; a click from any other view falls through
        // without effect.
        switch (v.getId()) {
            case R.id.LinearTheme:
                ThemeColorDialog();
                break;
            case R.id.LineareRate:
                // The market scheme URI carries this app's package name, so it opens the listing
                // for whatever package is running.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                // Without an app for the market scheme, the store's web page opens instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.LineareShare:
                // The share text is fixed and does not use getPackageName.
                String shareBody = "Phone Info, Display hardware and SIM information of your phone. URL: https://play.google.com/store/apps/details?id=com.tools.deviceinfo&hl=en";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Phone Info");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // A chooser is shown on every share, even when a default app for text/plain
                // exists.
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                break;
            case R.id.LineareMoreApps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_url))));
                break;
            case R.id.LineareFeedback:
                sendEmail();
                break;
            case R.id.LineareAbout:
                AboutDialog();
                break;
        }
    }

    /**
     * Builds a title-less dialog with six swatches and a Save row. The image views are bound
     * before setActionBar is called, so the tick for the current theme_color shows as soon as the
     * dialog opens.
     */
    private void ThemeColorDialog() {
        final Dialog dialog = new Dialog(Settings_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_theme_color);

        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.laySave);

        RelativeLayout rl_1 = (RelativeLayout) dialog.findViewById(R.id.RLColor1);
        RelativeLayout rl_2 = (RelativeLayout) dialog.findViewById(R.id.RLColor2);
        RelativeLayout rl_3 = (RelativeLayout) dialog.findViewById(R.id.RLColor3);
        RelativeLayout rl_4 = (RelativeLayout) dialog.findViewById(R.id.RLColor4);
        RelativeLayout rl_5 = (RelativeLayout) dialog.findViewById(R.id.RLColor5);
        RelativeLayout rl_6 = (RelativeLayout) dialog.findViewById(R.id.RLColor6);

        im1 = (ImageView) dialog.findViewById(R.id.ImageViewColor1);
        im2 = (ImageView) dialog.findViewById(R.id.ImageViewColor2);
        im3 = (ImageView) dialog.findViewById(R.id.ImageViewColor3);
        im4 = (ImageView) dialog.findViewById(R.id.ImageViewColor4);
        im5 = (ImageView) dialog.findViewById(R.id.ImageViewColor5);
        im6 = (ImageView) dialog.findViewById(R.id.ImageViewColor6);

        setActionBar();
        final SharedPreferences prefColor = getSharedPreferences("SETTINGS", MODE_PRIVATE);

        // rl_1 to rl_5 select color_1 to color_5, and rl_6 selects color_0. Each tap only changes
        // the field and repaints, and nothing is written to preferences.
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_1";
                setActionBar();
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_2";
                setActionBar();
            }
        });
        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_3";
                setActionBar();
            }
        });
        rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_4";
                setActionBar();
            }
        });
        rl_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_5";
                setActionBar();
            }
        });
        rl_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme_color = "color_0";
                setActionBar();
            }
        });

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // dismiss() does not call the cancel listener, so the value just saved is not reloaded.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionBar();
                SharedPreferences.Editor edit = prefColor.edit();
                edit.putString("THEME_COLOR", theme_color);
                edit.apply();
                dialog.dismiss();
            }
        });

        // Runs when the dialog is cancelled rather than dismissed, for example with the back key.
        // Reloading the stored value undoes any swatch preview taps since the last save.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences prefColor = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                theme_color = prefColor.getString("THEME_COLOR", "color_0");
                setActionBar();
            }
        });
        dialog.show();

    }


    /**
     * The dialog closes only through its OK row or by being cancelled; it stores nothing.
     */
    private void AboutDialog() {
        final Dialog dialog = new Dialog(Settings_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);

        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.layOK);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; the body
        // is empty and only the subject is filled.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mail to Call PhoneInfo");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
