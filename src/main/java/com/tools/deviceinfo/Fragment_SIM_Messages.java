package com.tools.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.deviceinfo.utils.LupolupoAPIApplication;

import java.util.ArrayList;

public class Fragment_SIM_Messages extends Fragment {

	ListView lv;
	EditText search;
	ImageView delete,copy;
	ProgressBar pbar;
	TextView no_messages;

	/**
	 * Every message read from the SIM; index k in each of the five lists belongs to the same
	 * message.
	 */
	ArrayList<String> _id= new ArrayList<String>();
	ArrayList<String> _name= new ArrayList<String>();
	ArrayList<String> _date= new ArrayList<String>();
	ArrayList<String> _type= new ArrayList<String>();
	ArrayList<String> _message= new ArrayList<String>();
	/**
	 * The filtered subset that mAdapter shows; list positions index these lists.
	 */
	ArrayList<String> _ids= new ArrayList<String>();
	ArrayList<String> _names= new ArrayList<String>();
	ArrayList<String> _dates= new ArrayList<String>();
	ArrayList<String> _types= new ArrayList<String>();
	ArrayList<String> _messages= new ArrayList<String>();


	public BaseAdapter mAdapter = new BaseAdapter() {
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View v = mInflater.inflate(R.layout.fragment_sim_messages_list_items, null);

			TextView name=(TextView)v.findViewById(R.id.textView1);
			TextView msg=(TextView)v.findViewById(R.id.TextView01);
			TextView id=(TextView)v.findViewById(R.id.textView2);
			TextView date=(TextView)v.findViewById(R.id.TextView03);
			TextView type=(TextView)v.findViewById(R.id.TextView02);

			name.setText(_names.get(position));
			msg.setText(_messages.get(position));
			id.setText(_ids.get(position));
			date.setText("Time: "+ _dates.get(position));

			// Type "1" is shown as Incoming and "2" as Outgoing. Any other value leaves the label
			// as the freshly inflated layout has it.
			if(_types.get(position).equals("1")){
				type.setText("Incoming");
				type.setTextColor(Color.parseColor("#33b5e5"));
			}
			else if(_types.get(position).equals("2")){
				type.setText("Outgoing");
				type.setTextColor(Color.parseColor("#99cc00"));
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return _ids.size();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_sim_messages, container, false);
		lv=(ListView)rootView.findViewById(R.id.listView1);
		search=(EditText)rootView.findViewById(R.id.textView1);
		delete=(ImageView)rootView.findViewById(R.id.imageView1);
		copy=(ImageView)rootView.findViewById(R.id.ImageView01);
		pbar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
		pbar.setVisibility(View.GONE);
		no_messages=(TextView)rootView.findViewById(R.id.textView2);
		no_messages.setVisibility(View.GONE);

		// Uses the count held when the view is created; onPostExecute does not update this hint.
		search.setHint("Search from "+_id.size()+" contacts");
		search.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {


			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				String se=search.getText().toString();
				_ids.clear();
				_names.clear();
				_messages.clear();
				_dates.clear();
				_types.clear();
				for(int k=0;k<_name.size();k++){
					String text=_name.get(k);
					Log.d("NAME",text);
					Log.d("SEARCH_NAME",se);
					// The match runs on the built "contact (address)" string, so part of a number
					// also matches: "555" keeps "Ann (5551234)".
					if (text.toLowerCase().contains(se.toLowerCase())) {
						_ids.add(_id.get(k));
						_names.add(_name.get(k));
						_messages.add(_message.get(k));
						_dates.add(_date.get(k));
						_types.add(_type.get(k));
					}
				}
				lv.setAdapter(mAdapter);

			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				String displayName=_names.get(pos);
				// Takes the text between the last "(" and the last ")": for "Ann (+15551234)" it
				// yields "+15551234".
				final String address=displayName.substring(displayName.lastIndexOf("(")+1, displayName.lastIndexOf(")"));
				final Dialog d=new Dialog(getActivity());
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.dialog_menu);

				TextView title=(TextView)d.findViewById(R.id.textView1);
				title.setText(displayName);

				Button reply=(Button)d.findViewById(R.id.Button01);
				Button cancel=(Button)d.findViewById(R.id.Button02);

				Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fontawesome-webfont (2).ttf");
				reply.setTypeface(font);
				reply.setText(getActivity().getText(R.string.reply_icon)+" Send SMS ");
				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});

				reply.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
			
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						// This type, with the "address" and "sms_body" extras, opens a messaging
						// app with the recipient and body filled in.
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("address", address);
						smsIntent.putExtra("sms_body","\n\n..Reply via PhoneInfo");
						startActivity(smsIntent);  
						d.dismiss();
					}
				});

				d.show();

			}

		});
		
		// If the SIM is not ready, nothing loads and the list stays empty, with the no-messages
		// text still hidden.
		if (isSimSupport(getActivity())) {
			check_Permission_for_Read_Sim_Messages();
		}
		return rootView;
	}
	
	private void check_Permission_for_Read_Sim_Messages() {

		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_SMS);
		if (permissionCheck==PackageManager.PERMISSION_GRANTED) {
			new GetSimMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{

			// onRequestPermissionsResult matches this request code, 4, before it starts the load.
			ActivityCompat.requestPermissions(getActivity(),  new String[]{Manifest.permission.READ_SMS},
					4);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 4: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On denial or cancellation nothing is loaded and only the toast appears.
				new GetSimMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toast.makeText(getActivity(),"PhoneInfo need READ_SMS permission to read SIM messages",
						Toast.LENGTH_LONG).show();
			}
			return;
		}

		}
	}

	public boolean isSimSupport(Context context)
	{
		// Only SIM_STATE_READY counts. Absent, locked or any other state returns false.
		boolean status = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(getActivity().TELEPHONY_SERVICE);
		if(tm.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			status=true;
		}
		return status;
	}

	public static String getContactName(Context context, String phoneNumber) { 
		ContentResolver cr = context.getContentResolver(); 
		// PhoneLookup's filter URI with the encoded number finds contacts by phone number. The
		// first match's display name is returned, or null when nothing matches or the query
		// returns no cursor.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)); 
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null); 

		if (cursor != null) 
		{ 
			String contactName = null; 
			if (cursor.moveToFirst()) { 
				contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)); 
			} 
			
			if (cursor != null && !cursor.isClosed()) { 
				cursor.close(); 
			} 
			
			return contactName; 
		} 
		return null; 
	}

	public static String convertDate(String dateInMilliseconds,String dateFormat) {
		// Long.parseLong throws NumberFormatException for text that is not a whole number of
		// milliseconds.
		return DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();     
	}
	
	private class GetSimMessages extends AsyncTask<Void, Void, Void> {

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			Uri simUri = Uri.parse("content://sms/sim");
			Cursor cursorSim = null;
			try{
				// A failed query is printed and leaves cursorSim null, so no rows are added and
				// onPostExecute shows the no-messages text.
				if (getActivity().getContentResolver()!=null) {
					if(simUri!=null){
						cursorSim = getActivity().getContentResolver().query(simUri,null,null,null,null);
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}

			if(cursorSim!=null){
				while (cursorSim.moveToNext()) {
					String id = cursorSim.getString(cursorSim.getColumnIndex("_id"));
					String body = cursorSim.getString(cursorSim.getColumnIndex("body"));
					String n = cursorSim.getString(cursorSim.getColumnIndex("address"));
					String d = cursorSim.getString(cursorSim.getColumnIndex("date"));
					String tp = cursorSim.getString(cursorSim.getColumnIndex("type"));

					// A stored date of "0" is shown as a fixed text instead of being formatted.
					if(d.equals("0")){
						d="No time stamp found!";
					}
					else{
						// "hh" is the 12-hour clock, so "a" adds the AM/PM marker.
						d=convertDate(d,"dd/MM/yyyy hh:mm:ss a");
					}

					// nam is null when the address matches no contact, and concatenation then
					// yields "null (address)". The result always contains " (", so the check below
					// never skips a row. The application is asked, since the fragment may have left its
					// activity by now.
					String nam=getContactName(LupolupoAPIApplication.get(), n);
					String name=nam+" ("+n+")";
					if(name!=null && !name.equals("")){
						// All ten lists are appended together, which keeps them aligned for the
						// adapter and the filter.
						_name.add(name);
						// Concatenating with "" turns a null id into the text "null".
						_id.add(""+ id);
						_message.add(body);
						_date.add(d);
						_type.add(tp);

						_names.add(name);
						_ids.add(""+ id);
						_messages.add(body);
						_dates.add(d);
						_types.add(tp);
					}
				}
				cursorSim.close();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pbar.setVisibility(View.GONE);
			search.setEnabled(true);
			lv.setAdapter(mAdapter);
			// The empty-list message shows only when nothing was loaded.
			if (_id.size()==0) {
				no_messages.setVisibility(View.VISIBLE);
			}
			else{
				no_messages.setVisibility(View.GONE);	
			}
		}

		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			// The search reads and clears the lists that doInBackground fills, so it is off until
			// onPostExecute.
			search.setEnabled(false);
			// onPreExecute runs on the main thread before doInBackground, so the background fill
			// always starts from empty lists.
			_id= new ArrayList<String>();
			_name= new ArrayList<String>();
			_date= new ArrayList<String>();
			_type= new ArrayList<String>();
			_message= new ArrayList<String>();
			_ids= new ArrayList<String>();
			_names= new ArrayList<String>();
			_dates= new ArrayList<String>();
			_types= new ArrayList<String>();
			_messages= new ArrayList<String>();
		}
	}

}
