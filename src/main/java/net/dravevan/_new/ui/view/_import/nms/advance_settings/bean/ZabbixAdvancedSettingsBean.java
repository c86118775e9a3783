/*
 * Holds the two Zabbix priority choices, can copy itself, and reports whether another instance
 * differs.
 */
package net.dravevan._new.ui.view._import.nms.advance_settings.bean;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan._new.ui.view._import.nms.Bean;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

/**
 * Lombok generates accessors, constructors, a builder, and equals/hashCode over both priority
 * fields, which isModified relies on.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ZabbixAdvancedSettingsBean
        implements Bean<ZabbixAdvancedSettingsBean> {

    private static final long serialVersionUID = 2781437998034858143L;

    /**
     * Builder.Default keeps IP and VISIBLE_NAME when the builder is not given these values.
     */
    @Builder.Default
    private ZabbixAddressPriority addressPriority = ZabbixAddressPriority.IP;

    @Builder.Default
    private ZabbixDescriptionPriority descriptionPriority = ZabbixDescriptionPriority.VISIBLE_NAME;

    @Override
    public ZabbixAdvancedSettingsBean cloneBean() {
        ZabbixAdvancedSettingsBean advancedSettingsBean = new ZabbixAdvancedSettingsBean();

        advancedSettingsBean.setAddressPriority(addressPriority);
        advancedSettingsBean.setDescriptionPriority(descriptionPriority);

        return advancedSettingsBean;
    }

    @Override
    public boolean isModified(@NonNull ZabbixAdvancedSettingsBean bean) {
        // True when either field differs, for example when the address priority was changed away
        // from IP; false for an equal copy.
        return !Objects.equals(this, bean);
    }
}
