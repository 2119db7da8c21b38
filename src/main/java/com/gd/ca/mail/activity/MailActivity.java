/*
 * Sets activity_mail as the content view, keeps the activity as its own context, and looks up
 * three list views from the layout; no adapter or listener is attached to them here.
 */
package com.gd.ca.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.gd.ca.mail.R;

public class MailActivity extends Activity{

    private Context mContext;


    /**
     * Package-private, so other classes in this package can reach these lists.
     */
    ListView all_folder_listview;
    ListView  account_listview;
    ListView  mail_folder_listview;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        mContext = this;

        // views can only be looked up once the content view is set
        all_folder_listview = (ListView) findViewById(R.id.all_folder_listview);
        account_listview = (ListView) findViewById(R.id.account_listview);
        mail_folder_listview =(ListView) findViewById(R.id.mail_folder_listview);

        getActionBar();
        getActionBar();


    }
}
