/*
 * Searches orders by keyword typed into an action-bar search box and shows the results in a list
 * with a loading layout, with a search-history panel that can cover the list. onCreate connects
 * the result adapter and the history list, then registers with the event bus. onCreateOptionsMenu
 * builds the search view and attaches its listeners. Submitting a query calls doSearch, which
 * hides the keyboard and the history panel. doSearch asks the order manager for a new search only
 * when the keyword differs from the one the adapter already holds. Order events posted on the bus
 * go to the adapter's updateOrder until onDestroy unregisters.
 */
package com.torravex.ui.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.quasalix.core.util.QrCodeHelper;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.DefaultListView;

import de.greenrobot.event.EventBus;

public class OrderSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private OrderSearchAdapter adapter;
    private DefaultListView listView;

    FrameLayout historyLayout;
    private RecyclerView historyList;
    BaseListAdapter<String> historyAdapter = new OrderSearchHistoryAdapter(this);

    private SearchView searchView;

    private void initViews() {
        listView = (DefaultListView) findViewById(R.id.listView);
        historyLayout = (FrameLayout) findViewById(R.id.flHistory);
        historyList=(RecyclerView)findViewById(R.id.rlHistory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_search);

        initViews();
        // The adapter is built on the list's loading layout, the same layout doSearch calls load()
        // on before each new search.
        adapter = new OrderSearchAdapter(listView.getLoadingLayout(), null);
        listView.setDataAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getCurrentActivity());
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
        // Loads the history entries as soon as the screen is created, passing no argument.
        historyAdapter.loadData(null);

        historyLayout.setOnClickListener(new HistoryClickListener(this));

        // Without this registration onEventMainThread receives no order events; onDestroy undoes
        // it, so the two must stay paired.
        EventBus.getDefault().register(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pg_order_search_actions, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(Html.fromHtml("<font color = #999999>请输入关键字或订单号</font>"));
        // Opens the search box expanded as soon as the menu is created, rather than as a collapsed
        // icon.
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Consumes the search item's click so the default handling does not run; input
                // goes through the action view's listeners instead.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible history panel, because doSearch with false only hides it and
        // starts no search; a second back leaves the activity.
        if (historyLayout.getVisibility() == View.VISIBLE) {
            doSearch(false, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        doSearch(true, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone starts nothing; only a submitted query reaches doSearch.
        return true;
    }

    final void doSearch(boolean hideHistory, String query) {
        QrCodeHelper.INSTANCE.hideKeyboard(searchView);
        historyLayout.setVisibility(View.GONE);
        listView.requestFocus();

        if (hideHistory) {
            // The reference check catches both values being null and equals catches equal text, so
            // a repeat is skipped. Example: the adapter holds "abc"; submitting "abc" again does
            // nothing, while "abd" sets the keyword, shows loading and searches.
            if (query != adapter.getKeyword() && (query == null || !query.equals(adapter.getKeyword()))) {
                adapter.setKeyword(query);
                listView.getLoadingLayout().load();
                HsbApplication.getInstance().getOrderManager().searchOrders(query);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted OrderEvent here on the main thread, so the adapter can be
     * changed directly.
     */
    public void onEventMainThread(OrderDetailFragment.OrderEvent orderEvent) {
        adapter.updateOrder(orderEvent.getOrder());
    }
}
