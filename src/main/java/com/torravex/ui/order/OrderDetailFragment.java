/*
 * Displays the detail of one order, found by the id kept in the fragment's arguments. When its
 * view is created, it either repaints from an order it already holds or starts a load through the
 * application's order manager, and swipe-to-refresh repeats that load. updateView turns the
 * order's status code into several things: the status line, whether the address block and paid
 * markers show, which action buttons showButtons leaves visible, and the activity's action menu.
 * It then fills the text fields. While its view exists, the fragment receives OrderEvent posts,
 * takes the order they carry and repaints; OrderActivity forwards the same event to its lists.
 */
package com.torravex.ui.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.quasalix.core.util.DateFormatter;
import com.torravex.model.OrderEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.CommonActivity;
import com.torravex.ui.common.Permission;
import com.quasalix.core.ui.widget.CircleImageView;
import com.quasalix.core.ui.widget.ProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

import de.greenrobot.event.EventBus;

public class OrderDetailFragment extends CommonFragment
        implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Argument key under which the order id survives re-creation of the fragment.
     */
    private static final String orderIdKey = "OrderDetailFragmentOrderIdKey";

    private SwipeRefreshLayout refreshLayout;

    private CircleImageView headImageView;
    private TextView shopNameView;
    private TextView statusView;

    private TextView numberView;
    private TextView dateView;

    private Button logisticsButton;
    private TextView receiveView;
    private TextView addressView;

    private TextView goodsView;
    private TextView countView;
    private TextView totalView;

    private TextView depositView;
    private TextView balanceView;

    private TextView freightageView;
    private TextView freightageValueView;

    private TextView discountView;

    private TextView depositPaidView;
    private TextView balancePaidView;
    private TextView freightagePaidView;

    private LinearLayout addressLayout;
    private View goodsLayout;

    private View buttonBar;
    private Button detailButton;

    private Button updateButton;
    private Button cancelButton;
    private Button buyerButton;
    private Button storeOutButton;
    private Button customerButton;

    /**
     * Set by the id constructor and read back from the arguments in onCreate; every load request
     * uses it.
     */
    private int orderId;
    /**
     * Null until an OrderEvent delivers it; once it is set, onViewCreated repaints from it instead
     * of loading again.
     */
    OrderEntity order;

    OrderQrCodeFragment qrCodeFragment;

    /**
     * Set only when onViewCreated starts a load, so onRefresh shows the progress dialog for that
     * first load alone.
     */
    private boolean firstLoad;

    public OrderDetailFragment()
    {
    }

    /**
     * The id goes into the arguments as well as the field, because the framework re-creates
     * fragments through the empty constructor.
     */
    public OrderDetailFragment(int orderId)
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

    private void bindViews()
    {
        // Views are looked up through getView(), so this only works after onCreateView has
        // returned the inflated layout.
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        numberView = (TextView) getView().findViewById(R.id.tvNumber);
        dateView = (TextView) getView().findViewById(R.id.tvDate);
        statusView = (TextView) getView().findViewById(R.id.tvStatus);
        headImageView = (CircleImageView) getView().findViewById(R.id.ivHead);
        shopNameView = (TextView) getView().findViewById(R.id.tvName);
        goodsView = (TextView) getView().findViewById(R.id.tvGoods);
        countView = (TextView) getView().findViewById(R.id.tvCount);
        receiveView = (TextView) getView().findViewById(R.id.tvReceive);
        logisticsButton = (Button) getView().findViewById(R.id.btnLogistics);
        addressView = (TextView) getView().findViewById(R.id.tvAddress);
        totalView = (TextView) getView().findViewById(R.id.tvTotal);
        depositPaidView = (TextView) getView().findViewById(R.id.tvDepositPaid);
        balancePaidView = (TextView) getView().findViewById(R.id.tvBalancePaid);
        freightagePaidView = (TextView) getView().findViewById(R.id.tvFreightagePaid);
        depositView = (TextView) getView().findViewById(R.id.tvDeposit);
        balanceView = (TextView) getView().findViewById(R.id.tvBalance);
        freightageView = (TextView) getView().findViewById(R.id.tvFreightage);
        freightageValueView = (TextView) getView().findViewById(R.id.tvFreightageValue);
        discountView = (TextView) getView().findViewById(R.id.tvDiscount);
        updateButton = (Button) getView().findViewById(R.id.btnUpdate);
        cancelButton = (Button) getView().findViewById(R.id.btnCancel);
        buyerButton = (Button) getView().findViewById(R.id.btnBuyer);
        storeOutButton = (Button) getView().findViewById(R.id.btnStoreOut);
        customerButton = (Button) getView().findViewById(R.id.btnCustomer);
        buttonBar = getView().findViewById(R.id.llBtns);
        addressLayout = (LinearLayout) getView().findViewById(R.id.llAddress);
        detailButton = (Button) getView().findViewById(R.id.btnDetail);
        goodsLayout = getView().findViewById(R.id.llGoods);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("订单详情");
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.order_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        // Configure the refreshing onRefresh's
        refreshLayout.setColorSchemeResources(
                R.color.statusOpen, R.color.statusOpen,
                R.color.colorEnable, R.color.colorEnable);
        // The fragment is its own refresh listener, so a swipe calls onRefresh with firstLoad
        // already false.
        refreshLayout.setOnRefreshListener(this);

        DetailClickListener detailClickListener = new DetailClickListener(this);
        detailButton.setOnClickListener(detailClickListener);
        goodsLayout.setOnClickListener(detailClickListener);

        AddressClickListener addressClickListener = new AddressClickListener(this);
        logisticsButton.setOnClickListener(addressClickListener);
        addressLayout.setOnClickListener(addressClickListener);

        updateButton.setOnClickListener(new UpdateClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        storeOutButton.setOnClickListener(new StoreOutClickListener(this, storeOutButton, Permission.SellerStore));
        customerButton.setOnClickListener(new CustomerClickListener(this));
        buyerButton.setOnClickListener(new BuyerClickListener(this));

        // When the view is rebuilt while the fragment still holds its order, it repaints at once
        // without a new request.
        if (order != null)
        {
            updateView();
        }
        else
        {
            firstLoad = true;

            onRefresh();
        }

        // Registered only while the view exists and unregistered in onDestroyView, so updateView
        // never runs against a destroyed view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; the event's order replaces the one held before
     * the repaint.
     */
    public void onEventMainThread(OrderEvent event)
    {
        this.order = event.getOrder();

        updateView();
    }

    /**
     * Requires order to be non-null; each call sets every status-dependent view again, so repeated
     * calls after each event stay consistent.
     */
    public void updateView()
    {
        showButtons(R.id.btnUpdate, R.id.btnCancel);

        // addressLayout
        if (order.getStatus() >= 20 && order.getStatus() < 70)
        {
            // Statuses 20 through 60 reach this branch, since 70 is excluded; for example 30 shows
            // the address block, while 10 or 70 hides it.
            addressLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            addressLayout.setVisibility(View.GONE);
        }

        // depositPaidView
        if (order.getStatus() >= 20 && order.getStatus() < 70)
        {
            depositPaidView.setVisibility(View.VISIBLE);
            // Opaque ARGB colours: the first marks the deposit as paid, and the second is the grey
            // used otherwise.
            depositView.setTextColor(0xFFFF5555);
        }
        else
        {
            depositView.setTextColor(0xFF666666);
            depositPaidView.setVisibility(View.GONE);
        }

        // balancePaid
        if (order.getStatus() == 60)
        {
            // Only status 60 marks the balance and freight as paid and relabels the freight line;
            // every other status restores the unpaid look.
            balancePaidView.setVisibility(View.VISIBLE);
            freightagePaidView.setVisibility(View.VISIBLE);
            balanceView.setTextColor(0xFFFF5555);
            freightageValueView.setTextColor(0xFFFF5555);
            freightageView.setText("实际运费");
        }
        else
        {
            balancePaidView.setVisibility(View.GONE);
            freightagePaidView.setVisibility(View.GONE);
            balanceView.setTextColor(0xFF666666);
            freightageValueView.setTextColor(0xFF666666);
            freightageView.setText("预估运费");
        }

        ((CommonActivity) getActivity()).setActionMenu(null, null);

        // The action menu was cleared just above, so only status 10 ends up with the share action.
        switch (order.getStatus())
        {
            case 10: // 已生成
                statusView.setText("订单已生成，待支付定金");
                showButtons(R.id.btnUpdate, R.id.btnCancel);
                ((CommonActivity) getActivity()).setActionMenu("分享", new ShareClickListener(this));
                break;
            case 20: // 已付定金
                statusView.setText("已付定金，仓库准备拣货");
                showButtons(R.id.btnUpdate, R.id.btnCancel, R.id.btnStoreOut);
                break;
            case 30: // 已出仓
                statusView.setText("货物已出仓，运送途中");
                showButtons(R.id.btnBuyer, R.id.btnCustomer);
                break;
            case 40: // 已送达
                statusView.setText("货物已送达，等待验货签收");
                showButtons(R.id.btnBuyer, R.id.btnCustomer);
                break;
            case 50: // 已签收
                statusView.setText("买家已完成验货，签收成功");
                showButtons(R.id.btnBuyer, R.id.btnCustomer);
                break;
            case 60:
                statusView.setText("订单已完成");
                // Calling with no ids hides the whole button bar.
                showButtons();
                break;
            case 70:
                statusView.setText("商家已取消订单");
                showButtons();
                break;
            // Any other code hides all buttons and leaves statusView with whatever text the last
            // repaint set.
            default:
                showButtons();
                break;
        }

        // Without a delivery order, the goods, count and detail-button texts keep what they
        // already show.
        if (order.getDeliveryOrdern() != null)
        {
            goodsView.setText(order.getDeliveryOrdern().getGoods());
            countView.setText(order.getDeliveryOrdern().getDesc());
            detailButton.setText("查看出货单");
        }

        numberView.setText(order.getOrderNum());
        // The order time goes through DateFormatter to a Date and is shown to the minute, as
        // year-month-day hour:minute.
        dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateFormatter.INSTANCE.toDate(order.getOrderTime())));

        // The shop name and logo come from the application's shop manager, not from the order.
        shopNameView.setText(HsbApplication.getInstance().getShopManager().getShop().getName());

        // An empty or failing logo URI falls back to the default shop head image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.shop_head_default)
                .showImageOnFail(R.mipmap.shop_head_default)
                .build();
        ImageLoader.getInstance().displayImage(HsbApplication.getInstance().getShopManager().getShop().getLogo(), headImageView, options);

        receiveView.setText(order.getConsigneeName());
        addressView.setText(order.getConsigneeAddress());
        // Concatenating with an empty string hands setText text rather than a number.
        totalView.setText(order.getTotal() + "");
        depositView.setText(order.getDeposit() + "");
        balanceView.setText(order.getBalance() + "");
        freightageValueView.setText(order.getFee() + "");
        discountView.setText(order.getDiscount() + "");
    }

    /**
     * Shows the bar when given at least one id; each of the five action buttons is then visible
     * only if its view id appears in res. For example, showButtons(btnBuyer, btnCustomer) shows
     * those two and hides cancel, store-out and update. The detail and logistics buttons are never
     * touched.
     */
    private void showButtons(int... res)
    {
        if (res.length < 1)
        {
            buttonBar.setVisibility(View.GONE);
        }
        else
        {
            buttonBar.setVisibility(View.VISIBLE);

            for (View view : new View[]{buyerButton, cancelButton, customerButton, storeOutButton, updateButton})
            {
                boolean contains = false;
                for (int re : res)
                {
                    if (view.getId() == re)
                    {
                        contains = true;
                        break;
                    }
                }

                if (contains)
                {
                    view.setVisibility(View.VISIBLE);
                }
                else
                {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // The flag is cleared just below, so later swipe refreshes never open the progress dialog.
        if (firstLoad)
        {
            ProgressDialog.manager.show(getContext());
        }

        firstLoad = false;

        // The request is keyed by orderId, and its callback receives this fragment and the refresh
        // layout.
        HsbApplication.getInstance().getOrderManager().loadOrder(orderId, new OrderRefreshCallback(this, refreshLayout));
    }

    /**
     * 定义订单事件
     */
    public static class OrderEvent
    {
        /**
         * The order carried to subscribers; OrderActivity and this fragment both read it through
         * getOrder.
         */
        private OrderEntity order;

        public OrderEvent(OrderEntity order)
        {
            this.order = order;
        }

        public OrderEntity getOrder()
        {
            return order;
        }
    }
}
