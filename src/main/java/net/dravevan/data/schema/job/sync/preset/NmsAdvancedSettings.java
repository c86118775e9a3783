/*
 * Persistent entity holding two optional enum choices that steer how an import picks device
 * addresses and descriptions, mapped to nms_advanced_settings. Each choice is stored by constant
 * name in its own column. The setters and getters pass values straight through, and toString adds
 * the inherited id and createTime.
 */
package net.dravevan.data.schema.job.sync.preset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

/**
 * Advanced settings for NMS import. They manage the behavior of
 * parsing device description and address.
 * <p>
 */
@Entity
@Table(name = "nms_advanced_settings")
public class NmsAdvancedSettings extends AbstractEntity {

    private static final long serialVersionUID = 8186577701717070970L;

    /**
     * Column width for the address priority; because the enum is stored by name, every
     * ZabbixAddressPriority constant name has to fit in 16 characters.
     */
    public static final int ADDRESS_PRIORITY_MAX_LENGTH = 16;

    /**
     * Column width for the description priority, 32 characters per ZabbixDescriptionPriority
     * constant name.
     */
    public static final int DESCRIPTION_PRIORITY_MAX_LENGTH = 32;

    /**
     * EnumType.STRING persists the constant name rather than its ordinal, so reordering constants
     * leaves stored rows valid but renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "zabbix_address_priority", length = ADDRESS_PRIORITY_MAX_LENGTH)
    private ZabbixAddressPriority zabbixAddressPriority;

    @Enumerated(EnumType.STRING)
    @Column(name = "zabbix_description_priority", length = DESCRIPTION_PRIORITY_MAX_LENGTH)
    private ZabbixDescriptionPriority zabbixDescriptionPriority;

    public NmsAdvancedSettings() {
    }

    @Override
    public String toString() {
        // Labels here are shorter than the field names, so log searches have to use
        // addressPriority and descriptionPriority.
        return "AdvancedSettings{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", addressPriority=" + zabbixAddressPriority +
                ", descriptionPriority=" + zabbixDescriptionPriority +
                '}';
    }

    public ZabbixAddressPriority getZabbixAddressPriority() {
        return zabbixAddressPriority;
    }

    public ZabbixDescriptionPriority getZabbixDescriptionPriority() {
        return zabbixDescriptionPriority;
    }

    public void setZabbixAddressPriority(final ZabbixAddressPriority zabbixAddressPriority) {
        this.zabbixAddressPriority = zabbixAddressPriority;
    }

    public void setZabbixDescriptionPriority(final ZabbixDescriptionPriority zabbixDescriptionPriority) {
        this.zabbixDescriptionPriority = zabbixDescriptionPriority;
    }
}
