/*
 * ListView adapter over a list of MenuFolderBean, with MenuEnum choosing the row layout and
 * whether rows are filled. getView inflates a row on first use, wraps it in a ViewHolder kept as
 * the view's tag, and reads that holder back when the row is recycled. Only mail_Folder mode sets
 * the name and icon from the bean. all_Folder and account_List inflate
 * mail_folder_account_list_item and leave its views as inflated. The count text view is bound but
 * never set here.
 */
package com.gd.ca.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gd.ca.mail.R;
import com.gd.ca.mail.bean.MenuFolderBean;
import com.gd.ca.mail.enumbean.MenuEnum;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<MenuFolderBean> beanArrayList;
    private MenuEnum mMenuEnum;

    /**
     * ButterKnife.inject fills these fields from the row view and throws if any of the three ids
     * is missing. Both row layouts are passed to this constructor, so both must contain all three
     * ids.
     */
    static class ViewHolder {
        @InjectView(R.id.mail_folder_list_item_name)
        TextView mail_folder_list_item_name;
        @InjectView(R.id.mail_folder_list_item_icon)
        ImageView mail_folder_list_item_icon;
        @InjectView(R.id.mail_folder_list_item_TxtNum)
        TextView mail_folder_list_item_TxtNum;

        public ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }

    public MenuAdapter(Context context, ArrayList<MenuFolderBean> list, MenuEnum menuEnum){
        this.mContext = context;
        // The list is kept by reference and not copied, so getCount and getView always read its
        // current contents.
        this.beanArrayList =list;
        this.mMenuEnum =menuEnum;
        this.mLayoutInflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return beanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder =(ViewHolder) convertView.getTag();
            // Recycled rows must be rebound to the current item
            if (this.mMenuEnum == MenuEnum.mail_Folder && holder != null) {
                MenuFolderBean bean = beanArrayList.get(position);
                holder.mail_folder_list_item_name.setText(bean.getFolderName());
                holder.mail_folder_list_item_icon.setBackgroundResource(bean.getFolderResource());
            }
        }else{

            MenuFolderBean bean = beanArrayList.get(position);

            switch (this.mMenuEnum) {
                case all_Folder:
                    // With a null parent, the attributes of the row layout's root view are ignored
                    // when it is inflated.
                    convertView =mLayoutInflater.inflate(R.layout.mail_folder_account_list_item,null);
                    holder =new ViewHolder(convertView);
                    break;
                case account_List:
                    convertView =mLayoutInflater.inflate(R.layout.mail_folder_account_list_item,null);
                    holder =new ViewHolder(convertView);
                    break;
                case mail_Folder:
                    convertView =mLayoutInflater.inflate(R.layout.mail_folder_list_item,null);
                    holder =new ViewHolder(convertView);
                    holder.mail_folder_list_item_name.setText(bean.getFolderName());
                    holder.mail_folder_list_item_icon.setBackgroundResource(bean.getFolderResource());
                    break;
                default:
                    break;
            }

            // The holder is stored on the row so a later recycled call can fetch it with getTag
            // instead of looking the views up again.
            convertView.setTag(holder);

        }

        return convertView;
    }
}
