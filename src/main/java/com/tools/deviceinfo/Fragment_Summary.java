/*
 * Fills a summary page with facts about the phone and keeps three of them coming in after the page
 * is shown. Build identity, IMEI, phone type, network class, battery, language and SIM values are
 * set synchronously in onCreateView through Build, Utils and TelephonyManager. The advertising id
 * comes from a Bolts background task that posts to its view, and the public IP comes from an
 * AsyncTask that sets its view in onPostExecute. Coordinates come from the last GPS fix or, if
 * there is none, from the first update sent to this fragment as LocationListener, which then
 * unregisters itself.
 */
package com.tools.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tools.deviceinfo.sppedtest.ConnectivityScanner;
import com.tools.deviceinfo.utils.LupolupoAPIApplication;
import com.tools.deviceinfo.utils.Utils;

import java.util.Locale;
import java.util.concurrent.Callable;

public class Fragment_Summary extends Fragment implements LocationListener{

    private LocationManager mLocationManager;
    private TextView tvManufacturer,tvBrand, tvModel, tvIMEI, tvNetworkType, tvDeviceProtocol, tvBatteryLevel, tvDeviceTemperature;
    private TextView tvLanguage, tvLatitude,tvLongitude, tvCarrier, tvCountry, tvAdID;
    /**
     * These are static, so every instance shares them and each onCreateView call points them at
     * the newest page's views; this class only gives them their starting text.
     */
    public static TextView tvNetlixSpeed,tvNetlixSpeedMax;
    private TextView tvIpAddress;

    public Fragment_Summary() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_summary, container, false);
        // The font is loaded from assets each time the view is built and is applied only to the
        // view with id TextView20.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/custom_font.ttf");
        TextView tvTextView20 = (TextView) rootView.findViewById(R.id.TextView20);
        tvTextView20.setTypeface(type);

        tvManufacturer = (TextView)rootView.findViewById(R.id.textViewManufacturer);
        tvBrand = (TextView)rootView.findViewById(R.id.textViewBrand);
        tvModel = (TextView)rootView.findViewById(R.id.textViewModel);
        tvIMEI = (TextView)rootView.findViewById(R.id.textViewIMEI);
        tvLatitude = (TextView)rootView.findViewById(R.id.textViewLatitude);
        tvLongitude = (TextView)rootView.findViewById(R.id.textViewLongitude);
        tvAdID = (TextView)rootView.findViewById(R.id.textViewAdvertizingID);

        tvNetlixSpeed = (TextView)rootView.findViewById(R.id.textViewNetlixSpeed);
        tvNetlixSpeedMax = (TextView)rootView.findViewById(R.id.textViewNetlixSpeedMax);
        // The speed text reflects connectivity at the moment the page is built and is not
        // refreshed here when the connection changes.
        if(ConnectivityScanner.isConnected(getActivity()))
        {
            tvNetlixSpeed.setText("Calculating");
            tvNetlixSpeedMax.setText("Calculating");
        }
        else
        {
            tvNetlixSpeed.setText("Not Connected");
            tvNetlixSpeedMax.setText("Not Connected");
        }

        tvIpAddress = (TextView)rootView.findViewById(R.id.textViewipAddress);
        tvCarrier = (TextView)rootView.findViewById(R.id.textViewCarrier);
        tvCountry = (TextView)rootView.findViewById(R.id.textViewCountry);

        tvNetworkType = (TextView)rootView.findViewById(R.id.textViewNetworkType);
        tvDeviceProtocol = (TextView)rootView.findViewById(R.id.textViewDeviceProtocol);

        tvBatteryLevel = (TextView)rootView.findViewById(R.id.textViewBatteryLevel);
        tvDeviceTemperature = (TextView)rootView.findViewById(R.id.textViewDeviceTemperature);
        tvLanguage = (TextView)rootView.findViewById(R.id.textViewLanguage);

        tvManufacturer.setText(Build.MANUFACTURER);
        tvBrand.setText(Build.BRAND);
        tvModel.setText(Build.MODEL);
        tvIMEI.setText(Utils.GetDeviceIMEI(getActivity()));
        // Returns at once; the id appears later, or never if the lookup fails.
        getAdId();

        // The thread-pool executor lets this run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new FindPublicIP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        tvDeviceProtocol.setText(Utils.GetPhoneType(getActivity()));
        tvNetworkType.setText(Utils.getNetworkClass(getActivity()));
        // getSIMDetails writes the SIM operator name into tvCarrier, and the next line then
        // overwrites it, so the carrier shown is the one from Utils.getCarrier.
        getSIMDetails();
        tvCarrier.setText(Utils.getCarrier(getActivity()));
        tvDeviceTemperature.setText(Utils.getBatteryTemperature(getActivity()));
        tvBatteryLevel.setText(Utils.BatteryLevel(getActivity()));
        tvLanguage.setText(Locale.getDefault().getDisplayLanguage());

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only when both fine and coarse permission are missing does the host activity finish;
        // holding either one lets the GPS lookup below go ahead.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getActivity().finish();
            return rootView;
        }
        // Only the GPS provider is asked, and it returns null when it has no cached fix.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location!=null){
            tvLatitude.setText(String.valueOf(location.getLatitude()));
            tvLongitude.setText(String.valueOf(location.getLongitude()));
        }
        else{
            // A minimum time of 0 and a minimum distance of 0 ask for every update, but
            // onLocationChanged removes the listener after the first non-null fix, so this acts as
            // a one-shot request.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        }

        return rootView;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location!=null){
            Log.v("Location Changed", location.getLatitude()+" and "+location.getLongitude());
            tvLatitude.setText(String.valueOf(location.getLatitude()));
            tvLongitude.setText(String.valueOf(location.getLongitude()));
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The views go with the page, so a listener still waiting for a first fix is removed with them;
     * onCreateView asks again when the page is built anew.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Runs the advertising id lookup off the main thread with the application context, so it does
     * not depend on the activity still being attached. On any exception the error goes into source
     * and is printed, and tvAdID keeps its layout text.
     */
    private void getAdId() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(LupolupoAPIApplication.get());
                    final String adsID = idInfo.getId();
                    // This runs on a background thread, so the view is set on the main thread.
                    tvAdID.post(new Runnable() {
                        @Override
                        public void run() {
                            tvAdID.setText(adsID);
                        }
                    });
                    source.setResult(null);
                } catch (Exception e) {
                    source.setError(e);
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    /**
     * A null or empty country ISO both become "Not available", while the operator name is only
     * checked for null, so an empty name is shown blank. Any exception is printed and skips the
     * remaining steps in this method.
     */
    private void getSIMDetails() {
        try {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String getCountryISO = telephonyManager.getSimCountryIso();
        if (getCountryISO == null) {
            getCountryISO = "Not available";
        }
        if (getCountryISO.equals("")) {
            getCountryISO = "Not available";
        }
        tvCountry.setText(getCountryISO);
        String getSimOperatorName = telephonyManager.getSimOperatorName();
        if (getSimOperatorName == null) {
            getSimOperatorName = "Not available";
        }
        tvCarrier.setText(getSimOperatorName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The starting value of result is an empty string, and whatever Utils.findPublicIP returns is
     * shown unchanged.
     */
    private class FindPublicIP extends AsyncTask<String, String, Void> {
        String result = "" ;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            // This runs on a worker thread, so it only stores the value; the view is set in
            // onPostExecute, which runs on the main thread.
            result = Utils.findPublicIP();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            tvIpAddress.setText(result);
        }
    }

}
