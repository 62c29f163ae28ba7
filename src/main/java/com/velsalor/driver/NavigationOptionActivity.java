/*
 * Shows two single-choice lists: three navigation apps and two address formats. Each list's
 * selected row is rebuilt from "0"/"1" string flags in "MyPrefs" and handed to its adapter as the
 * starting index. The adapters report taps back through onLanguageClick and
 * onNavigationAddressTypeClick. Those methods rewrite the flags so the same choice is rebuilt next
 * time, then refresh the list. initView must run first, because both callbacks use the preferences
 * and adapters it sets up.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsalor.driver.adapter.NavigationAddressTypeAdapter;
import com.velsalor.driver.adapter.NavigationOptionAdapter;
import com.velsalor.driver.interfaces.LanguageClick;
import com.velsalor.driver.interfaces.NavigationAddressTypeClick;
import com.velsalor.driver.model.Language;

import java.util.ArrayList;

public class NavigationOptionActivity extends MyBaseActivity implements LanguageClick ,
NavigationAddressTypeClick{

    //variable
    private Context mContext;
    /**
     * Language is used here only as a label holder, one entry per row, in display order.
     */
    private ArrayList<Language> navigationMapArrayList, navigationMapAddressTypeArrayList;
    NavigationOptionAdapter navigationOptionAdapter;
    NavigationAddressTypeAdapter navigationAddressTypeAdapter;
    /**
     * This is the same store name the other screens use, so the flags written here can be read
     * elsewhere.
     */
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;
    //init view
    ImageView btn_slide;
    RecyclerView rvNavigationOption, rvNavigationMapAddressType;
    TextView textView_actionbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_option);
        mContext = this;
        initView();
    }

    private void initView() {
        btn_slide = findViewById(R.id.btn_slide);
        rvNavigationOption = findViewById(R.id.rvNavigationOption);
        rvNavigationMapAddressType = findViewById(R.id.rvNavigationMapAddressType);
        textView_actionbar_title = findViewById(R.id.textView_actionbar_title);
        textView_actionbar_title.setText(getString(R.string.Navigation_Options));
        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        navigationMapArrayList = new ArrayList<>();
        navigationMapArrayList.add(new Language(getResources().getString(R.string.google_map)));
        navigationMapArrayList.add(new Language(getResources().getString(R.string.waze)));
        navigationMapArrayList.add(new Language(getResources().getString(R.string.yandax)));

        navigationMapAddressTypeArrayList = new ArrayList<>();
        navigationMapAddressTypeArrayList.add(new Language(getResources().getString(R.string.Street_Address)));
        navigationMapAddressTypeArrayList.add(new Language(getResources().getString(R.string.Geo_Coordinates)));

        // The empty start value is always replaced by one of the branches below before it is
        // parsed.
        String option_index="";
        String address_index;
        // address_status "1" wins over everything else. Otherwise geo_status "1" selects row 1,
        // and any other case selects row 0. Example: address_status "0" with geo_status "1" gives
        // "1". A store with neither key gives "0".
        boolean hasAddressStatus = sharedpreferences.contains("address_status");
        if(hasAddressStatus && sharedpreferences.getString("address_status","").equals("1")){
            address_index = "0";
        }else if(!sharedpreferences.contains("geo_status")){
            address_index = "0";
        }else if(sharedpreferences.getString("geo_status","").equals("1")){
            address_index = "1";
        }else{
            address_index = "0";
        }

        // Priority is waze, then yandex, then gis, and the first flag equal to "1" decides.
        // Example: waze "0" with yandex "1" gives "2". If no flag is "1", the result is "0", the
        // first row.
        if(sharedpreferences.contains("waze_status") && sharedpreferences.getString("waze_status","").equals("1")){
            option_index = "1";
        }else if(sharedpreferences.contains("yandex_status") && sharedpreferences.getString("yandex_status","").equals("1")){
            option_index = "2";
        }else if(sharedpreferences.contains("gis_status") && sharedpreferences.getString("gis_status","").equals("1")){
            option_index = "3";
        }else{
            option_index = "0";
        }

        rvNavigationOption.setLayoutManager(new LinearLayoutManager(mContext));
        rvNavigationOption.setHasFixedSize(true);
        try {
            // The index is always a numeric literal from above, so the try mainly covers building
            // the adapter. On failure the exception message is shown as a toast and this list gets
            // no adapter.
            navigationOptionAdapter = new NavigationOptionAdapter(mContext, navigationMapArrayList, this, Integer.parseInt(option_index));
            rvNavigationOption.setAdapter(navigationOptionAdapter);
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        rvNavigationMapAddressType.setLayoutManager(new LinearLayoutManager(mContext));
        rvNavigationMapAddressType.setHasFixedSize(true);
        try {
            navigationAddressTypeAdapter = new NavigationAddressTypeAdapter(mContext, navigationMapAddressTypeArrayList, this, Integer.parseInt(address_index));
            rvNavigationMapAddressType.setAdapter(navigationAddressTypeAdapter);
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLanguageClick(int position) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("selected_navigation", String.valueOf(position));
        if (position == 1) {
            editor.putString("waze_status", "1");
            editor.putString("yandex_status", "0");
            editor.putString("gis_status", "0");
        } else if (position == 2) {
            editor.putString("waze_status", "0");
            editor.putString("gis_status", "0");
            editor.putString("yandex_status", "1");
        } else if (position == 3) {
            editor.putString("waze_status", "0");
            editor.putString("yandex_status", "0");
            editor.putString("gis_status", "1");
        } else {
            editor.putString("waze_status", "0");
            editor.putString("yandex_status", "0");
            editor.putString("gis_status", "0");
        }
        editor.apply();
        // Redraws the rows so the new choice is shown.
        navigationOptionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNavigationAddressTypeClick(int position) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (position == 1) {
            editor.putString("address_status", "0");
            editor.putString("geo_status", "1");
        } else {
            editor.putString("geo_status", "0");
            editor.putString("address_status", "1");
        }
        editor.apply();
        navigationAddressTypeAdapter.notifyDataSetChanged();
    }
}
