/*
 * Draws the 27 labels in equal horizontal bands down the view's height and maps a touch's y back
 * to a band index. dispatchTouchEvent keeps the touched index in choose. It calls the listener and
 * fills the dialog TextView only when the finger enters a new band, and it resets both on up or
 * cancel. onDraw paints the chosen band in the focus color. The listener and the dialog may stay
 * null, in which case they are skipped.
 */
package com.gd.ca.mail.contact.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gd.ca.mail.R;

/**
 * The letter bar beside the contact list: A to Z and #. The touched letter goes to the listener
 * and is shown in the TextView given by setTextView while the finger is down.
 */
public class SideBar extends View {
	public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is touched; an index from 0 to 26 marks the band drawn in the focus
	 * color.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter owns one band of height/27; a 540 px tall bar gives 20 px per band.
		float singleHeight = getHeight() / (float) letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.line_focous_color : R.color.tab_text_unselected));
			// The baseline is the band's bottom raised by the descent, so letter i stays inside
			// band i; x is the middle because the text align is CENTER.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Same band math as onDraw: y = 250 on a 540 px view gives (int)(250 / 540 * 27) = 12,
		// which is "M"; indexes outside 0..26 are dropped by the range check below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
