/*
 * Switches to the numeric layout by clearing the keyboard's rows, then re-adding the top row and
 * the four numeric rows.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** 3.3 切换数字键盘 */
final class NumericSwitchListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    NumericSwitchListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        keyboard.removeAllViews();
        keyboard.addView(keyboard.topRow);
        for (int i = 0; i < keyboard.numericRows.length; i++)
            keyboard.addView(keyboard.numericRows[i]);
    }
}
