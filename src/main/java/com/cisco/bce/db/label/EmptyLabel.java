/*
 * A LabelSource whose text is always the empty string, for places that need no label.
 */
package com.cisco.bce.db.label;

public class EmptyLabel implements LabelSource {
    @Override
    public String getText() {
        return "";
    }
}
