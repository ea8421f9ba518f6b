/*
 * Shows an order's logistics as up to eight step rows, plus the consignee's name, mobile number
 * and address. When the view is created, it starts two loads through the order manager, one for
 * the order and one for the logistics data. It then hides every step row and blanks the consignee
 * fields. showStep makes a row visible again and styles it as done or pending, and
 * swipe-to-refresh repeats both loads.
 */
package com.torravex.ui.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.OrderEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.ProgressDialog;

public class OrderLogisticsFragment extends CommonFragment
        implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String orderIdKey = "OrderLogisticsFragmentOrderIdKey";

    private SwipeRefreshLayout refreshLayout;

    TextView nameView;
    TextView mobileView;
    TextView addressView;

    View statusView;

    /**
     * Row ids indexed by showStep's step argument, so position 0 is the first row; the array
     * follows the layout's eight rows.
     */
    int[] stepIds = new int[]{
            R.id.rlStep1,
            R.id.rlStep2,
            R.id.rlStep3,
            R.id.rlStep4,
            R.id.rlStep5,
            R.id.rlStep6,
            R.id.rlStep7,
            R.id.rlStep8,};

    int orderId;

    OrderEntity order;

    /**
     * True only for the load started in onViewCreated.
     */
    private boolean firstLoad;

    public OrderLogisticsFragment()
    {
    }

    public OrderLogisticsFragment(int orderId)
    {
        this.orderId = orderId;

        Bundle arguments = new Bundle();
        arguments.putInt(orderIdKey, orderId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read back from the arguments, so a fragment the system re-creates loads the same order.
        orderId = getArguments().getInt(orderIdKey);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("物流详情");
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.order_logistics, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        nameView = (TextView) getView().findViewById(R.id.tvName);
        mobileView = (TextView) getView().findViewById(R.id.tvMobile);
        addressView = (TextView) getView().findViewById(R.id.tvAddress);

        // Configure the refreshing onRefresh's
        refreshLayout.setColorSchemeResources(
                R.color.statusOpen, R.color.statusOpen,
                R.color.colorEnable, R.color.colorEnable);
        refreshLayout.setOnRefreshListener(this);

        statusView = getView().findViewById(R.id.rlStatus);

        // The first refresh starts before the step rows are hidden and the consignee texts blanked
        // below.
        firstLoad = true;
        onRefresh();

        for (int id : stepIds)
        {
            View stepView = getView().findViewById(id);
            // The null check lets the layout leave out any of these rows.
            if (stepView != null)
                stepView.setVisibility(View.GONE);
        }

        nameView.setText("");
        mobileView.setText("");
        addressView.setText("");
    }

    /**
     * 显示物流状态
     *
     * @param b       true：已完成；false：未完成
     * @param step    状态步骤从0到7
     * @param content 显示文本
     */
    void showStep(boolean b, int step, String content)
    {
        // Steps past the last index are ignored: with eight ids, step 8 fails 8 <= 7 and nothing
        // changes, while step must not be negative.
        if (step <= stepIds.length - 1)
        {
            View rlStep = getView().findViewById(stepIds[step]);
            rlStep.setVisibility(View.VISIBLE);

            TextView textView = (TextView) rlStep.findViewById(R.id.tvDesc);

            View circle = rlStep.findViewById(R.id.vCircle);

            // A done step drops its connecting line if the row has one, whereas a pending step
            // shows it and expects the row to contain it.
            if (b)
            {
                int color = getResources().getColor(R.color.statusOpen);

                circle.setBackgroundResource(R.drawable.circle_gold);
                textView.setTextColor(color);

                View view = rlStep.findViewById(R.id.vLine);
                if (view != null)
                    view.setVisibility(View.GONE);
            }
            else
            {
                circle.setBackgroundResource(R.drawable.circle_gray);
                textView.setTextColor(0xFFAAAAAA);

                rlStep.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            }

            // Any row with a follow button gets the button shown and a new click listener on every
            // call.
            View follow = rlStep.findViewById(R.id.btnFollow);
            if (follow != null)
            {
                follow.setVisibility(View.VISIBLE);
                follow.setOnClickListener(new FollowClickListener(this));
            }

            textView.setText(content);
        }
    }

    @Override
    public void onRefresh()
    {
        // Only the first load shows the dialog; later swipes rely on the refresh spinner.
        if (firstLoad)
        {
            ProgressDialog.manager.show(getContext());
        }

        firstLoad = false;

        // Two requests with separate callbacks; only the logistics callback holds the refresh
        // layout, and nothing here fixes the order of their replies.
        HsbApplication.getInstance().getOrderManager().loadOrder(orderId, new LogisticsCallback(this));
        HsbApplication.getInstance().getOrderManager().loadLogistics(orderId, new LogisticsRefreshCallback(this, refreshLayout));
    }
}
