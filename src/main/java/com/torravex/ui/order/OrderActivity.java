/*
 * Shows orders in eight tabbed list pages, one for each entry of statusCodes, with a date filter
 * panel that can be opened and closed. onCreate builds the pages, binds the tabs to the pager and
 * wires the listeners. While the panel is open, the options menu swaps the search and filter items
 * for a confirm item. Confirming closes the panel, and applyFilter passes startDate and endDate to
 * every page adapter already created and reloads it. While registered, from onCreate to onDestroy,
 * OrderDetailFragment.OrderEvent posts reach every list adapter, so all lists show the changed
 * order.
 */
package com.torravex.ui.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torravex.R;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.widget.DefaultListView;
import com.quasalix.core.ui.widget.DefaultViewPager;
import com.quasalix.core.ui.widget.RadioLayout;

import java.util.Date;

import de.greenrobot.event.EventBus;

public class OrderActivity extends BaseActivity
{
    private TabLayout tabLayout;

    DefaultViewPager viewPager;

    FrameLayout filterLayout;

    private TextView startDateView;

    private TextView endDateView;

    RadioLayout radioLayout;

    /**
     * Captured in onCreateOptionsMenu; onBackPressed and onOptionsItemSelected use it to switch
     * the search, filter and confirm items on and off.
     */
    Menu menu;

    /**
     * With endDate, the range that applyFilter copies into each page adapter before reloading it.
     */
    Date startDate;

    Date endDate;

    private String[] statusTitles = {"全部", "待付定金", "待发货", "待收货", "待验货", "待付尾款", "已完成", "已取消"};

    /**
     * Paired by index with statusTitles, so both arrays must keep the same length and order; index
     * 0 holds null and belongs to the first tab.
     */
    Integer[] statusCodes = new Integer[]{
            null,
            10,
            20,
            30,
            40,
            50,
            60,
            70};
    private void initViews()
    {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (DefaultViewPager) findViewById(R.id.vPager);
        filterLayout = (FrameLayout) findViewById(R.id.flFilter);
        startDateView = (TextView) findViewById(R.id.tvStartDate);
        endDateView = (TextView) findViewById(R.id.tvEndDate);
        radioLayout = (RadioLayout) findViewById(R.id.rlFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        getSupportActionBar().setTitle("订单管理");

        initViews();
        // The pages must exist before the titles, offscreen limit and tabs are set on the pager
        // below.
        initPages();

        viewPager.setPagerTitles(statusTitles);
        // With eight pages, a limit of six keeps every page within six positions of the current
        // one alive instead of rebuilding its list.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(viewPager.getAdapter());


        bindListeners();

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void bindListeners()
    {
        filterLayout.setOnClickListener(new FilterToggleListener(this));

        DateClickListener dateClickListener = new DateClickListener(this);
        startDateView.setOnClickListener(dateClickListener);
        endDateView.setOnClickListener(dateClickListener);

        radioLayout.setOnCheckedChangeListener(new FilterCheckedListener(this));
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open filter panel and restores the menu, discarding the panel
        // without applying it; only when the panel is closed does back leave the activity.
        if (filterLayout.getVisibility() == View.VISIBLE)
        {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_filter).setVisible(true);
            menu.findItem(R.id.action_Ok).setVisible(false);

            filterLayout.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Reaches each page through its list widget and skips any list that has no adapter yet; each
     * adapter found gets the current dates and a reload through loadData(null).
     */
    public void applyFilter()
    {
        for (View view : viewPager.getViews())
        {
            DefaultListView listView = (DefaultListView) view;
            OrderListAdapter adapter = (OrderListAdapter) listView.getRvList().getAdapter();
            if (adapter != null)
            {
                adapter.setStartDate(startDate);
                adapter.setEndDate(endDate);
                adapter.loadData(null);
            }
        }
    }

    private void initPages()
    {
        ViewPager.OnPageChangeListener listener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(listener);

        // Creates one list page per status code, in the same order as the tab titles.
        for (Integer integer : statusCodes)
        {
            DefaultListView listView = new DefaultListView(getCurrentActivity());
            viewPager.getViews().add(listView);
        }

        // The pager's adapter only sees the added pages after this notification.
        viewPager.getAdapter().notifyDataSetChanged();

        // ViewPager does not report the page shown at start to a listener added afterwards, so the
        // first selection is fired by hand.
        listener.onPageSelected(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pg_order_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rt;

        switch (item.getItemId())
        {
            case R.id.action_search:
                launch(OrderSearchActivity.class);

                rt = true;
                break;
            case R.id.action_filter:
                // Opening the panel hides search and filter and shows the confirm item, while the
                // panel's visibility flips between GONE and VISIBLE.
                menu.findItem(R.id.action_search).setVisible(false);
                menu.findItem(R.id.action_filter).setVisible(false);
                menu.findItem(R.id.action_Ok).setVisible(true);

                filterLayout.setVisibility(
                        filterLayout.getVisibility() == View.GONE ?
                                View.VISIBLE : View.GONE);

                StatService.onEvent(getCurrentActivity(), "OrderFilter", "点击筛选按钮");

                rt = true;
                break;
            case R.id.action_Ok:
                menu.findItem(R.id.action_search).setVisible(true);
                menu.findItem(R.id.action_filter).setVisible(true);
                menu.findItem(R.id.action_Ok).setVisible(false);

                filterLayout.setVisibility(View.GONE);

                // The panel is closed first, then the current dates reach every loaded page.
                applyFilter();

                rt = true;
                break;
            default:
                rt = super.onOptionsItemSelected(item);
        }

        return rt;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, following its method-name convention, for each
     * OrderEvent; every adapter present receives the updated order through updateOrder.
     */
    public void onEventMainThread(OrderDetailFragment.OrderEvent event)
    {
        for (View view : viewPager.getViews())
        {
            DefaultListView listView = (DefaultListView) view;
            OrderListAdapter adapter = (OrderListAdapter) listView.getRvList().getAdapter();
            if (adapter != null)
            {
                adapter.updateOrder(event.getOrder());
            }
        }
    }
}
