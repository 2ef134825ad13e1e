/*
 * Fluent builder for MessageBar: each setter stores one permission flag and returns this for
 * chaining, and create copies the three flags into a new MessageBar, so any flag never set stays
 * false.
 */
package com.cisco.bce.envelope;

public class MessageBar$Builder
{
  private boolean mReplyAllowed = false;
  private boolean mReplyAllAllowed = false;
  private boolean mForwardAllowed = false;
  
  public MessageBar create()
  {
    return new MessageBar(mReplyAllowed, mReplyAllAllowed, mForwardAllowed);
  }
  
  public MessageBar$Builder setForwardAllowed(boolean allowed)
  {
    this.mForwardAllowed = allowed;
    return this;
  }
  
  public MessageBar$Builder setReplyAllAllowed(boolean allowed)
  {
    this.mReplyAllAllowed = allowed;
    return this;
  }
  
  public MessageBar$Builder setReplyAllowed(boolean allowed)
  {
    this.mReplyAllowed = allowed;
    return this;
  }
}
