package com.torravex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * A control with a collection of CompoundButton controls whose Checked property can
 * be set programmatically or by user interaction.
 */
public class RadioLayout extends LinearLayout {

	public interface RadioCheckListener {

		void onCheckChanged(RadioLayout group, CompoundButton checkedButton);

	}

	private RadioCheckListener checkListener;

	/**
	 * Null means nothing is selected; setCheckedButton(null) clears the selection and reports null
	 * to the listener.
	 */
	private CompoundButton checkedButton = null;

	/**
	 * Set while this class changes a button's state itself, so CheckedChangeHandler ignores the
	 * callback that change fires instead of re-entering setCheckedButton.
	 */
	private boolean updating = false;

	// Registers views added anywhere below this layout
	private OnHierarchyChangeListener hierarchyListener = new RadioLayoutHierarchyListener(
			this);

	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public RadioLayout(Context context) {
		this(context, null);
	}

	public RadioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Created before any child is added, because attachListeners installs this same instance
		// on every button.
		this.checkedChangeListener = new CheckedChangeHandler();

		this.setOnHierarchyChangeListener(hierarchyListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Re-apply the checked state of the button found while inflating
		if (checkedButton != null) {
			updating = true;
			setButtonChecked(checkedButton, true);
			updating = false;

			setChecked(checkedButton);
		}
	}

	private void attachListeners(View newView) {
		if (newView instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) newView;

			// A newly attached checked button replaces the current one
			if (checkedButton != button && button.isChecked()) {
				updating = true;

				if (checkedButton != null) {
					setButtonChecked(checkedButton, false);
				}

				updating = false;

				setChecked(button);
			}

			// Every button below this layout shares one handler, which keeps at most one button
			// checked.
			button.setOnCheckedChangeListener(checkedChangeListener);
		} else if (newView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) newView;

			// Propagate down the hierarchy if not assigned to
			// another radio group.
			if (!(vg instanceof RadioGroup) && !(vg instanceof RadioLayout)) {
				for (int x = 0; x < vg.getChildCount(); x++) {
					attachListeners(vg.getChildAt(x));
				}

				// If new hierarchies added, pick up any bare views
				vg.setOnHierarchyChangeListener(hierarchyListener);
			}
		}
	}

	public void setCheckedButton(CompoundButton checkButton) {
		if (checkButton == checkedButton) {
			// Nothing to do for the button that is already checked.
			return;
		}

		if (checkedButton != null) {
			updating = true;
			setButtonChecked(checkedButton, false);
			updating = false;
		}

		if (checkButton != null) {
			updating = true;
			setButtonChecked(checkButton, true);
			updating = false;
		}

		setChecked(checkButton);
	}

	/**
	 * Only updates the record and notifies; the caller has already set the buttons' states.
	 */
	private void setChecked(CompoundButton newChecked) {
		this.checkedButton = newChecked;

		if (this.checkListener != null) {
			this.checkListener.onCheckChanged(this, newChecked);
		}
	}

	private void setButtonChecked(CompoundButton what, boolean state) {
		if (what != null) {
			what.setChecked(state);
		}
	}

	public CompoundButton getCheckedButton() {
		return checkedButton;
	}

	public void setOnCheckedChangeListener(RadioCheckListener listener) {
		// The listener hears about every change, including null when the selection is cleared.
		this.checkListener = listener;

		// Report the current selection to the new listener
		if (listener != null && this.checkedButton != null) {
			listener.onCheckChanged(this, this.checkedButton);
		}
	}

	private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// A button that is checked outside an update becomes the selection, and the previous
			// one is unchecked.
			if (isChecked && !updating) {
				setCheckedButton(buttonView);
			} else if (checkedButton == buttonView && !updating) {

				// The checked button was unchecked: clear the selection
				updating = true;
				setButtonChecked(checkedButton, false);
				updating = false;

				setChecked(null);
			}
		}
	}
}
