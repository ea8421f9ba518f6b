/*
 * Shows a goods detail page: onResume sets the action-bar title each time, and the inflated layout
 * gets no listeners or data.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravex.R;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;

public class CreateGoodsConfirmFragment extends CommonFragment {

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("商品详情");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.pg_create_goods_confirm, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
