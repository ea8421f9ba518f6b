package com.torravex.ui.me;

import com.torravex.HsbApplication;
import com.torravex.ui.common.CodeFragment;
import com.torravex.ui.widget.LoadingDialog;

public class SetTraPwdCodeFragment extends CodeFragment {
    public SetTraPwdCodeFragment() {
        this.setCountdown(1);
    }

    @Override
    public void verifyCode(String oldCode, String newCode) {
        // newCode goes to the callback as well as to the check.
        LoadingDialog.show(this.getContext());
        HsbApplication.getInstance().getAccountService().checkSmsCode(oldCode, newCode, new SetTraPwdCodeCallback(this, newCode));
    }
}
