/*
 * A named selection of folders and accounts that can be written to a Parcel and read back, so it
 * can travel in an Intent. The lists grow through the add methods, and the getters hand out the
 * live lists.
 */
package com.fsck.k9.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a message list shows: the folders and accounts it draws from, under a name. It travels in
 * an Intent.
 */
public class LocalSearch implements Parcelable {
    private final String mName;
    private final List<String> mFolderNames = new ArrayList<String>();
    private final List<String> mAccountUuids = new ArrayList<String>();

    public LocalSearch(String name) {
        mName = name;
    }

    public void addAllowedFolder(String folderName) {
        mFolderNames.add(folderName);
    }

    public List<String> getFolderNames() {
        return mFolderNames;
    }

    public void addAccountUuid(String uuid) {
        mAccountUuids.add(uuid);
    }

    public List<String> getAccountUuids() {
        return mAccountUuids;
    }

    @Override
    public int describeContents() {
        // 0 means nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // createFromParcel must read in the same order: name, then folder names, then account
        // UUIDs.
        dest.writeStringList(mFolderNames);
        dest.writeStringList(mAccountUuids);
    }

    public static final Creator<LocalSearch> CREATOR = new Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            LocalSearch search = new LocalSearch(in.readString());
            // readStringList appends to the list it is given, here the new search's empty final
            // lists.
            in.readStringList(search.mFolderNames);
            in.readStringList(search.mAccountUuids);
            return search;
        }

        @Override
        public LocalSearch[] newArray(int size) {
            return new LocalSearch[size];
        }
    };
}
