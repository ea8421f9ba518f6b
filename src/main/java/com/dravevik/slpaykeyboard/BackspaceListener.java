/*
 * Backspace click handler that deletes the character before the cursor from both the real text and
 * the masked text.
 */
package com.dravevik.slpaykeyboard;

import android.text.TextUtils;
import android.view.View;

/** 3.1 退格键 */ 
final class BackspaceListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    BackspaceListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        int start = keyboard.inputField.getSelectionStart();
        if ((!TextUtils.isEmpty(keyboard.inputText)) && start>0){
            // With the cursor at 3, delete(2, 3) removes the third character.
            keyboard.inputText.delete(start-1, start);
            keyboard.maskedText.delete(start-1, start);
        }
    }
}
