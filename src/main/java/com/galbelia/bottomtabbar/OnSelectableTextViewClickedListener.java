/*
 * Callback contract receiving the clicked View, so implementers decide how to react.
 */
package com.galbelia.bottomtabbar;

import android.view.View;

public interface OnSelectableTextViewClickedListener {
	public void onTextViewClicked(View v);
}
