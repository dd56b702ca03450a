/*
 * Serializable record of a name, a coin balance, import and clear counts, and group ids. The ids
 * are kept as one comma-separated string, which the two groupsSet methods convert to and from a
 * set of integers.
 */
package com.ixvetix.colorbyletters.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class UserData implements Serializable {
    private static final long serialVersionUID = 1294365397596359915L;
    private String name;
    private int coins;
    private String groups;
    private int imports;
    private int clears;

    public int getCoins() {
        return coins;
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setCoins(int i) {
        this.coins = i;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String str) {
        this.groups = str;
    }

    public int getImports() {
        return imports;
    }

    public void setImports(int i) {
        this.imports = i;
    }

    public int getClears() {
        return clears;
    }

    public void setClears(int i) {
        this.clears = i;
    }

    public Set<Integer> groupsSet() {
        // A null string is treated as empty; splitting "" yields one empty entry, which is
        // skipped, so the result is an empty set.
        if (groups == null) groups = "";
        String re[] = groups.split(",");
        Set<Integer> set = new HashSet<Integer>(re.length);
        for (String id : re) {
            if (!"".equals(id)) {
                try {
                    set.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    // Entries that are not integers are skipped after the trace is printed, so
                    // "0,5,x" gives {0, 5}.
                    e.printStackTrace();
                }
            }
        }
        return set;
    }

    // Stored as a comma-separated list that always starts with "0".
    public void groupsSet(Set<Integer> set) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("0");
        // This also removes 0 from the caller's set; for {0, 3, 7} the text becomes "0" followed
        // by ",3" and ",7" in the set's iteration order.
        set.remove(0);
        for (Integer item : set) {
            if (item != null) {
                buffer.append(',');
                buffer.append(item);
            }
        }
        this.groups = buffer.toString();
    }
}
