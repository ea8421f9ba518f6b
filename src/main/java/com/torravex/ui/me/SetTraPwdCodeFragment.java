/*
 * Trade-password code screen: verifyCode shows a progress dialog, then asks the me manager to
 * check the code with a callback holding this fragment.
 */
package com.torravex.ui.me;

import com.torravex.HsbApplication;
import com.torravex.ui.common.CodeFragment;
import com.quasalix.core.ui.widget.ProgressDialog;

public class SetTraPwdCodeFragment extends CodeFragment {
    public SetTraPwdCodeFragment() {
        this.setCountdown(1);
    }

    @Override
    public void verifyCode(String mobile, String code) {
        // code goes to the callback as well as to the check.
        ProgressDialog.manager.show(this.getContext());
        HsbApplication.getInstance().getMeManager().verifyTradeCode(mobile, code, new SetTraPwdCodeCallback(this, code));
    }
}
