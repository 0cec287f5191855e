package com.tools.deviceinfo.sppedtest;

import android.os.AsyncTask;

import com.tools.deviceinfo.Fragment_Summary;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads from the speed-test address and measures the throughput while it reads. The current
 * speed and the highest so far are written to the Summary's speed views, in Mbps.
 */
public class SpeedTest extends AsyncTask<Void, Double, Boolean> {
    private static final long SAMPLE_NANOS = 250000000L;
    private final String address;
    private double top;

    public SpeedTest(String address) {
        this.address = address;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16384];
            long total = 0, sampled = 0, start = System.nanoTime();
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                sampled += read;
                long elapsed = System.nanoTime() - start;
                // One reading per sample period; the last part of the download is reported below.
                if (elapsed >= SAMPLE_NANOS) {
                    publishProgress(sampled * 8000.0 / elapsed);
                    sampled = 0;
                    start = System.nanoTime();
                }
            }
            in.close();
            if (sampled > 0) {
                publishProgress(sampled * 8000.0 / Math.max(1, System.nanoTime() - start));
            }
            return total > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Double... mbps) {
        top = Math.max(top, mbps[0]);
        show(String.format(Locale.US, "%.2f Mbps", mbps[0]), String.format(Locale.US, "%.2f Mbps", top));
    }

    @Override
    protected void onPostExecute(Boolean measured) {
        if (!measured) {
            show("Not Available", "Not Available");
        }
    }

    private static void show(String current, String max) {
        if (Fragment_Summary.tvNetlixSpeed != null) {
            Fragment_Summary.tvNetlixSpeed.setText(current);
            Fragment_Summary.tvNetlixSpeedMax.setText(max);
        }
    }
}
