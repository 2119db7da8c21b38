/*
 * Shows a bottom-anchored menu with reply, reply-all and forward items, all sharing the caller's
 * click listener. The constructor inflates the menu, builds an inner PopupWindow kept in the
 * public window field and displays it at once at the bottom of the activity's reply view, so
 * creating the object is what opens the menu. When that popup is dismissed, the activity window's
 * alpha is set back to 1.
 */
package com.gd.ca.mail.thirdview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gd.ca.mail.R;

public class ReplyMenuWindow extends PopupWindow {
	private Activity context;
	public PopupWindow window;

	public ReplyMenuWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mailread_popup_reply_menu, null);
		view.findViewById(R.id.reply_item).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.reply_all_item).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.forward_item).setOnClickListener(itemsOnClick);
		window = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		window.setFocusable(true);
		// 设置PopupWindow的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);//PopupWindow背景
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.PopupAnimation);
		// The activity must already contain the message_view_reply view, since the popup is shown
		// relative to it.
		window.showAtLocation((View) context.findViewById(R.id.message_view_reply),
				Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                //这里写隐藏popupwindow之后需要进行的操作代码
                System.out.println("popWindow消失");
                ReplyMenuWindow.this.backgroundAlpha(1f);
            }
        });
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}
}
