/*
 * Long-press handler for the delete keys that empties both the real text and the masked text.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** 3.4 清空按钮长按监听类 */
final class ClearLongClickListener implements View.OnLongClickListener {
    private DRAVEVIKKeyBoard keyboard;
    ClearLongClickListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final boolean onLongClick(View view) {
        keyboard.inputText.clear();
        keyboard.maskedText.clear();
        // Returns false, which reports the long press as not consumed.
        return false;
    }
}
