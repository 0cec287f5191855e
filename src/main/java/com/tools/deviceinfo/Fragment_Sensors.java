/*
 * Shows every sensor the device reports as a list row with a live reading, and opens a details
 * dialog when a row is tapped. On resume, a background task loads the sensor list. It builds three
 * lists (types, names, reading text) that use the same index as that list, then registers one
 * listener. On pause, another task unregisters the listener. The listener turns each event into
 * HTML text and stores it in the row found by the sensor's name. A handler loop sets a flag once
 * per interval, and the next event after that redraws the adapter, so the list refreshes about
 * once per interval rather than on every event.
 */
package com.tools.deviceinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Sensors extends Fragment {
	SensorManager sensorManager;
	List<Sensor> sensor;
	/**
	 * These three lists use the same index as the sensor list, so row i of each describes sensor
	 * i. ReRegisterSensor replaces them each time it runs.
	 */
	ArrayList<Integer> _stype = new ArrayList<Integer>();
	ArrayList<String> _snames = new ArrayList<String>();
	ArrayList<String> _data = new ArrayList<String>();
	ListView lv;
	ProgressBar pbar;
	/**
	 * HTML fragment for the m/s² unit. It is assigned before any listener is registered, so event
	 * formatting can always use it.
	 */
	String square;
	Handler handler;
	TextView title;
	int interval = 1000; // list refresh interval in milliseconds
	/**
	 * Set by processSensors and cleared by the listener once it has redrawn the list. This limits
	 * list refreshes to one per interval.
	 */
	boolean flag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// When there is no parent container, no view is inflated and null is returned.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_sensor, container, false);
		
		lv = (ListView) rootView.findViewById(R.id.listView1);
		pbar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes the sensor list directly, because getView fills row i
				// from the sensor list entry at i.
				Sensor sens =sensor.get(position);
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.fragment_sensor_details_dialog);
			   
				TextView title=(TextView) dialog.findViewById(R.id.textView1);
				TextView vendor=(TextView) dialog.findViewById(R.id.textViewVendor);
				TextView version=(TextView) dialog.findViewById(R.id.textViewVersion);
				TextView type=(TextView) dialog.findViewById(R.id.textViewType);
				TextView power_consumption=(TextView) dialog.findViewById(R.id.textViewPower);
				TextView resolution=(TextView) dialog.findViewById(R.id.textViewResolution);
				TextView minDelay=(TextView) dialog.findViewById(R.id.textViewminDelay);
				TextView range=(TextView) dialog.findViewById(R.id.textViewminRange);
				
				title.setText(sens.getName());
				vendor.setText(sens.getVendor());
				version.setText(String.valueOf(sens.getVersion()));
				// getStringType exists only from API level 20, so older releases show the numeric
				// type constant instead.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH)
				type.setText(String.valueOf(sens.getType()));
				else
				type.setText(String.valueOf(sens.getStringType()));	
				power_consumption.setText(sens.getPower()+" mA");
				resolution.setText(String.valueOf(sens.getResolution()));
				// Android reports the minimum delay in microseconds, and 0 for sensors that report
				// only when their value changes.
				minDelay.setText(+sens.getMinDelay()+" \u00b5s");
				// square is the HTML unit for m/s², set when sensors are loaded; Html.fromHtml
				// renders the superscript. Only the sensors that measure acceleration get it.
				int t = sens.getType();
				boolean ms2 = t == Sensor.TYPE_ACCELEROMETER || t == Sensor.TYPE_GRAVITY || t == Sensor.TYPE_LINEAR_ACCELERATION;
				range.setText(Html.fromHtml(sens.getMaximumRange() + (ms2 ? " " + square : "")));
			    LinearLayout done = (LinearLayout) dialog.findViewById(R.id.layDone);
			  
			    // if button is clicked, close the custom dialog
			    done.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			 
			    dialog.show();
			}});
		
		handler = new Handler();
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Starts the flag loop. The runnable reposts itself every interval until onPause removes
		// it.
		handler.post(processSensors);
		// Registering and releasing share the serial executor, so a release always runs after the
		// registration before it.
		new ReRegisterSensor().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	@Override
	public void onPause() {
		// The loop is stopped before the listener is released, so the flag stops being set while
		// the fragment is paused.
		handler.removeCallbacks(processSensors);
		new ReleaseSensor().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		super.onPause();
	}

	
	/**
	 * Sets the flag and reschedules itself. With interval 1000, the list can redraw at most about
	 * once a second.
	 */
	private final Runnable processSensors = new Runnable() {
        @Override
        public void run() {
        	flag=true;
        	handler.postDelayed(this, interval);
        }
    };
	
	/**
	 * AsyncTask for Releasing sensors
	 *
	 */
	private class ReleaseSensor extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg) {
			// The manager is null if registration has never reached its assignment, for example
			// when the earlier task failed.
			if(sensorManager!=null)
			sensorManager.unregisterListener(mSensorListener);
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}
	/**
	 * AsyncTask for reRegistering all sensors
	 *
	 */
	private class ReRegisterSensor extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			try{
			// Any exception in this block is only printed. The task still returns, so
			// onPostExecute still attaches the adapter and hides the progress bar.
			sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
			square = " m/s<sup><small>2</small></sup>";

			// New list objects are assigned instead of clearing the old ones, and the listener and
			// adapter read them through the fields.
			_stype = new ArrayList<Integer>();
			_snames = new ArrayList<String>();
			_data = new ArrayList<String>();

			for (int i = 0; i < sensor.size(); i++) {
				_stype.add(sensor.get(i).getType());
				_snames.add(sensor.get(i).getName());
				// The placeholder gives each row an index that _data.set can overwrite, and shows
				// a blank reading until the first event arrives.
				_data.add(" ");
			}
			// Registration uses the default sensor of each type. When several sensors share a
			// type, only the default one sends events, and the listener may be registered for it
			// more than once.
			for (int i = 0; i < sensor.size(); i++) {
				sensorManager.registerListener(mSensorListener,            
						sensorManager.getDefaultSensor(sensor.get(i).getType()),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			}catch(Exception e){
				e.printStackTrace();
			}

			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is attached only after the lists are built, so getCount sees the loaded
			// sensor list.
			if(lv!=null)
			lv.setAdapter(mAdapter);
			if(pbar!=null)
				pbar.setVisibility(View.GONE);
		}
		@Override
		protected void onPreExecute() {
			if(pbar!=null)
			pbar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}
	/**
	 * Listener receiving the readings of all registered sensors
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float f1, f2, f3;
			String AccValue = "";
			// Events are handled only for sensor types found when the lists were built.
			if (_stype.contains(event.sensor.getType())) {

				// The branch is chosen by a substring of the sensor's name, and the first matching
				// test in this chain wins.
				if (event.sensor.getName().contains("Accelerometer")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];
					// Each axis is rounded to one decimal place, for example 9.8066 becomes 9.8.
					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " " + square + " Y= " + f2 + " "
							+ square + " Z= " + f3 + " " + square;

					// indexOf returns the first row with this exact name, so if two sensors share
					// a name, only the first row is updated.
					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains("Acceleration")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];
					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " " + square + " Y= " + f2 + " "
							+ square + " Z= " + f3 + " " + square;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

					
				} else if (event.sensor.getName().contains("Magnetometer")) {
					f1 = event.values[0];
					AccValue = f1 + " \u00b5T";

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

					// A matching wake-up secondary sensor's row shows the same reading as its
					// primary.
					if (!getSecondaryName(event.sensor.getName()).equals("")) {
						_data.set(_snames
								.indexOf(getSecondaryName(event.sensor
										.getName())), AccValue);
					}

				} else if (event.sensor.getName().contains("Proximity")) {
					f1 = event.values[0];
					AccValue = f1 + " cm";

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

					if (!getSecondaryName(event.sensor.getName()).equals("")) {
						_data.set(_snames
								.indexOf(getSecondaryName(event.sensor
										.getName())), AccValue);
					}

				} else if (event.sensor.getName().contains("Gyroscope")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];

					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " rad/s Y= " + f2 + " rad/s Z="
							+ " " + f3 + " rad/s";

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains("Gravity")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];

					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " " + square + " Y= " + f2 + " "
							+ square + " Z=" + " " + f3 + " " + square;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains(
						"Linear Acceleration")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];

					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " " + square + " Y= " + f2 + " "
							+ square + " Z=" + " " + f3 + " " + square;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains("Rotation Vector")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];

					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "X= " + f1 + " Y= " + f2 + " Z=" + " " + f3 ;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains("Step Detector")) {
					f1 = event.values[0];
					AccValue = "" + f1;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				}

				else if (event.sensor.getName().contains("Step Counter")) {
					f1 = event.values[0];
					AccValue = "" + f1;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				}

				else if (event.sensor.getName().contains("Orientation")) {
					f1 = event.values[0];
					f2 = event.values[1];
					f3 = event.values[2];

					f1 = round(f1, 1);
					f2 = round(f2, 1);
					f3 = round(f3, 1);
					AccValue = "Azimuth= " + f1 + " Pitch= " + f2 + " Roll= " + f3;

					_data.set(_snames.indexOf(event.sensor.getName()),
							AccValue);

				} else if (event.sensor.getName().contains("alsprx")) {
					// Sensors whose name contains this marker are told apart by type. The reading
					// is written to both the first and the last row of that type, so two rows of
					// the same type both update.
					f1 = event.values[0];
					f1 = round(f1, 1);
					if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
						AccValue = f1 + " cm";
						_data.set(
								_stype.indexOf(event.sensor.getType()),
								AccValue);
						_data.set(
								_stype.lastIndexOf(event.sensor
										.getType()), AccValue);

					} else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
						AccValue = f1 + " lux";
						_data.set(
								_stype.indexOf(event.sensor.getType()),
								AccValue);
						_data.set(
								_stype.lastIndexOf(event.sensor
										.getType()), AccValue);

					}

				}

				// This step runs after every branch. If no branch matched, AccValue is still empty
				// and the secondary row is cleared to "".
				if (!getSecondaryName(event.sensor.getName()).equals("")) {
					_data.set(
							_snames.indexOf(getSecondaryName(event.sensor
									.getName())), AccValue);
				}
				// Redraws only when the loop has set the flag since the last redraw, then clears
				// it.
				if(flag){
					mAdapter.notifyDataSetChanged();
					flag = false;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}
	};

	/**
	 * Method to get the secondary name of a sensor if exists
	 */
	private String getSecondaryName(String Name) {
		// Returns the first list name that contains both the given name and "Wakeup Secondar", or
		// "" when there is none. A name that itself contains that text matches itself.
		String name = "";
		for (int i = 0; i < _snames.size(); i++) {
			if (_snames.get(i).contains(Name)
					&& _snames.get(i).contains("Wakeup Secondar")) {
				name = _snames.get(i);
				break;
			}

		}
		return name;
	}

	/**
	 * method to round values
	 */
	private float round(float d, int decimalPlace) {
		// Scales by 10^decimalPlace, rounds to the nearest whole number, then scales back. For
		// 3.14159 with 1 place: 31.4159 rounds to 31, and 31 / 10 gives 3.1.
		int multiplier = (int) Math.pow(10, decimalPlace);
		return (float) Math.round(d * multiplier) / multiplier;
	}

	/**
	 * Adapter for generating listview dynamically
	 */
	public BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mViewHolder;
		
			// A recycled row keeps its holder in its tag. A new row gets a new holder, and the two
			// text views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_sensor_list_items, parent, false);
				mViewHolder = new MyViewHolder();
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (MyViewHolder) convertView.getTag();
			}
			 mViewHolder.name = (TextView) convertView
					.findViewById(R.id.textView1); 
			 mViewHolder.data = (TextView) convertView
					.findViewById(R.id.TextView01);
			
				 // The name comes from the sensor list, while the reading is set only when _data
				 // has an entry for this position.
				 mViewHolder.name.setText(sensor.get(position).getName());
				if (_data.size() > position) {
					mViewHolder.data.setText(Html.fromHtml(_data.get(position)));
			}
			 return convertView;

		}

		class MyViewHolder {
			TextView name, data;
			
		}

		@Override
		public long getItemId(int arg0) {
			// A constant id is returned for every row. The click handler works from the position
			// and does not use the id.
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public int getCount() {
			// Reports no rows until the sensor list has been loaded, so an empty list is shown
			// before the first registration finishes.
			return sensor != null ? sensor.size() : 0;
		}
	};

}
