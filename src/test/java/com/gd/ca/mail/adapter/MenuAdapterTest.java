/*
 * Tests how MenuAdapter builds rows for the three menu kinds. Mail-folder rows use the folder row
 * layout, show each bean's name with its icon as the background, and rebind a passed-in view.
 * All-folder and account-list rows inflate the account row layout, whose name text stays empty for
 * these beans.
 */
package com.gd.ca.mail.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gd.ca.mail.R;
import com.gd.ca.mail.bean.MenuFolderBean;
import com.gd.ca.mail.enumbean.MenuEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a bean with only a name and an icon resource; the drawables serve only as two
     * distinct icons.
     */
    private static MenuFolderBean bean(String name, int icon) {
        MenuFolderBean bean = new MenuFolderBean();
        bean.setFolderName(name);
        bean.setFolderResource(icon);
        return bean;
    }

    private ArrayList<MenuFolderBean> folders() {
        ArrayList<MenuFolderBean> list = new ArrayList<MenuFolderBean>();
        list.add(bean("Inbox", R.drawable.attach_txt));
        list.add(bean("Sent", R.drawable.attach_pdf));
        return list;
    }

    private static void assertRow(View row, String name, int icon) {
        assertEquals(name, ((TextView) row.findViewById(R.id.mail_folder_list_item_name)).getText().toString());
        // Drawables cannot be compared directly, so the icon is matched by the resource id the
        // Robolectric shadow records for the background.
        assertEquals(icon, shadowOf(row.findViewById(R.id.mail_folder_list_item_icon).getBackground())
                .getCreatedFromResId());
    }

    @Test
    public void mailFolderRowsShowNameAndIconAlsoWhenRecycled() {
        MenuAdapter adapter = new MenuAdapter(context, folders(), MenuEnum.mail_Folder);
        View row = adapter.getView(0, null, null);
        assertEquals(R.layout.mail_folder_list_item, row.getSourceLayoutResId());
        assertRow(row, "Inbox", R.drawable.attach_txt);
        View recycled = adapter.getView(1, row, null);
        // Passing the first row back as convertView must return that same view, now rebound to the
        // second bean, so no old name or icon remains.
        assertEquals(row, recycled);
        assertRow(recycled, "Sent", R.drawable.attach_pdf);
    }

    @Test
    public void allFolderAndAccountRowsInflateTheAccountRow() {
        for (MenuEnum menu : new MenuEnum[] {MenuEnum.all_Folder, MenuEnum.account_List}) {
            View row = new MenuAdapter(context, folders(), menu).getView(0, null, null);
            assertEquals(R.layout.mail_folder_account_list_item, row.getSourceLayoutResId());
            // The account row layout leaves the name empty for a folder bean.
            assertEquals("", ((TextView) row.findViewById(R.id.mail_folder_list_item_name)).getText().toString());
        }
    }
}
