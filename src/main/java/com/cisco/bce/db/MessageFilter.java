/*
 * Carries a folder and a text query as a filter. Its Parcelable methods report no special contents
 * and write no fields.
 */
package com.cisco.bce.db;

import android.os.Parcel;

import com.cisco.bce.dbObject.Folder;

public class MessageFilter implements Filter {

	private Folder folder;
	private String query;
	
	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
	public String getQuery() {
		return query;
	}


	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
