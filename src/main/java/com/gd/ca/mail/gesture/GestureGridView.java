/*
 * Keeps each point's state in states and the drawn order in path, both indexed 0 to 8. Touch
 * events fill them, and onDraw renders lines along path plus a circle per point, sized and colored
 * by state. On ACTION_UP the path becomes a code such as "1,5,9" for the listener, which answers
 * with clear or showWrong. All geometry is derived on each call from the view's size: a square
 * grid whose side is min(width, height), centered in the view.
 */
package com.gd.ca.mail.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gd.ca.mail.R;
import com.gd.ca.mail.gesture.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine-point grid. Points are numbered 1 to 9, row by row; a finished gesture is handed to the
 * listener as its points' numbers joined by commas, in the order they were drawn.
 */
public class GestureGridView extends View {

	public interface OnGestureListener {
		void onGesture(String code);
	}

	/**
	 * Index i is point i + 1; values are the Constants point states.
	 */
	private final int[] states = new int[9];
	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureListener listener;
	/**
	 * The last touch position, which onDraw uses for the live line from the last point to the
	 * finger.
	 */
	private float touchX, touchY;
	/**
	 * True between down and up; onDraw draws the trailing line only while it holds.
	 */
	private boolean drawing;

	public GestureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	/** Puts every point back in the normal state. */
	public void clear() {
		path.clear();
		for (int i = 0; i < states.length; i++) {
			states[i] = Constants.POINT_STATE_NORMAL;
		}
		invalidate();
	}

	/** Shows the last gesture's points in the wrong state until the next touch. */
	public void showWrong() {
		// Only the path's points change, so the other points stay normal; the next ACTION_DOWN
		// calls clear.
		for (int i : path) {
			states[i] = Constants.POINT_STATE_WRONG;
		}
		invalidate();
	}

	private float cell() {
		// Cells are squares of a third of the shorter side; a 900x1200 view gives 300 px cells.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		// Column i % 3, shifted to center the grid horizontally; in the 900x1200 view, index 4
		// gives x = 1.5 * 300 + 0 = 450.
		return (i % 3 + 0.5f) * cell() + (getWidth() - 3 * cell()) / 2;
	}

	private float centerY(int i) {
		// Row i / 3, shifted to center the grid vertically; index 4 in the same view gives y = 1.5
		// * 300 + (1200 - 900) / 2 = 600.
		return (i / 3 + 0.5f) * cell() + (getHeight() - 3 * cell()) / 2;
	}

	/** The point under (x, y), or -1. */
	private int pointAt(float x, float y) {
		// The hit radius is a third of a cell (100 px there), so a touch between points selects
		// none.
		float radius = cell() / 3;
		for (int i = 0; i < states.length; i++) {
			if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clear();
			drawing = true;
			// fall through: the point under the finger is taken at once
		case MotionEvent.ACTION_MOVE:
			int i = pointAt(touchX, touchY);
			// Only normal points are added, so each point appears at most once in a gesture; a
			// move with no prior down is ignored because drawing is false.
			if (drawing && i >= 0 && states[i] == Constants.POINT_STATE_NORMAL) {
				states[i] = Constants.POINT_STATE_SELECTED;
				path.add(i);
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!path.isEmpty() && listener != null) {
				StringBuilder code = new StringBuilder();
				for (int p : path) {
					// Indices shift by one: path [0, 4, 8] gives "1,5,9".
					code.append(code.length() == 0 ? "" : ",").append(p + 1);
				}
				listener.onGesture(code.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private int color(int state) {
		int id = state == Constants.POINT_STATE_SELECTED ? R.color.line_focous_color
				: state == Constants.POINT_STATE_WRONG ? R.color.red : R.color.line_color;
		return getResources().getColor(id);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!path.isEmpty()) {
			// All lines take the color of the first point's state, which showWrong sets for every
			// path point at once.
			paint.setColor(color(states[path.get(0)]));
			for (int k = 1; k < path.size(); k++) {
				canvas.drawLine(centerX(path.get(k - 1)), centerY(path.get(k - 1)),
						centerX(path.get(k)), centerY(path.get(k)), paint);
			}
			if (drawing) {
				int last = path.get(path.size() - 1);
				canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
			}
		}
		for (int i = 0; i < states.length; i++) {
			paint.setColor(color(states[i]));
			// Normal points get radius cell / 8, while selected or wrong ones get cell / 5.
			canvas.drawCircle(centerX(i), centerY(i), cell() / (states[i] == Constants.POINT_STATE_NORMAL ? 8 : 5), paint);
		}
	}
}
