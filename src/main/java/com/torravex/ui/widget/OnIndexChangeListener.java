/*
 * Index change callbacks: veto query, plus selection and clearing notices.
 */
package com.torravex.ui.widget;

public interface OnIndexChangeListener {
    void onIndexSelected(int index);

    boolean shouldSelectIndex(int currentIndex, int newIndex);

    void onIndexCleared(int newIndex);
}
