/*
 * Holds the reply, reply-all and forward permission flags fixed at construction and exposed only
 * through getters; EnvelopeParser.parseForMessageBar fills them from markers in the page.
 */
package com.cisco.bce.envelope;

public class MessageBar
{
  private boolean mReplyAllowed = false;
  private boolean mReplyAllAllowed = false;
  private boolean mForwardAllowed = false;
  
  public MessageBar(boolean replyAllowed, boolean replyAllAllowed, boolean forwardAllowed)
  {
    mReplyAllowed = replyAllowed;
    mReplyAllAllowed = replyAllAllowed;
    mForwardAllowed = forwardAllowed;
  }
  
  public boolean isForwardAllowed()
  {
    return mForwardAllowed;
  }
  
  public boolean isReplyAllAllowed()
  {
    return mReplyAllAllowed;
  }
  
  public boolean isReplyAllowed()
  {
    return mReplyAllowed;
  }
}
