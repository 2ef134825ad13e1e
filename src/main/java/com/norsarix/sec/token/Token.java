/*
 * Holds one token's metadata and its secret byte value, with a readOnly flag and a modified flag
 * that guard each other. Most setters refuse to run while readOnly is set and mark the token
 * modified, while setReadOnly(true) refuses a modified token, so the two flags are never both true
 * through the setters. The value is copied in by setValue and the copy constructor, zeroed by
 * wipeValue or the finalizer, and getValue throws once it is gone. The dump methods print every
 * field, and the value as hex only on request.
 */
package com.norsarix.sec.token;

import com.norsarix.util.StringConversion;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class Token implements Serializable {

  public static final String Ident = "$Id: Token.java,v 1.3 2009-03-11 23:53:58 devone Exp $";

  // Status
  public static final int PRIMARY = 1;
  public static final int ACTIVE = 2;
  public static final int BLOCKED = 3;
  public static final int DELETED = 4;

  protected long id;
  protected long acctId;
  /**
   * New tokens start as PRIMARY; setStatus accepts any int, not only the four constants.
   */
  protected int status = PRIMARY;
  protected long creatorId = -1;
  protected long creationDate = System.currentTimeMillis();
  /**
   * Field initializers run in declaration order, so a new token's last-used date equals its
   * creation timestamp.
   */
  protected long lastUsedDate = creationDate;
  protected String name;
  protected String description;
  /**
   * The secret bytes; null after the protected constructor until setValue runs, and null again
   * after wipeValue.
   */
  protected byte[] value;
  protected boolean readOnly;
  protected boolean modified;

  protected String source;
  protected String alias;
  /**
   * Defaults to an empty string, so an untyped token's type is never null.
   */
  protected String type = "";

  protected Token() {
  }

  /**
   * Assigns fields directly, so it bypasses the readOnly checks and copies both flags as they are.
   * lastUsedDate is not copied, so the copy keeps the timestamp from its own field initializer.
   */
  public Token(Token token) {
    id = token.getId();
    acctId = token.getAccount();
    status = token.getStatus();
    creatorId = token.getCreatorId();
    creationDate = token.getCreationDate();
    name = token.getName();
    description = token.getDescription();
    // The copy holds its own copy of the array that getValue returns, so wiping either token's
    // value leaves the other's bytes intact. This throws if the source token's value is null.
    value = token.getValue().clone();
    readOnly = token.getReadOnly();
    modified = token.getModified();
    source = token.getSource();
    alias = token.getTokenAlias();
    type = token.getType();
  }

  /** Prints the fields of this token to standard output. */
  public void dump() {
    dump(System.out, false);
  }

  /** Prints the fields of this token. */
  public void dump(PrintStream out) {
    dump(out, false);
  }

  /** Prints the fields of this token, and the value as hex if requested. */
  public void dump(PrintStream out, boolean showValue) {
    out.println("          id: " + id);
    out.println("      status: " + status);
    out.println("        type: " + type);
    out.println("     account: " + acctId);
    out.println("   creatorId: " + creatorId);
    out.println("creationDate: " + creationDate + " (" + new Date(creationDate) + ")");
    out.println("lastUsedDate: " + lastUsedDate + " (" + new Date(lastUsedDate) + ")");
    out.println("        name: " + name);
    out.println(" description: " + description);
    out.println("    readOnly: " + readOnly);
    out.println("    modified: " + modified);
    out.println("      source: " + source);
    out.println("       alias: " + alias);
    if (showValue) {
      out.println("      value:\n"
          + StringConversion.bytesToHexString(value, StringConversion.HEX_DUMP_SEPS));
    }
  }

  public void dump(boolean showValue) {
    dump(System.out, showValue);
  }

  /** the finalizer. */
  @Override
  protected void finalize() throws Throwable {
    wipeValue();
    super.finalize();
  }

  /** the accessor methods */
  public long getAccount() {
    return (acctId);
  }

  public long getCreationDate() {
    return (creationDate);
  }

  public long getCreatorId() {
    return (creatorId);
  }

  public String getDescription() {
    return (description);
  }

  public long getId() {
    return (id);
  }

  public long getLastUsedDate() {
    return (lastUsedDate);
  }

  public boolean getModified() {
    return (modified);
  }

  public String getName() {
    return (name);
  }

  /**
   * Gets the readOnly attribute of this token
   * 
   * @return The readOnly value
   */
  public boolean getReadOnly() {
    return (readOnly);
  }

  public String getSource() {
    return (source);
  }

  public int getStatus() {
    return (status);
  }

  public String getTokenAlias() {
    return alias;
  }

  public String getType() {
    return type;
  }

  /**
   * Returns the internal array itself, not a copy, so a caller's writes change this token's value.
   */
  public byte[] getValue() {
    if (value == null) {
      throw new IllegalStateException("value hasn't been set or has been wiped");
    }
    return (value);
  }

  /**
   * Always throws; this token type can't be saved.
   */
  public void saveToken() {

    // The readOnly flag only chooses which exception is thrown; both branches throw.
    if (readOnly) {
      throw new IllegalStateException("read only " + getClass().getName()
          + "-type tokens can't be saved");
    } else {
      throw new UnsupportedOperationException(getClass().getName()
          + "-type tokens can't be saved");
    }
  }

  /**
   * Unlike most setters, this neither checks readOnly nor sets modified.
   */
  public void setAccount(long acctId) {
    this.acctId = acctId;
  }

  /**
   * the mutator methods; most of them check the readOnly flag to see if the
   * operation is legal
   */
  public void setCreationDate(long creationDate) {

    if (readOnly) {
      throw new IllegalStateException("can't set creation date of read only "
          + getClass().getName());
    }

    this.creationDate = creationDate;
    this.modified = true;
  }

  public void setCreatorId(long creatorId) {

    if (readOnly) {
      throw new IllegalStateException("can't set creator id of read only " + getClass().getName());
    }

    this.creatorId = creatorId;
    this.modified = true;
  }

  public void setDescription(String description) {

    if (readOnly) {
      throw new IllegalStateException("can't set description of read only " + getClass().getName());
    }

    this.description = description;
    this.modified = true;
  }

  public void setId(long id) {

    if (readOnly) {
      throw new IllegalStateException("can't set Id of read only " + getClass().getName());

    }

    this.id = id;
    this.modified = true;
  }

  public void setLastUsedDate(long lastUsedDate) {

    if (readOnly) {
      throw new IllegalStateException("can't set last used date of read only "
          + getClass().getName());
    }

    this.lastUsedDate = lastUsedDate;
    this.modified = true;
  }

  /**
   * Sets the modified attribute of this token
   * 
   * @param modified The new modified value
   */
  public void setModified(boolean modified) {

    // Only setting the flag to true is refused on a read-only token; clearing it is always
    // allowed.
    if (modified && readOnly) {
      throw new IllegalStateException("can't set read only " + getClass().getName()
          + " to modified");
    }

    this.modified = modified;
  }

  public void setName(String name) {

    if (readOnly) {
      throw new IllegalStateException("can't set name of read only " + getClass().getName());
    }

    this.name = name;
    this.modified = true;
  }

  /**
   * Sets the readOnly attribute of this token
   * 
   * @param readOnly The new readOnly value
   */
  public void setReadOnly(boolean readOnly) {

    // To lock a changed token, clear modified first: after setName("x"), setReadOnly(true) throws
    // until setModified(false) has been called.
    if (readOnly && modified) {
      throw new IllegalStateException("modified " + getClass().getName()
          + " can't be made read only");
    }

    this.readOnly = readOnly;
  }

  public void setStatus(int status) {

    if (readOnly) {
      throw new IllegalStateException("can't set status of read only " + getClass().getName());
    }

    this.status = status;
    this.modified = true;
  }

  /**
   * No readOnly check here, so TokenFactory can record the lookup alias on any token it builds.
   */
  public void setTokenAlias(String alias) {
    this.alias = alias;
  }

  public void setType(String type) {

    if (readOnly) {
      throw new IllegalStateException("can't set read only " + getClass().getName()
          + " to modified");
    }

    this.type = type;
    this.modified = true;
  }

  public void setValue(byte[] value) {

    if (readOnly) {
      throw new IllegalStateException("can't set value of read only " + getClass().getName());
    }

    // Copying detaches the token from the caller's array, so later changes there don't reach the
    // token. A null argument throws NullPointerException, and unlike the other guarded setters
    // this one leaves modified unchanged.
    byte[] t_value = new byte[value.length];
    System.arraycopy(value, 0, t_value, 0, t_value.length);
    this.value = t_value;
  }

  /**
   * Wipe sensitive stuff in memory
   */
  public void wipeValue() {

    // Zeroing before dropping the reference keeps the secret from lingering in the old array; the
    // null check makes repeated calls harmless.
    if (value != null) {
      Arrays.fill(value, (byte) 0x00);
    }

    value = null;
  }
}
