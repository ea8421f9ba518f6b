package com.torravex.ui.me;

import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.PersonBankCardEntity;
import com.torravex.ui.BaseActivity;
import com.torravex.ui.common.CodeFragment;
import com.torravex.ui.common.CommonActivity;
import com.torravex.util.RsaUtil;

import java.security.PublicKey;

public class BankCardCodeFragment extends CodeFragment {

    int mode = 0;
    BaseActivity.BackHandler callback = new BankCardCodeBackHandler(this);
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
        this.setPhone(HsbApplication.getInstance().getUserService().getPhone());
        this.mode = mode;
    }

    // Encrypts the card holder's details with the bundled RSA public key.
    private void bindViews() {
        // Any failure is only printed. Fields replaced before it keep their encrypted values, and
        // the later ones stay as they were.
        try {
            PublicKey publicKey = RsaUtil.loadPublicKey(getResources().openRawResource(R.raw.rsa_public_key));
            bankCard.setName(RsaUtil.encrypt(bankCard.getName(), publicKey));
            bankCard.setIdCard(RsaUtil.encrypt(bankCard.getIdCard(), publicKey));
            bankCard.setAccount(RsaUtil.encrypt(bankCard.getAccount(), publicKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.getTopActivity().getSupportActionBar().setTitle("添加银行卡");
        bindViews();
    }

    @Override
    public void verifyCode(String oldCode, String newCode) {
        HsbApplication.getInstance().getAccountService().checkSmsCode(oldCode, newCode, new BankCardCodeCheckCallback(this));
    }

    /**
     * Sends bankCard as it currently stands, with whatever fields bindViews has already replaced.
     */
    final void bindCard() {
        HsbApplication.getInstance().getAccountService().addBankCard(bankCard, new BankCardAddCallback(this));
    }

    /**
     * The host activity must be a CommonActivity, or the cast throws ClassCastException.
     */
    final void onWithdraw() {
        ((CommonActivity) getActivity()).setMenuAction("提现", new BankCardWithdrawMenuListener(this));
    }

}
