package com.torravex.ui.me;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.PersonBankCardEntity;
import com.quasalix.core.ui.BaseActivity;
import com.torravex.ui.common.CodeFragment;
import com.quasalix.core.ui.CommonActivity;
import com.quasalix.core.util.RsaHelper;

import java.security.PublicKey;

public class BankCardCodeFragment extends CodeFragment {

    int mode = 0;
    BaseActivity.BackPressListener callback = new BankCardCodeBackHandler(this);
    private PersonBankCardEntity bankCard;

    /**
     * Through this constructor bankCard stays null, so bindViews throws inside its try block and
     * only prints the exception.
     */
    public BankCardCodeFragment() {
    }

    public BankCardCodeFragment(PersonBankCardEntity account, int mode) {
        this.setCountdown(4);
        this.bankCard = account;
        this.setPhone(HsbApplication.getInstance().getAccountManager().getLastLoginMobile());
        this.mode = mode;
    }

    /** Set once the details are encrypted: onResume runs again whenever the page comes back. */
    private boolean encrypted;

    // Encrypts the card holder's details with the bundled RSA public key, once.
    private void bindViews() {
        if (encrypted) {
            return;
        }
        encrypted = true;
        // Any failure is only printed. Fields replaced before it keep their encrypted values, and
        // the later ones stay as they were.
        try {
            PublicKey publicKey = RsaHelper.INSTANCE.readPublicKey(getResources().openRawResource(R.raw.rsa_public_key));
            bankCard.setName(RsaHelper.INSTANCE.encryptToBase64(bankCard.getName(), publicKey));
            bankCard.setIdCard(RsaHelper.INSTANCE.encryptToBase64(bankCard.getIdCard(), publicKey));
            bankCard.setAccount(RsaHelper.INSTANCE.encryptToBase64(bankCard.getAccount(), publicKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("添加银行卡");
        bindViews();
    }

    @Override
    public void verifyCode(String mobile, String code) {
        HsbApplication.getInstance().getMeManager().verifyTradeCode(mobile, code, new BankCardCodeCheckCallback(this));
    }

    /**
     * Sends bankCard as it currently stands, with whatever fields bindViews has already replaced.
     */
    final void bindCard() {
        HsbApplication.getInstance().getMeManager().addBankCard(bankCard, new BankCardAddCallback(this));
    }

    /**
     * The host activity must be a CommonActivity, or the cast throws ClassCastException.
     */
    final void onWithdraw() {
        ((CommonActivity) getActivity()).setActionMenu("提现", new BankCardWithdrawMenuListener(this));
    }

}
