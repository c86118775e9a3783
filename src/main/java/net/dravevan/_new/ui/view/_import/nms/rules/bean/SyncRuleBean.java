package net.dravevan._new.ui.view._import.nms.rules.bean;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Bean;
import net.dravevan.data.schema.zone.ZoneEntity;

/**
 * Represents the UI form data for one sync rule: the source objects to sync from and the zone the
 * devices go to. The uuid identifies the rule in the layouts; a clone keeps it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SyncRuleBean implements Bean<SyncRuleBean> {

    private static final long serialVersionUID = -5712093641725236714L;

    @Builder.Default
    private String uuid = UUID.randomUUID().toString();

    private Long id;
    private Set<String> from;
    private ZoneEntity zone;

    @Override
    public SyncRuleBean cloneBean() {
        SyncRuleBean syncRuleBean = new SyncRuleBean();
        syncRuleBean.setUuid(this.uuid);
        syncRuleBean.setId(this.id);
        syncRuleBean.setFrom(this.from == null ? null : new LinkedHashSet<>(this.from));
        syncRuleBean.setZone(this.zone);

        return syncRuleBean;
    }

    @Override
    public boolean isModified(@NonNull SyncRuleBean bean) {
        return !Objects.equals(this, bean);
    }
}
