/*
 * Review list for the goods picked into the shared StoreUtil selection, with an edit mode switched
 * by a menu item. In edit mode the OK button is hidden and tapping a row removes it from the
 * shared list. Outside edit mode OK moves on to the next form, and Add opens the stock search.
 * Rows are read straight from StoreUtil on every load, so changes made on other screens show up
 * after a resume.
 */
package com.torravex.ui.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import android.app.Activity;
import android.widget.TextView;

import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.DefaultListView;
import com.quasalix.core.ui.widget.LoadingLayout;
import com.torravex.R;
import com.torravex.model.StoreOutParam;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StoreSelectFragment extends CommonFragment {

    /**
     * Listener whose callbacks are all empty. resetBaseActivity adds it to the activity stack, and
     * onDestroy removes it.
     */
    static BaseActivity.OnActivityStatusListener activityListener = new BaseActivity.OnActivityStatusListener() {
        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    DefaultListView listView;

    private Button addButton;

    Button okButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_select, null);
    }

    private void initViews(){
        listView = (DefaultListView) findView(R.id.listView);
        addButton = (Button) findView(R.id.btnAdd);
        okButton = (Button) findView(R.id.btnOk);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("确认货物");
        initViews();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target form depends on edit mode. The button is hidden while selected is
                // true.
                if(selected == false) {
                    CommonActivity.fragmentHelper.pushFragment(new StoreMoveFragment());
                }else{
                    CommonActivity.fragmentHelper.pushFragment(new StoreOutFragment());
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.fragmentHelper.pushFragment(new StoreSearchFragment());
            }
        });

        // An empty selection sends the user straight to the search screen. getGoodsItems is used
        // with no null check here.
        if(StoreUtil.INSTANCE.getGoodsItems().size()<1) {
            CommonActivity.fragmentHelper.pushFragment(new StoreSearchFragment());
        }

        listView.getLoadingLayout().setNoneContent(R.mipmap.load_goods, "暂无数据");
        // The menu item starts as edit, and editClickListener flips its title back and forth.
        addMenuItem("编辑", editClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is attached on the first resume. Later resumes only reload, so rows added or
        // removed elsewhere appear.
        if (listView.getRvList().getAdapter() == null) {
            listView.setDataAdapter(goodsAdapter);
        } else {
            listView.getLoadingLayout().load();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.ActivityStack.removeStatusListener(activityListener);
    }
    public static void resetBaseActivity() {
        BaseActivity.ActivityStack.addStatusListener(activityListener);
    }

    /**
     * Edit-mode flag; it is false when the fragment is created.
     */
    boolean selected;

    private MenuItem.OnMenuItemClickListener editClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            selected = !selected;
            // The rows are reloaded from the shared list on every toggle.
            goodsAdapter.loadData(null);

            if (selected) {
                okButton.setVisibility(View.GONE);

                item.setTitle("完成");
            } else {
                okButton.setVisibility(View.VISIBLE);
                item.setTitle("编辑");
            }
            // false lets the menu system continue its normal handling of the click.
            return false;
        }
    };

    BaseListAdapter<StoreOutParam.GoodsItem> goodsAdapter = new BaseListAdapter<StoreOutParam.GoodsItem>() {

        @Override
        public View createItemView(LayoutInflater inflater, int viewType) {
            return inflater.inflate(R.layout.store_select_item, null);
        }

        /**
         * The row's display keys fill the eight cells in order; the last one shows the picked
         * count.
         */
        @Override
        public void bindItemView(BaseListAdapter<StoreOutParam.GoodsItem>.ViewHolder<?> holder, StoreOutParam.GoodsItem item, int position) {
            int[] ids = {R.id.tvUserName, R.id.tvName, R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tvTotal};
            List<String> keys = item.getDisplayKeys();
            // Stops at the shorter of keys and ids, so ten keys fill only the eight cells. A null
            // key list leaves every cell as it was. tvTotal is then overwritten with the quantity.
            for (int i = 0; keys != null && i < keys.size() && i < ids.length; i++) {
                ((TextView) holder.findView(ids[i])).setText(item.getProductDetail().get(keys.get(i)));
            }
            ((TextView) holder.findView(R.id.tvTotal)).setText(String.valueOf(item.getItemQuantity()));
        }

        @Override
        public void loadPage(int page, Function1<? super List<? extends StoreOutParam.GoodsItem>, Unit> callback) {
            List<StoreOutParam.GoodsItem> items = StoreUtil.INSTANCE.getGoodsItems();
            // Null or empty gives the None result, which shows the no-content view set up in
            // onViewCreated.
            listView.getLoadingLayout().setResult(items == null || items.isEmpty()
                    ? LoadingLayout.LoadingResult.None : LoadingLayout.LoadingResult.Success);
            callback.invoke(items);
        }

        /**
         * While editing, a tapped line leaves the selection.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (selected) {
                // Removed by object from the shared list, so the change reaches every screen that
                // reads StoreUtil.
                StoreUtil.INSTANCE.getGoodsItems().remove(getItems().get(position));
                loadData(null);
            }
        }
    };

    Button getSubmitButton() {
        return okButton;
    }

    Button getAbandonButton() {
        return addButton;
    }

    /**
     * Drops the lines whose count went down to 0, so only goods actually picked are sent.
     */
    void prepareSelection() {
        List<StoreOutParam.GoodsItem> items = StoreUtil.INSTANCE.getGoodsItems();
        if (items == null) return;
        // Removal goes through the iterator; calling list.remove inside a for-each loop would
        // throw ConcurrentModificationException. Quantities 2, 0, 1 keep the lines with 2 and 1.
        for (Iterator<StoreOutParam.GoodsItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getItemQuantity() < 1) it.remove();
        }
    }

}
