package com.galbelia.bottomtabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom bar: keeps exactly one of its tabs selected and reports each change of selection.
 */
public class BottomTextViewGroup extends LinearLayout {
	private OnTextViewSelectedChanged mListener;

	public BottomTextViewGroup(Context context) {
		super(context);
	}

	public BottomTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextViewSelectedChanged(OnTextViewSelectedChanged listener) {
		mListener = listener;
	}

	/**
	 * Selects the child and unselects the others; the listener hears of it only when the
	 * selection moved.
	 */
	public void select(View child) {
		int index = indexOfChild(child);
		if (index < 0 || child.isSelected()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		if (mListener != null) {
			mListener.onTextViewSelectedChanged(this, index);
		}
	}
}
