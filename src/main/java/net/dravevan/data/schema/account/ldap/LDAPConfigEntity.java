/*
 * A JPA entity holding the settings an LDAP authentication provider needs. These are the enabled
 * flag, server address and port, base DN, transport security mode, certificate-check toggle,
 * access user and password, user identifier and search filter. Lombok @Data generates the
 * accessors. @EqualsAndHashCode, which leaves callSuper at its default of false, compares only the
 * fields declared here and not id or createTime. The access password passes through
 * CryptoAttributeConverter between the entity and its column. copy() duplicates every field
 * through the setters, and the hand-written toString reports only the password's length.
 */
package net.dravevan.data.schema.account.ldap;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;

/**
 * Entity for storing configuration of LDAP authentication provider.
 */
@Data
@EqualsAndHashCode
@Entity
@Table(name = "ldap_config")
public class LDAPConfigEntity extends AbstractEntity implements Copyable {

    /**
     * These constants name the mapped Java properties for use where a property name is expected.
     */
    public static final String FIELD_ID                 = "id";
    public static final String FIELD_CREATE_TIME        = "createTime";
    public static final String FIELD_ENABLED            = "enabled";
    public static final String FIELD_SERVER_ADDRESS     = "serverAddress";
    public static final String FIELD_PORT               = "port";
    public static final String FIELD_BASE_DN            = "baseDn";
    public static final String FIELD_SECURITY           = "security";
    public static final String FIELD_SKIP_CERT_CHECK    = "skipCertCheck";
    public static final String FIELD_ACCESS_USER        = "accessUser";
    public static final String FIELD_ACCESS_PASSWORD    = "accessPassword";
    public static final String FIELD_USER_IDENTIFIER    = "userIdentifier";
    public static final String FIELD_FILTER             = "filter";

    /**
     * In this file's mappings, only SECURITY_MAX_LENGTH and ACCESS_PASSWORD_MAX_LENGTH_ENCRYPTED
     * are applied to columns; the other columns use the provider's default length.
     */
    public static final int SERVER_ADDRESS_MAX_LENGTH = 255;
    public static final int BASE_DN_MAX_LENGTH = 255;
    public static final int ACCESS_USER_MAX_LENGTH = 255;
    public static final int ACCESS_PASSWORD_MAX_LENGTH_CLEARTEXT = 256;
    /**
     * The column is sized for the converter's output, not the cleartext, because the converted
     * value is what gets stored.
     */
    public static final int ACCESS_PASSWORD_MAX_LENGTH_ENCRYPTED = 389;
    public static final int USER_IDENTIFIER_MAX_LENGTH = 255;
    public static final int SECURITY_MAX_LENGTH = 16;
    public static final int FILTER_MAX_LENGTH = 255;

    /**
     * The defaults let a freshly constructed config satisfy the non-null columns without any
     * setter being called.
     */
    @Column(nullable = false)
    private Boolean enabled = Boolean.FALSE;
    @Column(name = "server_address")
    private String serverAddress;
    @Column
    private Integer port;
    @Column(name = "base_dn")
    private String baseDn;
    /**
     * The enum constant's name is stored, so a constant longer than 16 characters would not fit
     * this column.
     */
    @Column(nullable = false, length = SECURITY_MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private LDAPSecurity security = LDAPSecurity.NONE;
    @Column(name = "skip_cert_check", nullable = false)
    private Boolean skipCertCheck = Boolean.FALSE;
    @Column(name = "access_user")
    private String accessUser;
    @Convert(converter = CryptoAttributeConverter.class)
    @Column(name = "access_password", length = ACCESS_PASSWORD_MAX_LENGTH_ENCRYPTED)
    private String accessPassword;
    @Column(name = "user_identifier")
    private String userIdentifier;
    @Column
    private String filter;

    /**
     * id and createTime are copied as well, so the copy keeps the original's row identity. Every
     * field is an immutable type, so sharing the references cannot link later changes. Because
     * Lombok's equals covers only this class's fields, the copy equals the original.
     */
    @Override
    public Object copy() {

        final LDAPConfigEntity config = new LDAPConfigEntity();

        config.setId(id);
        config.setCreateTime(createTime);
        config.setEnabled(enabled);
        config.setServerAddress(serverAddress);
        config.setPort(port);
        config.setBaseDn(baseDn);
        config.setSecurity(security);
        config.setSkipCertCheck(skipCertCheck);
        config.setAccessUser(accessUser);
        config.setAccessPassword(accessPassword);
        config.setUserIdentifier(userIdentifier);
        config.setFilter(filter);

        return config;
    }

    ////////////////////////////////////////
    //     HIBERNATE-BASED METHODS        //
    ////////////////////////////////////////

    @Override
    public String toString() {

        return "LDAPConfigEntity{" +
               "enabled=" + enabled +
               ", serverAddress='" + serverAddress + '\'' +
               ", port=" + port +
               ", baseDn='" + baseDn + '\'' +
               ", security='" + security + '\'' +
               ", skipCertCheck=" + skipCertCheck +
               ", accessUser='" + accessUser + '\'' +
               ", accessPassword='" + String.format("'%s' characters long",
                    Objects.nonNull(accessPassword) ? accessPassword.length() : "null")
               + '\'' +
               ", userIdentifier='" + userIdentifier + '\'' +
               ", filter='" + filter + '\'' +
               '}';
    }

}
