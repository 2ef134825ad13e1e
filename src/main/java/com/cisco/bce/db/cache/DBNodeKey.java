/*
 * Identifies a child node by its name alone; equals and hashCode use only the name, so keys built
 * separately for the same name match in the children set and serialize alike, giving the same
 * checksum and path.
 */
package com.cisco.bce.db.cache;

import java.io.Serializable;

public final class DBNodeKey implements Serializable {

    private String name;

    /**
     * Takes the name from the node, so it must be called after that node's name is set.
     */
    public DBNodeKey(DBNode o) {
        if (o == null) {
            throw new IllegalArgumentException("DBNodeKey: DBNode value can't be null in constructor");
        }
        name = o.getName();
    }

    public DBNodeKey(String nodeName) {
        if (nodeName == null) {
            throw new IllegalArgumentException("DBNodeKey: Node name can't be null in constructor");
        }
        name = nodeName;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBNodeKey other = (DBNodeKey) obj;
        // Compares names null-safely, since the DBNode constructor can pass a null name through.
        if (name == null ? other.name != null : !name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal names give equal hashes, which keeps hashCode consistent with equals.
        return 89 * 5 + (this.name != null ? this.name.hashCode() : 0);
    }
}
