package com.torravex.ui.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torravex.R;
import com.torravex.model.StoreOutParam;
import com.torravex.ui.BaseActivity;
import com.torravex.ui.common.BaseFragment;
import com.torravex.ui.common.CommonActivity;
import com.torravex.ui.widget.DataAdapter;
import com.torravex.ui.widget.DefaultListView;

import java.util.List;

/**
 * Lists the goods in the shared GoodsSelection. OK goes on to the transfer form or the store-out
 * form, depending on selected.
 */
public class StoreSelectFragment extends BaseFragment {

    /**
     * Does nothing when the activity changes. resetBaseActivity registers it and onDestroy removes
     * it.
     */
    static BaseActivity.ActivityListener activityListener = new BaseActivity.ActivityListener() {
        @Override
        public void onActivityChanged(BaseActivity activity) {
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
                // selected false opens StoreMoveFragment, true opens StoreOutFragment.
                if(selected == false) {
                    CommonActivity.startFragment(new StoreMoveFragment());
                }else{
                    CommonActivity.startFragment(new StoreOutFragment());
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startFragment(new StoreSearchFragment());
            }
        });

        // With nothing selected, the search page opens straight away.
        if(GoodsSelection.getItems().size()<1) {
            CommonActivity.startFragment(new StoreSearchFragment());
        }

        listView.getLoadingLayout().setEmpty(R.mipmap.load_goods, "暂无数据");
        addMenu("编辑", editClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is attached on the first resume only. Later resumes reload it so goods added
        // on the search page appear.
        if (listView.getRvList().getAdapter() == null) {
            listView.setDataAdapter(goodsAdapter);
        } else {
            listView.getLoadingLayout().refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.removeActivityListener(activityListener);
    }
    public static void resetBaseActivity() {
        BaseActivity.addActivityListener(activityListener);
        BaseActivity.getCurrent().notifyActivityListeners();
    }

    /**
     * Edit mode flag, toggled by the 编辑 menu.
     */
    boolean selected;

    private MenuItem.OnMenuItemClickListener editClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each toggle redraws the list. OK is hidden while editing, and the menu title
            // switches between 完成 and 编辑.
            selected = !selected;
            goodsAdapter.refresh();

            if (selected) {
                okButton.setVisibility(View.GONE);

                item.setTitle("完成");
            } else {
                okButton.setVisibility(View.VISIBLE);
                item.setTitle("编辑");
            }
            // Returning false lets the menu's normal handling continue.
            return false;
        }
    };

    DataAdapter<StoreOutParam.GoodsItem> goodsAdapter = new DataAdapter<StoreOutParam.GoodsItem>() {

        @Override
        protected List<StoreOutParam.GoodsItem> getData(int page) {
            // The page argument is ignored; every page is the whole shared selection.
            return GoodsSelection.getItems();
        }

    };

}
