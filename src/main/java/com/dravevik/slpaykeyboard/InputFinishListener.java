/*
 * Callback that receives the keyboard's computed value when its done key is pressed.
 */
package com.dravevik.slpaykeyboard;

/**
 * 监听器接口，用于外部完成回调
 */
public interface InputFinishListener {
    public void onInputFinished(String text);
}
