/*
 * A tab label whose top icon and text colour follow its selected state. The constructor reads the
 * per-state icons and colours from the SelectableView attributes, applies the default state
 * through setSelected, and makes the view its own click listener. A tap first asks a
 * BottomTextViewGroup parent to move the selection here, then tells this view's own listener.
 */
package com.galbelia.bottomtabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A tab label with an icon above its text. Its SelectableView attributes give the icon and the
 * text colour of the selected and the unselected state.
 */
public class SelectableBottomTextView extends TextView implements View.OnClickListener {
	private int selectedIcon;
	private int unselectedIcon;
	private int selectedColor;
	private int unselectedColor;
	private OnSelectableTextViewClickedListener mListener;

	public SelectableBottomTextView(Context context) {
		this(context, null);
	}

	public SelectableBottomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableView);
		// A missing icon reads as 0, which setCompoundDrawablesWithIntrinsicBounds treats as no
		// drawable; a missing colour falls back to the text colour the TextView attributes already
		// set.
		selectedIcon = a.getResourceId(R.styleable.SelectableView_selected_icon, 0);
		unselectedIcon = a.getResourceId(R.styleable.SelectableView_unselected_icon, 0);
		selectedColor = a.getColor(R.styleable.SelectableView_text_selected_color, getCurrentTextColor());
		unselectedColor = a.getColor(R.styleable.SelectableView_text_unselected_color, getCurrentTextColor());
		boolean selected = a.getBoolean(R.styleable.SelectableView_default_selected, false);
		a.recycle();
		setSelected(selected);
		// setOnClickListener is not overridden here, so a later call to it replaces this listener
		// and taps stop moving the selection; setOnTextViewClickedListener leaves it in place.
		super.setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setCompoundDrawablesWithIntrinsicBounds(0, selected ? selectedIcon : unselectedIcon, 0, 0);
		setTextColor(selected ? selectedColor : unselectedColor);
	}

	public void setOnTextViewClickedListener(OnSelectableTextViewClickedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Outside a BottomTextViewGroup a tap only reaches the listener. Inside one, select
		// ignores an already selected tab, but the listener still hears every tap.
		if (getParent() instanceof BottomTextViewGroup) {
			((BottomTextViewGroup) getParent()).select(this);
		}
		if (mListener != null) {
			mListener.onTextViewClicked(this);
		}
	}
}
