/*
 * Builds a shared screen shell for subclass activities. In onCreate it locks portrait orientation,
 * keeps the soft keyboard hidden and resizes for input, then inflates a base layout whose vertical
 * root gets an optional title bar followed by the subclass's content layout. Subclasses steer this
 * through hideTitleBar and getContentViewLayout. The title bar's left, right and title views are
 * looked up once and kept in fields, which the public setters change later. Those setters skip any
 * view that was not found, so they must run after super.onCreate and do nothing when the title bar
 * is hidden.
 */
package com.gd.ca.mail.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public abstract class BaseActivity extends Activity {
	private Dialog dialog;
	protected Context context;
	protected LayoutInflater mInflater;
	protected View base_layout;
	protected View headViewRoot;
	private View main_layout;
	private LinearLayout rootView;

	private TextView title = null;
	private TextView title_btn_left = null;
	private TextView title_btn_right = null;
	private ImageView imageview_btn_left = null;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getBaseContext();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because it becomes the whole content view further down.
		base_layout = mInflater.inflate(R.layout.activyty_base_layout, null);
		rootView = (LinearLayout) base_layout.findViewById(R.id.root_view);

		// The title bar is added before the content, so the LinearLayout places it on top. Its
		// height comes from the title_bar_height_ex dimension rather than from its own layout.
		if (!hideTitleBar()) {
			headViewRoot = mInflater.inflate(R.layout.layout_base_container_with_title, null);
			rootView.addView(headViewRoot, LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.title_bar_height_ex));
			setTitleBar(headViewRoot);
		}

		int layoutId = getContentViewLayout();
		// A value of 0 or below skips both injection and setContentView, so the activity shows
		// none of the base layout. Injection runs on main_layout before the subclass's onCreate
		// continues, so annotated fields can be used right after super.onCreate.
		if (layoutId > 0) {
			main_layout = mInflater.inflate(layoutId, null);
			ButterKnife.inject(this, main_layout);
			rootView.addView(main_layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			setContentView(base_layout);
		}
	}

	/**
	 * 设置标题样式
	 */
	private void setTitleBar(View titleRoot) {
		// Any id missing from the title layout leaves its field null, and every setter below
		// checks for that.
		title_btn_left = (TextView) titleRoot.findViewById(R.id.back_text_btn);
		imageview_btn_left = (ImageView) titleRoot.findViewById(R.id.back_img_btn);
		title_btn_right = (TextView) titleRoot.findViewById(R.id.tv_done);
		title = (TextView) titleRoot.findViewById(R.id.tv_title);
	}

	/**
	 * 隐藏标题栏
	 */
	protected abstract boolean hideTitleBar();

	/**
	 * 设置页面主view的布局
	 */
	protected abstract int getContentViewLayout();


	/**
	 * 设置标题左边按钮
	 */
	public final void setBtnLeft(final Object title, final View.OnClickListener onClickListener) {
		// A String shows the text button and hides the image. Any other value, including null,
		// shows the back image and hides the text, so setBtnLeft(null, l) gives an image-only back
		// button.
		if (title != null && title instanceof String) {
			if (title_btn_left != null) {
				title_btn_left.setVisibility(View.VISIBLE);
				title_btn_left.setText((String) title);

				title_btn_left.setOnClickListener(onClickListener);
				if (imageview_btn_left != null) {
					imageview_btn_left.setVisibility(View.GONE);
				}
			}
		} else {
			if (imageview_btn_left != null) {
				imageview_btn_left.setVisibility(View.VISIBLE);
				imageview_btn_left.setOnClickListener(onClickListener);
			}
			if (title_btn_left != null) {
				title_btn_left.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 隐藏标题左边按钮
	 */
	public final void setBtnLeftGone() {
		if (title_btn_left != null) {
			title_btn_left.setVisibility(View.GONE);
		}
		if (imageview_btn_left != null) {
			imageview_btn_left.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题右边按钮
	 */
	public final TextView setBtnRight(int resId, View.OnClickListener onClickListener) {
		// The resource id is turned into a String first, so it takes the text branch of the
		// overload below.
		return setBtnRight(getString(resId), onClickListener);
	}

	/**
	 * A title that is not a String keeps the current text but still shows the button and sets the
	 * listener. The return is null when the title bar has no tv_done view.
	 */
	public final TextView setBtnRight(Object title, View.OnClickListener onClickListener) {
		if (title_btn_right != null) {
			title_btn_right.setVisibility(View.VISIBLE);
			if (title instanceof String) {
				title_btn_right.setText((String) title);
			}
			title_btn_right.setOnClickListener(onClickListener);
		}
		return title_btn_right;
	}

	/**
	 * 设置标题栏文字
	 */
	public final TextView setTitleText(int resId) {
		return setTitleText(getString(resId), null);
	}

	public final TextView setTitleText(final Object title) {
		return setTitleText(title, null);
	}

	public final TextView setTitleText(int resId, View.OnClickListener onClickListener) {
		return setTitleText(getString(resId), onClickListener);
	}

	/**
	 * The listener is set only when it is non-null, so passing null keeps any listener set
	 * earlier.
	 */
	public final TextView setTitleText(Object title, View.OnClickListener onClickListener) {
		if (this.title != null) {
			this.title.setVisibility(View.VISIBLE);
			if (title instanceof String) {
				this.title.setText((String) title);
			}
			if (onClickListener != null) {
				this.title.setOnClickListener(onClickListener);
			}
		}
		return this.title;
	}
}
