/*
 * Shows one stored contact and lets the user edit or delete it, or add a new contact, writing each
 * change straight through ContactDbManager. actionContactsDetail starts the screen, passing the
 * contact as a Serializable extra and keeping the refresh listener in a static field. Without a
 * contact the screen opens in Add mode; with one it opens in Edit mode, showing the details first.
 * Switching modes rebuilds the rows inside dataLayout. A shared TextWatcher checks the fields
 * again on each edit and sets canSave, which the save button checks before it touches the
 * database.
 */
package com.gd.ca.mail.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsck.k9.EmailAddressValidator;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.ConfirmationDialog;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.helper.Utility;
import com.fsck.k9.mail.Address;
import com.gd.ca.mail.R;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SortModel;
import com.gd.ca.mail.thirdview.ContactHeadView;
import com.gd.ca.mail.thirdview.ContactLinearLayout;
import com.gd.ca.mail.utils.ToastUtil;

public class ContactsDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Intent key for the SortModel being shown; when it is absent, the screen adds a new contact.
     */
    private static final String EXTRA_MODEL = "extra_model";

    private ContactLinearLayout mNameLayout;
    private ContactLinearLayout mMailLayout;
    private ContactLinearLayout mDeleteLayout;
    private ContactHeadView mAvatarImageView;
    private static final int DIALOG_REMOVE_CONTACT = 1;
    private LinearLayout dataLayout;
    private Context context;
    private SortModel sortModel;
    private TextView personName;
    /**
     * Static, so the launcher can hand it over without putting it in the Intent. It holds the last
     * listener passed to actionContactsDetail and is shared by every instance.
     */
    private static ContactRefreshListner mContactRefreshListner;
    /**
     * Add when no contact was passed in, otherwise Edit. It decides whether the back button
     * returns to the details or closes the screen, and whether save updates or inserts.
     */
    private Mode currentMode;
    private LinearLayout bar_container;
    private RelativeLayout edit_title_container;
    private Button backBtn, saveBtn;
    /**
     * Set only by validateFields. It starts false, so in Add mode save is refused until the user
     * types.
     */
    private boolean canSave = false;
    private TextWatcher edittextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change in the name or email field runs validateFields again, so canSave follows
            // the latest text.
            validateFields();
        }
    };

    /**
     * canSave becomes true only when the email field passes Utility.requiredFieldValid and is a
     * bare valid address, and, once the name row exists, the name field also passes
     * requiredFieldValid.
     */
    private void validateFields() {
        final String mailAddress = mMailLayout.content_tv.getText().toString();
        boolean valid = Utility.requiredFieldValid(mMailLayout.content_tv)
                && mEmailValidator.isValidAddressOnly(mailAddress);
        // mNameLayout stays null until setEditMode first builds the name row, so the name check
        // applies only from then on.
        if (mNameLayout != null && mNameLayout.content_tv != null)
            valid = valid && Utility.requiredFieldValid(mNameLayout.content_tv);
        if (valid)
            canSave = true;
        else
            canSave = false;
    }


    enum Mode {Add, Edit};


    private EmailAddressValidator mEmailValidator = new EmailAddressValidator();

    /**
     * The listener is stored before the screen starts, so it is in place before the screen can use
     * it. A null sortModel opens the Add form.
     */
    public static void actionContactsDetail(Activity context, SortModel sortModel, ContactRefreshListner mContactRefreshListner) {
        Intent i = new Intent(context, ContactsDetailsActivity.class);
        i.putExtra(EXTRA_MODEL, sortModel);
        ContactsDetailsActivity.mContactRefreshListner = mContactRefreshListner;
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_contacts_details);
        personName = (TextView) findViewById(R.id.tv_contact_name);
        bar_container = (LinearLayout) findViewById(R.id.bar_container);
        edit_title_container = (RelativeLayout) findViewById(R.id.bar_edit_container);
        backBtn = (Button) findViewById(R.id.tv_edit_back);
        saveBtn = (Button) findViewById(R.id.tv_edit_save);
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        mAvatarImageView = (ContactHeadView) findViewById(R.id.iv_contact_avatar);
        dataLayout = (LinearLayout) findViewById(R.id.contact_detail);

        sortModel = (SortModel) getIntent().getSerializableExtra(EXTRA_MODEL);// 获取联系人信息
        if (sortModel != null) {
            currentMode = Mode.Edit;
            // The name's first character, if any, becomes the avatar letter.
            mAvatarImageView.filter_textview.setText(sortModel.getName().isEmpty() ? "" : sortModel.getName().substring(0, 1));
            personName.setText(sortModel.getName());
            // Edit mode opens on the read-only details; the edit button calls setEditMode.
            initDataLayout(false);
        } else {
            currentMode = Mode.Add;
            // Add mode goes straight to the editable form with empty fields.
            setEditMode();
        }
        //返回
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode();
            }
        });
    }

    /**
     * dataLayout is cleared first, so no rows from the details view are kept. The name row is
     * added before the email row, so it appears above it.
     */
    private void setEditMode() {
        bar_container.setVisibility(View.GONE);
        edit_title_container.setVisibility(View.VISIBLE);
        dataLayout.removeAllViews();
        initPersonLayout();
        initDataLayout(true);
    }

    /**
     * Rebuilds the read-only rows from sortModel, so any unsaved text typed into the form is
     * dropped.
     */
    private void setDetailMode() {
        bar_container.setVisibility(View.VISIBLE);
        edit_title_container.setVisibility(View.GONE);
        dataLayout.removeAllViews();
        initDataLayout(false);
    }

    /**
     * Builds the email row and, in details mode only, a delete row below it. A new row is created
     * on each call, so mMailLayout refers to the row now on screen.
     */
    private void initDataLayout(final boolean isEditEnable) {
        mMailLayout = new ContactLinearLayout(context);
        mMailLayout.contact_label.setText(R.string.contactc_detail_email_str);
        // The watcher is attached before setText, so filling in the stored email also runs
        // validateFields.
        mMailLayout.content_tv.addTextChangedListener(edittextWatcher);
        if (sortModel != null)
            mMailLayout.content_tv.setText(sortModel.getEmail());
        mMailLayout.content_tv.setEnabled(isEditEnable);
        // In details mode the row's button opens the compose screen addressed to this contact from
        // the default account; in edit mode the button is hidden.
        if (!isEditEnable) {
            mMailLayout.content_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The recipient is built from sortModel, not from the text field, so it uses
                    // the saved values.
                    final Address address = new Address(sortModel.getEmail(), sortModel.getName());
                    String[] recipientsTo = {address.toString()};
                    MessageCompose.actionComposeIntent(context, Preferences.getPreferences(context).getDefaultAccount(), recipientsTo);

                }
            });
        } else
            mMailLayout.content_btn.setVisibility(View.GONE);
        dataLayout.addView(mMailLayout);
        if (!isEditEnable) {
            mDeleteLayout = new ContactLinearLayout(context);
            mDeleteLayout.contact_label.setText(getResources().getString(R.string.delete_contacts));
            mDeleteLayout.contact_label.setTextSize(18);
            mDeleteLayout.contact_label.setTextColor(getResources().getColor(R.color.red));
            mDeleteLayout.content_tv.setEnabled(false);
            mDeleteLayout.content_btn.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A top margin of 50 pixels sets the delete row apart from the email row.
            params.setMargins(0, 50, 0, 0);
            mDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteContact();
                }
            });
            dataLayout.addView(mDeleteLayout, params);
        }

    }

    private void initPersonLayout() {
        mNameLayout = new ContactLinearLayout(context);
        mNameLayout.contact_label.setText(R.string.contactc_detail_name_str);
        mNameLayout.content_tv.addTextChangedListener(edittextWatcher);
        if (sortModel != null)
            mNameLayout.content_tv.setText(sortModel.getName());
        mNameLayout.content_btn.setVisibility(View.GONE);
        dataLayout.addView(mNameLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.tv_edit_back:
                // Back while editing an existing contact returns to the details view; back while
                // adding closes the screen.
                if (currentMode == Mode.Edit)
                    setDetailMode();
                else finish();
                break;
            // 保存
            case R.id.tv_edit_save:
                if (!canSave)
                    ToastUtil.show(context, getResources().getString(R.string.toast_check_data));
                else {
                    final String mailAddress = mMailLayout.content_tv.getText().toString();
                    String name = mNameLayout.content_tv.getText().toString();
                    if (!TextUtils.isEmpty(mailAddress)) {

                        // An empty name falls back to the email, so the stored person column is
                        // not left empty.
                        if (TextUtils.isEmpty(name))
                            name = mailAddress;
                        ContactDbManager contactDbManager;
                        try {
                            contactDbManager = ContactDbManager.getInstance(getBaseContext());
                            contactDbManager.open();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(ContactDbManager.person, name);
                            contentValues.put(ContactDbManager.address, mailAddress);
                            // sortModel takes the new values only once the database holds them.
                            if (currentMode == Mode.Edit) {
                                // The row is matched by the contact's id. Only a true result
                                // updates the model, tells the listener and closes the screen; a
                                // false result leaves the form open with no message.
                                boolean value = contactDbManager.update(new String[]{ContactDbManager.Id}, new String[]{sortModel.getId() + ""}, contentValues);
                                if (value) {
                                    sortModel.setEmail(mailAddress);
                                    sortModel.setName(name);
                                    if (mContactRefreshListner != null)
                                        mContactRefreshListner.refreshContact(value);
                                    finish();
                                }
                            } else {
                                // 保存到本地
                                SortModel usr = new SortModel();
                                usr.setEmail(mailAddress);
                                usr.setName(name);
                                // Only a returned id above 0 counts as success; otherwise the form
                                // stays open with no message.
                                long id = contactDbManager.insert(ContactDbManager.person, contentValues);
                                if (id > 0) {
                                    if (mContactRefreshListner != null)
                                        mContactRefreshListner.refreshContact(true);
                                    ToastUtil.show(context, getResources().getString(R.string.toast_save_success));
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure leaves the screen open and shows its message.
                            e.printStackTrace();
                            ToastUtil.show(context, e.getMessage());
                        }
                    }
                }
                break;
        }
    }

    // 刷新联系人接口
    public interface ContactRefreshListner {
        /**
         * Called with true after a successful save or delete, so the contact list can reload.
         */
        void refreshContact(boolean isRefresh);
    }

    private void onDeleteContact() {
        // Through showDialog, onCreateDialog builds this dialog the first time the id is shown;
        // the activity reuses it after that.
        showDialog(DIALOG_REMOVE_CONTACT);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REMOVE_CONTACT:
                // The Runnable runs on confirmation. It deletes the row that has this contact's id
                // and then closes the screen.
                dialog = ConfirmationDialog.create(this, id, R.string.contactc_delete_title_str,
                        getString(R.string.contactc_delete_content_str),
                        R.string.okay_action,
                        R.string.cancel_action,
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ContactDbManager.getInstance(context).open();
                                    boolean value = false;
                                    // Any result other than -1 counts as a delete and triggers the
                                    // refresh. The screen closes either way, but an exception
                                    // skips close() and finish() and leaves it open.
                                    if (ContactDbManager.getInstance(context).delete(ContactDbManager.Id, sortModel.getId()) != -1) {
                                        value = true;
                                        if (mContactRefreshListner != null)
                                            mContactRefreshListner.refreshContact(value);
                                    }
                                    ContactDbManager.getInstance(context).close();
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            default:
                // Other ids get the platform's default handling.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
