/*
 * Personal-centre screen. onCreate sets the layout, looks up the views, and wires the balance
 * toggle and the tile clicks. Each resume asks the message and wallet managers for fresh data,
 * passing callbacks that hold this activity. A tile click opens a fragment through
 * CommonActivity.fragmentHelper or starts app sharing; the OK button instead shows a progress
 * dialog and fetches the bank-card list. The mail action in the options menu launches MsgActivity,
 * and every other item goes to the superclass.
 */
package com.torravex.ui.me;

import android.os.Bundle;
import android.widget.GridLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.ThirdParty.ShareHelper;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonActivity;
import com.quasalix.core.ui.widget.ProgressDialog;

public class MeActivity extends BaseActivity implements View.OnClickListener {

    private GridLayout contentGrid;

    private LinearLayout tradeLayout;

    /**
     * Text fields declared without private are package-visible, so other classes in this package
     * can reach them; the private ones are only touched here.
     */
    TextView tradeText;

    private LinearLayout bankCardLayout;

    TextView bankCardText;

    private LinearLayout packetsLayout;

    TextView packetsText;

    private LinearLayout ticketLayout;

    TextView ticketText;

    private TextView shareText;

    private TextView settingText;

    RelativeLayout moneyLayout;

    private TextView nameText;

    TextView balanceText;

    CheckBox toggleCheck;

    private RelativeLayout availableLayout;

    TextView availableText;

    private RelativeLayout lockLayout;

    TextView lockText;

    private Button okButton;

    private View toggleFrame;

    /**
     * Caches every view from me_activity. It must run after setContentView, since findViewById
     * searches the current content view and returns null before it is set.
     */
    private void initViews() {
        contentGrid = (GridLayout) findViewById(R.id.glContent);
        tradeLayout = (LinearLayout) findViewById(R.id.llTrade);
        tradeText = (TextView) findViewById(R.id.tvTrade);

        bankCardLayout = (LinearLayout) findViewById(R.id.llBankCard);
        bankCardText = (TextView) findViewById(R.id.tvBankCard);

        packetsLayout = (LinearLayout) findViewById(R.id.llPackets);
        packetsText = (TextView) findViewById(R.id.Packets);

        ticketLayout = (LinearLayout) findViewById(R.id.llTicket);
        ticketText = (TextView) findViewById(R.id.tvTicket);

        shareText = (TextView) findViewById(R.id.btnShare);
        settingText = (TextView) findViewById(R.id.btnSetting);
        moneyLayout = (RelativeLayout) findViewById(R.id.rlMoney);
        nameText = (TextView) findViewById(R.id.tvName);
        balanceText = (TextView) findViewById(R.id.tvBalance);

        toggleCheck = (CheckBox) findViewById(R.id.btnToggle);
        availableLayout = (RelativeLayout) findViewById(R.id.rlAvailable);
        availableText = (TextView) findViewById(R.id.tvAvailable);

        lockLayout = (RelativeLayout) findViewById(R.id.rlLock);
        lockText = (TextView) findViewById(R.id.tvLock);

        okButton = (Button) findViewById(R.id.btnOk);

        toggleFrame = findViewById(R.id.flToggle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_activity);

        getSupportActionBar().setTitle("个人中心");

        initViews();

        // The frame around the check box and the check box itself get separate listeners, each
        // given this activity.
        toggleFrame.setOnClickListener(new MeToggleFrameClickListener(this));
        toggleCheck.setOnCheckedChangeListener(new MeBalanceToggleListener(this));

        bindListeners();
    }

    /**
     * All seven click targets share this activity's onClick, which picks the action by view id.
     */
    private void bindListeners() {
        shareText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        packetsLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        tradeLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data reloads on every resume, not only at creation, so counts and balances refresh when
        // the user returns from another page.
        loadData();
    }

    /**
     * The two requests start independently; their callbacks receive this activity, and no order
     * between them is enforced here.
     */
    private void loadData() {
        HsbApplication.getInstance().getMsgManager().getUnreadCount(new MeMsgCallback(this));
        HsbApplication.getInstance().getMeManager().getWallet(new MeAccountCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.me_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so a handled mail action reports the event as consumed; any other id
        // returns whatever the superclass returns.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_mail:
                launch(MsgActivity.class);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The dialog is shown before the bank-card request, so the user sees progress
                // while MeBankCardsCallback is pending.
                ProgressDialog.manager.show(BaseActivity.getCurrentActivity());
                HsbApplication.getInstance().getMeManager().getBankCards(new MeBankCardsCallback(this));
                break;
            case R.id.llTrade:
                // Each tile builds a new fragment instance per click and shows it through the
                // shared fragmentHelper.
                CommonActivity.fragmentHelper.showFragment(new RecordFragment());
                break;
            case R.id.llBankCard:
                CommonActivity.fragmentHelper.showFragment(new BankCardFragment());
                break;
            case R.id.llPackets:
                CommonActivity.fragmentHelper.showFragment(new PacketFragment());
                break;
            case R.id.llTicket:
                CommonActivity.fragmentHelper.showFragment(new TicketsFragment());
                break;
            case R.id.btnSetting:
                CommonActivity.fragmentHelper.showFragment(new SettingFragment());
                break;
            case R.id.btnShare:
                ShareHelper.INSTANCE.shareApp();
                break;
        }
    }
}
