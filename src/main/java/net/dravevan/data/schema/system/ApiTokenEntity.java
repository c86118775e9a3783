/*
 * Maps one row of the api_token table onto an entity whose id and createTime come from
 * AbstractEntity. The token, uuid and secret are required columns, description may be left empty,
 * and allowAccessToCredentials is a plain flag. JPA passes the secret through
 * CryptoAttributeConverter on every write and every read, so the field holds whatever the
 * converter hands back. toString prints token and secret only as lengths, and QApiTokenEntity
 * exposes the same property names for queries.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Represents API token entity. 
 */
@Entity
@Table(name = "api_token")
public class ApiTokenEntity extends AbstractEntity {
    
    
    private static final long serialVersionUID = 8207998198708999487L;
    
    /**
     * Each constant equals the name of a Java property, and QApiTokenEntity builds its paths from
     * the same text, so renaming a field without updating its constant leaves name-based lookups
     * pointing at nothing; id and createTime live in AbstractEntity.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_SECRET = "secret";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_ALLOW_ACCESS_TO_CREDENTIALS = "allowAccessToCredentials";

    @Column(nullable = false)
    private String uuid;

    @Column(nullable = false)
    private String token;
   
    /**
     * The converter runs on the value before it is written and on the column text after it is
     * read, and the column itself is declared NOT NULL.
     */
    @Column(nullable = false)
    @Convert(converter = CryptoAttributeConverter.class)
    private String secret;
    
    @Column
    private String description;
    
    /**
     * Being a primitive, the flag starts false on a new instance and can never hold null.
     */
    @Column(name = "allow_access_to_credentials")
    private boolean allowAccessToCredentials;
    
    @Override
    public String toString() {
        
        // Token and secret appear only as lengths, so their values never reach the string. A null
        // one counts as zero characters.
        return "ApiToken{" +
                "id=" + id + 
                ", createTime=" + createTime + 
                ", token='" + (token == null ? 0 : token.length()) + " character(s)" + '\'' +
                ", secret='" + (secret == null ? 0 : secret.length()) + " character(s)" + '\'' + 
                ", description=" + description + '\'' + 
                ", uuid=" + uuid + '\'' +
                ", allowAccessToCredentials=" + allowAccessToCredentials + '\'' + 
                '}';
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setAllowAccessToCredentials(final boolean allowAccessToCredentials) {
        this.allowAccessToCredentials = allowAccessToCredentials;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllowAccessToCredentials() {
        return allowAccessToCredentials;
    }
}
