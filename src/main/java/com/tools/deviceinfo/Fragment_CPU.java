/*
 * Shows processor, ABI and GPU details, and keeps CPU load and per-core frequency refreshed while
 * the page is visible. onCreateView binds the views and starts LoadData, which reads the core
 * count, /proc/cpuinfo, the governor, clock speed and ABIs off the main thread and fills the views
 * in onPostExecute. setMenuVisibility starts a one-second Timer when the page is shown and cancels
 * it when hidden. Each tick posts to the updateLabel Handler, which launches getCPULoadData to
 * read the load in the background and then refresh CPULoad and CoresFrequency. The fields _cpuInfo
 * and load are written on background threads and read on the main thread after the task finishes.
 */
package com.tools.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ConstantConditions")
public class Fragment_CPU extends Fragment {
    /**
     * Key/value pairs parsed from /proc/cpuinfo; readMap swaps in a fresh map, and a key missing
     * from the file gives null when read.
     */
    Map<String, String> _cpuInfo = new HashMap<String, String>();
    TextView ABI32;
    TextView ABI64;
    TextView ABI32Tag;
    TextView ABI64Tag;
    TextView CoresFrequency;
    TextView Cores;
    TextView Processor;
    TextView InstrucSet;
    TextView CPUFeature;
    TextView CPUHardware;
    TextView CPUGovernor;
    TextView ClockSpeed;
    TextView CPULoad;
    TextView title;
    TextView title2;
    TextView GPURender;
    TextView GPUVendor;
    TextView GPUVersion;
    ProgressBar pbar;
    RelativeLayout LayOne;
    RelativeLayout LayTwo;
    Intent batteryStatus;
    /**
     * Drives the once-per-second refresh; it is null until the page is first shown and is replaced
     * on every reschedule.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_cpu, container, false);
        LayOne = (RelativeLayout) view.findViewById(R.id.RL1);
        LayTwo = (RelativeLayout) view.findViewById(R.id.RL2);
        pbar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The spinner starts hidden; LoadData's onPreExecute shows it and onPostExecute hides it
        // again.
        pbar.setVisibility(View.GONE);
        title = (TextView) view.findViewById(R.id.TextView20);

        Processor = (TextView) view.findViewById(R.id.TextView02);
        InstrucSet = (TextView) view.findViewById(R.id.TextView03);
        CPUFeature = (TextView) view.findViewById(R.id.TextView08);
        CPUHardware = (TextView) view.findViewById(R.id.TextView09);
        CPUGovernor = (TextView) view.findViewById(R.id.TextView10);
        Cores = (TextView) view.findViewById(R.id.TextView11);
        ClockSpeed = (TextView) view.findViewById(R.id.TextView12);
        CPULoad = (TextView) view.findViewById(R.id.TextView13);

        ABI32 = (TextView) view.findViewById(R.id.TextView32ABI);
        ABI64 = (TextView) view.findViewById(R.id.TextView64ABI);
        ABI32Tag = (TextView) view.findViewById(R.id.TextView32ABITag);
        ABI64Tag = (TextView) view.findViewById(R.id.TextView64ABITag);
        CoresFrequency = (TextView) view.findViewById(R.id.TextViewCoresFreq);

        title2 = (TextView) view.findViewById(R.id.TextView21);
        GPURender = (TextView) view.findViewById(R.id.TextViewRender);
        GPUVendor = (TextView) view.findViewById(R.id.TextViewVendor);
        GPUVersion = (TextView) view.findViewById(R.id.TextViewVersion);

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/custom_font.ttf");
        title.setTypeface(type);
        title2.setTypeface(type);
        // Passing a null receiver only fetches the current sticky ACTION_BATTERY_CHANGED intent;
        // no receiver is registered, so there is nothing to unregister.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryStatus = getActivity().registerReceiver(null, ifilter);

        // The thread-pool executor lets this task run alongside the load tasks instead of queueing
        // behind them on the serial executor.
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
     * Visibility is used as the shown/hidden signal. This can arrive before onCreateView has bound
     * the views, which is why the timer path checks CPULoad and CoresFrequency for null.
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
     * Builds one line per core, from core 0 to count minus 1, each as "CoreN:  F MHz" from that
     * core's scaling_cur_freq. The result is an empty string while the frequency view is unbound.
     */
    private String getCoresFrequency() {
        StringBuilder values = new StringBuilder();
        if (CoresFrequency != null) {
            // The core count is parsed again on every loop test, and a non-numeric count throws
            // NumberFormatException.
            for (int c = 0; c < Integer.parseInt(Utils.getNumberofCores()); c++) {
                int curr_freq = Utils.readFile("/sys/devices/system/cpu/cpu" + c + "/cpufreq/scaling_cur_freq");
                // Integer division truncates, so a read of 1804800 becomes 1804.
                curr_freq = curr_freq / 1000;
                // The first core starts the text, and later cores append with a leading newline,
                // so the result has no trailing newline.
                if (values.toString().equals("")) {
                    values = new StringBuilder("Core" + c + ":  " + curr_freq + " MHz");
                } else {
                    values.append("\nCore").append(c).append(":  ").append(curr_freq).append(" MHz");
                }
            }
            Log.i("FREQ", values.toString());
        }
        return values.toString();
    }

    /**
     * Ticks start at once and repeat every 1000 ms. A cancelled Timer cannot take new tasks, so a
     * fresh Timer is built each time.
     */
    private void reScheduleTimer() {
        // A page shown again without being hidden first must not leave its old Timer running.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new myTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }

    private void setGPUData() {
        // If nothing is stored under a key, the label is set to "".
        SharedPreferences pref = getActivity().getSharedPreferences("GPU", Context.MODE_PRIVATE);
        GPURender.setText(pref.getString("GL_RENDER", ""));
        GPUVendor.setText(pref.getString("GL_VENDOR", ""));
        GPUVersion.setText(pref.getString("GL_VERSION", ""));
    }

    /**
     * Runs on LoadData's background thread. An IOException prints the trace and leaves the map
     * holding whatever lines were parsed before it. A key repeated in the file keeps only its last
     * value.
     */
    private void readMap() {
        _cpuInfo = new HashMap<String, String>();
        FileReader fr;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            while (true) {
                String text = br.readLine();
                if (text == null)
                    break;
                String tag;
                String name;
                {
                    // "key<tabs>: value" lines from /proc/cpuinfo
                    String[] array = text.split(":\\s+", 2);
                    if (array.length < 2) {
                        continue;
                    }
                    // Only tabs are stripped, so "Features\t: fp asimd" yields key "Features" and
                    // value "fp asimd", while spaces inside keys stay.
                    tag = array[0].replace("\t", "");
                    name = array[1];
                }
                _cpuInfo.put(tag, name);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by getCPULoadData's background thread and read in its onPostExecute; it holds a
     * percentage rounded with zero decimal places.
     */
    double load;

    /**
     * Runs on the Timer's own thread, so it only posts a message and the Handler does the work on
     * the looper it was created on.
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
            new getCPULoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private class getCPULoadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The fraction is scaled to a percentage before rounding, so 0.237 becomes 23.7 and is
            // then passed to roundD with zero places.
            load = Utils.roundD(Utils.readCPULoadData() * 100, 0);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A reading of zero or less leaves both labels unchanged, so the previous values stay
            // on screen.
            if (load > 0) {
                if (CPULoad != null) {
                    CPULoad.setText(load + " %");
                }
                if (CoresFrequency != null) {
                    CoresFrequency.setText(getCoresFrequency());
                }
            }
        }
    }

    private class LoadData extends AsyncTask<String, Void, String> {
        /**
         * The ABI strings default to "" so that below Lollipop abi32bit stays empty, which
         * onPostExecute uses to hide the ABI rows.
         */
        String instSet = "";
        String abi32bit = "";
        String abi64bit = "";
        String processors;
        String scaling_governor;
        String ClockSpeedS;

        /**
         * Shows the spinner and hides the content until onPostExecute reveals it.
         */
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            LayOne.setVisibility(View.INVISIBLE);
            LayTwo.setVisibility(View.INVISIBLE);
            title.setVisibility(View.INVISIBLE);
            title2.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            processors = Utils.getNumberofCores();
            readMap();
            scaling_governor = Utils.readFileString("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
            ClockSpeedS = Utils.getClockSpeed();
            // SUPPORTED_ABIS and the 32- and 64-bit lists exist from Lollipop on; earlier releases
            // offer only CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                instSet = Arrays.toString(Build.SUPPORTED_ABIS);
                abi32bit = Arrays.toString(Build.SUPPORTED_32_BIT_ABIS);
                abi64bit = Arrays.toString(Build.SUPPORTED_64_BIT_ABIS);
            } else {
                instSet = Build.CPU_ABI;
            }
            // Arrays.toString gives text like "[arm64-v8a, armeabi-v7a]", and stripping the
            // brackets leaves "arm64-v8a, armeabi-v7a". An empty array's "[]" becomes "", so a
            // device with no 32-bit ABIs also hides the ABI rows below.
            if (instSet.contains("[") && instSet.contains("]")) {
                instSet = instSet.replace("[", "");
                instSet = instSet.replace("]", "");
            }
            if (abi32bit.contains("[") && abi32bit.contains("]")) {
                abi32bit = abi32bit.replace("[", "");
                abi32bit = abi32bit.replace("]", "");
            }
            if (abi64bit.contains("[") && abi64bit.contains("]")) {
                abi64bit = abi64bit.replace("[", "");
                abi64bit = abi64bit.replace("]", "");
            }
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            Cores.setText(processors);
            Log.d("HASHSET", _cpuInfo.toString());
            Processor.setText(_cpuInfo.get("Processor"));
            CPUFeature.setText(_cpuInfo.get("Features"));
            CPUHardware.setText(_cpuInfo.get("Hardware"));
            CPUGovernor.setText(scaling_governor);
            ClockSpeed.setText(ClockSpeedS);
            ABI32.setText(abi32bit);
            ABI64.setText(abi64bit);
            InstrucSet.setText(instSet);
            // When abi32bit is empty, all four ABI views are removed and InstrucSet gets 10 dp of
            // bottom padding instead. At density 2.0 this is 20.5, truncated to 20 px; the added
            // 0.5 rounds to the nearest pixel.
            if (abi32bit.equals("")) {
                ABI32.setVisibility(View.GONE);
                ABI64.setVisibility(View.GONE);
                ABI32Tag.setVisibility(View.GONE);
                ABI64Tag.setVisibility(View.GONE);
                float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (10 * scale + 0.5);
                InstrucSet.setPadding(0, 0, 0, dpAsPixels);
            }
            // This local shadows the load field, so the first reading here leaves the field
            // untouched.
            double load;
            // Failures from the GPU preferences, load reading or frequency reads are caught so the
            // spinner is still hidden and the content shown below.
            try {
                setGPUData();
                load = Utils.roundD(Utils.readCPULoadData() * 100, 0);
                if (load > 0) {
                    CPULoad.setText(load + " %");
                }
                getCoresFrequency();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pbar.setVisibility(View.GONE);
            LayOne.setVisibility(View.VISIBLE);
            LayTwo.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);

        }

    }
}
