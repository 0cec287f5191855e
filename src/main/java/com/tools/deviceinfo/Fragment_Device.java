/*
 * Shows device identity and system details. onCreateView binds the views and starts two tasks on
 * the thread pool: FindPublicIP fills the IP label, and LoadData gathers Build fields and Utils
 * lookups off the main thread, then fills the other labels. While the page is visible, a
 * one-second Timer posts to updateLabel, which rewrites the uptime label on the main thread.
 * setMenuVisibility starts and stops that Timer, and onDestroy cancels it.
 */
package com.tools.deviceinfo;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ConstantConditions")
public class Fragment_Device extends Fragment {
    TextView MainText;
    TextView Manuf;
    TextView Brand;
    TextView Model;
    TextView PhType;
    TextView Code;
    TextView IMEI;
    TextView DeviceID;
    TextView IPAddress;
    TextView WiFiMacAddress;
    TextView Fingerprint;
    TextView BluetoothMacAddress;
    TextView Board;
    TextView Radio;
    TextView Kernel;
    TextView BuildID;
    TextView SystemUpTime;
    TextView Root;
    ProgressBar pbar;
    RelativeLayout rlMain;
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container no view is built, and neither background task is started.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        rlMain = (RelativeLayout) view.findViewById(R.id.RL1);
        pbar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The spinner stays hidden until LoadData's onPreExecute shows it.
        pbar.setVisibility(View.GONE);
        Manuf = (TextView) view.findViewById(R.id.TextView02);
        Brand = (TextView) view.findViewById(R.id.TextView03);
        Model = (TextView) view.findViewById(R.id.TextView08);
        PhType = (TextView) view.findViewById(R.id.TextView09);
        Code = (TextView) view.findViewById(R.id.TextView10);
        IMEI = (TextView) view.findViewById(R.id.TextView11);
        DeviceID = (TextView) view.findViewById(R.id.TextViewDeviceID);
        IPAddress = (TextView) view.findViewById(R.id.TextViewIPAddress);
        WiFiMacAddress = (TextView) view.findViewById(R.id.TextViewWiFiMacAddress);
        Fingerprint = (TextView) view.findViewById(R.id.TextViewFingerPrint);
        BluetoothMacAddress = (TextView) view.findViewById(R.id.TextViewBluetoothMacAddress);
        Board = (TextView) view.findViewById(R.id.TextViewBoard);
        Radio = (TextView) view.findViewById(R.id.TextViewRadio);
        Kernel = (TextView) view.findViewById(R.id.TextViewKernel);
        BuildID = (TextView) view.findViewById(R.id.TextViewBuildID);
        SystemUpTime = (TextView) view.findViewById(R.id.TextViewUpTime);
        Root = (TextView) view.findViewById(R.id.TextViewROOT);
        MainText = (TextView) view.findViewById(R.id.TextView20);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/custom_font.ttf");
        MainText.setTypeface(type);

        // Both tasks run in parallel, so the IP label may be filled before or after the other
        // labels; FindPublicIP never touches the spinner or the hidden layout.
        new FindPublicIP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page destroyed while shown is never hidden, so its Timer stops here.
        if (timer != null)
            timer.cancel();
    }

    /**
     * This can be called before onCreateView binds SystemUpTime, so the tick handler checks that
     * view for null before writing to it.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            reScheduleTimer();
        } else {
            if (timer != null)
                timer.cancel();
        }
    }

    /**
     * Ticks start at once and repeat every 1000 ms; a cancelled Timer cannot be reused, so a new
     * one is built each time.
     */
    private void reScheduleTimer() {
        // A page shown again without being hidden first must not leave its old Timer running.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new myTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the view update to the
     * Handler.
     */
    private class myTimerTask extends TimerTask {
        @Override
        public void run() {
            updateLabel.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler updateLabel = new Handler() {
        public void handleMessage(Message msg) {
            // elapsedRealtime counts milliseconds since boot, including time spent in deep sleep,
            // so the label keeps rising while the screen is off.
            long milis = SystemClock.elapsedRealtime();
            String upTime = Utils.milisToMinutes(milis);
            if (SystemUpTime != null) {
                SystemUpTime.setText(upTime);
            }
        }
    };

    /**
     * doInBackground stores the lookup in result, and onPostExecute reads it on the main thread
     * once the task has finished.
     */
    private class FindPublicIP extends AsyncTask<String, String, Void> {
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... ip) {
            result = Utils.findPublicIP();
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            IPAddress.setText(result);
        }
    }

    private class LoadData extends AsyncTask<String, Void, String> {
        /**
         * Results are held in fields so that doInBackground can compute them off the main thread
         * and onPostExecute can apply them.
         */
        String deviceName, deviceMan, deviceBrand, deviceBoard, deviceBuildID, deviceRadio, FingerPr;
        String getIMEI;
        String phTypeString;
        String android_id, WiFiMacAdd, btMac, upTime;

        /**
         * Shows the spinner and hides the content until onPostExecute switches them back.
         */
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            rlMain.setVisibility(View.INVISIBLE);
            MainText.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            deviceName = Build.MODEL;
            deviceMan = Build.MANUFACTURER;
            deviceBrand = Build.BRAND;
            deviceBoard = Build.BOARD;
            deviceBuildID = Build.ID;
            // The default is kept only if getRadioVersion throws. If the call returns null, the
            // null check below skips the label, which keeps its layout text.
            deviceRadio = "Not Available";
            // A single try covers every lookup, so the first exception leaves that field and all
            // later ones null. For example, a throwing IMEI lookup also leaves phone type, ID,
            // both MAC addresses and uptime null.
            try {
                deviceRadio = Build.getRadioVersion();
                FingerPr = Build.FINGERPRINT;
                getIMEI = Utils.GetDeviceIMEI(getActivity());
                phTypeString = Utils.GetPhoneType(getActivity());
                android_id = Utils.getDeviceID(getActivity());
                WiFiMacAdd = Utils.WiFiMacAddressM();
                // Reads the secure setting "bluetooth_address" straight from the content resolver.
                btMac = Settings.Secure.getString(getActivity().getContentResolver(), "bluetooth_address");
                long milis = SystemClock.elapsedRealtime();
                upTime = Utils.milisToMinutes(milis);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            // The codename, kernel details and root check are computed here on the main thread,
            // unlike the other values. Because the visibility switch sits inside the try, any
            // exception leaves the spinner shown and the content hidden.
            try {
                Manuf.setText(deviceMan);
                Model.setText(deviceName);
                Brand.setText(deviceBrand);
                Code.setText(Utils.getCodename());
                Board.setText(deviceBoard);
                BuildID.setText(deviceBuildID);
                if (deviceRadio != null) {
                    Radio.setText(deviceRadio);
                }
                Fingerprint.setText(FingerPr);
                IMEI.setText(getIMEI);
                PhType.setText(phTypeString);
                DeviceID.setText(android_id);
                WiFiMacAddress.setText(WiFiMacAdd);
                BluetoothMacAddress.setText(btMac);
                Kernel.setText(Utils.getKernelDetails());
                SystemUpTime.setText(upTime);
                Root.setText(Utils.isRooted(getActivity()));

                pbar.setVisibility(View.GONE);
                rlMain.setVisibility(View.VISIBLE);
                MainText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
