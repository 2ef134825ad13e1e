/*
 * Mutable OrderBy whose column and direction are set through setters. It writes nothing to a
 * Parcel.
 */
package com.cisco.bce.db;

import android.os.Parcel;

public class SimpleOrderBy implements OrderBy {

    private String column;
    /**
     * Defaults to false, so an instance whose direction is never set makes BaseDao.queryList sort
     * descending.
     */
    private boolean ascending;
    
    @Override
    public String getColumn() {
        return column;
    }
    
    public void setColumn(String column) {
        this.column = column;
    }
    
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
    
    @Override
    public boolean isAscending() {
        return ascending;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
 
}
