/*
 * Hosts three tab screens inside one window through ActivityGroup's LocalActivityManager. A
 * bottom-tab click maps the clicked view's id to an index from 0 to 2, and showView starts the
 * matching embedded activity under a fixed id and swaps its decor view into bodyView. Tab 0 is a
 * message list for the first account's auto-expand folder, tab 1 is ContactActivity and tab 2 is
 * MineActivity. The activity registers itself with K9 as the bottom-bar listener, so other code
 * can slide the bar in or out, and unregisters on destroy only if it is still the one registered.
 */
package com.gd.ca.mail.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.MessageList;
import com.fsck.k9.search.LocalSearch;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.fragment.ContactFragment;
import com.gd.ca.mail.fragment.MailFragment;
import com.gd.ca.mail.fragment.MineFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galbelia.bottomtabbar.OnSelectableTextViewClickedListener;
import com.galbelia.bottomtabbar.SelectableBottomTextView;

import java.util.List;

public class MainTabActivity extends ActivityGroup implements OnSelectableTextViewClickedListener, K9.BottomBarListner{
    private LinearLayout bodyView;
    private Context mContext;
    /**
     * Index of the last chosen tab, starting at 0; a click on an unmatched view leaves it
     * unchanged, so the current tab is shown again.
     */
    private int flag = 0;
    private LinearLayout bottomView;
    private MailFragment mailFragment;
    private ContactFragment contactFragment;
    private MineFragment mineFragment;

    private SlidingMenu mSlidingMenu;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main_tab);
        bodyView = (LinearLayout) findViewById(R.id.activity_container_layout);
        bottomView = (LinearLayout) findViewById(R.id.bottom_tab_layout);
        ((SelectableBottomTextView)findViewById(R.id.tab_mail)).setOnTextViewClickedListener(this);
        ((SelectableBottomTextView)findViewById(R.id.tab_contact)).setOnTextViewClickedListener(this);
        ((SelectableBottomTextView)findViewById(R.id.tab_mine)).setOnTextViewClickedListener(this);
        // Registered before the first tab starts, so the embedded screens can already reach
        // showBottomBar and hideBottomBar.
        K9.setmBottomBarListner(this);
        showView(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer tab activity may have registered itself already.
        if (K9.getmBottomBarListner() == this) {
            K9.setmBottomBarListner(null);
        }
    }




    /**
     * Each tab uses a fixed id; LocalActivityManager keeps the embedded activity under that id,
     * and with FLAG_ACTIVITY_SINGLE_TOP an existing one of the same class is handed the new intent
     * rather than recreated. Any flag other than 0, 1 or 2 does nothing.
     */
    public void showView(int flag){
        switch (flag){
            case 0:
                final List<Account> accounts = Preferences.getPreferences(this).getAccounts();
                // At least one account must exist, or get(0) throws IndexOutOfBoundsException.
                final Account account = accounts.get(0);
                // The search is limited to that account and to its auto-expand folder only.
                LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
                search.addAllowedFolder(account.getAutoExpandFolderName());
                search.addAccountUuid(account.getUuid());

                // Clearing first keeps a single tab body in the container.
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity("tab_mail",MessageList.intentDisplaySearch(this,search,false,true,true)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
                break;
            case 1:
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity("tab_contact",new Intent(mContext,ContactActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
                break;
            case 2:
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity("tab_mine",new Intent(mContext,MineActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
                break;
        }
    }


    @Override
    public void onTextViewClicked(View v) {
       switch (v.getId()){
           case R.id.tab_mail:
               flag = 0;
               break;
           case R.id.tab_contact:
               flag = 1;
               break;
           case R.id.tab_mine:
               flag = 2;
               break;
       }
        // For example, tapping tab_contact sets flag to 1, and showView(1) embeds ContactActivity.
        showView(flag);
    }

    @Override
    public void showBottomBar() {
        // Acts only when the bar is GONE; making it INVISIBLE gives it layout space while it
        // slides, and it becomes VISIBLE when the animation ends.
        if (bottomView!=null&&bottomView.getVisibility() == View.GONE){
            bottomView.setVisibility(View.INVISIBLE);
            // The X delta is the same at start and end, so the only movement is vertical, from 30
            // pixels down back to 0, over 300 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(bottomView.getLeft(),bottomView.getLeft(),30,0);
            translateAnimation.setDuration(300);
            // A tension of 0.6 overshoots the end point slightly before settling.
            translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
            bottomView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideBottomBar() {
        // Acts only when the bar is VISIBLE; because it stays VISIBLE until the slide ends, a
        // second call during the slide starts the animation again.
        if (bottomView!=null&&bottomView.getVisibility() == View.VISIBLE){
            // Slides the bar 30 pixels down; it is set to GONE only at the end, so the layout
            // collapses after the motion.
            Animation translateAnimation = new TranslateAnimation(bottomView.getLeft(),bottomView.getLeft(),0,30);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
            bottomView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomView.setVisibility(View.GONE);
                }
            });
        }
    }
}
