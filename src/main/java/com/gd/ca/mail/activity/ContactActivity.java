/*
 * Shows contacts supplied by ContactQuery in a list grouped under sticky letter headers, lets the
 * user tick any number of them, and hands the ticked ones back to the caller. Loading starts in
 * onCreate: the query's callback refills the list backing the adapter and posts a message, and the
 * handler then swaps the loading spinner for the list and refreshes the adapter and title. Each
 * tap flips one entry's check flag and reruns setTextTitle, which rebuilds sortModelArrayList, so
 * the OK button returns the entries ticked as of the last tap or load. Touching a letter on the
 * side bar jumps to the first entry of that section.
 */
package com.gd.ca.mail.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.async.ContactQuery;
import com.gd.ca.mail.contact.ContactsDetailsActivity;
import com.gd.ca.mail.contact.StickyListHeadersListView;
import com.gd.ca.mail.contact.pinyin.SideBar;
import com.gd.ca.mail.contact.pinyin.SortAdapter;
import com.gd.ca.mail.contact.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener,StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener
        , StickyListHeadersListView.OnStickyHeaderChangedListener, ContactsDetailsActivity.ContactRefreshListner {

    private SideBar sideBar;
    private TextView dialog;
    private Context context;
    /**
     * Never changed after this initialiser, so on API 11 and above sticky headers always fade
     * while being pushed off.
     */
    private boolean fadeHeader = true;
    /**
     * Format string with a count placeholder, read from resources in onCreate and filled in by
     * setTextTitle.
     */
    private String titleStr = null;
    private FrameLayout contactLayout;
    private StickyListHeadersListView stickyList;
    /**
     * Handed to the adapter once; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same object.
     */
    private List<SortModel> sourceDataList;
    private SortAdapter adapter;
    private static final int get_contact_list_handler = 1;
    private static final int update_contact_list_handler = 2;
    /**
     * Ticked subset of sourceDataList, rebuilt from scratch on every setTextTitle call and sent
     * back by the OK button.
     */
    private ArrayList<SortModel>  sortModelArrayList;
    private RelativeLayout loadingLayout;

    /**
     * Created on the thread that builds the activity, so handleMessage makes the view changes on
     * that thread's looper, whichever thread ContactQuery calls back on.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case get_contact_list_handler:
                    contactLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    setTextTitle();
                    break;

            }
        }
    };

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_contact;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleStr = getResources().getString(R.string.selected_people);
        sortModelArrayList = new ArrayList<SortModel>();
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends the ticked contacts back to the starting activity as a serializable list under the
        // key contact_list, then closes.
        setBtnRight(getResources().getString(R.string.okay_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact_list",sortModelArrayList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Order matters. initViews creates the views and sourceDataList that startLoadData and
        // setTextTitle use; calling them first would throw a NullPointerException.
        initViews();
        startLoadData();
        setTextTitle();
    }

    private void startLoadData() {
        contactLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        new ContactQuery(context,new ContactQuery.ContactInterface() {
            @Override
            public void getContactsDone(List<SortModel> sortModels) {
                // Clearing first means a reload through refreshContact replaces entries instead of
                // appending duplicates.
                sourceDataList.clear();
                sourceDataList.addAll(sortModels);
                // Only a message is posted here; the views, adapter and title are updated in the
                // handler.
                handler.sendEmptyMessage(get_contact_list_handler);
            }
        });
    }

    /**
     * A contact opened from the list was saved or deleted: the list is loaded again.
     */
    @Override
    public void refreshContact(boolean isRefresh) {
        startLoadData();
    }

    /**
     * 更新标题
     */
    private void setTextTitle() {
        // Counts ticked entries while collecting them: with 3 ticked, titleStr is formatted with
        // 3; with none, the select_contacts text is shown instead.
        String str;
        sortModelArrayList.clear();
        int num = 0;
        for (SortModel sortModel:sourceDataList){
            if (sortModel.isCheck()){
                num++;
                sortModelArrayList.add(sortModel);
            }
        }
        if (num == 0){
            str = getResources().getString(R.string.select_contacts);
        } else {
            str = String.format(titleStr,num);
        }
        setTitleText(str);
    }

    private void initViews(){
        context = this;
        sideBar = (SideBar)findViewById(R.id.contact_select_sidrbar);
        dialog = (TextView)findViewById(R.id.contact_select_dialog);
        contactLayout = (FrameLayout)findViewById(R.id.contact_layout);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        ImageView loadingImageview = (ImageView)findViewById(R.id.contact_iv_route);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageview.getBackground();
        loadingAnimation.start();
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no entry starts with that letter, so the list stays where
                // it is.
                if(position != -1){
                    stickyList.setSelection(position);
                }

            }
        });
        // The header offset and header changed listeners set here drive the header fading in the
        // two callbacks at the end of the class.
        stickyList = (StickyListHeadersListView)findViewById(R.id.contact_select_list);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setStickyHeaderTopOffset(-10);
        stickyList.setFastScrollEnabled(true);
        stickyList.setFastScrollAlwaysVisible(true);
        sourceDataList = new ArrayList<>();
        // The adapter holds sourceDataList itself, so the in-place refill in startLoadData shows
        // up after notifyDataSetChanged.
        adapter = new SortAdapter(context, sourceDataList,true);
        stickyList.setAdapter(adapter);
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed without any action.
            return true;
        }
        if (id == R.id.action_add_contact) {
            // The activity passes itself as the refresh listener with null as the second argument,
            // so refreshContact runs startLoadData again when that screen reports back.
            ContactsDetailsActivity.actionContactsDetail(this, null, this);
            return true;
        }

        // Any other item is also reported as handled.
        return true;
    }

    // position is 0-based
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is used directly as an index into sourceDataList, the adapter's backing list.
        SortModel sortModel = sourceDataList.get(position);
        // The title is rebuilt before notifyDataSetChanged, so sortModelArrayList already holds
        // this change when the rows redraw.
        sortModel.setCheck(!sortModel.isCheck());
        setTextTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    // this could be useful if you want to collapse your header
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // setAlpha exists only from API 11; @TargetApi silences lint, but it is this runtime check
        // that keeps older devices from calling it.
        if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The offset is cast to float so the division is not integer division: with a 40-pixel
            // header and offset 10, alpha becomes 1 - 0.25 = 0.75, where integer division would
            // give 1.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A header that becomes sticky starts fully opaque, clearing any fade set by
        // onStickyHeaderOffsetChanged.
        header.setAlpha(1);
    }
}
