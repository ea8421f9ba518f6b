/*
 * Shows a goods list in a DefaultListView built in code, with a whitesmoke background and top
 * padding. The adapter comes from GoodsAdapterCallback, is created once per fragment instance and
 * is attached when the view is created; each resume sets the action bar title.
 */
package com.torravex.ui.order;

import android.os.Bundle;
import android.view.View;

import com.torravex.R;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.DefaultListView;

public class OrderGoodsFragment extends CommonFragment
{
    DefaultListView listView;

    /**
     * Kept in a field, so a rebuilt view is given the same adapter instance.
     */
    private BaseListAdapter<String> adapter = new GoodsAdapterCallback(this);

    @Override
    public void onResume()
    {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("商品详情");
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        listView = new DefaultListView(getContext());
        listView.setBackgroundColor(getResources().getColor(R.color.whitesmoke));
        listView.setPadding(0, (int) getResources().getDimension(R.dimen.px24), 0, 0);


        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        listView.setDataAdapter(adapter);
    }
}
