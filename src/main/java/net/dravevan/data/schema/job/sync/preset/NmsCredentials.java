package net.dravevan.data.schema.job.sync.preset;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * NMS importer credentials: a username and password, or a token.
 */
@Entity
@Table(name = "nms_credentials")
@NoArgsConstructor
@Getter
@Setter
public class NmsCredentials extends AbstractEntity {

    private static final long serialVersionUID = 4419606126405851042L;

    @Column(name = "username")
    private String username;

    /**
     * Read and written through CryptoAttributeConverter, as is the token.
     */
    @Column(name = "password", length = DeviceCredentialEntity.PASSWORD_MAX_LENGTH_ENCRYPTED)
    @Convert(converter = CryptoAttributeConverter.class)
    private String password;

    @Column(name = "token", length = DeviceCredentialEntity.PASSWORD_MAX_LENGTH_ENCRYPTED)
    @Convert(converter = CryptoAttributeConverter.class)
    private String token;

    @Override
    public String toString() {
        // Secrets are printed as their length only.
        return "NmsCredentials{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", username='" + username + '\'' +
                ", password='" + (password != null ? password.length() + " character(s)" : "null") + '\'' +
                ", token='" + (token != null ? token.length() + " character(s)" : "null") + '\'' +
                '}';
    }
}
