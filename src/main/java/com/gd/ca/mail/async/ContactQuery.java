/*
 * Loads every stored contact on a background thread, replaces missing names with the email, tags
 * each contact with an uppercase initial from its pinyin or "#", sorts the list with
 * PinyinComparator and hands it to the callback. The constructor starts the thread itself, so
 * creating an instance is the whole call. The callback runs on that worker thread. Any exception
 * is printed, and the callback is then not called.
 */
package com.gd.ca.mail.async;

import android.content.Context;
import android.text.TextUtils;

import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.HanyuParser;
import com.gd.ca.mail.contact.pinyin.PinyinComparator;
import com.gd.ca.mail.contact.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactQuery implements Runnable {
    private Context context;
    private PinyinComparator pinyinComparator;
    private ContactInterface mContactInterface;

    /**
     * Receives the sorted list on the worker thread that the constructor started.
     */
    public interface ContactInterface {
        void getContactsDone(List<SortModel> sortList);
    }

    /**
     * The fields are set before the thread starts, so run() sees them. The thread starts before
     * the constructor returns.
     */
    public ContactQuery(Context context,ContactInterface contactInterface) {
        this.context = context;
        pinyinComparator = new PinyinComparator();
        this.mContactInterface = contactInterface;
        (new Thread(this)).start();
    }

    @Override
    public void run() {

        List<SortModel> pinyinList = new ArrayList<>();
        try {

            ContactDbManager dbManager = ContactDbManager.getInstance(context);
            dbManager.open();
            List<SortModel> sortList;
            // The connection is closed even if the query throws; the returned list is used only
            // after the close.
            try {
                sortList = dbManager.findAll(new String[]{ContactDbManager.Id, ContactDbManager.person, ContactDbManager.address});
            } finally {
                dbManager.close();
            }

            //获取拼音
            for (SortModel sortModel : sortList) {
                String name = sortModel.getName();
                // A contact with a null or empty name is labelled and sorted by its email, and the
                // model is changed to hold that email as its name.
                if (TextUtils.isEmpty(name))
                    name = sortModel.getEmail();
                sortModel.setName(name);
                String pinyin = new HanyuParser().getStringPinYin(name);
                // Only the first pinyin letter is used. Anything outside A to Z, such as a digit,
                // or no letter at all, is grouped under "#".
                String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.getDefault());

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
                } else {
                    sortModel.setSortLetters("#");
                }
                pinyinList.add(sortModel);
            }
            // 根据a-z进行排序源数据
            Collections.sort(pinyinList, pinyinComparator);

            // With a null callback the query and sort still run, but the result is dropped.
            if (mContactInterface != null) {
                mContactInterface.getContactsDone(pinyinList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
