/*
 * Goods-information search screen: a SearchView above a list of earlier queries held by the
 * pay-give manager. Tapping a history row only copies its text into the box. Submitting records
 * the query, opens CreateGoodsActivity with the query in the "search" extra and finishes the
 * hosting activity. The history list is loaded once, when the view is created.
 */
package com.torravex.ui.payGive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.util.QrCodeHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CreateGoodsSearchFragment extends CommonFragment implements SearchView.OnQueryTextListener {

    private SearchView searchView;

    FrameLayout historyLayout;

    private RecyclerView historyList;


    private void initViews(){
        searchView = (SearchView) getView().findViewById(R.id.searchView);

        historyLayout = (FrameLayout) getView().findViewById(R.id.flHistory);

        historyList = (RecyclerView) getView().findViewById(R.id.rlHistory);

    }


    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("货物信息");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pg_create_goods_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The hint is given as HTML so that the grey font color applies. Html.fromHtml turns the
        // font tag into a styled span.
        searchView.setQueryHint(Html.fromHtml("<font color = #999999>请输入货物信息</font>"));

        LinearLayoutManager layoutManager =  new LinearLayoutManager(getContext());
        historyList.setLayoutManager( layoutManager );
        historyList.setAdapter(historyAdapter);
        // Loaded only here. Because startSearch finishes the activity, a query added by a submit
        // is never shown in this instance.
        historyAdapter.loadData(null);

        // Not iconified, so the field opens expanded and ready for typing rather than showing only
        // the search icon.
        searchView.setIconified(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false lets SearchView carry out its default close behavior.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(this);
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        startSearch(query);
        // Returning true tells SearchView the submit was handled, so it performs no default action
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Text changes are accepted without any action; the history is not filtered while the user
        // types.
        return true;
    }

    public void startSearch(String query){
        QrCodeHelper.INSTANCE.hideKeyboard(searchView);
        // The query is stored before the result screen opens, so the next visit to this screen
        // lists it.
        HsbApplication.getInstance().getPayGiveManager().addSearchHistory(query);
        Intent intent = new Intent(getContext(), CreateGoodsActivity.class);
        intent.putExtra("search", query);
        // Started from the app's current activity. This fragment's activity is then finished, so
        // pressing back skips the search screen.
        BaseActivity.getCurrentActivity().startActivity(intent);
        this.getActivity().finish();
    }
    /**
     * Adapter over plain query strings. loadPage ignores the page number and hands over the whole
     * history list in a single call.
     */
    public BaseListAdapter<String> historyAdapter = new BaseListAdapter<String>() {
        @Override
        public void onItemClick(View view, int pos) {
            // false: the chosen entry fills the box without being submitted, so the user still has
            // to submit it.
            searchView.setQuery(getItems().get(pos), false);
        }

        @Override
        public void loadPage(int page, Function1<? super List<? extends String>, Unit> callback) {
            callback.invoke(HsbApplication.getInstance().getPayGiveManager().getSearchHistory());
        }

        @Override
        public View createItemView(LayoutInflater inflater, int viewType) {
            return inflater.inflate(R.layout.pg_history_item, null);
        }

        @Override
        public void bindItemView(BaseListAdapter<String>.ViewHolder<?> viewHolder, String data, int position) {
            ((TextView) viewHolder.findView(R.id.tvHistory)).setText(data);
        }
    };

}
