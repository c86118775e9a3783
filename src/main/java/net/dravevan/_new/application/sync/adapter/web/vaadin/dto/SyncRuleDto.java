/*
 * Holds one sync rule: a set of source strings in syncFrom and the id of the zone they sync into.
 * There is no equals or hashCode, so two rule objects are equal only when they are the same
 * instance.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.dto;

import java.util.Set;

public class SyncRuleDto {

    private Long id;
    private Set<String> syncFrom;
    private Long toZoneId;

    /**
     * syncFrom is printed with the Set's own toString, for example [a, b], or null if it was never
     * set.
     */
    @Override
    public String toString() {
        return "SyncRuleDto{" +
                "id=" + id +
                ", syncFrom=" + syncFrom +
                ", toZoneId=" + toZoneId +
                '}';
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setSyncFrom(final Set<String> syncFrom) {
        this.syncFrom = syncFrom;
    }

    public void setToZoneId(final Long toZoneId) {
        this.toZoneId = toZoneId;
    }

    public Long getId() {
        return id;
    }

    public Set<String> getSyncFrom() {
        return syncFrom;
    }

    public Long getToZoneId() {
        return toZoneId;
    }
}
