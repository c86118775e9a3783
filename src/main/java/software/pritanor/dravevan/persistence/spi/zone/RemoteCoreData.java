/*
 * Immutable value holding an id, creation time, access key and core id, with Lombok-generated
 * getters, equality, string form and builder; the constants give each field's name as a string.
 */
package software.pritanor.dravevan.persistence.spi.zone;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class RemoteCoreData {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ACCESS_KEY = "accessKey";
    public static final String FIELD_CORE_ID = "coreId";

    private final Long id;
    private final Long createTime;
    private final String accessKey;
    private final String coreId;

    /**
     * Package-private, so other packages create instances through builder(), and toBuilder()
     * starts a copy of an existing instance; no argument is null-checked.
     */
    @Builder(toBuilder = true)
    RemoteCoreData(final Long id, final Long createTime, final String accessKey, final String coreId) {
        this.id = id;
        this.createTime = createTime;
        this.accessKey = accessKey;
        this.coreId = coreId;
    }
}
