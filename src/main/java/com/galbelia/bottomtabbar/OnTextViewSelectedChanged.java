/*
 * Callback contract receiving a BottomTextViewGroup together with an int selection index.
 */
package com.galbelia.bottomtabbar;

public interface OnTextViewSelectedChanged {
	public void onTextViewSelectedChanged(BottomTextViewGroup parent , int selectedIndex);
}
