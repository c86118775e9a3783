/*
 * Single sync rule: a set of source strings mapped to one target zone id. It has no equals or
 * hashCode, so sets of these rules compare elements by identity.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import java.util.Set;

public class SyncRuleDto {

    private Long id;
    private Set<String> syncFrom;
    private Long toZoneId;

    @Override
    public String toString() {
        // syncFrom is printed through the set's own toString, and a null set prints as "null".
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
