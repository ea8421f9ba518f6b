/*
 * Changes the total and deposit of one order, with a reason chosen from a picker. The order
 * travels as JSON in the fragment arguments, and onCreate reads it back from there. onViewCreated
 * seeds updateParam and the labels with the current values and attaches the text watchers and
 * button listeners. submit checks the entries, writes them into updateParam and sends it through
 * the order manager while a progress dialog shows. updateParam is shared state across the screen:
 * onViewCreated fills it, onResume refreshes the goods label from its delivery order on each
 * return, and submit completes it.
 */
package com.torravex.ui.order;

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

import com.google.gson.Gson;
import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.OrderEntity;
import com.torravex.model.OrderUpateParam;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.ProgressDialog;
import com.quasalix.core.ui.widget.ScrollLayout;

public class OrderUpdatePriceFragment extends CommonFragment {
    /**
     * Argument key under which the order's JSON string is stored.
     */
    private static final String orderKey = "OrderUpdatePriceFragmentOrderKey";

    private LinearLayout reasonTypeButton;
    TextView reasonTypeText;
    private TextView totalText;
    private TextView depositText;
    EditText targetTotalEdit;
    EditText targetDepositEdit;
    TextView targetBalanceText;
    private FrameLayout goodsButton;
    private TextView goodsText;
    private Button okButton;
    private View depositLayout;
    private View divider;

    private ScrollLayout scrollLayout;

    /**
     * While this is null or has no selection, submit refuses to send and asks for a reason.
     */
    ReasonPicker reasonPicker;

    /**
     * Request body built up over the screen's life: total, deposit, reason type and a separate
     * copy of the order's delivery order.
     */
    OrderUpateParam updateParam = new OrderUpateParam();

    OrderEntity order;

    /**
     * The system re-creates fragments through this no-argument constructor; onCreate then depends
     * on the arguments saved earlier by the other constructor.
     */
    public OrderUpdatePriceFragment() {
        super();
    }

    public OrderUpdatePriceFragment(OrderEntity order) {
        super();
        this.order = order;

        Bundle arguments = new Bundle();
        // Stores the order as a JSON string in the arguments, which are kept when the fragment is
        // re-created.
        arguments.putString(orderKey, new Gson().toJson(order));
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read back from the arguments, so a fragment the system re-creates adjusts the same order.
        order = new Gson().fromJson(getArguments().getString(orderKey), OrderEntity.class);
    }

    private void initViews() {
        // getView() is non-null only once the view exists, so this must run from onViewCreated or
        // later.
        reasonTypeButton = (LinearLayout) getView().findViewById(R.id.btnReasonType);
        reasonTypeText = (TextView) getView().findViewById(R.id.tvReasonType);
        totalText = (TextView) getView().findViewById(R.id.tvTotal);
        depositText = (TextView) getView().findViewById(R.id.tvDeposit);
        targetTotalEdit = (EditText) getView().findViewById(R.id.etTargetTotal);
        targetDepositEdit = (EditText) getView().findViewById(R.id.etTargetDeposit);
        targetBalanceText = (TextView) getView().findViewById(R.id.tvTargetBalance);
        goodsButton = (FrameLayout) getView().findViewById(R.id.btnGoods);
        goodsText = (TextView) getView().findViewById(R.id.tvGoods);
        okButton = (Button) getView().findViewById(R.id.btnOk);
        depositLayout=getView().findViewById(R.id.llDeposit);
        divider=getView().findViewById(R.id.vLine);

        scrollLayout = (ScrollLayout) getView().findViewById(R.id.slScroll);
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("调整价格");
        // Runs on every resume, so changes made to the copied delivery order while another screen
        // was showing appear in the goods label.
        if(updateParam.getDeliveryOrdern()!=null){
            goodsText.setText(updateParam.getDeliveryOrdern().getGoods()+" "+updateParam.getDeliveryOrdern().getDesc());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.order_update_price, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        scrollLayout.bindScrollTriggers(targetDepositEdit, targetTotalEdit);

        targetTotalEdit.addTextChangedListener(new TotalTextWatcher(this));
        targetDepositEdit.addTextChangedListener(new DepositTextWatcher(this));

        // Starts from the order's current values; submit later overwrites total and deposit with
        // the entered ones.
        updateParam.setTotal(order.getTotal());
        updateParam.setDeposit(order.getDeposit());
        if(order.getDeliveryOrdern()!=null){
            // Copy through JSON so edits do not change the original order
            updateParam.setDeliveryOrdern(new Gson().fromJson(new Gson().toJson(order.getDeliveryOrdern()), OrderEntity.DeliveryOrdernEntity.class));
        }

        // Fixed labels for the current amounts; the concatenation with "" turns the numbers into
        // text.
        totalText.setText("" + updateParam.getTotal());
        depositText.setText("" + updateParam.getDeposit());
        if(order.getDeliveryOrdern()!=null){
            goodsText.setText(updateParam.getDeliveryOrdern().getGoods()+" "+updateParam.getDeliveryOrdern().getDesc());
        }

        okButton.setOnClickListener(new SubmitClickListener(this));
        reasonTypeButton.setOnClickListener(new ReasonTypeClickListener(this));
        goodsButton.setOnClickListener(new GoodsClickListener(this));

        // An order with status above 10 hides the deposit row and its divider: its deposit is
        // paid and stays as it is. Submit still requires and sends a deposit value, so the hidden
        // field holds the paid deposit.
        if(order.getStatus()>10){
            depositLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            targetDepositEdit.setText("" + order.getDeposit());
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns: reason picked,
     * total and deposit not empty, both parse as numbers, deposit above 0, total above 0, total
     * above deposit.
     */
    final void submit() {
        if (reasonPicker == null || reasonPicker.getSelected() == null) {
            Toast.makeText(getContext(), "请选择调整原因", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(targetTotalEdit.getText())) {
            Toast.makeText(getContext(), "请输入调整总金额", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(targetDepositEdit.getText())) {
            Toast.makeText(getContext(), "请输入调整定金", Toast.LENGTH_SHORT).show();
            return;
        }

        float total;
        float deposit;
        try {
            // Text such as "." or "-" is not empty but does not parse, so it gets the same message
            // as empty input.
            total = Float.valueOf(targetTotalEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入调整总金额", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            deposit = Float.valueOf(targetDepositEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入调整定金", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean depostiValid = deposit > 0;
        if (!depostiValid) {
            Toast.makeText(getContext(), "定金必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean totalValid = total > 0;
        if (!totalValid) {
            Toast.makeText(getContext(), "总金额必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        // Equal amounts fail as well: total 50 with deposit 50 is rejected, while total 50.5
        // passes.
        if (total <= deposit) {
            Toast.makeText(getContext(), "调整总金额必须大于定金", Toast.LENGTH_SHORT).show();
            return;
        }

        // The first check has already ensured that reasonPicker and its selection are non-null.
        int reasonType = reasonPicker.getSelected().getId();
        updateParam.setReasonType(reasonType);
        updateParam.setTotal(total);
        updateParam.setDeposit(deposit);

        ProgressDialog.manager.show(getContext());

        // Sends the order id with the completed updateParam; the reply goes to UpdateCallback,
        // which is given this fragment.
        HsbApplication.getInstance().getOrderManager().updateOrder(order.getId(), updateParam, new UpdateCallback(this));
    }
}
