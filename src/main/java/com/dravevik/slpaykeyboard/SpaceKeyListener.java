/*
 * Space key handler that inserts a space at the cursor and, if the cursor moved forward, adds one
 * mask character at the same index of maskedText.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** 3.5  空格键 */ 
final class SpaceKeyListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    SpaceKeyListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        int start = keyboard.inputField.getSelectionStart();
        keyboard.inputText.insert(start, " ");
        if (start < keyboard.inputField.getSelectionStart())
            keyboard.maskedText.insert(start, DRAVEVIKKeyBoard.maskChar);
    }
}
