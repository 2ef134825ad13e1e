/*
 * The fixed set of built-in folders, each with a numeric code and a display label; fromCode maps a
 * code back to its constant by a linear scan.
 */
package com.cisco.bce.dbObject;

public enum Folder {
    INBOX(1, "Inbox"),
    SENT(3, "Sent"),
    MANAGE(4, "Manage Messages"),
    TRASH(5, "Trash");

    private long code;
    private String label;

    private Folder(long code, String label) {
        this.code = code;
        this.label = label;
    }

    public static Folder fromCode(long code) {
        for (Folder f : values()) {
            if (code == f.getCode())
                return f;
        }
        // A code with no matching constant returns null; for example, 2 or 0 does, since only 1,
        // 3, 4 and 5 are defined.
        return null;
    }

    public String getLabel() {
        return label;
    }

    public long getCode() {
        return code;
    }
}
