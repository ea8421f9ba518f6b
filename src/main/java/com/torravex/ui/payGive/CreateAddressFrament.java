/*
 * Collects a delivery address: an area chosen through an area-picker dialog, plus road, number and
 * free-text detail. It can also offer the last address used as a shortcut. The constructor reads
 * that last address from the pay-give manager. onViewCreated shows the shortcut only when a last
 * address exists, and attaches the area and OK listeners. The chosen area names, district id,
 * location and address are kept in package fields that outlive the view. The getters expose them;
 * the order-creation screen reads them in its onResume.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.AddressEntity;
import com.torravex.model.MapGeocoderEntity;
import com.quasalix.core.ui.BaseActivity;
import com.torravex.ui.common.AreaPickerDialog;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.ScrollLayout;

public class CreateAddressFrament extends CommonFragment {

    private ScrollLayout scrollLayout;
    private LinearLayout lastAddressButton;
    TextView lastAddressText;
    private LinearLayout cityLayout;
    TextView areaText;
    EditText roadEdit;
    EditText numberEdit;
    EditText addressEdit;
    private Button okButton;

    /**
     * Built once by obtainDialog and reused on later area picks.
     */
    AreaPickerDialog dialog;

    MapGeocoderEntity.LocationEntity location;

    /**
     * 0 means no area chosen yet; onViewCreated shows the area text only when this is above 0.
     */
    int districtId = 0;

    AddressEntity lastAddress;

    /**
     * Together with districtId, these are shown in the area field as "province city area",
     * separated by spaces.
     */
    String province;
    String city;
    String area;
    String address;

    private void initViews() {
        scrollLayout = (ScrollLayout) getView().findViewById(R.id.slScroll);
        lastAddressButton = (LinearLayout) getView().findViewById(R.id.btnLastAddress);
        lastAddressText = (TextView) getView().findViewById(R.id.tvLastAddress);
        cityLayout = (LinearLayout) getView().findViewById(R.id.llCity);
        areaText = (TextView) getView().findViewById(R.id.tvArea);
        roadEdit = (EditText) getView().findViewById(R.id.etRoad);
        numberEdit = (EditText) getView().findViewById(R.id.etNumber);
        addressEdit = (EditText) getView().findViewById(R.id.etAddress);
        okButton = (Button) getView().findViewById(R.id.btnOk);
    }

    public CreateAddressFrament() {
        super();
        // Read once at construction, so the shortcut shows the last address as it was when this
        // fragment was created.
        lastAddress = HsbApplication.getInstance().getPayGiveManager().getLastAddress();
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("发货地址");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pg_create_address, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        scrollLayout.bindScrollTriggers(roadEdit, numberEdit, addressEdit);

        cityLayout.setOnClickListener(new CityClickListener(this));
        okButton.setOnClickListener(new AddressOkClickListener(this));

        // When the view is created again, for example on returning to this screen, an area already
        // chosen is shown again, since the fields outlive the view.
        if (districtId > 0) {
            areaText.setText(province + " " + city + " " + area);
        }

        if (lastAddress != null) {
            // The parts are joined with no separators; by Java string concatenation, any null part
            // appears as the text "null".
            String addressText = lastAddress.getProvinceName() + lastAddress.getCityName() + lastAddress.getAreaName() + lastAddress.getRoadName() + lastAddress.getNumber() + lastAddress.getAddress();
            lastAddressButton.setVisibility(View.VISIBLE);
            lastAddressText.setText(addressText);
            lastAddressButton.setOnClickListener(new LastAddressClickListener(this));
        } else {
            lastAddressButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the dialog on first use only, so the dismiss listener is attached exactly once.
     */
    final AreaPickerDialog obtainDialog() {
        if (dialog == null) {
            dialog = new AreaPickerDialog(getActivity());
            dialog.setOnDismissListener(new DismissListener(this));
        }
        return dialog;
    }

    /**
     * Returns null until an address is stored; the same holds for location, province and city, and
     * getDistrictId returns 0.
     */
    public String getAddress() {
        return address;
    }

    public int getDistrictId() {
        return districtId;
    }

    public MapGeocoderEntity.LocationEntity getLocation() {
        return location;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
