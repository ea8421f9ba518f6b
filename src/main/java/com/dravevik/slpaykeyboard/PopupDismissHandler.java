/*
 * Dismisses the key preview popup on message 0, which the keyboard posts 100 ms after a touch ends
 * and removes when a new touch begins.
 */
package com.dravevik.slpaykeyboard;

import android.os.Handler;
import android.os.Message;

/** 隐藏延时类 */ 
final class PopupDismissHandler extends Handler {
    private DRAVEVIKKeyBoard keyboard;
    PopupDismissHandler(DRAVEVIKKeyBoard kb){
        keyboard = kb;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                if (keyboard.popup.isShowing())
                    keyboard.popup.dismiss();
                break;
            }
        }
    }
}
