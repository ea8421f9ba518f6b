/*
 * Form for a warehouse transfer request. The picked goods are read from the shared StoreUtil
 * selection; the signer's name, phone and target warehouse come from the form itself. submit
 * checks each input in turn, fills outParam and sends a stock-out with type 1. On success the form
 * is swapped for a summary panel in the same screen. The shared selection is cleared when the view
 * is destroyed, so it lasts only as long as this form.
 */
package com.torravex.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalix.core.ui.CommonActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.RefreshResultCallback;
import com.quasalix.core.ui.widget.ProgressDialog;
import com.quasalix.core.ui.widget.ScrollLayout;
import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.StoreOutEntity;
import com.torravex.model.StoreOutParam;

import java.util.List;

public class StoreMoveFragment extends CommonFragment {

    ScrollLayout scrollLayout;

    private FrameLayout goodsButton;
    private TextView goodsText;

    private FrameLayout endButton;
    TextView endText;

    private EditText nameEdit;

    private EditText phoneEdit;

    private Button okButton;

    LinearLayout successLayout;
    private TextView successText;
    TextView successGoodsText;
    TextView successAddressText;
    private Button backButton;

    /**
     * A single request object reused across submits. Name and mobile are written as each check
     * passes, so a later failed check still leaves them set.
     */
    StoreOutParam outParam = new StoreOutParam();

    private void initViews(){
        scrollLayout = (ScrollLayout) findView(R.id.slScroll);
        goodsButton = (FrameLayout) findView(R.id.btnGoods);
        goodsText = (TextView) findView(R.id.tvGoods);
        endButton = (FrameLayout) findView(R.id.btnEnd);
        endText = (TextView) findView(R.id.tvEnd);
        nameEdit = (EditText) findView(R.id.etName);
        phoneEdit = (EditText) findView(R.id.etPhone);
        okButton = (Button) findView(R.id.btnOk);

        successLayout = (LinearLayout) findView(R.id.llSuccess);

        successText = (TextView) findView(R.id.tvSuccess);
        successGoodsText = (TextView) findView(R.id.tvSuccssGoods);
        successAddressText = (TextView) findView(R.id.tvSuccssAddress);
        backButton = (Button) findView(R.id.btnBack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_move, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set once, when the view is created, not on each resume.
        setTitle("调仓申请");
        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        endButton.setOnClickListener(endClickListener);

        // Puts StoreUtil into Select mode before the goods button can open the search screen.
        StoreUtil.INSTANCE.beginSelection(StoreUtil.StoreSelectType.Select);

        goodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.fragmentHelper.pushFragment(new StoreSearchFragment());
            }
        });
        scrollLayout.bindScrollTriggers(nameEdit, phoneEdit);
    }

    /**
     * Opens the contact screen for the destination. submit checks the text shown in endText, not a
     * stored value, to decide whether a warehouse was chosen.
     */
    View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.fragmentHelper.showFragment(new StoreOutContactFragment());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Recounted on every resume, so coming back from the search screen shows the new total.
        // The number is the sum of quantities: lines of 2 and 3 show 5.
        if (StoreUtil.INSTANCE.getGoodsItems() != null && StoreUtil.INSTANCE.getGoodsItems().size() > 0) {
            int sum = 0;
            for (StoreOutParam.GoodsItem item : StoreUtil.INSTANCE.getGoodsItems()) {
                sum += item.getItemQuantity();
            }
            goodsText.setText("已选择" + sum + "件货物");
        } else {
            goodsText.setText("");
        }
    }

    final void submit(){
        // Checks run in the order name, phone, warehouse, goods, and only the first one that fails
        // is shown.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(getContext(), "请输入签收人", Toast.LENGTH_SHORT).show();
        } else {
            outParam.setName(nameEdit.getText().toString());
            if (TextUtils.isEmpty(phoneEdit.getText())) {
                Toast.makeText(getContext(), "请输入联系电话", Toast.LENGTH_SHORT).show();
            } else {
                outParam.setMobile(phoneEdit.getText().toString());
                if (TextUtils.isEmpty(endText.getText())) {
                    Toast.makeText(getContext(), "请选择调往仓库", Toast.LENGTH_SHORT).show();
                } else {
                    List<StoreOutParam.GoodsItem> goodsItems = StoreUtil.INSTANCE.getGoodsItems();
                    if (goodsItems == null || goodsItems.size() < 1) {
                        Toast.makeText(getContext(), "请选择货物", Toast.LENGTH_SHORT).show();
                    } else {
                        outParam.setOrderItems(goodsItems);
                        // Every request sent from this screen uses the fixed type 1.
                        outParam.setType(1);
                        ProgressDialog.manager.show(getContext());
                        HsbApplication.getInstance().getStoreManager().stockOut(outParam, new RefreshResultCallback<StoreOutEntity>() {
                            @Override
                            public void onSuccess(StoreOutEntity storeOutParam) {
                                ProgressDialog.manager.dismiss();
                                // A null body still switches to the success panel, just without
                                // the waybill and total lines.
                                if (storeOutParam != null) {
                                    StoreMoveFragment.this.successText.setText("调仓申请已提交,运单号:" + storeOutParam.getId());
                                    // goodsText already holds the picked-count sentence, so the
                                    // summary reuses it behind a prefix.
                                    StoreMoveFragment.this.successGoodsText.setText("共计" + goodsText.getText());
                                }
                                // Switching panels inside the same fragment keeps the shared
                                // selection until the back button finishes the activity.
                                StoreMoveFragment.this.scrollLayout.setVisibility(View.GONE);
                                StoreMoveFragment.this.successLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared selection so the next form starts empty.
        StoreUtil.INSTANCE.clearGoodsItems();
    }
}
