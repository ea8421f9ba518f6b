/*
 * Searches store goods from an action-bar search view and lists the results through goodsAdapter.
 * A history panel, a description entry and an OK button sit alongside the list. The pay-give
 * manager holds the search keyword: onCreate sets it from the "search" extra, and doSearch sets it
 * on a new submit before asking the adapter to reload. Back closes a visible history panel before
 * it leaves the screen.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.quasalix.core.util.QrCodeHelper;
import com.torravex.model.StoreGoodsEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.DefaultListView;

public class CreateGoodsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    DefaultListView listView;
    TextView descText;

    private Button okButton;

    private SearchView searchView;
    String searchText;

    /**
     * Result-list adapter; doSearch asks it to reload each time a new keyword is set.
     */
    public BaseListAdapter<StoreGoodsEntity> goodsAdapter = new GoodsListAdapter(this);

    FrameLayout historyLayout;
    private RecyclerView historyList;
    /**
     * Adapter for the history panel; unlike the order search, it is not loaded in onCreate.
     */
    BaseListAdapter<String> historyAdapter = new GoodsHistoryAdapter(this);

    private void initViews() {
        listView = (DefaultListView) findViewById(R.id.listView);
        descText = (TextView) findViewById(R.id.tvDesc);
        okButton = (Button) findViewById(R.id.btnOk);
        historyLayout = (FrameLayout) findViewById(R.id.flHistory);
        historyList=(RecyclerView)findViewById(R.id.rlHistory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_create_store_search);

        initViews();

        listView.setDataAdapter(goodsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getCurrentActivity());
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        // searchText is set only from this extra. doSearch therefore skips only a query equal to
        // this initial text. The initial text is searched as the list first loads.
        if (getIntent().hasExtra("search")) {
            searchText = getIntent().getStringExtra("search");
            HsbApplication.getInstance().getPayGiveManager().searchGoods(searchText);
        }

        historyLayout.setOnClickListener(new HistoryClickListener(this));
        descText.setOnClickListener(new DescClickListener(this));
        okButton.setOnClickListener(new OkClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pg_order_search_actions, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnCloseListener(new CloseListener(this));
        searchView.setQueryHint(Html.fromHtml("<font color = #999999>请输入货物信息</font>"));
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeListener(this));
        // Fills in the initial text without submitting it (false), so building the menu starts no
        // search.
        searchView.setQuery(searchText,false);
        // Together with setFocusable(false), leaves the search box unfocused after the menu is
        // built.
        searchView.clearFocus();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Consumes the search item's click so the default handling does not run.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible history panel, because doSearch with false only hides it; a
        // second back leaves the activity.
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
        // Also clears the search view's focus, along with hiding the keyboard and the history
        // panel.
        searchView.clearFocus();

        listView.requestFocus();
        if (hideHistory) {
            // Example: with no "search" extra, searchText is null, so every non-null submit
            // searches, including the same text submitted twice in a row.
            if (query != searchText && (query == null || !query.equals(searchText))) {
                // The search keyword is set before the adapter reloads with it.
                HsbApplication.getInstance().getPayGiveManager().searchGoods(query);
                goodsAdapter.loadData(null);
            }
        }
    }
}
