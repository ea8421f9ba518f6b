/*
 * Shows the company bank-card form from its layout, titles the current activity's action bar on
 * each resume, and passes the OK button's clicks to a BankCardAddCompanyOkListener that holds this
 * fragment.
 */
package com.torravex.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravex.R;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;

/**
 * 添加银行卡
 */
public class BankCardAddCompanyFragment extends CommonFragment {
    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume because the bar belongs to the current activity, which
        // other pages also retitle.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("添加银行卡");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_bankcard_add_company, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.getView().findViewById(R.id.btnOk).setOnClickListener(new BankCardAddCompanyOkListener(this));
    }


}
