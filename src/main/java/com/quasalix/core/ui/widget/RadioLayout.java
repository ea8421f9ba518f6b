/*
 * Works to keep only one CompoundButton checked among the buttons anywhere inside this
 * LinearLayout, including buttons inside nested plain ViewGroups. Each added child passes through
 * setupChild. That method hooks every button to one shared change listener and every nested group
 * to the same hierarchy listener. When the user checks a button, check() unchecks the old one,
 * records the new one and notifies the listener. The updating flag marks changes the class makes
 * itself, so their callbacks are ignored.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * 标准化的单选布局, 可用于不支持{@link RadioGroup}的情况, 已实现自动侦测子控件状态
 */
public class RadioLayout extends LinearLayout {

    private CompoundButton checkedButton = null;
    private OnCheckedButtonChangeListener checkedListener;
    /**
     * Set to true only around this class's own setChecked calls on buttons, so
     * CheckedChangeListener does not react to them and re-enter check().
     */
    private boolean updating = false;
    /**
     * Removal does nothing here, so checkedButton is not cleared when its button leaves the
     * layout.
     */
    private ViewGroup.OnHierarchyChangeListener hierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            setupChild(child);
        }
    };
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckedChangeListener();

    public RadioLayout(Context context) {
        this(context, null);
    }

    public RadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, before inflation adds children, so every direct child added
        // later passes through setupChild.
        setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // After inflation, puts the checked state back on the button chosen while children were
        // added, then reports it through setChecked.
        if (checkedButton != null) {
            updating = true;
            setButtonChecked(checkedButton, true);
            updating = false;
            setChecked(checkedButton);
        }
    }

    private void setupChild(View child) {
        if (child instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) child;
            // A child that arrives already checked replaces the current choice, so the last one
            // added wins. For example, if A is added checked and then B is added checked, A is
            // unchecked and checkedButton becomes B.
            if (this.checkedButton != button && button.isChecked()) {
                updating = true;
                if (this.checkedButton != null) {
                    setButtonChecked(this.checkedButton, false);
                }
                updating = false;
                setChecked(button);
            }
            button.setOnCheckedChangeListener(checkChangeListener);

        } else if (child instanceof ViewGroup) {
            // RadioGroup and nested RadioLayout are skipped, since they run their own selection
            // and their buttons are not hooked here.
            if (!(child instanceof RadioGroup
                    || child instanceof RadioLayout)) {
                ViewGroup group = (ViewGroup) child;
                // Children that already exist are scanned now, and the hierarchy listener set
                // below catches any added later.
                for (int i = 0; i < group.getChildCount(); i++) {
                    setupChild(group.getChildAt(i));
                }
                ((ViewGroup) child).setOnHierarchyChangeListener(hierarchyListener);
            }
        }
    }

    /**
     * Passing null clears the selection and reports null to the listener. Passing the button that
     * is already current does nothing, so no duplicate notification is sent.
     */
    public void check(CompoundButton button) {
        if (button != checkedButton) {
            if (checkedButton != null) {
                updating = true;
                setButtonChecked(checkedButton, false);
                updating = false;
            }

            if (button != null) {
                updating = true;
                setButtonChecked(button, true);
                updating = false;
            }

            setChecked(button);
        }
    }

    private void setChecked(CompoundButton button) {
        checkedButton = button;
        if (checkedListener != null) {
            checkedListener.onButtonChecked(this, button);
        }
    }

    private void setButtonChecked(CompoundButton button, boolean value) {
        if (button != null) {
            button.setChecked(value);
        }
    }

    public CompoundButton getCheckedButton() {
        return checkedButton;
    }

    /**
     * A new listener immediately hears the current selection, if there is one.
     */
    public void setOnCheckedChangeListener(OnCheckedButtonChangeListener listener) {
        checkedListener = listener;
        if (checkedButton != null && listener != null) {
            listener.onButtonChecked(this, checkedButton);
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A check made by the user goes through check(). The callbacks that check() itself
            // triggers are skipped because updating is set.
            if (isChecked && !updating) {
                check(buttonView);
            } else if (checkedButton == buttonView && !updating) {
                updating = true;
                setButtonChecked(checkedButton, false);
                updating = false;
                setChecked(null);
            }
        }
    }

    public static interface OnCheckedButtonChangeListener {

        public void onButtonChecked(RadioLayout group, CompoundButton button);
    }
}
