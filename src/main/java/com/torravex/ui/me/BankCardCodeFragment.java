package com.torravex.ui.me;

import android.widget.Toast;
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
        // Any failure is only printed and leaves every field as it was, to be tried again later.
        try {
            PublicKey publicKey = RsaHelper.INSTANCE.readPublicKey(getResources().openRawResource(R.raw.rsa_public_key));
            String name = RsaHelper.INSTANCE.encryptToBase64(bankCard.getName(), publicKey);
            String idCard = RsaHelper.INSTANCE.encryptToBase64(bankCard.getIdCard(), publicKey);
            String account = RsaHelper.INSTANCE.encryptToBase64(bankCard.getAccount(), publicKey);
            bankCard.setName(name);
            bankCard.setIdCard(idCard);
            bankCard.setAccount(account);
            encrypted = true;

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
     * Sends bankCard only once bindViews has encrypted all of its details.
     */
    final void bindCard() {
        bindViews();
        if (!encrypted) {
            Toast.makeText(getContext(), "信息加密失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        HsbApplication.getInstance().getMeManager().addBankCard(bankCard, new BankCardAddCallback(this));
    }

    /**
     * The host activity must be a CommonActivity, or the cast throws ClassCastException.
     */
    final void onWithdraw() {
        ((CommonActivity) getActivity()).setActionMenu("提现", new BankCardWithdrawMenuListener(this));
    }

}
