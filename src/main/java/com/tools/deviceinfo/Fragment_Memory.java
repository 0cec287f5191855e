/*
 * Shows a five-row memory table (RAM, ROM, Internal, External, Java Heap) kept in four parallel
 * lists, where index i of _text, _total, _free and _used together make row i. ReadData builds the
 * lists on a pool thread with a placeholder RAM row at index 0, then attaches mAdapter and hides
 * the spinner. While the page is visible a Timer ticks once a second; each tick posts to
 * updateLabel, which rewrites row 0 from ActivityManager and asks the adapter to redraw. Hiding
 * the page or destroying the fragment cancels the Timer.
 */
package com.tools.deviceinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Memory extends Fragment {
	
	ListView lv ;
	ProgressBar pbar;
	Typeface font;
	Timer timer;
	
	/**
	 * The lists start empty, so getCount is 0 until ReadData replaces them; all four must keep the
	 * same length and row order.
	 */
	ArrayList<String> _total = new ArrayList<String>();
	ArrayList<String> _free = new ArrayList<String>();
	ArrayList<String> _used = new ArrayList<String>();
	ArrayList<String> _text = new ArrayList<String>();
	
	public Fragment_Memory() {
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = null;
		
		if (container == null) {
		    return null;
		}else {
		rootView =  inflater.inflate(R.layout.list_view , container, false);
		font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/custom_font.ttf");
		
		lv = (ListView)rootView.findViewById(R.id.ListView01);
		pbar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		
		Log.d("MEMORY FRAGMENT LOADING", "TRUE");
		new ReadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return rootView;
	}
	private void reScheduleTimer() {
		// A new Timer is needed each time, because a cancelled Timer cannot schedule again. A page
		// shown again without being hidden first must not leave its old Timer running.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		// A fresh task is needed as well, since a TimerTask can be scheduled only once. The
		// schedule below runs it at once and then every 1000 ms.
		MyTimerTask timerTask = new MyTimerTask();
		//Set the schedule function and rate
		timer.schedule(timerTask, 0, 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A page destroyed while shown is never hidden, so its Timer stops here.
		if(timer!=null){
			timer.cancel();
		}
	}
	
	/**
	 * Menu visibility serves as the shown/hidden signal for this page: showing restarts the
	 * once-a-second refresh, hiding stops it.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
	    super.setMenuVisibility(visible);
	    if (visible) {
	    	reScheduleTimer();
	    }else {
	       if(timer!=null){
	    	   timer.cancel();//End the timer
	       }
	    }
	}
	
	/**
	 * The Handler is created with the fragment, so it delivers messages on the Looper of the
	 * thread that constructs the fragment, which is also where the adapter is redrawn.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateLabel = new Handler(){
	  //Refreshes the RAM row on each timer tick
	  public void handleMessage(Message msg){
		  getRAMData();
		  mAdapter.notifyDataSetChanged();
	    }
	};
	//Inner class
	private class MyTimerTask extends TimerTask{
		public void run(){
		  //Post the tick to the UI thread
	      updateLabel.sendEmptyMessage(0);
	    }
	}
	 /**
	  * Appends the Java Heap row. Used is the allocated heap minus its free part, and free is what
	  * remains up to the heap limit rather than the current heap: with max 256 MB, total 40 MB and
	  * free 10 MB, used is 30 MB and free 226 MB, in whole megabytes by integer division.
	  */
	 private void getMaxHeapSize() {
		 
		    _text.add("Java Heap");

		    Runtime rt = Runtime.getRuntime();
		    long maxHeapSizeInBytes = rt.maxMemory();
		    long usedMemInMB=(rt.totalMemory() - rt.freeMemory()) / 1048576L;
		    long maxHeapSizeInMB=maxHeapSizeInBytes / 1048576L;

		   _used.add(""+usedMemInMB+" MB");
		   _free.add(""+(maxHeapSizeInMB - usedMemInMB)+" MB");
		   _total.add(""+maxHeapSizeInMB+" MB");
		 }
	 
	 
		private class ReadData extends AsyncTask<String, Void, String> {
	      @Override
	      protected String doInBackground(String... strings) {
	    	  
	    	double internalFree = Utils.getAvailableInternalMemorySize();
	    	double internalTotal = Utils.getTotalInternalMemorySize();  
	    	double extFree = Utils.getAvailableExternalMemorySize();
	    	double extTotal = Utils.getTotalExternalMemorySize();
	    	
	    	double intUsed = internalTotal - internalFree;
	    	double extUsed = extTotal - extFree;
	    	
	    	double romTotal =  Utils.getTotalROMMemorySize();
	    	double romFree =  Utils.getAvailableROMMemorySize();
	    	double romUsed = romTotal - romFree;
	    	
	    	// New lists replace the fields, so a rerun never appends to an older table. Row 0
	    	// holds placeholder "0" values until getRAMData overwrites them.
	    	_total = new ArrayList<String>();
			_free = new ArrayList<String>();
	    	_used = new ArrayList<String>();
	    	_text = new ArrayList<String>();
	    	
	    	_total.add("0");
	    	_free.add("0");
	    	_used.add("0");
	    	_text.add("RAM");
	    	
	    	_text.add("ROM");
	    	_text.add("Internal");
		   _text.add("External");
		   
			// Percent free and used, e.g. 8 GB free of 32 GB gives 25% free and 75% used.
			double romPerfree = (romFree / romTotal) * 100;
			double romPerused = 100 - romPerfree;
			
			_total.add(Utils.formatSize(romTotal));
			_free.add(Utils.formatSize(romFree)+" ("+Utils.roundD(romPerfree, 1)+"%)");
			_used.add(Utils.formatSize(romUsed)+" ("+Utils.roundD(romPerused, 1)+"%)");
			   
			double interPerfree = (internalFree / internalTotal) * 100;
			double interPerused = 100 - interPerfree;
			_total.add(Utils.formatSize(internalTotal));
			_free.add(Utils.formatSize(internalFree)+" ("+Utils.roundD(interPerfree, 1)+"%)");
			_used.add(Utils.formatSize(intUsed)+" ("+Utils.roundD(interPerused, 1)+"%)");
		    
		     
		    // With no external storage extTotal is 0, so 0/0 makes these NaN; the branch below
		    // then writes "Not Available" and they are never shown.
		    double extPerfree = (extFree / extTotal) * 100;
			double extPerused = 100 - extPerfree;		   
			if(extTotal == 0){
				_total.add("Not Available");
				_free.add("Not Available");
				_used.add("Not Available");
			}else{
				   
				_total.add(Utils.formatSize(extTotal));
				_free.add(Utils.formatSize(extFree)+" ("+Utils.roundD(extPerfree, 1)+"%)");
				_used.add(Utils.formatSize(extUsed)+" ("+Utils.roundD(extPerused, 1)+"%)");
		    }
			   
			   // Runs last so the heap row lands at index 4, after External.
			   getMaxHeapSize();
								
		     return "Done";
	      }
	      
	      @Override
	      protected void onPostExecute(String result) {
	    	  //To after finishing background tasks/Update the UI
	    	  lv.setAdapter(mAdapter);
	    	  pbar.setVisibility(View.GONE);
	    	  Log.d("MEMORY FRAGMENT"," LOADING DONE TRUE");
	      }
	      
	      @Override
	      protected void onPreExecute() {
	    	  //Start the ProgressBAR/Spinner here
	    	  pbar.setVisibility(View.VISIBLE);
	    	  
	      }
	      
	      @Override
	      protected void onProgressUpdate(Void... values) {
	      }
	 }

		/**
		 * Rewrites row 0 in place. Before ReadData has filled the lists they are empty, so set(0,
		 * …) throws and the catch below prints the trace; the same catch absorbs a tick after the
		 * fragment is detached, when getActivity() returns null.
		 */
		private void getRAMData(){
			
			try{
				_text.set(0, "RAM");
			 
			 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			 ActivityManager actmanager = (ActivityManager)getActivity().getSystemService(Activity.ACTIVITY_SERVICE);

			 actmanager.getMemoryInfo(mi);

			 // Long division by 1048576 drops the fractional megabyte before rounding, e.g.
			 // 1,610,612,736 bytes gives 1536 MB.
			 double availableMB = Utils.roundD(mi.availMem / 1048576L, 1);
			 double totalMB = Utils.roundD(mi.totalMem / 1048576L, 1);
			 
			 // Free fraction of the total, e.g. 1536 of 3072 MB is 0.5, shown as 50%.
			 double per = availableMB / totalMB;
			 
			 per = Utils.roundD(per, 2);
			 
			 
         // At 1024 MB or more the value is shown in GB, so 1536 MB becomes 1.5 GB.
         if(availableMB >= 1024){
			 _free.set(0, Utils.roundD(availableMB/1024, 1)+" GB"+" ("+Utils.roundD(per*100, 1)+"%)");
		 }else{
		 	 _free.set(0, availableMB+" MB"+" ("+Utils.roundD(per*100, 1)+"%)");
		 }
         
	    if(totalMB >= 1024){
	    _total.set(0, Utils.roundD(totalMB/1024, 1)+" GB");
		}else{
			_total.set(0, totalMB+" MB");
		 }
	    
	    // Used size keeps fractional megabytes through floating division, unlike free and total
	    // above.
	    double usedMB = (mi.totalMem - mi.availMem) / (1024.0*1024);
	    
	    // Used percent is taken from the rounded free fraction, so the two shown percentages add
	    // up to 100.
	    double usedPer = 1.0 - per ;
	    usedMB  = Utils.roundD(usedMB, 1);
	    usedPer  = Utils.roundD(usedPer, 2);
	    
	    if(usedMB >= 1024){
		 	 _used.set(0, ""+Utils.roundD(usedMB/1024,1)+" GB"+" ("+Utils.roundD(usedPer*100, 1)+"%)");
	    }else{
	    	_used.set(0, usedMB+" MB"+" ("+Utils.roundD(usedPer*100, 1)+"%)");
          }
			 
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		}


	/**
	 * Rows are read straight from the four lists by position; getCount follows _text, so every
	 * other list must have at least as many entries.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mViewHolder;
			if (convertView == null) {
				convertView  = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_memory_list_items, parent, false);
				mViewHolder = new MyViewHolder();
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (MyViewHolder) convertView.getTag();
			}
			
			
			mViewHolder.tag =(TextView)convertView.findViewById(R.id.TextViewTAG);
			mViewHolder.total =(TextView)convertView.findViewById(R.id.TextView35);
			mViewHolder.used =(TextView)convertView.findViewById(R.id.TextView32);
			mViewHolder.free =(TextView)convertView.findViewById(R.id.TextView33);
			
			mViewHolder.tag.setTypeface(font);
			
			mViewHolder.tag.setText(_text.get(position));
			mViewHolder.total.setText(_total.get(position));
			mViewHolder.used.setText(_used.get(position));
			mViewHolder.free.setText(_free.get(position));
			
			return convertView;
		}
		
		class MyViewHolder {
			TextView tag,total,free,used;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _text.size();
		}
	}; 
	
	
}
