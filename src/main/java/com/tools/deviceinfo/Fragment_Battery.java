/*
 * Fills a battery details page once, when its view is created. The layout is inflated, the title
 * and value TextViews are looked up, and each value is set from a Utils helper given the hosting
 * activity. No timer or receiver is involved, so the values show the state at creation and change
 * only when the view is rebuilt.
 */
package com.tools.deviceinfo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.deviceinfo.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class Fragment_Battery extends Fragment {

    TextView TLevel;
    TextView TStatus;
    TextView TTech;
    TextView TPowerSource;
    TextView TTemp;
    TextView TCap;
    TextView THealth;
    TextView TVoltage;

    TextView Level;
    TextView Status;
    TextView Tech;
    TextView PowerSource;
    TextView Temp;
    TextView Cap;
    TextView Health;
    TextView Voltage;
    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment returns no view, so none of the lookups or battery
        // reads run and getActivity is never touched.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_battery, container, false);
        title = (TextView) view.findViewById(R.id.TextView20);

        TLevel = (TextView) view.findViewById(R.id.textView1);
        TTech = (TextView) view.findViewById(R.id.TextView01);
        TCap = (TextView) view.findViewById(R.id.TextView04);
        THealth = (TextView) view.findViewById(R.id.TextView05);
        TStatus = (TextView) view.findViewById(R.id.TextView06);
        TPowerSource = (TextView) view.findViewById(R.id.TextView07);
        TVoltage = (TextView) view.findViewById(R.id.TextViewVoltage);
        TTemp = (TextView) view.findViewById(R.id.TextViewTemperatur);

        Level = (TextView) view.findViewById(R.id.TextView02);
        Tech = (TextView) view.findViewById(R.id.TextView03);
        Cap = (TextView) view.findViewById(R.id.TextView08);
        Health = (TextView) view.findViewById(R.id.TextView09);
        Status = (TextView) view.findViewById(R.id.TextView10);
        PowerSource = (TextView) view.findViewById(R.id.TextView11);
        Voltage = (TextView) view.findViewById(R.id.TextView12);
        Temp = (TextView) view.findViewById(R.id.TextView13);

        // The font is loaded from the app's assets on every view creation and applied only to the
        // title.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/custom_font.ttf");
        title.setTypeface(type);
        Level.setText(Utils.BatteryLevel(getActivity()));
        Status.setText(Utils.GetBatteryStatus(getActivity()));
        // The power source is derived from the status text just written, so this line must stay
        // after the Status update; moved earlier, it would receive whatever text the layout gave
        // Status.
        PowerSource.setText(Utils.HowWeAreCharging(getActivity(), Status.getText().toString()));
        Temp.setText(Utils.getBatteryTemperature(getActivity()));
        Voltage.setText(Utils.getBatteryVoltage(getActivity()));
        Health.setText(Utils.getBatteryHealth(getActivity()));
        Tech.setText(Utils.getBatteryTechnology(getActivity()));
        Cap.setText(Utils.getBatteryCapacity(getActivity()));
        return view;
    }
}
