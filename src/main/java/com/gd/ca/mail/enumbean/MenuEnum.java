package com.gd.ca.mail.enumbean;

/**
 * These are the sections a menu can show: all mail, the account list, or folders.
 */
public enum MenuEnum {
    // 全部邮件
    all_Folder,
    // 账号列表
    account_List,
    // 邮箱夹
    mail_Folder
}
