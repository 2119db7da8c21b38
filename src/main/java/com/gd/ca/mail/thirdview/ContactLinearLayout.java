/*
 * Wraps one contact detail row. Each constructor saves the context and inflates the detail item
 * layout into this LinearLayout, then keeps its label, editable field and button as public fields
 * so the owning screen can set text and listeners directly.
 */
package com.gd.ca.mail.thirdview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gd.ca.mail.R;

public class ContactLinearLayout extends LinearLayout {
	public Context context;
	public TextView contact_label;
	public EditText content_tv;
	public ImageButton content_btn;
	public ContactLinearLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public ContactLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	public ContactLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView(){
		// Inflating with a null root means the row's root layout_* attributes from XML are not
		// applied, so addView gives it this layout's default params.
		View myView = LayoutInflater.from(context).inflate(R.layout.layout_contact_detail_item, null);
		contact_label = (TextView) myView.findViewById(R.id.contact_label);
		content_tv = (EditText) myView.findViewById(R.id.content_tv);
		content_btn = (ImageButton) myView.findViewById(R.id.content_btn);
		this.addView(myView);
	}

}
