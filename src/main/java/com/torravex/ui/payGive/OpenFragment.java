/*
 * Confirmation form for opening the pay-give service. It prefills the address, mobile number,
 * landline and contact person from the shop held by the shop manager. It checks the three editable
 * fields and sends them through the pay-give manager. The address is shown read-only, and the
 * edited values are not written back into the shop object. On success the hosting activity is
 * closed.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.ShopEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.RefreshResultCallback;
import com.torravex.ui.common.DashFormatTextWatcher;
import com.quasalix.core.ui.widget.ProgressDialog;

public class OpenFragment extends CommonFragment {

    private LinearLayout addressLayout;
    private TextView addressText;

    private TextView mobileLabel;

    private EditText mobileEdit;

    private TextView phoneLabel;

    private EditText phoneEdit;

    private EditText contactsEdit;

    private Button okButton;

    private void initViews() {
        addressLayout = (LinearLayout) getView().findViewById(R.id.llAddress);
        addressText = (TextView) getView().findViewById(R.id.tvAddress);
        mobileLabel = (TextView) getView().findViewById(R.id.tvMobile);
        mobileEdit = (EditText) getView().findViewById(R.id.etMobile);
        phoneLabel = (TextView) getView().findViewById(R.id.tvPhone);
        phoneEdit = (EditText) getView().findViewById(R.id.etPhone);
        contactsEdit = (EditText) getView().findViewById(R.id.etContacts);
        okButton = (Button) getView().findViewById(R.id.btnOk);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back after a pushed screen has replaced it.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("开通信息确认");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pg_open, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The shop manager must already hold a shop, because its values are read here with no null
        // check. They are read once, when the view is made.
        ShopEntity shop = HsbApplication.getInstance().getShopManager().getShop();
        addressText.setText(shop.getFullAddress());
        mobileEdit.setText(shop.getContactMobile());
        phoneEdit.setText(shop.getContactPhone());
        contactsEdit.setText(shop.getContacts());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The watcher is attached after the prefill, so the landline set above does not pass
        // through it. Only the user's own edits do.
        phoneEdit.addTextChangedListener(new DashFormatTextWatcher(phoneEdit));
    }

    final void submit()
    {
        // Fields are checked in screen order, and only the first empty one is reported. Nothing is
        // sent until all three contain text.
        if (TextUtils.isEmpty(mobileEdit.getText())) {
            Toast.makeText(getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {
            Toast.makeText(getContext(), "请输入固定电话", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contactsEdit.getText())) {
            Toast.makeText(getContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
        } else {
            ProgressDialog.manager.show(getContext());
            // Dashes are removed from the landline before sending, so 010-1234-5678 is sent as
            // 01012345678. The mobile number and contact are sent as typed.
            HsbApplication.getInstance().getPayGiveManager().openPayGive(mobileEdit.getText().toString(), phoneEdit.getText().toString().replace("-", ""), contactsEdit.getText().toString(), new RefreshResultCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // The loading dialog is closed here; on an error RefreshResultCallback closes
                    // it and shows the message.
                    ProgressDialog.manager.dismiss();
                    // The reply can arrive after the user has left the screen. With no activity
                    // there is nothing to close, and the toast is skipped as well.
                    if (getActivity() == null) return;
                    getActivity().finish();
                    // Shown after finish(), so the message appears over whichever screen comes
                    // next.
                    Toast.makeText(getContext(), "开通成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
