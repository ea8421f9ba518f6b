/*
 * Stock-detail search screen: a SearchView above the store manager's query history. Submitting a
 * non-empty query records it, reloads the history and puts the newest entry back in the box. It
 * then opens StoreSearchResultActivity with the query in the "search" extra, while this fragment
 * stays open. A ColumnsEntity list posted on the default EventBus also reloads the history.
 * EventBus registration in onCreate and removal in onDestroy bracket the whole fragment lifetime.
 */
package com.torravex.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.util.QrCodeHelper;
import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.ColumnsEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import de.greenrobot.event.EventBus;

public class StoreSearchFragment extends CommonFragment implements SearchView.OnQueryTextListener {

    private SearchView searchView;

    FrameLayout historyLayout;

    private RecyclerView historyList;

    private void initViews(){
        searchView = (SearchView) getView().findViewById(R.id.searchView);

        historyLayout = (FrameLayout) getView().findViewById(R.id.flHistory);

        historyList = (RecyclerView) getView().findViewById(R.id.rlHistory);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than only while it is visible, so events
        // can arrive while another screen is on top.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after the result activity closes.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("库存明细");
    }

    /**
     * EventBus calls this on the main thread because of its name. The payload is never read; the
     * event only triggers a history reload.
     */
    public void onEventMainThread(ArrayList<ColumnsEntity> resultEntity){
        historyAdapter.loadData(null);
        if(HsbApplication.getInstance().getStoreManager().getSearchHistory() != null && HsbApplication.getInstance().getStoreManager().getSearchHistory().size() > 0){
            // Index 0 is taken to be the latest entry, the same assumption startSearch makes.
            searchView.setQuery(HsbApplication.getInstance().getStoreManager().getSearchHistory().get(0),false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pg_create_goods_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The hint is given as HTML so the light grey font color applies.
        searchView.setQueryHint(Html.fromHtml("<font color = #cccccc>请输入编号或颜色</font>"));

        LinearLayoutManager layoutManager =  new LinearLayoutManager(getContext());
        historyList.setLayoutManager( layoutManager );
        historyList.setAdapter(historyAdapter);

        searchView.setIconified(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(this);

        // First load of the history. Because the fragment stays open after a search, startSearch
        // and incoming events reload it too.
        historyAdapter.loadData(null);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        startSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Caps the query at 20 characters. A 25-character paste becomes its first 20. Exactly 20
        // characters passes unchanged because the substring equals the text. setQuery calls back
        // here with the shorter text, and that second call stops.
        if(newText.length()>19){
            String limited = newText.substring(0,20);
            if(!limited.equals(newText)){
                searchView.setQuery(limited,false);
            }
        }
        return true;
    }

    public void startSearch(String query){
        QrCodeHelper.INSTANCE.hideKeyboard(searchView);
        // Empty queries are kept out of the history but still open the result screen.
        if(!TextUtils.isEmpty(query)){
            HsbApplication.getInstance().getStoreManager().addSearchHistory(query);
            historyAdapter.loadData(null);
            // Puts the newest history entry back in the box without submitting it, so this cannot
            // call startSearch again.
            searchView.setQuery(HsbApplication.getInstance().getStoreManager().getSearchHistory().get(0), false);
        }
        Intent intent = new Intent(getContext(), StoreSearchResultActivity.class);
        intent.putExtra("search", query);
        // Unlike the goods search, this does not finish the activity: pressing back returns here
        // with the query still in the box.
        BaseActivity.getCurrentActivity().startActivity(intent);
    }

    /**
     * Adapter over plain query strings. loadPage ignores the page number and passes the whole
     * history in one call.
     */
    public BaseListAdapter<String> historyAdapter = new BaseListAdapter<String>() {
        @Override
        public void onItemClick(View view, int pos) {
            // false: the tapped entry fills the box without being submitted.
            searchView.setQuery(getItems().get(pos),false);
        }

        @Override
        public void loadPage(int page, Function1<? super List<? extends String>, Unit> callback) {
            callback.invoke(HsbApplication.getInstance().getStoreManager().getSearchHistory());
        }

        @Override
        public View createItemView(LayoutInflater inflater, int viewType) {
            return inflater.inflate(R.layout.store_history_item, null);
        }

        @Override
        public void bindItemView(BaseListAdapter<String>.ViewHolder<?> holder, String item, int position) {
            ((TextView) holder.findView(R.id.tvHistory)).setText(item);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
