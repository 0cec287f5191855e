/*
 * Shows the OS release, incremental build, SDK level, system font scale and display facts (pixel
 * resolution, diagonal size in inches, density with a calculated ppi, refresh rate) in labels from
 * the inflated layout. onCreateView binds every label first, then calls GetDisplayInfo, which
 * writes the display rows; the OS and font rows are filled after it. getDisplayDPI and
 * DisplaySizeInches read window-manager metrics through getActivity(), so all of this needs the
 * fragment to be attached to an activity.
 */
package com.tools.deviceinfo;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

@SuppressWarnings("deprecation")
public class Fragment_Display extends Fragment{

	TextView OSVer , OSBuild, SDKVer,dpiTag, FontScale;
	TextView Resolution , Size , dpi ;
	TextView MainText2 , MainText4, RefreshRate;
	Thread t;
	public Fragment_Display() {
		
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 
		View rootView = null;
		// With no container the fragment has nowhere to show a view, so nothing is inflated and
		// null is returned.
		if (container == null) {
		    return null;
		}else {
		
		 rootView =  inflater.inflate(R.layout.fragment_display , container, false);
		 
		 OSVer =(TextView)rootView.findViewById(R.id.TextView14);
		 OSBuild =(TextView)rootView.findViewById(R.id.TextView15);
		 SDKVer =(TextView)rootView.findViewById(R.id.TextView18);
		 dpiTag  =(TextView)rootView.findViewById(R.id.TextView31);
		 FontScale = (TextView)rootView.findViewById(R.id.TextViewFontScale);
		 
		 MainText2 = (TextView)rootView.findViewById(R.id.TextView21);
		 MainText4 = (TextView)rootView.findViewById(R.id.TextView30);
		 
		 Resolution =(TextView)rootView.findViewById(R.id.TextView33);
		 Size =(TextView)rootView.findViewById(R.id.TextView32);
		 dpi =(TextView)rootView.findViewById(R.id.TextView35);
		 RefreshRate= (TextView)rootView.findViewById(R.id.TextViewRefreshRateScale); 
		 
		 // Must come after the findViewById calls above, because GetDisplayInfo writes into
		 // Resolution, Size, dpi, dpiTag and RefreshRate.
		 GetDisplayInfo();
		 
		 Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/custom_font.ttf");
		 MainText2.setTypeface(type);
		 MainText4.setTypeface(type);
		 
		 String OSVersion = android.os.Build.VERSION.RELEASE; 
		 String Build =android.os.Build.VERSION.INCREMENTAL;
		 
		 int sdkVersion = android.os.Build.VERSION.SDK_INT;
		 
		 OSVer.setText(OSVersion);
		 OSBuild.setText(Build);
		 SDKVer.setText(""+sdkVersion);
		 
		 // Reads the user's font scale from system settings; the default 1 is returned when no
		 // value is stored.
		 float scale = android.provider.Settings.System.getFloat(getActivity().getContentResolver(),android.provider.Settings.System.FONT_SCALE, 1);
		 FontScale.setText(""+scale);
		}
		return rootView;
	}
	
	private int getDisplayDPI() {
        int densityDpi = 0;
        // On older levels densityDpi stays 0, and that 0 is the marker GetDisplayInfo tests for.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(
                    metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi;
	}
	
	public void GetDisplayInfo(){
		
		 String dpivalue = String.valueOf(getDisplayDPI());
		 String xdpi = Utils.getXDPI(Integer.parseInt(dpivalue));
		 
		 Display display = getActivity().getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 // getSize reports width and height for the current rotation, so in landscape the longer
		 // side is the width.
		 display.getSize(size);
		 int width = size.x;
		 int height = size.y;
		 
		 // DisplaySizeInches yields a one-decimal string such as "5.5", which is parsed back to a
		 // float for the ppi helper; it is called again below for the Size label.
		 String p = Utils.CalculatePPI(width, height, Float.parseFloat(DisplaySizeInches()));
		 Resolution.setText(""+width+" X "+height);
		 Size.setText(DisplaySizeInches()+" Inches");
		 dpi.setText(""+dpivalue+" dpi"+" ("+xdpi+")"+" / "+p+" ppi");
		 
		 // Real density is unavailable below API 17, so show only the calculated ppi
		 if(dpivalue.equals("0")){
			 dpiTag.setText("Display ppi");
			 dpi.setText(""+p+" ppi");
		 }
		 
		 RefreshRate.setText(Utils.getDisplayRefreshRate(display));
	}

	
	public String FPSCounter(){
		long startTime=System.nanoTime();                
		
        int count=0;
        ++count;
        long endTime=System.nanoTime();
        if(endTime-startTime>=1000000000){
            android.util.Log.d("FPSCounter", "fps: "+count);
            count=0;
        }
		return ""+count;
	}
	
	/**
	 * Diagonal in inches from pixel counts over physical dots per inch, e.g. 1080/400 = 2.7 and
	 * 1920/400 = 4.8, sqrt(7.29 + 23.04) ≈ 5.507, and round(55.07)/10.0 gives "5.5".
	 */
	public String DisplaySizeInches(){
		 DisplayMetrics dm = new DisplayMetrics();
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		 
		 double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		 double s = Math.sqrt(x+y);
		 s = Math.round(s*10)/10.0;
		 return ""+s;
	}
	
}
