/*
 * Shows how far the shop's pay-give opening application has got, as a three-step timeline under a
 * result title. onViewCreated starts a refresh, and a pull gesture starts one too. The pay-give
 * manager's reply sets the title, the shop's isPaygo flag and the retry button, then either colors
 * the steps that match the status or moves to another screen. bindStep draws a single step. A
 * refresh only recolors steps and never resets ones drawn earlier.
 */
package com.torravex.ui.payGive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.ShopEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.RefreshResultCallback;
import com.quasalix.core.ui.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OpenStatusFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Root views of the three steps, indexed by bindStep's index. Indexes 0 to 2 are drawn and any
     * higher index is ignored.
     */
    int[] stepIds = {R.id.rlStep1,R.id.rlStep2,R.id.rlStep3};

    View okButton;
    TextView titleText;

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("付即送业务开通");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without being attached, so the container's layout params
        // apply. Views are looked up on this view directly, so they exist before onViewCreated
        // starts the first refresh.
        View view = inflater.inflate(R.layout.pg_open_status, container, false);
        //刷新
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.statusOpen,
                R.color.statusOpen, R.color.colorEnable, R.color.colorEnable);
        refreshLayout.setOnRefreshListener(this);

        okButton = view.findViewById(R.id.btnOk);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我知道了 重新开通
                CommonActivity.fragmentHelper.pushFragment(new OpenFragment());
                // The form is pushed before this activity finishes. The button is only visible
                // after a failed result, so this is the retry path.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is turned on by hand because calling onRefresh directly does not start it.
        // handleResult turns it off again.
        refreshLayout.setRefreshing(true);

        // Hidden until a failed result arrives, which is the only case that makes it visible.
        okButton.setVisibility(View.GONE);

        onRefresh();
    }

    final void bindStep(int index, boolean isOk, Date createTime, String desc) {
        // With three stepIds the last valid index is 2, so bindStep(3, ...) does nothing.
        if(index<=stepIds.length-1) {
            View root = getView().findViewById(stepIds[index]);
            TextView stepTextView = (TextView) root.findViewById(R.id.tvStep);
            TextView descTextView = (TextView) root.findViewById(R.id.tvDesc);
            TextView dateTextView = (TextView) root.findViewById(R.id.tvDate);
            View circleView = root.findViewById(R.id.vCircle);
            // lineView may be null, which the check below handles. In that case only the texts and
            // the circle change color.
            View lineView = root.findViewById(R.id.vLine);
            int color;
            if (isOk) {
                color = this.getResources().getColor(R.color.statusOpen);
                circleView.setBackgroundResource(R.drawable.circle_gold);
            } else {
                // Failure color, paired with the red circle. Success uses the statusOpen color and
                // the gold circle.
                color = 0xffff5555;
                circleView.setBackgroundResource(R.drawable.circle_red);
            }
            stepTextView.setTextColor(color);
            descTextView.setTextColor(color);
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setTextColor(color);
            // Formatted as year, month and day separated by dots, with the month and day
            // zero-padded to two digits.
            dateTextView.setText(new SimpleDateFormat("yyyy.MM.dd").format(createTime));
            if (lineView != null) {
                lineView.setBackgroundColor(color);
            }
            // An empty desc keeps whatever text the layout or an earlier call left in the field.
            if (!TextUtils.isEmpty(desc)) {
                descTextView.setText(desc);
            }
        }
    }

    @Override
    public void onRefresh() {
        HsbApplication.getInstance().getPayGiveManager().getOpenApply(new RefreshResultCallback<ShopEntity.OpenApplyEntity>() {
            @Override
            public void handleResult(String error, ShopEntity.OpenApplyEntity result) {
                // The spinner stops whatever the outcome; an error is shown as a toast.
                refreshLayout.setRefreshing(false);
                super.handleResult(error, result);
            }

            @Override
            public void onSuccess(ShopEntity.OpenApplyEntity result) {
                // The view may already be gone when the reply arrives, and every step below needs
                // it.
                if (getView() == null) return;
                if (result != null) {
                    if (titleText != null) {
                        // Result and status are separate fields. The result decides the title, the
                        // shop flag and the retry button; the status decides which steps are
                        // colored.
                        if(result.getResult() == ShopEntity.OpenApplyEntity.RESULT_SUCCESS) {
                            int color = getResources().getColor(R.color.statusOpen);
                            titleText.setTextColor(color);
                            titleText.setText("开通成功");
                            okButton.setVisibility(View.GONE);
                            //是否支持付即送业务
                            HsbApplication.getInstance().getShopManager().getShop().setIsPaygo(1);
                        }else if(result.getResult() == ShopEntity.OpenApplyEntity.RESULT_FAILED){
                            titleText.setText("开通失败");
                            titleText.setTextColor(0xffff5555);
                            HsbApplication.getInstance().getShopManager().getShop().setIsPaygo(0);
                            okButton.setVisibility(View.VISIBLE);
                        }else {
                            // Any result other than success clears isPaygo on the shared shop. An
                            // unknown result also leaves the title as the layout set it.
                            HsbApplication.getInstance().getShopManager().getShop().setIsPaygo(0);
                            okButton.setVisibility(View.GONE);
                        }
                    }
                    // A closed application leaves for the hint screen and finishes this one; no
                    // steps are drawn.
                    if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_CLOSE) {
                        startActivity(new Intent(getContext(), OpenHintActivity.class));
                        getActivity().finish();
                    } else if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_WEB) {
                        bindStep(0, true, result.getCreateDate(), null);
                    } else if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_ACCEPT) {
                        bindStep(0, true, result.getCreateDate(), null);
                        bindStep(1, true, result.getCreateDate(), null);
                    } else if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_FAILED) {
                        // The failed step shows the accept date if there is one, otherwise the
                        // creation date, together with the fail reason. Step 0 is not redrawn.
                        bindStep(1, false, result.getAcceptDate() == null ? result.getCreateDate() : result.getAcceptDate(), result.getFailReason());
                    } else if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_SUCCESS) {
                        // Steps 1 and 2 are drawn here; this branch does not touch step 0.
                        bindStep(1, true, result.getCreateDate(), null);
                        bindStep(2, true, result.getAcceptDate(), null);
                    } else {
                        // STATUS_NONEPAYGO opens the form directly. Any other unmatched status
                        // draws nothing.
                        if (result.getStatus() == ShopEntity.OpenApplyEntity.STATUS_NONEPAYGO) {
                            //直接跳转
                            CommonActivity.fragmentHelper.showFragment(new OpenFragment());
                        }
                    }
                }
            }
        });
    }
}
