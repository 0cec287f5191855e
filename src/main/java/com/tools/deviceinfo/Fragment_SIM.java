/*
 * Fills SIM and carrier labels from TelephonyManager once, when the view is created. GetSIMNumber
 * reads every value first, replacing null and some empty results with readable text, and only then
 * writes the labels, so a failure during the reads leaves the labels as the layout defines them.
 * Any exception, such as the SecurityException raised when the phone-state permission is not
 * granted, leads to a permission request with code 111.
 */
package com.tools.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

public class Fragment_SIM extends Fragment {
	
	TextView SIMNum , PhoneNumber , SubID, SIMState, Country, SoftwareVer , NetName , NetCode , NetType, Roaming;
	TextView MainText, MainText2;
	public Fragment_SIM() {
	
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = null;
		// No container means no view, so nothing is inflated and null is returned.
		if (container == null) {
		    return null;
		}else {
		
		rootView =  inflater.inflate(R.layout.fragment_sim , container, false);
		
		SIMNum =(TextView)rootView.findViewById(R.id.TextView02);
		PhoneNumber =(TextView)rootView.findViewById(R.id.TextView03);
		SubID =(TextView)rootView.findViewById(R.id.TextView08);
		SIMState=(TextView)rootView.findViewById(R.id.TextView09);
		Country=(TextView)rootView.findViewById(R.id.TextView10);
		SoftwareVer =(TextView)rootView.findViewById(R.id.TextView11); 
		NetName =(TextView)rootView.findViewById(R.id.TextView14); 
		NetCode =(TextView)rootView.findViewById(R.id.TextView15); 
		NetType =(TextView)rootView.findViewById(R.id.TextView18); 
		Roaming=(TextView)rootView.findViewById(R.id.TextView19); 
		
		MainText=(TextView)rootView.findViewById(R.id.TextView20); 
		MainText2=(TextView)rootView.findViewById(R.id.TextView21); 
		
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/custom_font.ttf");
		MainText.setTypeface(type);
		MainText2.setTypeface(type);
		
	    // Runs after the labels are bound, since it writes into them.
	    GetSIMNumber();
		}
		return rootView;
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
		}
	
	public void GetSIMNumber(){
		
		TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
         
		 try{
			 // A null number becomes "Not available" here, while an empty one becomes "Not Set on
			 // SIM" further down, so the two cases read differently.
			 String getPhoneNumber = telephonyManager.getLine1Number();
			 if(getPhoneNumber ==null){
				 getPhoneNumber = "Not available";
			 }
			 String getSimSerialNumber = telephonyManager.getSimSerialNumber();
			 if(getSimSerialNumber ==null){
				 getSimSerialNumber = "Not available";
			 }
			 
			 String getSubscriberID = telephonyManager.getSubscriberId();
			 if(getSubscriberID ==null){
				 getSubscriberID = "Not available";
			 }
			 
			 // The ISO code can come back empty rather than null, so both cases map to the same
			 // text.
			 String getCountryISO = telephonyManager.getSimCountryIso();
			 if(getCountryISO ==null){
				 getCountryISO = "Not available";
			 }
			 if(getCountryISO.equals("")){
				 getCountryISO = "Not available";
			 }
			 
			 String getDeviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
			 if(getDeviceSoftwareVersion ==null){
				 getDeviceSoftwareVersion = "Not available";
			 }
			 
			 // The carrier name comes from Utils and is used as returned, with no null fallback.
			 String getSimOperatorName = Utils.getCarrier(getActivity());
			 
			 String getSimOperatorCode = telephonyManager.getSimOperator();
			 if(getSimOperatorCode ==null){
				 getSimOperatorCode = "Not available";
			 }
			 
			 String getRoaming;
			 // The roaming flag is turned into "True" or "False" text for its label.
			 if(telephonyManager.isNetworkRoaming()){
				 getRoaming="True";
			 }else{
              getRoaming="False";
			 }
			 
			 if(getPhoneNumber.equals("")){
			 getPhoneNumber ="Not Set on SIM";
			 }
			 
			 SIMNum.setText(getSimSerialNumber);
			 PhoneNumber.setText(getPhoneNumber);
			 SubID.setText(getSubscriberID);
			 SIMState.setText(Utils.GetSimStateString(getActivity()));
			 Country.setText(getCountryISO);
			 SoftwareVer.setText(getDeviceSoftwareVersion);
			 NetName.setText(getSimOperatorName);
			 NetCode.setText(getSimOperatorCode);
			 Roaming.setText(getRoaming);
			 NetType.setText(Utils.getNetworkClass(getActivity()));
			 
		 }catch(Exception ex){
			 
			 // Requests READ_PHONE_STATE from the hosting activity; 111 is the request code its
			 // result comes back with. The labels are not refilled here.
			 ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_PHONE_STATE},111);
			 ex.printStackTrace();
		 }
	}
}
