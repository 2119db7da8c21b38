/*
 * Lays out a text field with a fixed label beside it and a one-pixel-high underline beneath. The
 * constructor creates the label and the underline first. The overridden addView then catches the
 * single EditText child, moves its hint into the label, shifts the field right by the hint's width
 * and hooks focus changes that recolour the underline. The label and the EditText both take the
 * field's hint colours, and the layout's tag, when it is a String, becomes the field's new hint.
 */
package com.gd.ca.mail.thirdview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gd.ca.mail.R;

public class FloatLabelLayout extends FrameLayout {
	private static final long ANIMATION_DURATION = 150L;

	private EditText mEditText;
	private TextView mLabel;
	private View line;
	private static final float DEFAULT_PADDING_LEFT_RIGHT_DP = 3;

	public FloatLabelLayout(Context context) {
		this(context, null);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FloatLabelLayout);

		// The side padding defaults to 3dp.
		int padding = typedArray.getDimensionPixelSize(R.styleable.FloatLabelLayout_floatLabelSidePadding,
				dipsToPix(DEFAULT_PADDING_LEFT_RIGHT_DP));
		// The label is created here, before any XML child is added, because addView reads it as
		// soon as the EditText arrives.
		mLabel = new TextView(context);
		mLabel.setGravity(Gravity.CENTER_VERTICAL);
		mLabel.setTextAppearance(context, typedArray.getResourceId(R.styleable.FloatLabelLayout_floatLabelTextAppearance,
				android.R.style.TextAppearance_Small));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 15);
		
		addView(mLabel, -1, lp);
		
		//下划线
		line = new View(context);
		line.setBackgroundColor(getResources().getColor(R.color.line_color));
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, dipsToPix(1));
		lps.gravity = Gravity.BOTTOM;
		addView(line, -1, lps);
		typedArray.recycle();
	}

	@Override
	public final void addView(View child, int index,
			ViewGroup.LayoutParams params) {
		// Only an EditText is intercepted; the label, the underline and any other children pass
		// straight to the FrameLayout. A second EditText throws.
		if (child instanceof EditText) {
			if (mEditText != null) {
				throw new IllegalArgumentException(
						"We already have an EditText, can only have one");
			}
			mEditText = (EditText) child;
			LayoutParams lp = new LayoutParams(params);
			mLabel.setTextColor(mEditText.getHintTextColors());
			mEditText.setTextColor(mEditText.getHintTextColors());
			mEditText.setCursorVisible(true);

			if (!TextUtils.isEmpty(mEditText.getHint())) {
				String text = mEditText.getHint().toString();
				mLabel.setText(text);
				// Pushes the field right past the label. For a hint measuring 60 px with 10 px of
				// left padding, leftMargin is 70 px.
				lp.leftMargin = (int) (mEditText.getPaint().measureText(text) + mEditText.getPaddingLeft());
				Object tag = getTag();
				if (tag instanceof String) {
					mEditText.setHint(tag.toString());
				} else {
					mEditText.setHint(null);
				}
				// getTextSize is in pixels and setTextSize(float) expects sp, so dividing by
				// scaledDensity matches the two sizes; 32 px at scaledDensity 2 gives 16 sp.
				mLabel.setTextSize((mEditText.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
				mLabel.setPadding(0, mEditText.getPaddingTop(), mEditText.getPaddingRight(), mEditText.getPaddingBottom());
			}
			params = lp;
			setEditText();
		}

		super.addView(child, index, params);
	}

	public void setHint(String text) {
		mLabel.setText(text);
	}

	private void setEditText() {
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line.setBackgroundColor(getResources().getColor(
							R.color.line_focous_color));
				} else {
					line.setBackgroundColor(getResources().getColor(
							R.color.line_color));
				}
			}
		});
		// Clearing the field's background leaves the underline view as its only visible border.
		mEditText.setBackgroundResource(0);
		line.setPadding(mEditText.getPaddingLeft(), 0, mEditText.getPaddingRight(), mEditText.getPaddingBottom());
	}

	private void showLabel() {
	}

	private void hideLabel() {
	}

	/**
	 * Returns the {@link EditText} child of this layout.
	 */
	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * Returns the {@link TextView} used to display the label of the text input
	 * field.
	 */
	public TextView getLabel() {
		return mLabel;
	}

	/**
	 * Converts dp to pixels using the display density and truncates the result; 3 dp at density
	 * 2.0 gives 6 px.
	 */
	private int dipsToPix(float dps) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
	}
}
