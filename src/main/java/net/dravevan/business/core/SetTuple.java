/*
 * Collects pairs into two separate hash sets, one per side, so which values were paired is not
 * kept and duplicates on either side collapse.
 */
package net.dravevan.business.core;

import com.google.common.collect.Sets;

import java.util.Set;

public class SetTuple<FIRST, SECOND> {

    private Set<FIRST> firstSet = Sets.newHashSet();
    private Set<SECOND> secondSet = Sets.newHashSet();

    public SetTuple<FIRST, SECOND> add(FIRST first, SECOND second) {
        this.firstSet.add(first);
        this.secondSet.add(second);

        return this;
    }

    /**
     * Returns the set itself, so changes a caller makes show up in this tuple.
     */
    public Set<FIRST> getFirstSet() {
        return firstSet;
    }

    public Set<SECOND> getSecondSet() {
        return secondSet;
    }
}
