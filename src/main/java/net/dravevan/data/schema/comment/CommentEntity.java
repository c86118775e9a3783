/*
 * JPA entity for the comment table: a non-null text of up to 512 characters written by an owner
 * account, attached to at most one target among eleven lazily loaded references such as a backup,
 * device, tag or zone. The owner sits apart from the targets and is not limited by the one-target
 * rule. Before each insert and update the persistence provider calls checkConstraint, which counts
 * the non-null targets and aborts the write with an IllegalStateException when more than one is
 * set. Setters only assign fields, so the rule is checked at flush time, not when a target is set.
 */
package net.dravevan.data.schema.comment;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

@Entity
@Table(name = "comment")
public class CommentEntity extends AbstractEntity {

    private static final long serialVersionUID = 6379972474944594929L;

    /**
     * Property names as they appear in the Java fields, for code that names properties by string;
     * id and createTime are inherited fields, not declared here.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";

    public static final String FIELD_TEXT = "text";
    public static final String FIELD_OWNER = "owner";
    public static final String FIELD_BACKUP = "backup";
    public static final String FIELD_DEVICE_CREDENTIAL = "deviceCredential";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_DEVICE = "device";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_TAG = "tag";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_ENABLE_PASSWORD = "enablePassword";
    public static final String FIELD_ACCOUNT_TO_TAG = "accountToTag";
    public static final String FIELD_CONNECTOR_CONFIG_GROUP = "connectorConfigGroup";
    public static final String FIELD_ZONE = "zone";

    /**
     * Also used as the column length below; nothing in this class checks text against it before
     * the database does.
     */
    public static final int TEXT_MAX_LENGTH = 512;

    @Column(nullable = false, length = TEXT_MAX_LENGTH)
    private String text;

    /**
     * No fetch type is given, so JPA's eager default for many-to-one applies, unlike every target
     * below; the owner is not counted in checkConstraint.
     */
    @ManyToOne
    private SystemAccountEntity owner;

    @ManyToOne(fetch = FetchType.LAZY)
    private BackupEntity backup;

    @ManyToOne(fetch = FetchType.LAZY)
    private DeviceCredentialEntity deviceCredential;

    @ManyToOne(fetch = FetchType.LAZY)
    private ScheduleEntity schedule;

    @ManyToOne(fetch = FetchType.LAZY)
    private DeviceEntity device;

    @ManyToOne(fetch = FetchType.LAZY)
    private ApiTokenEntity token;

    @ManyToOne(fetch = FetchType.LAZY)
    private TagEntity tag;

    /**
     * Same entity type as owner but a separate column: here the account is the comment's target
     * and counts toward the one-target rule.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private SystemAccountEntity account;

    /**
     * Explicit join column names replace JPA's default, which is built from the property name and
     * the referenced key column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "enable_password_id")
    private CliModeChangePasswordEntity enablePassword;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "acc_to_tag_id")
    private SystemAccountToTagEntity accountToTag;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "connector_config_group_id")
    private ConnectorConfigGroupEntity connectorConfigGroup;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "zone_id")
    private ZoneEntity zone;

    public CommentEntity() {
    }

    @PrePersist
    @PreUpdate
    private void checkConstraint() throws IllegalStateException {
        // Counts every non-null target; owner is left out. For example, a comment with both backup
        // and device set reaches 2 and is rejected, while one with only owner set stays at 0.
        int refCounter = 0;
        refCounter += (backup != null) ? 1 : 0;
        refCounter += (deviceCredential != null) ? 1 : 0;
        refCounter += (schedule != null) ? 1 : 0;
        refCounter += (device != null) ? 1 : 0;
        refCounter += (tag != null) ? 1 : 0;
        refCounter += (account != null) ? 1 : 0;
        refCounter += (token != null) ? 1 : 0;
        refCounter += (enablePassword != null) ? 1 : 0;
        refCounter += (accountToTag != null) ? 1 : 0;
        refCounter += (connectorConfigGroup != null) ? 1 : 0;
        refCounter += (zone != null) ? 1 : 0;

        // Zero passes, so a comment with no target at all is accepted; only two or more fail. The
        // exception aborts the persist or update.
        if (refCounter > 1) {
            throw new IllegalStateException("Comment must have reference to only one of backup, dc, schedule, token, enable password, tag, accountToTag, connectorConfigGroup, zone !!!");
        }
    }

    /**
     * Prints only id, createTime and text, leaving out the references so printing does not touch
     * the lazy associations.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Comment{");
        sb.append("id=").append(id);
        sb.append(", createTime=").append(createTime);
        sb.append(", text='").append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setOwner(final SystemAccountEntity owner) {
        this.owner = owner;
    }

    /**
     * Target setters do not clear the others, so moving a comment to a new target needs the old
     * one set to null first, or the next flush fails.
     */
    public void setBackup(final BackupEntity backup) {
        this.backup = backup;
    }

    public void setDeviceCredential(final DeviceCredentialEntity deviceCredential) {
        this.deviceCredential = deviceCredential;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setDevice(final DeviceEntity device) {
        this.device = device;
    }

    public void setToken(final ApiTokenEntity token) {
        this.token = token;
    }

    public void setTag(final TagEntity tag) {
        this.tag = tag;
    }

    public void setAccount(final SystemAccountEntity account) {
        this.account = account;
    }

    public void setEnablePassword(final CliModeChangePasswordEntity enablePassword) {
        this.enablePassword = enablePassword;
    }

    public void setAccountToTag(final SystemAccountToTagEntity accountToTag) {
        this.accountToTag = accountToTag;
    }

    public void setConnectorConfigGroup(final ConnectorConfigGroupEntity connectorConfigGroup) {
        this.connectorConfigGroup = connectorConfigGroup;
    }

    public void setZone(final ZoneEntity zone) {
        this.zone = zone;
    }

    public String getText() {
        return text;
    }

    public SystemAccountEntity getOwner() {
        return owner;
    }

    public BackupEntity getBackup() {
        return backup;
    }

    public DeviceCredentialEntity getDeviceCredential() {
        return deviceCredential;
    }

    public ScheduleEntity getSchedule() {
        return schedule;
    }

    public DeviceEntity getDevice() {
        return device;
    }

    public ApiTokenEntity getToken() {
        return token;
    }

    public TagEntity getTag() {
        return tag;
    }

    public SystemAccountEntity getAccount() {
        return account;
    }

    public CliModeChangePasswordEntity getEnablePassword() {
        return enablePassword;
    }

    public SystemAccountToTagEntity getAccountToTag() {
        return accountToTag;
    }

    public ConnectorConfigGroupEntity getConnectorConfigGroup() {
        return connectorConfigGroup;
    }

    public ZoneEntity getZone() {
        return zone;
    }
}
