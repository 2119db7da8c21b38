/*
 * Builds a filter header by inflating the filter layout into this LinearLayout. Its container,
 * icon and label are kept as public fields for callers to fill in. Both constructors run the same
 * setup, so the fields are set as soon as the view exists.
 */
package com.gd.ca.mail.thirdview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gd.ca.mail.R;

public class ContactHeadView extends LinearLayout {
	private LayoutInflater mInflater;
	public RelativeLayout filter_layout;
	public ImageView filter_imageview;
	public TextView filter_textview;
	public ContactHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public ContactHeadView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context){
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.layout_filter_view, null);
		
		// The view was inflated without a parent, so it gets explicit fill-both params here before
		// it is added.
		LayoutParams  layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(layoutParams);
		this.addView(view);
		
		filter_layout = (RelativeLayout) view.findViewById(R.id.filter_layout);
		filter_imageview = (ImageView) view.findViewById(R.id.filter_imageview);
		filter_textview = (TextView) view.findViewById(R.id.filter_textview);
	}
}
