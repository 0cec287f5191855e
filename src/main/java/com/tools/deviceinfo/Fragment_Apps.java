/*
 * Lists installed packages in a fragment, filtered by a spinner into user, system or all packages
 * and searchable by label, and opens a detail dialog for a tapped row. Each spinner selection runs
 * LoadApplications: its onPreExecute replaces the shared lists and size maps on the main thread,
 * its background step fills them sorted by display name and sends one size request per package,
 * and its onPostExecute attaches mAdapter. packages holds the filtered load and packagesS the part
 * of it matching the search text, which the adapter and click handler index by position. Sizes
 * arrive later through cachePackState, which writes the maps on the main thread and refreshes the
 * list.
 */
package com.tools.deviceinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Fragment_Apps extends Fragment {
	ListView lv;
	ProgressBar pbar;
	EditText search;
	Spinner filterSP;
	
	/**
	 * Holds "user", "system" or "all", matching spinner positions 0, 1 and 2; the switch in
	 * doInBackground adds nothing for any other value.
	 */
	String apps_to_load = "user";// system, all
	/**
	 * Rows on screen: the entries of packages whose lowercased label contains the lowercased
	 * search text, in the same order.
	 */
	List<PackageInfo> packagesS = new ArrayList<PackageInfo>();
	/**
	 * Every package of the current filter, sorted by label; the search rebuilds packagesS from
	 * this list.
	 */
	List<PackageInfo> packages = new ArrayList<PackageInfo>();
	/**
	 * Every installed package queried with service info, regardless of the filter; the dialog
	 * looks up its entry by package name.
	 */
	List<PackageInfo> packages_services = new ArrayList<PackageInfo>();
	/**
	 * The four maps are keyed by package name and hold bytes: data, internal plus external cache,
	 * code, and the sum of all of these.
	 */
	HashMap<String, Long> _dir_size = new HashMap<String, Long>();
	HashMap<String, Long> _cache_size = new HashMap<String, Long>();
	HashMap<String, Long> _apk_size = new HashMap<String, Long>();
	HashMap<String, Long> _total_size = new HashMap<String, Long>();
	
	boolean isVisible=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is built, so none of the listeners below are attached.
		if (container == null)
			return null;
		View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
		lv = (ListView) rootView.findViewById(R.id.listView1);
		pbar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		search = (EditText) rootView.findViewById(R.id.editText1);
		filterSP = (Spinner) rootView.findViewById(R.id.spinner1);
		ArrayList<String> filterItems = new ArrayList<String>();
		
		// The order of these labels must match the position checks in onItemSelected.
		filterItems.add("User Applications");
        filterItems.add("System Applications");
        filterItems.add("All Applications");
        
        filterSP.setOnItemSelectedListener(null);
		ArrayAdapter<String> myAdapter = new SpinnerArrayAdapter(MainActivity.main_activity,  R.layout.spinner_list_items, filterItems);
        filterSP.setAdapter(myAdapter);
        filterSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long id) {
				if (position == 0)
					apps_to_load ="user";
				else if (position == 1)
					apps_to_load = "system";
				else if (position == 2)
					apps_to_load = "all";
				// Each selection starts a new load; onPreExecute disables the spinner, so another
				// load cannot be chosen until onPostExecute enables it again.
				new LoadApplications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}        	
		});
        
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // The filtered list is rebuilt from scratch on every change; empty text matches
		        // every label, so clearing the field restores the full list. For example, "CAM"
		        // becomes "cam" and keeps a package labelled "Camera".
		        packagesS = new ArrayList<PackageInfo>();
		        String sea = search.getText().toString();
				for (int i = 0; i < packages.size(); i++) {
					String app_name = String.valueOf(MainActivity.main_activity.getPackageManager().getApplicationLabel(packages.get(i).applicationInfo)).toLowerCase();
					
					if (app_name.contains(sea.toLowerCase())) {
						packagesS.add(packages.get(i));
					}
					
					// The adapter is notified inside the loop, once per package checked, so the
					// row count follows packagesS as it grows.
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
		
			@Override
			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				// pos indexes packagesS, the same list behind the adapter's getCount and getView.
				final PackageInfo selPackage = packagesS.get(pos);
				PackageInfo service_selPackage = null;
				// If no entry matches, service_selPackage stays null and the dialog shows the
				// no-services text; if several match, the last one wins.
				for (int i = 0; i < packages_services.size(); i++) {
					if(packages_services.get(i).packageName.equals(selPackage.packageName))
							service_selPackage = packages_services.get(i);
				}
				final Dialog dialog = new Dialog(MainActivity.main_activity);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.fragment_apps_dialog);
		        // The dialog's current window attributes are copied first, so only width (full
		        // screen width) and height (fit content) change.
		        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		        if(dialog.getWindow()!=null)
		        		lp.copyFrom(dialog.getWindow().getAttributes());
		        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        dialog.getWindow().setAttributes(lp);
		        
		        ImageView icon = (ImageView) dialog.findViewById(R.id.imageViewIcon);
				icon.setImageDrawable(MainActivity.main_activity.getPackageManager().getApplicationIcon(selPackage.applicationInfo));
		        TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
		        TextView PackageName = (TextView) dialog.findViewById(R.id.textViewPackageName);
		        TextView Version = (TextView) dialog.findViewById(R.id.textViewVersion);
		        TextView app_size = (TextView) dialog.findViewById(R.id.textViewApplication);
		        TextView data_size = (TextView) dialog.findViewById(R.id.textViewData);
		        TextView cache_size = (TextView) dialog.findViewById(R.id.textViewCache);
		        TextView total_size = (TextView) dialog.findViewById(R.id.textViewTotal);
		        TextView TargetSDK = (TextView) dialog.findViewById(R.id.textViewTargetSDK);
		        TextView inst_date = (TextView) dialog.findViewById(R.id.textViewInstallationDate);
		        TextView update_date = (TextView) dialog.findViewById(R.id.textViewUpdatedDate);
		        TextView rl_per = (TextView) dialog.findViewById(R.id.LinearLayoutPermissions);
		        TextView rl_ser = (TextView) dialog.findViewById(R.id.LinearLayoutServices);
		        TextView rl_act = (TextView) dialog.findViewById(R.id.LinearLayoutActivities);
		        TextView rl_rec = (TextView) dialog.findViewById(R.id.LinearLayoutReceiver);
		        
		        LinearLayout shareAPK = (LinearLayout) dialog.findViewById(R.id.layApkShare);
		        LinearLayout market = (LinearLayout) dialog.findViewById(R.id.layMarket);
		        LinearLayout settings = (LinearLayout) dialog.findViewById(R.id.laySettings);
		        
		        shareAPK.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// publicSourceDir is the path of the package's APK, shared as a file URI
						// with the APK MIME type through a chooser.
						File file = new File(selPackage.applicationInfo.publicSourceDir);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("application/vnd.android.package-archive");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(Intent.createChooser(intent, "Share via"));
					}
				});	
		        
		        market.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The market: scheme needs an installed store app; when no activity
						// handles it, the Play Store web page for the same package is opened
						// instead.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selPackage.packageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + selPackage.packageName)));
						}
					}
				});
		        
		        settings.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showInstalledAppDetails(selPackage.packageName);
					}
				});			
		        title.setText(MainActivity.main_activity.getPackageManager().getApplicationLabel(selPackage.applicationInfo));
		        PackageName.setText(selPackage.packageName);
		        Version.setText(selPackage.versionName + " (" + selPackage.versionCode + ")");
		        // Sizes come from the maps, which hold 0 until cachePackState reports, so an early
		        // tap shows "0 KB" for each figure.
		        String appsize = "- Application " +BytetoMB(_apk_size.get(selPackage.packageName));
		        app_size.setText(appsize);
		        String datasize = "- Data " + BytetoMB(_dir_size.get(selPackage.packageName));
		        data_size.setText(datasize);
		        String cachesize = "- Cache " + BytetoMB(_cache_size.get(selPackage.packageName));
		        cache_size.setText(cachesize);
		        String totalsize = "- Total " + BytetoMB(_total_size.get(selPackage.packageName));
		        total_size.setText(totalsize);
		        // Concatenating with an empty string turns the int SDK level into text for
		        // setText.
		        String targetSDKStr = "" + selPackage.applicationInfo.targetSdkVersion;
		        TargetSDK.setText(targetSDKStr);
		        inst_date.setText(convertLongToDate(selPackage.firstInstallTime));
		        update_date.setText(convertLongToDate(selPackage.lastUpdateTime));
		        String[] permissions = selPackage.requestedPermissions;
		        // Entries are joined with a newline, each prefixed by "- ", and the first one gets
		        // no leading newline: ["A", "B"] gives "- A\n- B". The same pattern is used below
		        // for services, activities and receivers.
		        if(permissions !=null){
		        		String permiss = "";
		        		for (int i = 0; i < permissions.length; i++) {
							if(i==0)
								permiss = "- " +permissions[i];
							else 
								permiss = permiss + "\n- " + permissions[i];
						}
		        		rl_per.setText(permiss);
		        } else
		        		rl_per.setText(getString(R.string.no_permissions_found));
		        
		        // Services are read from the separate query because the main query does not
		        // request GET_SERVICES.
		        if(service_selPackage !=null){
		        		ServiceInfo[] services = service_selPackage.services;
		        		if(services !=null){
		        			String serv = "";
			        		for (int i = 0; i < services.length; i++) {
								if(i==0)
									serv = "- " + services[i].name;
								else 
									serv = serv + "\n- " + services[i].name;
							}
			        		rl_ser.setText(serv);  
		        		} else
		        			rl_ser.setText(getString(R.string.no_services_found));
		        		
		        } else
		        		rl_ser.setText(getString(R.string.no_services_found));
		        
		        // activities and receivers are null when the package declares none, which selects
		        // the not-found strings.
		        ActivityInfo[] activities = selPackage.activities;
	        		if(activities !=null){
	        			String activ= "";
		        		for (int i = 0; i < activities.length; i++) {
							if(i==0)
								activ = "- " +activities[i].name;
							else 
								activ = activ + "\n- " + activities[i].name;
						}
		        		rl_act.setText(activ);
		        } else
		        		rl_act.setText(getString(R.string.no_activities_found));
				
		        ActivityInfo[] receivers = selPackage.receivers;
        		if(receivers !=null){
        			String rece= "";
	        		for (int i = 0; i < receivers.length; i++) {
						if(i==0)
							rece = "- " + receivers[i].name;
						else 
							rece = rece + "\n- " + receivers[i].name;
					}
	        		rl_rec.setText(rece);
        		} else
        			rl_rec.setText(getString(R.string.no_receivers_found));
        		
		        dialog.show();
			}
		});

		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible mirrors the hint; on hiding, the soft keyboard attached to the search field is
		// closed. search is null before onCreateView runs.
		if (isVisibleToUser){   
			isVisible=true;  
	    }else{
	 		isVisible=false;
			if(search != null){
		        InputMethodManager ipmm = (InputMethodManager) MainActivity.main_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        ipmm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
	    }
	}
	
	/**
	 * Load installed applications to a list
	 * For listing APPs in a seperate thread
	 */
	private class LoadApplications extends AsyncTask<Void, Void, Void> {
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// The main query asks for activities, receivers and permissions in one call;
				// services come from a second call, stored directly in packages_services.
				final List<PackageInfo> apps = MainActivity.main_activity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
				packages_services =  MainActivity.main_activity.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
				
				final List<PackageInfo> clone = new ArrayList<PackageInfo>();

				// Sorting compares the packages' ApplicationInfo by display label through the
				// PackageManager.
				final PackageItemInfo.DisplayNameComparator comparator = new PackageItemInfo.DisplayNameComparator(getActivity().getPackageManager());
				Collections.sort(apps, new Comparator<PackageInfo>() {
					
					@Override
					public int compare(PackageInfo object1, PackageInfo object2) {
						return comparator.compare(object1.applicationInfo, object2.applicationInfo);
					}
				});

				if (MainActivity.main_activity != null) {
					for (int i = 0; i < apps.size(); i++) {
						// "user" keeps packages without the system flag, "system" keeps those with
						// it, and "all" keeps every package.
						switch (apps_to_load) {
							case "all":
								clone.add(apps.get(i));
								break;
	
							case "user":
								if (! isSystemPackage(apps.get(i)))
									clone.add(apps.get(i));
								break;
	
							case "system":
								if (isSystemPackage(apps.get(i)))
									clone.add(apps.get(i));
								break;
							}
						}
					// Both lists receive the same entries, so the full filtered set shows before
					// any search. Each map is seeded with 0 so rows and the dialog have a value
					// before any size arrives.
					for (int j = 0; j < clone.size(); j++) {
						packagesS.add(clone.get(j));
						packages.add(clone.get(j));
						
						_dir_size.put(clone.get(j).packageName, 0L);
						_cache_size.put(clone.get(j).packageName, 0L);
						_apk_size.put(clone.get(j).packageName, 0L);
						_total_size.put(clone.get(j).packageName, 0L);
					}
					// Size requests go out only after seeding, so each reply overwrites the zeros
					// for its package.
					getAllPackagesSize();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The hint reports the row count, such as "Search from 42 applications" for 42 loaded
			// packages.
			lv.setAdapter(mAdapter);
			pbar.setVisibility(View.GONE);
			filterSP.setEnabled(true);
			search.setEnabled(true);
			search.setHint("Search from " + packagesS.size() + " applications");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			// The lists below are replaced here and filled by the worker, so until onPostExecute the
			// list shows no adapter, and the filter and search, which would start another load or
			// read the lists, are off.
			lv.setAdapter(null);
			filterSP.setEnabled(false);
			search.setEnabled(false);
			packagesS = new ArrayList<PackageInfo>();
			packages = new ArrayList<PackageInfo>();
			packages_services = new ArrayList<PackageInfo>();
			_dir_size = new HashMap<String, Long>();
			_cache_size = new HashMap<String, Long>();
			_apk_size = new HashMap<String, Long>();
			_total_size = new HashMap<String, Long>();
			super.onPreExecute();
		}
	}
	
	/**
	 * On Gingerbread and later the settings details screen is opened with a package: URI; earlier
	 * levels target the settings component by class name, passing the package under "pkg" on Froyo
	 * and the longer key otherwise.
	 */
	private void showInstalledAppDetails(String packageName) {
		int apiLevel = Build.VERSION.SDK_INT;
		Intent intent = new Intent();
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.parse("package:" + packageName);
			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		startActivity(intent);
	}
	
	@SuppressLint("SimpleDateFormat") 
	public String convertLongToDate(long milis) {
		Date date = new Date(milis);
		// The pattern gives weekday, month, day, year and a 12-hour time with AM/PM marker, in the
		// device's default locale and time zone.
		DateFormat df2 = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a");
		String dateString = df2.format(date);
		return dateString;
	}
	/**
	 * Byte to MB, KB and GB
	 */
	private String BytetoMB(long bytes){
		// Each step divides by 1024 only when the value is still above 1024, with integer
		// truncation: 5,000,000 bytes gives 4882 KB, then 4 MB, so "4 MB" is returned. At or below
		// 1024 bytes no step runs and "0 KB" is returned.
		long divide = bytes;
		String size = "";
		if(divide > 1024){
			divide = divide/1024;
			size = divide + " KB";
		} 
		if(divide > 1024){
			divide = divide/1024;
			size = divide + " MB";
		} 
		if(divide > 1024){
			divide = divide/1024;
			size = divide + " GB";
		} 
		if(size.equals(""))
			size = 0 + " KB";
		return size;
	}
		
	private void getAllPackagesSize(){
		// Each package gets its own request through PackageManager's getPackageSizeInfo, looked up
		// by reflection. Results arrive asynchronously through the observer; a failed lookup or
		// call is logged, that package keeps its zero sizes, and the loop goes on.
		for (int m = 0; m < packages.size(); m++) {
			PackageManager pm = MainActivity.main_activity.getPackageManager();
			try {
			    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			    getPackageSizeInfo.invoke(pm, packages.get(m).packageName, new cachePackState());
			} catch (SecurityException |NoSuchMethodException |IllegalArgumentException |InvocationTargetException |IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * One observer instance is created per request; each reply carries its own package name, so
	 * replies can arrive in any order.
	 */
	private class cachePackState extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
			
			Log.w("Package Name", "" + pStats.packageName);
			Log.i("Cache Size", "" + pStats.cacheSize);
			Log.i("External Cache Size", "" + pStats.externalCacheSize);
			Log.v("Data Size", "" + pStats.dataSize);
			Log.v("APK Size", "" + pStats.codeSize);
			
			// Cache counts internal and external cache; total adds data and code. Data 2048, cache
			// 1024, external 0 and code 4096 give a total of 7168 bytes, shown as "7 KB".
			final long total_cache = pStats.cacheSize + pStats.externalCacheSize;
    			final long total_size = pStats.dataSize + pStats.cacheSize + pStats.externalCacheSize + pStats.codeSize;
			
			// The observer is called on a binder thread: the maps that the list and the dialog read
			// are written on the main thread, and the list is redrawn with the new size.
			MainActivity.main_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_dir_size.put(pStats.packageName, pStats.dataSize);
					_cache_size.put(pStats.packageName, total_cache);
					_total_size.put(pStats.packageName, total_size);
					_apk_size.put(pStats.packageName, pStats.codeSize);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		// A package counts as system when the FLAG_SYSTEM bit is set in its application flags.
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
	}
	
	/**
	 * Reads packagesS and _total_size each time a row is drawn, so replacing packagesS or changing
	 * a size followed by notifyDataSetChanged updates the list.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		class MyViewHolder {
			ImageView icon;
			TextView name, packageName, memory;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mViewHolder;
			// A recycled row keeps its holder in the view tag; the four child views are still
			// looked up again on every call and stored in it.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.main_activity).inflate(R.layout.fragment_apps_list_items, parent, false);
				mViewHolder = new MyViewHolder();
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (MyViewHolder) convertView.getTag();
			}

			mViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.textViewAppName);
			mViewHolder.packageName = (TextView) convertView.findViewById(R.id.TextViewPackageName);
			mViewHolder.memory = (TextView) convertView.findViewById(R.id.TextViewMemory);
			
			mViewHolder.icon.setImageDrawable(MainActivity.main_activity.getPackageManager().getApplicationIcon(packagesS.get(position).applicationInfo));
			mViewHolder.name.setText(MainActivity.main_activity.getPackageManager().getApplicationLabel(packagesS.get(position).applicationInfo));
			mViewHolder.packageName.setText(packagesS.get(position).packageName);
			
			// A recycled row starts without size text, as a new row does. Size text is only set when
			// the package has more than 1024 bytes. It uses the same 1024-step thresholds as BytetoMB.
			mViewHolder.memory.setText("");
			// A package with no total entry gets a blank size; the cutoffs match those in
			// BytetoMB.
			if(_total_size.get(packagesS.get(position).packageName)!=null){
				long TotalSize = _total_size.get(packagesS.get(position).packageName);
				if(TotalSize > 1024){
					TotalSize = TotalSize/1024;
					String text = TotalSize + " KB";
					mViewHolder.memory.setText(text);
				}
				if(TotalSize > 1024){
					TotalSize = TotalSize/1024;
					String text = TotalSize + " MB";
					mViewHolder.memory.setText(text);
				}
				if(TotalSize > 1024){
					TotalSize = TotalSize/1024;
					String text = TotalSize + " GB";
					mViewHolder.memory.setText(text);
				} 
			}

			return convertView;
		}
		@Override
		public long getItemId(int position) {
			// Items have no stable ids and getItem returns null, so the click handler reads
			// packagesS by position instead.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			// The row count follows whichever list packagesS currently points to.
			return packagesS.size();
		}
	};	
}
