/*
 * Holds a folder's display name and an int resource, through plain getters and setters with no
 * checks.
 */
package com.gd.ca.mail.bean;

public class MenuFolderBean {
    private String folderName;
    private int  folderResource;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderResource() {
        return folderResource;
    }

    public void setFolderResource(int folderResource) {
        this.folderResource = folderResource;
    }
}
