package com.tools.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Fragment_SIM_Contacts extends Fragment{

	ListView lv;
	EditText search;
	ImageView delete,copy;
	TextView no_contacts;

	ProgressBar pbar;
	/**
	 * Every contact read from the SIM; the three lists stay index-aligned, so index k in each
	 * belongs to the same contact.
	 */
	ArrayList<String> _id= new ArrayList<String>();
	ArrayList<String> _name= new ArrayList<String>();
	ArrayList<String> _contact_number= new ArrayList<String>();

	/**
	 * The filtered subset that mAdapter shows, also index-aligned; list positions index these
	 * lists, not the full ones.
	 */
	ArrayList<String> _ids= new ArrayList<String>();
	ArrayList<String> _names= new ArrayList<String>();
	ArrayList<String> _contact_numbers= new ArrayList<String>();

	/**
	 * Inflates a new row view per position and copies that position's name, number and id from the
	 * shown lists; getCount follows _ids, so all three shown lists must have the same length.
	 */
	public BaseAdapter mAdapter = new BaseAdapter() {
		
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View v = mInflater.inflate(R.layout.fragment_sim_contacts_list_items, null);

			TextView name=(TextView)v.findViewById(R.id.textView1);
			TextView num=(TextView)v.findViewById(R.id.TextView01);
			TextView id=(TextView)v.findViewById(R.id.textView2);

			name.setText(_names.get(position));
			num.setText(_contact_numbers.get(position));
			id.setText(_ids.get(position));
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
		// Without a container no view is built and the load is never started.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_sim_contacts, container, false);

		pbar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
		// Stays hidden until ReadSIMContacts.onPreExecute shows it.
		pbar.setVisibility(View.GONE);

		lv=(ListView)rootView.findViewById(R.id.listView1);
		search=(EditText)rootView.findViewById(R.id.textView1);
		delete=(ImageView)rootView.findViewById(R.id.imageView1);
		copy=(ImageView)rootView.findViewById(R.id.ImageView01);
		no_contacts=(TextView)rootView.findViewById(R.id.textView2);
		no_contacts.setVisibility(View.GONE);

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

				// Case-insensitive substring match on the name: searching "an" keeps "Anna" and
				// "Dan" and drops "Bob". An empty search keeps every contact, since contains("")
				// is true.
				String se=search.getText().toString();
				_ids.clear();
				_names.clear();
				_contact_numbers.clear();
				for(int k=0;k<_name.size();k++){
					String text=_name.get(k);
					Log.d("NAME",text);
					Log.d("SEARCH_NAME",se);
					if (text.toLowerCase().contains(se.toLowerCase())) {
						_ids.add(_id.get(k));
						_names.add(_name.get(k));
						_contact_numbers.add(_contact_number.get(k));
					}
				}
				// Setting the adapter again makes the list reread the rebuilt shown lists.
				lv.setAdapter(mAdapter);

			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// pos indexes the shown lists, so this is the number of the filtered row that was
				// tapped.
				final String _num=_contact_numbers.get(pos);
				final Dialog d=new Dialog(getActivity());
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.dialog_menu);

				TextView title=(TextView)d.findViewById(R.id.textView1);
				title.setText(_num);

				Button call=(Button)d.findViewById(R.id.Button01);
				Button del=(Button)d.findViewById(R.id.button1);
				Button cancel=(Button)d.findViewById(R.id.Button02);
				// The shared dialog layout has a delete button that this list does not use.
				del.setVisibility(View.GONE);

				Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fontawesome-webfont (2).ttf");
				call.setTypeface(font);
				call.setText(getActivity().getText(R.string.phone_icon)+" Make Call ");
				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});

				call.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						intent.setData(Uri.parse("tel:" + _num));
						startActivity(intent);
						d.dismiss();
					}
				});

				d.show();



			}

		});

		// The load starts here, either at once or after the permission result arrives.
		check_Permission_for_Read_Contacts();
		
		return rootView;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			Log.d("SIM CONTACTS FRAGMENT", "LOADING_TRUE");
		}
		else{
			// search is null until onCreateView has run. When the page is hidden, the keyboard tied
			// to the search box is closed.
			if (search!=null) {
				InputMethodManager ipmm=(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				ipmm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
			
		}
	}
	
	private class ReadSIMContacts extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// onPostExecute does not read the returned string.
			GetSimContacts();
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			pbar.setVisibility(View.GONE);
			search.setEnabled(true);
			lv.setAdapter(mAdapter);
			// Clearing the text runs the search watcher, which copies all full lists into the
			// shown ones. The hint then gives the loaded count, e.g. "Search from 42 contacts".
			search.setText("");
			search.setHint("Search from "+_id.size()+" contacts");
			// With nothing loaded, the empty-list message replaces the blank list.
			if (_id.size()==0) {
				no_contacts.setVisibility(View.VISIBLE);
			}
			else{
				no_contacts.setVisibility(View.GONE);	
			}
			Log.d("SIM CONTACTS FRAGMENT", "LOADING DONE_TRUE");
		}

		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
			// The search reads and clears the lists that GetSimContacts fills, so it is off until
			// onPostExecute.
			search.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
	
	private void check_Permission_for_Read_Contacts() {

		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS);
		if (permissionCheck==PackageManager.PERMISSION_GRANTED) {
			new ReadSIMContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{

			// onRequestPermissionsResult matches this request code, 3, before it starts the load.
			ActivityCompat.requestPermissions(getActivity(),  new String[]{Manifest.permission.READ_CONTACTS},
					3);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		switch (requestCode) {
		case 3: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On denial or cancellation nothing is loaded and only the toast appears.
				new ReadSIMContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toast.makeText(getActivity(),"PhoneInfo need READ_CONTACTS permission to read SIM contacts",
						Toast.LENGTH_LONG).show();
			}
			return;
		}

		}
	}

	public void GetSimContacts() {
		// Fresh lists replace both the full and the shown lists, so a reload starts empty.
		_id= new ArrayList<String>();
		_name= new ArrayList<String>();
		_contact_number= new ArrayList<String>();
		_ids= new ArrayList<String>();
		_names= new ArrayList<String>();
		_contact_numbers= new ArrayList<String>();

		try{
			Uri simUri = Uri.parse("content://icc/adn");
			Cursor cursorSim = getActivity().getContentResolver().query(simUri,null,null,null,null);
			// A null cursor leaves every list empty, and onPostExecute then shows the no-contacts
			// text.
			if(cursorSim!=null){
				while (cursorSim.moveToNext()) {
					String name = cursorSim.getString(cursorSim.getColumnIndex("name"));
					String id = cursorSim.getString(cursorSim.getColumnIndex("_id"));
					String cno = cursorSim.getString(cursorSim.getColumnIndex("number"));
					// Entries with a null or empty name are skipped. Each kept entry is appended
					// to all six lists together, which keeps them aligned.
					if(name!=null && !name.equals("")){
						_name.add(name);
						_id.add(id);
						_contact_number.add(cno);
						_names.add(name);
						_ids.add(id);
						_contact_numbers.add(cno);
					}
				}
				cursorSim.close();
			}
		}catch(Exception e){
			// Any failure during the query or read is printed, and the lists keep the rows added
			// before it.
			e.printStackTrace();
		}
	}
}
