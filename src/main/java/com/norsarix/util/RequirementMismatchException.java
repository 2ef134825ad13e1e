/*
 * Exception naming a required Version, optionally the Version found and whether an exact match was
 * needed, and toString adds these after the inherited text.
 */
package com.norsarix.util;

public class RequirementMismatchException extends VersionException {

  private Version required;
  private Version found;
  private boolean exact;

  public RequirementMismatchException(String message, Version req) {
    this(message, req, null, false);
  }

  public RequirementMismatchException(String message, Version req, Version found, boolean exact) {
    super(message);
    // A null required version is rejected here, so every instance names one.
    if (req == null) throw new NullPointerException();
    this.required = req;
    this.found = found;
    this.exact = exact;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();

    String superString = super.toString();

    result.append(superString==null ? "" : superString);

    // With found set and exact false, the text reads: inherited text, "--found ", found, ",
    // require at least ", required.
    if(superString!=null) result.append("--");

    if(found!=null) {
      result.append("found ");
      result.append(found);
      result.append(", ");
    }

    result.append("require ");
    if(exact==true) result.append("exactly ");
    else result.append("at least ");
    result.append(required);

    return result.toString();
  }
}
