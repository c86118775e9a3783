/*
 * JPA entity for a system account, stored in system_account, holding credentials, authentication
 * type, role, theme, a mandatory group, tag links and widget metadata. The three-argument
 * constructor derives passwordLength from the password it receives, and toString shows that length
 * instead of any password. addTag and removeTag keep both sides of each tag link consistent in
 * memory, and copy produces a snapshot of the scalar fields. Equality and hash code use only
 * username, which is also unique in the table.
 */
package net.dravevan.data.schema.account;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.annotations.Formula;

import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Entity
@Table(name = "system_account")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false, of = {"username"})
public class SystemAccountEntity extends AbstractEntity implements Copyable {

    private static final long serialVersionUID = -153124256804673793L;

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_PASSWORD_LENGTH = "passwordLength";
    public static final String FIELD_AUTH_TYPE = "authType";
    public static final String FIELD_ROLE = "role";
    public static final String FIELD_OWN_DEVICES = "ownDevices";
    public static final String FIELD_THEME = "theme";
    public static final String FIELD_PASSWORD_MIGRATED = "passwordMigrated";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_WIDGET_METADATA = "widgetMetadata";

    public static final int ROLE_MAX_LENGTH = 16;
    public static final int AUTH_TYPE_MAX_LENGTH = 6;
    public static final int USERNAME_LENGTH = 256;
    public static final int PASSWORD_LENGTH = 256;

    @Column(nullable = false, unique = true)
    private String username;

    @Column(length = PASSWORD_LENGTH)
    private String password;

    // Stored through CryptoAttributeConverter, which JPA applies on every write and read; length
    // 50 limits the converted value.
    @Column(name = "password_length", length = 50)
    @Convert(converter = CryptoAttributeConverter.class)
    private String passwordLength;

    @Column(nullable = false, name = "auth_type", length = AUTH_TYPE_MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private AuthenticationType authType;

    @Column(nullable = false, length = ROLE_MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private Role role;

    // Hibernate computes this on load with a subquery that counts device rows whose owner_id
    // equals this account's id, and it never writes the value.
    @Formula("(select count(*) from device d where d.owner_id = id)")
    private int ownDevices;

    @Column(length = 50)
    private String theme;

    // New accounts start out as migrated unless a caller clears the flag.
    @Column(name = "password_migrated")
    private boolean passwordMigrated = true;

    @ManyToOne(optional = false)
    private GroupEntity group;

    // The link entity's account field owns the foreign key, so adding to this set alone writes
    // nothing to the database.
    @OneToMany(mappedBy = "account")
    private Set<SystemAccountToTagEntity> tags = new HashSet<>();

    // Deleting an account also deletes its widget metadata; the set has no initializer, so it is
    // null on a new instance.
    @OneToMany(mappedBy = "account", cascade = CascadeType.REMOVE)
    private Set<WidgetMetadataEntity<?>> widgetMetadata;

    // Lombok inserts a null check, so a null username throws NullPointerException; password,
    // passwordLength and role stay null.
    public SystemAccountEntity(@NonNull final String username) {
        this(username, null, null);
    }

    public SystemAccountEntity(final String username, final String password, final Role role) {
        this.username = username;
        // For a null password both password fields stay unset; otherwise passwordLength holds the
        // length as text, so "abc123" gives "6".
        if (Objects.nonNull(password)) {
            this.password = password;
            this.passwordLength = String.valueOf(password.length());
        }
        this.role = role;
    }

    public void addTag(SystemAccountToTagEntity systemAccountToTag) {
        tags.add(systemAccountToTag);
        // The link is also registered on the tag side, read from the link itself, so the in-memory
        // views from both ends agree.
        systemAccountToTag.getTag().add(systemAccountToTag);
    }

    public void removeTag(TagEntity tag) {
        Iterator<SystemAccountToTagEntity> iterator = tags.iterator();
        // The explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            SystemAccountToTagEntity sat = iterator.next();
            // Account equality compares usernames, and every matching link is removed, not only
            // the first one.
            if (sat.getAccount().equals(this) && sat.getTag().equals(tag)) {
                iterator.remove();
                // Detaching from the tag must happen before setTag(null), because getTag() would
                // return null afterwards.
                sat.getTag().remove(sat);
                sat.setAccount(null);
                sat.setTag(null);
            }
        }
    }

    @Override
    public String toString() {
        String accToString = "SystemAccountEntity{" +
                "id='" + id + '\'' +
                ", createdTime='" + createTime + '\'' +
                ", role='" + role + '\'' +
                ", authentication type='" + authType + '\'' +
                ", username='" + username + '\'';

        // Only LOCAL accounts mention the password, and then only its stored length.
        if (AuthenticationType.LOCAL.equals(authType)) {
            accToString += ", password " + passwordLength + " characters";
        }

        accToString += '}';
        return accToString;
    }

    /**
     * Returns a copy of the account's basic fields. Tags, group and widget metadata are not copied.
     *
     * @return account without tags
     */
    @Override
    public SystemAccountEntity copy() {
        // In the copy, passwordMigrated stays at its default of true and ownDevices at 0.
        SystemAccountEntity systemAccount = new SystemAccountEntity();

        systemAccount.setId(this.id);
        systemAccount.setCreateTime(this.createTime);
        systemAccount.setUsername(this.username);
        systemAccount.setPassword(this.password);
        systemAccount.setPasswordLength(this.passwordLength);
        systemAccount.setAuthType(this.authType);
        systemAccount.setRole(this.role);
        systemAccount.setTheme(this.theme);

        return systemAccount;
    }
}
