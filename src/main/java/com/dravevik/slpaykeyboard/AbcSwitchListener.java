/*
 * Click handler for the "abc" key on the numeric layout. It puts the keyboard back on its letter
 * layout through showLetterLayout.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

/** F3.3  Abc键盘 */ 
final class AbcSwitchListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    AbcSwitchListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        keyboard.showLetterLayout();
    }
}
