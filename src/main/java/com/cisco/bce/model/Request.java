/*
 * Describes one request (host, path, query, operation status, retry count, token, payload, cursor,
 * folder, sort key, filter and labels) and moves it through parcels or a bundle. writeToParcel and
 * the Parcel constructor share one field order. The operation and the folder travel as
 * Java-serialized objects, and the labels travel as a string list. fromBundle looks up the
 * instance under the class's full name and returns a fresh empty Request when it is absent.
 */
package com.cisco.bce.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.RequestStatus;

import java.io.Serializable;
import java.util.List;

public class Request implements Parcelable, Serializable {
	private String host;
	private String path;
	private String query;
	private int retries;
	private RequestStatus operation;
	private String token;
	private String payload;
	private String cursor;
	private Folder folder;
	private String sortKey;
	private String filter;
	/**
	 * A raw list that is written with writeStringList and read back with createStringArrayList, so
	 * its elements must be Strings.
	 */
	private List labels;
	private long requestId;

	public static final Parcelable.Creator CREATOR = new RequestCreator();

	public Request() {

	}

	/**
	 * Reads in writeToParcel's order; operation is read before retries, as it is written before
	 * them.
	 */
	public Request(Parcel in) {
		host = in.readString();
		path = in.readString();
		query = in.readString();
		// readSerializable returns Object, so this cast needs the written value to be a
		// RequestStatus or null.
		operation = (RequestStatus) in.readSerializable();
		retries = in.readInt();
		token = in.readString();
		payload = in.readString();
		cursor = in.readString();
		// Java serialization restores the folder as a new Folder instance, not the object that was
		// written.
		folder = (Folder) in.readSerializable();
		sortKey = in.readString();
		filter = in.readString();
		// createStringArrayList returns a new ArrayList of the written strings, or null when a
		// null list was written.
		labels = in.createStringArrayList();
	}

	public static Request fromBundle(Bundle bundle) {
		// The key is the fully qualified class name; a missing entry yields a Request with every
		// field unset.
		Request tempRequest = (Request) bundle.getParcelable( Request.class.getName() );
		if( tempRequest == null ) {
			tempRequest = new Request();
		}
		return tempRequest;
	}
	
	public void setRequestId( long requestId ) {
		this.requestId = requestId;
	}
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public RequestStatus getOperation() {
		return operation;
	}

	public void setOperation(RequestStatus operation) {
		this.operation = operation;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public Folder getFolder() {
		return folder;
	}

	public void setFolder( Folder folder ) {
		this.folder = folder;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setLabels(List mLabels) {
		this.labels = mLabels;
	}

	public List getLabels() {
		return labels;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(path);
		dest.writeString(query);
		// Written as a Serializable, so a RequestStatus value must be serializable for the write
		// to succeed.
		dest.writeSerializable(operation);
		dest.writeInt(retries);
		dest.writeString(token);
		dest.writeString(payload);
		dest.writeString(cursor);
		dest.writeSerializable(folder);
		dest.writeString(sortKey);
		dest.writeString(filter);
		// Labels end the layout; the Parcel constructor reads nothing after them.
		dest.writeStringList(labels);

	}
}
