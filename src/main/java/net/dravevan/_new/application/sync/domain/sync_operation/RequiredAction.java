/*
 * Describes what to do with one local device: an action plus, for each of zone id, remote UUID,
 * address, description and managed flag, a boolean saying whether to change it and the new value.
 * Instances come only from the three constants or newInstance, since both constructors are
 * private. Equality covers every field, so NONE equals a newInstance call with Action.NONE, all
 * flags false and all values null or false.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class RequiredAction {

    /**
     * The shared constants carry no field changes: every update flag is false and every new value
     * is null or false.
     */
    public static final RequiredAction NONE = new RequiredAction(Action.NONE);
    public static final RequiredAction CREATE = new RequiredAction(Action.CREATE);
    public static final RequiredAction DELETE = new RequiredAction(Action.DELETE);

    @NonNull
    private final Action action;

    private final boolean updateZoneId;
    private final ZoneId newZoneId;
    private final boolean updateRemoteUuid;
    private final String newRemoteUuid;
    private final boolean updateAddress;
    private final String newAddress;
    private final boolean updateDescription;
    private final String newDescription;
    private final boolean updateManaged;
    private final boolean newManaged;

    private RequiredAction(@NonNull final Action action) {
        this(action, false, null, false, null, false, null, false, null, false, false);
    }

    /**
     * The updateZoneUuid and newZoneUuid parameters fill the updateZoneId and newZoneId fields;
     * the remaining pairs map by position.
     */
    public static RequiredAction newInstance(@NonNull final Action action,
                                             final boolean updateZoneUuid, final ZoneId newZoneUuid,
                                             final boolean updateRemoteUuid, final String newRemoteUuid,
                                             final boolean updateAddress, final String newAddress,
                                             final boolean updateDescription, final String newDescription,
                                             final boolean updateManaged, final boolean newManaged) {

        return new RequiredAction(action,
                updateZoneUuid, newZoneUuid,
                updateRemoteUuid, newRemoteUuid,
                updateAddress, newAddress,
                updateDescription, newDescription,
                updateManaged, newManaged);
    }
}
