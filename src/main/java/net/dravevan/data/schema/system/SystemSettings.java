/*
 * Holds the system-wide settings for one group: flags that decide when devices are discovered or
 * backed up, the description update policy, the backup stripping policy and an IPv6 preference.
 * JPA calls validate before each insert and update, so a rejected combination aborts the write
 * with IllegalStateException. copy puts the values into a new instance, and equalsTo compares two
 * instances field by field, handing the discovery flags to isDiscoverySettingsModified.
 * applyIpv6Settings pushes the preferIpv6 flag into a JVM-wide system property.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;
import net.dravevan.data.schema.support.BackupStrippingPolicyConverter;

@Setter
@Getter
@ToString(exclude = "group")
@Entity
@Table(name = "system_settings")
public class SystemSettings extends AbstractEntity implements Copyable {

    private static final long serialVersionUID = 9157552436675682182L;

    /**
     * Column length for the enum name stored in iddup; IF_EMPTY fills all 8 characters, so a
     * longer constant name would not fit the column.
     */
    public static final int IDDUP_MAX_LENGTH = 8;
    /**
     * Column length for the string that BackupStrippingPolicyConverter writes into ssdp.
     */
    public static final int SSDP_MAX_LENGTH = 24;

    /**
     * Required one-to-one link to the owning group; it is left out of toString and is not carried
     * over by copy.
     */
    @OneToOne(optional = false)
    @JoinColumn(name = "group_id")
    private GroupEntity group;

    @Column(name = "prefer_ipv6", nullable = false)
    private boolean preferIpv6 = true;

    @Column(name = "dwa", nullable = false)
    private boolean discoverWhenAdded = true;

    @Column(name = "dudwcc", nullable = false)
    private boolean discoverUnDiscoveredWhenConnectorChange = true;

    @Column(name = "dawcc", nullable = false)
    private boolean reDiscoverAffectedWhenConnectorChange = true;

    @Column(name = "dawdcr", nullable = false)
    private boolean reDiscoverAffectedWhenCredentialsRemoved = true;

    @Column(name = "dudwca", nullable = false)
    private boolean discoverUnDiscoveredWhenCredentialsAdded = true;

    @Column(name = "dudos", nullable = false)
    private boolean discoverUnDiscoveredOnStart = true;

    @Column(name = "doac", nullable = false)
    private boolean discoverOnAddressChange = true;

    /**
     * Defaults to false; validate accepts true only while discoverWhenAdded is also true.
     */
    @Column(name = "bwa", nullable = false)
    private boolean backupWhenAdded = false;

    @Column(name = "baos", nullable = false)
    private boolean backupAllOnStart = false;

    @Column(name = "iddup", nullable = false, length = IDDUP_MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private DescriptionUpdatePolicy descriptionUpdatePolicy = DescriptionUpdatePolicy.IF_EMPTY;

    @Column(name = "ssdp", nullable = false, length = SSDP_MAX_LENGTH)
    @Convert(converter = BackupStrippingPolicyConverter.class)
    private BackupStrippingPolicy stripSensitiveDataPolicy = BackupStrippingPolicy.NEVER_STRIP_DATA;

    /**
     * Unlike the other flags this column is nullable, and the field defaults to false.
     */
    @Column(name = "dcs")
    private boolean deviceCredentialsHighSecurityMode;

    @PrePersist
    @PreUpdate
    public void validate() {
        // Backup on add needs discovery on add: backupWhenAdded=true with discoverWhenAdded=false
        // is rejected, while false/false, false/true and true/true all pass.
        if (backupWhenAdded && !discoverWhenAdded) {
            throw new IllegalStateException("Not allowed combination = [" +
                    "backupWhenAdded = " + backupWhenAdded + ", " +
                    "discoverWhenAdded = " + discoverWhenAdded + "]");
        }

        // The system-wide policy may be any value except DEFAULT, as the exception message states.
        if (BackupStrippingPolicy.DEFAULT == stripSensitiveDataPolicy) {
            throw new IllegalStateException("Global backup stripping policy cannot be set to default");
        }
    }

    @Override
    public SystemSettings copy() {
        // Copies id, createTime and every setting but not group, so the result has a null group.
        SystemSettings copy = new SystemSettings();
        copy.setId(this.getId());
        copy.setCreateTime(this.getCreateTime());
        copy.setPreferIpv6(this.preferIpv6);
        copy.setDiscoverWhenAdded(this.discoverWhenAdded);
        copy.setDiscoverUnDiscoveredWhenConnectorChange(this.discoverUnDiscoveredWhenConnectorChange);
        copy.setReDiscoverAffectedWhenConnectorChange(this.reDiscoverAffectedWhenConnectorChange);
        copy.setReDiscoverAffectedWhenCredentialsRemoved(this.reDiscoverAffectedWhenCredentialsRemoved);
        copy.setDiscoverUnDiscoveredOnStart(this.discoverUnDiscoveredOnStart);
        copy.setDiscoverOnAddressChange(this.discoverOnAddressChange);
        copy.setDiscoverUnDiscoveredWhenCredentialsAdded(this.discoverUnDiscoveredWhenCredentialsAdded);
        copy.setBackupWhenAdded(this.backupWhenAdded);
        copy.setBackupAllOnStart(this.backupAllOnStart);
        copy.setDescriptionUpdatePolicy(this.descriptionUpdatePolicy);
        copy.setStripSensitiveDataPolicy(this.stripSensitiveDataPolicy);
        copy.setDeviceCredentialsHighSecurityMode(this.deviceCredentialsHighSecurityMode);
        return copy;
    }

    /**
     * Returns true only when every setting matches s, including the seven discovery flags checked
     * by isDiscoverySettingsModified; id, createTime and group are not compared. s must be
     * non-null or a NullPointerException is thrown. The enums are compared with ==, which is exact
     * for enum constants.
     */
    public boolean equalsTo(SystemSettings s) {
        // True when both backup flags are equal in the two objects.
        boolean backupSettingsModified =
                s.isBackupWhenAdded() == this.isBackupWhenAdded() &&
                        s.isBackupAllOnStart() == this.isBackupAllOnStart();

        // True when the IPv6 flag, both policies and the high-security flag are all equal.
        boolean otherSettingsModiefied =
                s.isPreferIpv6() == this.isPreferIpv6() &&
                        s.getDescriptionUpdatePolicy() == this.getDescriptionUpdatePolicy() &&
                        s.getStripSensitiveDataPolicy() == this.getStripSensitiveDataPolicy() &&
                        s.isDeviceCredentialsHighSecurityMode() == this.isDeviceCredentialsHighSecurityMode();

        return isDiscoverySettingsModified(s) && backupSettingsModified && otherSettingsModiefied;
    }

    /**
     * Returns true when all seven discovery flags of s equal this object's, and false as soon as
     * any one differs; s must be non-null.
     */
    public boolean isDiscoverySettingsModified(SystemSettings s) {
        boolean isDiscoverUndiscoveredModified =
                s.isDiscoverUnDiscoveredWhenCredentialsAdded() == this.isDiscoverUnDiscoveredWhenCredentialsAdded() &&
                        s.isDiscoverUnDiscoveredWhenConnectorChange() == this.isDiscoverUnDiscoveredWhenConnectorChange() &&
                        s.isDiscoverUnDiscoveredOnStart() == this.isDiscoverUnDiscoveredOnStart();

        boolean isDiscoveryOnDeviceChange =
                s.isDiscoverWhenAdded() == this.isDiscoverWhenAdded() &&
                        s.isDiscoverOnAddressChange() == this.isDiscoverOnAddressChange();

        boolean isRediscover =
                s.isReDiscoverAffectedWhenCredentialsRemoved() == this.isReDiscoverAffectedWhenCredentialsRemoved() &&
                        s.isReDiscoverAffectedWhenConnectorChange() == this.isReDiscoverAffectedWhenConnectorChange();

        return isDiscoverUndiscoveredModified && isDiscoveryOnDeviceChange && isRediscover;
    }

    /**
     * Apply IPv6 settings, as defined in this object, to whole JVM.
     * <p>
     * This will set `java.net.preferIPv6Addresses` property according to this object values.
     */
    public void applyIpv6Settings() {
        // String.valueOf gives "true" or "false"; the property changes for the whole JVM, not just
        // for this settings object.
        System.setProperty("java.net.preferIPv6Addresses", String.valueOf(preferIpv6));
    }
}
