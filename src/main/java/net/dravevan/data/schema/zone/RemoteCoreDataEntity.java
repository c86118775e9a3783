/*
 * JPA entity for the remote_core_data table, holding the access key and core id that a zone
 * references one-to-one; the length constants size both columns.
 */
package net.dravevan.data.schema.zone;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;

@Entity
@Table(name = "remote_core_data")
@NoArgsConstructor
@AllArgsConstructor
public class RemoteCoreDataEntity
        extends AbstractEntity {

    private static final long serialVersionUID = 7270583881833329958L;

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ACCESS_KEY = "accessKey";
    public static final String FIELD_CORE_ID = "coreId";

    public static final int ACCESS_KEY_MAX_LENGTH = 512;
    public static final int CORE_ID_MAX_LENGTH = 128;

    /**
     * Unique column, so persisting a second row with an access key already stored fails at the
     * database.
     */
    @Column(name = "access_key", unique = true, length = ACCESS_KEY_MAX_LENGTH)
    @Getter
    @Setter
    private String accessKey;

    @Column(name = "core_id", length = CORE_ID_MAX_LENGTH)
    @Getter
    @Setter
    private String coreId;

    @Override
    public String toString() {
        // Prints the key's length instead of its value, e.g. a 40-character key appears as 40
        // character(s); null prints as null.
        return "RemoteCoreData{accessKey='" + (Objects.nonNull(accessKey) ? accessKey.length() + " character(s)" : "null") + '\'' + ", coreId='" + coreId + '\'' + '}';
    }

}
