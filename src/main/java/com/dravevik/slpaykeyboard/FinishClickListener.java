/*
 * Done-key handler: if a finish listener is registered, it passes it the value from getPassword;
 * otherwise it does nothing.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** 3.6 完成键 */
final class FinishClickListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    FinishClickListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        if(keyboard.inputListener != null)
        	keyboard.inputListener.onInputFinished(keyboard.getPassword());
    }
}
