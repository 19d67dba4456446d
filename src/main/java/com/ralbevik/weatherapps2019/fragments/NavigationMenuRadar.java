/*
 * Builds the radar screen's menu view: the auto-start warning is shown or hidden from
 * AppUtils.shouldShowEnableAutoStart, the stored addresses are listed by their formatted text, and
 * a tap on a row hands that address to the hosting RadarActivity.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.activities.radar.RadarActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar screen's menu: the addresses to show the radar of, and the auto-start warning.
 */
public class NavigationMenuRadar extends Fragment {
    LinearLayout llAutoStartManager;
    RelativeLayout rlAutoStartManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_menu_radar, container, false);
        ButterKnife.bind(this, view);
        // The check runs once each time the view is created; after that, only the dialog in
        // onViewClicked hides the warning.
        llAutoStartManager.setVisibility(AppUtils.shouldShowEnableAutoStart(getContext()) ? View.VISIBLE : View.GONE);
        List<Address> addresses = ApplicationModules.getAddressList(getContext());
        // Names are added in the order of addresses, so a row's position is also its index in
        // addresses.
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        ListView addressList = view.findViewById(R.id.lv_radar_addresses);
        addressList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // The host must be a RadarActivity, or the cast fails on the first tap.
        addressList.setOnItemClickListener((parent, item, position, id) ->
                ((RadarActivity) getActivity()).showAddress(addresses.get(position)));
        return view;
    }

    void onViewClicked() {
        // The dialog gets a click listener that hides the warning row whichever button is pressed,
        // since which is not checked.
        AppUtils.showAutoStartDialog(getContext(), (dialog, which) -> llAutoStartManager.setVisibility(View.GONE));
    }
}
