/*
 * Describes what must be done to one local device to match the monitoring system: an action plus
 * five update flags, each paired with the new value that follows it. The shared constants carry
 * only an action, with every flag false and every value null.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class RequiredAction {

  /**
   * Equality covers all fields, so an instance built with the same action and no updates equals
   * the matching constant.
   */
  public static final RequiredAction NONE = new RequiredAction(Action.NONE);
  public static final RequiredAction CREATE = new RequiredAction(Action.CREATE);
  public static final RequiredAction DELETE = new RequiredAction(Action.DELETE);

  @NonNull
  Action action;

  boolean updateZoneId;

  ZoneId newZoneId;

  boolean updateRemoteUuid;

  String newRemoteUuid;

  boolean updateAddress;

  String newAddress;

  boolean updateDescription;

  String newDescription;

  boolean updateManaged;

  boolean newManaged;

  // ----------------------------------------------------------------------------------------------------------------------------

  private RequiredAction(@NonNull Action action) {

    this(action, false, null, false, null, false, null, false, null, false, false);
  }

  /**
   * updateZoneUuid and newZoneUuid fill the updateZoneId and newZoneId fields; the other arguments
   * go to the fields of the same names in order.
   */
  public static RequiredAction newInstance(@NonNull Action action,
                                           boolean updateZoneUuid, ZoneId newZoneUuid,
                                           boolean updateRemoteUuid, String newRemoteUuid,
                                           boolean updateAddress, String newAddress,
                                           boolean updateDescription, String newDescription,
                                           boolean updateManaged, boolean newManaged) {

    return new RequiredAction(action, updateZoneUuid, newZoneUuid, updateRemoteUuid, newRemoteUuid, updateAddress, newAddress,
                              updateDescription, newDescription, updateManaged, newManaged);
  }

}
