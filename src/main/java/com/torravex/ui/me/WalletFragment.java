/*
 * Wallet screen. onViewCreated caches the views, routes clicks (three of them through
 * PermissionClickListener) and sets up a horizontal banner strip. Each resume sets the title and a
 * record menu, then refetches the wallet and the banners through callbacks that hold this
 * fragment. onClick maps view ids to actions: it opens fragments, starts the pay flow, or, for the
 * cash tile, shows a progress dialog and fetches bank cards.
 */
package com.torravex.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.BannerEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.CommonActivity;
import com.torravex.ui.common.Permission;
import com.torravex.ui.common.PermissionClickListener;
import com.torravex.ui.payGive.PayGiveStarter;
import com.quasalix.core.ui.widget.BaseListAdapter;
import com.quasalix.core.ui.widget.ProgressDialog;

public class WalletFragment extends CommonFragment implements View.OnClickListener {
    private TextView hintText;

    /**
     * Fields declared without private are package-visible, so other classes in this package can
     * update them.
     */
    TextView accountText;

    private ImageView settingImage;

    private TextView titleText;

    LinearLayout contentLayout;

    TextView totalText;

    LinearLayout noneLayout;

    private Button okButton;

    TextView availableText;

    TextView lockText;

    private LinearLayout cashLayout;

    private LinearLayout ticketLayout;

    private LinearLayout bankStatementLayout;

    private RecyclerView posterList;


    /**
     * This must run after onCreateView has returned, because getView() is null until then;
     * onViewCreated calls it first for that reason.
     */
    private void initViews() {
        hintText = (TextView) getView().findViewById(R.id.tvHint);
        accountText = (TextView) getView().findViewById(R.id.tvAccount);
        settingImage = (ImageView) getView().findViewById(R.id.btnSetting);
        titleText = (TextView) getView().findViewById(R.id.tvTitle);
        contentLayout = (LinearLayout) getView().findViewById(R.id.llContent);
        totalText = (TextView) getView().findViewById(R.id.tvTotal);

        noneLayout = (LinearLayout) getView().findViewById(R.id.llNone);
        okButton = (Button) getView().findViewById(R.id.btnOk);

        availableText = (TextView) getView().findViewById(R.id.tvAvailable);

        lockText = (TextView) getView().findViewById(R.id.tvLock);

        cashLayout = (LinearLayout) getView().findViewById(R.id.btnCash);
        ticketLayout = (LinearLayout) getView().findViewById(R.id.btnTicket);
        bankStatementLayout = (LinearLayout) getView().findViewById(R.id.btnBankStatement);

        posterList = (RecyclerView) getView().findViewById(R.id.rlPoster);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Title and action menu are reset on each resume because both belong to the current
        // activity, which other pages also change.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("资金管理");
        ((CommonActivity) BaseActivity.getCurrentActivity()).setActionMenu("交易记录", new WalletRecordMenuListener(this));

        // Account and banners are refetched on every resume, so returning from another page shows
        // current figures.
        loadAccount();
        loadBanners();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_wallet, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // Cash and setting clicks pass through PermissionClickListener with their view, a
        // Permission value and this fragment. The OK button gets the two-argument form, while the
        // ticket and statement tiles call onClick directly.
        cashLayout.setOnClickListener(new PermissionClickListener(cashLayout, Permission.SellerEncash, this, true));
        ticketLayout.setOnClickListener(this);
        bankStatementLayout.setOnClickListener(this);
        settingImage.setOnClickListener(new PermissionClickListener(settingImage, Permission.SellerBankcard, this, true));
        okButton.setOnClickListener(new PermissionClickListener(Permission.SellerOrder, this));


        // The banner list scrolls sideways and uses the adapter field, which already exists
        // because field initialisers run when the fragment is constructed.
        posterList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        posterList.setLayoutManager(manager);
        posterList.setAdapter(adapter);
        adapter.loadData(null);
    }

    /**
     * Declared below its use in onViewCreated but created at construction, holding this fragment.
     */
    BaseListAdapter<BannerEntity> adapter = new WalletBannerAdapter(this);


    void loadBanners() {
        HsbApplication.getInstance().getCommonManager().fetchBanners(WalletBannersCallback.INDEXES, new WalletBannersCallback(this));
    }

    private void loadAccount() {
        HsbApplication.getInstance().getMeManager().getWallet(new WalletAccountCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                PayGiveStarter.start(getContext());
                break;

            case R.id.btnSetting:
                CommonActivity.fragmentHelper.showFragment(new BankCardFragment());
                break;

            case R.id.btnCash:
                // The progress dialog goes up before the bank-card request, so the wait is visible
                // while WalletBankCardsCallback is pending.
                ProgressDialog.manager.show(this.getContext());
                HsbApplication.getInstance().getMeManager().getBankCards(new WalletBankCardsCallback(this));
                break;


            case R.id.btnTicket:
                CommonActivity.fragmentHelper.showFragment(new TicketsFragment());
                break;
            case R.id.btnBankStatement:
               CommonActivity.fragmentHelper.showFragment(new BankStatementFragment());
               break;
        }
    }
}
