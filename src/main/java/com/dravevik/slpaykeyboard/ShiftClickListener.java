/*
 * Shift handler that toggles all 26 letter buttons between lower and upper case and swaps the
 * shift icon to match. The keyboard's uppercase flag is the shared state.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;
import android.widget.ImageButton;

/** 3.2 切换键盘大小写点击监听类 */ 
final class ShiftClickListener implements View.OnClickListener {
    private DRAVEVIKKeyBoard keyboard;
    ShiftClickListener(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }
    @Override
    public final void onClick(View view) {
        // Case is changed on the current labels in place, so the random key order is kept; onClick
        // then inserts letters in whatever case the labels show.
        if (keyboard.uppercase) {
            for (int i = 0; i < keyboard.letterButtons.length; i++)
                keyboard.letterButtons[i].setText(keyboard.letterButtons[i].getText()
                        .toString().toLowerCase());
            keyboard.uppercase = false;
            // A failed icon load is only printed; the case change has already been applied.
            try {
                ((ImageButton) view).setImageBitmap(AssetBitmapLoader.loadAssetBitmap(keyboard.context, "shift_off.9.png"));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < keyboard.letterButtons.length; i++)
                keyboard.letterButtons[i].setText(keyboard.letterButtons[i].getText()
                        .toString().toUpperCase());
            keyboard.uppercase = true;
            try {
                ((ImageButton) view).setImageBitmap(AssetBitmapLoader.loadAssetBitmap(keyboard.context, "shift_on.9.png"));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
