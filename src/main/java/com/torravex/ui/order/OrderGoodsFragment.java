package com.torravex.ui.order;

import android.os.Bundle;
import android.view.View;

import com.torravex.R;
import com.torravex.ui.BaseActivity;
import com.torravex.ui.common.BaseFragment;
import com.torravex.ui.widget.BaseListAdapter;
import com.torravex.ui.widget.DefaultListView;

/**
 * Goods list of an order. Rows come from GoodsAdapterCallback.
 */
public class OrderGoodsFragment extends BaseFragment
{
    DefaultListView listView;

    /**
     * Created with the fragment, so it outlives view recreation and is attached again in
     * onViewCreated.
     */
    private BaseListAdapter<String> adapter = new GoodsAdapterCallback(this);

    @Override
    public void onResume()
    {
        super.onResume();

        BaseActivity.getTopActivity().getSupportActionBar().setTitle("商品详情");
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        // Built in code without a layout file. The px24 top padding separates it from the bar
        // above.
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
