/*
 * Carries a list of messages, a list of recipient-detail groups, a dirty flag and a position
 * across parcels. The recipient groups are written as a count followed by one list per group.
 * writeToParcel and the Parcel constructor must agree on that layout and on the trailing dirty and
 * position ints.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;

import java.util.ArrayList;
import java.util.List;

public class ManageStateContent implements Parcelable {

	private ArrayList<Message> messages;
	private ArrayList<List<RecipientDetails>> recipientGroups; // List to store recipient details of messages.
	private boolean dirty;
	private int position;
	

	public ManageStateContent(){
		
	}

	public List getMessages() {
		return messages;
	}

	public void setPosition(int position) {
 		this.position = position;
 	}

	public void setMessages(ArrayList messages) {
		this.messages = messages;
	}

	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	public List getRecipientGroups() {
		return recipientGroups;
	}

	public void setRecipientGroups(ArrayList<List<RecipientDetails>> recipientGroups){
		this.recipientGroups = recipientGroups;		
 	}

	public int getPosition() {
		return this.position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(messages);
		// recipientGroups must be set before writing. Its size goes first so the reader knows how
		// many lists follow; for example, two groups write 2 and then two lists.
		int size = recipientGroups.size();
		dest.writeInt(size);
		for (int idx = 0; idx < size; idx++){
			dest.writeList((List<RecipientDetails>) recipientGroups.get(idx));
		}
		// The boolean is sent as an int, 1 for true and 0 for false.
		dest.writeInt(dirty ? 1 : 0);
		dest.writeInt(position);
	}
	
	public static final Parcelable.Creator CREATOR = new ManageStateContentCreator();

	public ManageStateContent(Parcel in){
		messages = new ArrayList<Message>();
		in.readList(messages, Message.class.getClassLoader());
		
		int size = in.readInt();
		// Builds a new list per written group, each read with the RecipientDetails class loader; a
		// count of 0 gives an empty outer list.
		recipientGroups = new ArrayList<List<RecipientDetails>>();
		for (int idx = 0; idx < size; idx++){
			List<RecipientDetails> list = new ArrayList<RecipientDetails>();
			in.readList(list, RecipientDetails.class.getClassLoader());
			recipientGroups.add(list);
		}
		dirty = (in.readInt() == 1) ? true : false;
		position = in.readInt();
	}

}
