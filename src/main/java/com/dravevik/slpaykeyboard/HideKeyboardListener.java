/*
 * Click handler for the close icon and title that hides the keyboard through hideKeyboard.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** 3.7 关闭键盘监听类 */ 
final class HideKeyboardListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    HideKeyboardListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        keyboard.hideKeyboard();
    }
}
