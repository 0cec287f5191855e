package com.tools.deviceinfo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.tools.deviceinfo.sppedtest.ConnectivityScanner;
import com.tools.deviceinfo.sppedtest.SpeedTest;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher: asks for the startup permissions, then shows the eleven pages. It also saves the
 * GPU strings that Fragment_CPU shows, since GL can only be asked on a GL thread.
 */
public class MainActivity extends AppCompatActivity implements GLSurfaceView.Renderer {
    /**
     * The running activity, used by Fragment_Apps as its Context.
     */
    public static MainActivity main_activity;
    static final int PERMISSIONS_REQUEST = 1;
    /**
     * Theme colours in the order of the "color_0" to "color_5" values saved by Settings_Activity.
     */
    private static final int[] THEME_COLORS = {R.color.main_app_color, R.color.main_app_color1,
            R.color.main_app_color2, R.color.main_app_color3, R.color.main_app_color4, R.color.main_app_color5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main_activity = this;
        setContentView(R.layout.activity_main);
        GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Summary finishes the activity without location, and IMEI, SIM and network reads need
        // phone state, so the pages are built only once these are answered.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a colour saved in Settings shows on return.
        SharedPreferences prefColor = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String theme_color = prefColor.getString("THEME_COLOR", "color_0");
        int color = THEME_COLORS[Integer.parseInt(theme_color.substring("color_".length()))];
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, color)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            buildPager();
            return;
        }
        // The fragments ask through ActivityCompat on this activity, so their results land here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void buildPager() {
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new Fragment_Summary();
                    case 1: return new Fragment_Device();
                    case 2: return new Fragment_Display();
                    case 3: return new Fragment_CPU();
                    case 4: return new Fragment_Memory();
                    case 5: return new Fragment_Battery();
                    case 6: return new Fragment_SIM();
                    case 7: return new Fragment_SIM_Contacts();
                    case 8: return new Fragment_SIM_Messages();
                    case 9: return new Fragment_Sensors();
                    default: return new Fragment_Apps();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        if (ConnectivityScanner.isConnected(this)) {
            new SpeedTest(getString(R.string.speed_test_url)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings_Activity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on the GL thread once a context exists: saves the strings Fragment_CPU reads.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        getSharedPreferences("GPU", MODE_PRIVATE).edit()
                .putString("GL_RENDER", gl.glGetString(GL10.GL_RENDERER))
                .putString("GL_VENDOR", gl.glGetString(GL10.GL_VENDOR))
                .putString("GL_VERSION", gl.glGetString(GL10.GL_VERSION))
                .apply();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
