/*
 * The common contract for objects that produce a label string on demand through getText.
 */
package com.cisco.bce.db.label;

public interface LabelSource {
    public String getText();
}
