/*
 * Creates a pay-and-deliver order from a total, a deposit and either store goods or a personal
 * delivery (photos, goods, description and address). onViewCreated builds a new orderParam holding
 * an empty delivery order and image list, and attaches the listeners. It also hides the store
 * option and asks for audit statuses, whose reply goes to StoreInfoCallback. When personal is
 * checked, onResume copies the goods label and the address fragment's fields into the delivery
 * order. submit checks the input and sends orderParam through the order manager, with warehouse
 * type 2 for personal and 1 for store.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.OrderEntity;
import com.torravex.model.OrderParam;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.widget.ProgressDialog;
import com.quasalix.core.ui.widget.RadioLayout;
import com.quasalix.core.ui.widget.ScrollLayout;

import java.util.ArrayList;

public class CreateFrament extends CommonFragment {
    EditText totalEdit;
    EditText depositEdit;
    TextView balanceText;
    private RadioLayout storeRadioGroup;
    RadioButton storeRadio;
    RadioButton personalRadio;
    private FrameLayout goodsButton;
    private TextView goodsText;
    FrameLayout addressButton;
    private TextView addressText;
    private FrameLayout ticketButton;
    private TextView ticketText;
    private Button okButton;
    private TextView agreementText;
    private TextView agreementButton;
    View detailButton;
    View shareButton;
    View successLayout;
    private ScrollLayout scrollLayout;

    /**
     * The request being built; it is replaced with a new one each time the view is created.
     */
    OrderParam orderParam;
    /**
     * Address screen whose address, district id and location onResume copies into the delivery
     * order; while null, nothing is copied.
     */
    CreateAddressFrament addressFragment;

    private void initViews() {
        totalEdit = (EditText) getView().findViewById(R.id.etTotal);
        depositEdit = (EditText) getView().findViewById(R.id.etDeposit);
        balanceText = (TextView) getView().findViewById(R.id.etBalance);

        storeRadioGroup = (RadioLayout) getView().findViewById(R.id.rlStore);
        storeRadio = (RadioButton) getView().findViewById(R.id.rbStore);
        personalRadio = (RadioButton) getView().findViewById(R.id.rbStorePesonal);

        goodsButton = (FrameLayout) getView().findViewById(R.id.btnGoods);
        goodsText = (TextView) getView().findViewById(R.id.tvGoods);
        addressButton = (FrameLayout) getView().findViewById(R.id.btnAddress);
        addressText = (TextView) getView().findViewById(R.id.tvAddress);
        ticketButton = (FrameLayout) getView().findViewById(R.id.btnTicket);
        ticketText = (TextView) getView().findViewById(R.id.tvTicket);
        okButton = (Button) getView().findViewById(R.id.btnOk);
        agreementText = (TextView) getView().findViewById(R.id.tvAgreement);
        agreementButton = (TextView) getView().findViewById(R.id.btnAgreement);
        detailButton = getView().findViewById(R.id.btnDetail);
        shareButton = getView().findViewById(R.id.btnShare);
        successLayout=(View) getView().findViewById(R.id.llSuccess);
        scrollLayout = (ScrollLayout) getView().findViewById(R.id.slScroll);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle("付即送");

        // Only personal delivery uses the delivery order, so in store mode the goods and address
        // labels are left as they are.
        if (personalRadio.isChecked()) {
            if (orderParam.getDeliveryOrdern() != null && !TextUtils.isEmpty(orderParam.getDeliveryOrdern().getGoods())) {
                goodsText.setText(orderParam.getDeliveryOrdern().getGoods() + " " + orderParam.getDeliveryOrdern().getDesc());
            }

            // Read on every resume, so coming back from the address screen moves its current
            // values into the delivery order.
            if (addressFragment != null) {
                orderParam.getDeliveryOrdern().setAddress(addressFragment.getAddress());
                orderParam.getDeliveryOrdern().setDistrictId(addressFragment.getDistrictId());
                // Coordinates are copied only when a location is known; otherwise the earlier
                // values stay, and submit rejects any below 1.
                if(addressFragment.getLocation()!=null){
                    orderParam.getDeliveryOrdern().setLatitude(addressFragment.getLocation().getLat());
                    orderParam.getDeliveryOrdern().setLongitude(addressFragment.getLocation().getLng());
                }
                addressText.setText(addressFragment.getAddress());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pg_create, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        scrollLayout.bindScrollTriggers(totalEdit, depositEdit, balanceText, storeRadio, personalRadio, goodsButton, addressButton, ticketButton);

        agreementText.setText("点击\"生成订单\"表示您同意");

        storeRadioGroup.setOnCheckedChangeListener(new StoreCheckedListener(this));

        goodsButton.setOnClickListener(new GoodsClickListener(this));
        addressButton.setOnClickListener(new AddressClickListener(this));
        totalEdit.addTextChangedListener(new TotalTextWatcher(this));
        depositEdit.addTextChangedListener(new DepositTextWatcher(this));
        okButton.setOnClickListener(new OrderOkClickListener(this));

        // A new request on each view creation discards anything entered into an earlier one.
        orderParam = new OrderParam();
        OrderEntity.DeliveryOrdernEntity deliveryOrder = new OrderEntity.DeliveryOrdernEntity();
        // The image list starts empty, and submit needs at least one image for a personal
        // delivery.
        deliveryOrder.setListOfOrderImage(new ArrayList<OrderEntity.OrderImageEntity>());
        orderParam.setDeliveryOrdern(deliveryOrder);

        // The store option stays hidden until StoreInfoCallback handles the audit-status reply.
        storeRadio.setVisibility(View.GONE);
        HsbApplication.getInstance().getStoreManager().getAuditStatuses(new StoreInfoCallback(this));

        agreementButton.setOnClickListener(new AgreementClickListener(this));
    }

    /**
     * Checks run in order and stop at the first failure: total present, parsable and above 0, then
     * deposit present, parsable and above 0, then deposit not above total, then goods and address
     * for the chosen mode. A deposit equal to the total passes here, e.g. 50 and 50.
     */
    public void submit() {
        if (TextUtils.isEmpty(totalEdit.getText())) {
            Toast.makeText(getContext(), "请输入总金额", Toast.LENGTH_SHORT).show();
            return;
        }

        float total;
        try {
            total = Float.valueOf(totalEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入总金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (total <= 0) {
            Toast.makeText(getContext(), "总金额必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(depositEdit.getText())) {
            Toast.makeText(getContext(), "请输入定金", Toast.LENGTH_SHORT).show();
            return;
        }

        float deposit;
        try {
            deposit = Float.valueOf(depositEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入定金", Toast.LENGTH_SHORT).show();
            return;
        }
        if (deposit <= 0) {
            Toast.makeText(getContext(), "定金必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        if (deposit > total) {
            Toast.makeText(getContext(), "定金不能大于总额", Toast.LENGTH_SHORT).show();
            return;
        }

        if (personalRadio.isChecked()) {
            // A personal delivery needs at least one image plus non-empty description and goods.
            if (orderParam.getDeliveryOrdern().getListOfOrderImage().size() < 1 || TextUtils.isEmpty(orderParam.getDeliveryOrdern().getDesc()) || TextUtils.isEmpty(orderParam.getDeliveryOrdern().getGoods())) {
                Toast.makeText(getContext(), "请填写完整货物信息", Toast.LENGTH_SHORT).show();
                return;
            }

            // A district id, latitude or longitude below 1 counts as unset, so a location left at
            // 0 fails this check.
            if (TextUtils.isEmpty(orderParam.getDeliveryOrdern().getAddress()) || orderParam.getDeliveryOrdern().getDistrictId() < 1 || orderParam.getDeliveryOrdern().getLatitude() < 1 || orderParam.getDeliveryOrdern().getLongitude() < 1) {
                Toast.makeText(getContext(), "请填写地址信息", Toast.LENGTH_SHORT).show();
                return;
            }

            // Personal delivery: warehouse type 2, and the order items are cleared so that only
            // the delivery order is sent.
            orderParam.setWarehouseType(2);
            orderParam.setListOfOrderItem(null);
        } else {
            // Store mode needs at least one order item in the list.
            if (orderParam.getListOfOrderItem().size() < 1) {
                Toast.makeText(getContext(), "请填写完整货物信息", Toast.LENGTH_SHORT).show();
                return;
            }

            // Store mode: warehouse type 1, and the delivery order is cleared so that only the
            // items are sent.
            orderParam.setWarehouseType(1);
            orderParam.setDeliveryOrdern(null);
        }

        // Every order from this screen is sent with type 1.
        orderParam.setType(1);
        // The text is parsed again; it already passed the checks above, so these equal total and
        // deposit.
        orderParam.setTotal(Float.valueOf(totalEdit.getText().toString()));
        orderParam.setDeposit(Float.valueOf(depositEdit.getText().toString()));

        ProgressDialog.manager.show(getContext());

        // The reply goes to CreateOrderCallback, which is given this fragment.
        HsbApplication.getInstance().getOrderManager().createOrder(orderParam, new CreateOrderCallback(this));
    }

}
