/*
 * Bundles a set of devices with optional changes to apply to them: owner, zone, schedule, login
 * credential, enable and configure passwords, and managed flag. A null change field counts as not
 * configured, and noUpdateConfigured reports when all of them are null. The outer builder collects
 * devices in a list, so duplicates are allowed until build turns the list into an immutable set.
 * Each nested change holder wraps one or two values and has its own builder, and its instance goes
 * into the matching outer builder setter.
 */
package net.dravevan.data.repository.device;

import java.util.Objects;
import java.util.Set;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

public class DevicesUpdateRequest {

  /**
   * When built through the builder this is an unmodifiable set: empty, singleton or a
   * LinkedHashSet wrapper. The package-private constructor stores whatever set it is given by
   * reference.
   */
  @lombok.NonNull private final Set<DeviceEntity> devices;
  private final OwnerUpdate ownerUpdate;
  private final ZoneUpdate zoneUpdate;
  private final ScheduleUpdate scheduleUpdate;
  private final CredentialUpdate credentialUpdate;
  private final EnablePasswordUpdate enablePasswordUpdate;
  private final ConfigurePasswordUpdate configurePasswordUpdate;
  private final ManageDeviceUpdate manageDeviceUpdate;

  /**
   * The device set is not consulted, so a request with devices but no changes still returns true.
   * With only manageDeviceUpdate set it returns false.
   */
  public boolean noUpdateConfigured() {

    // Groups the three credential-related changes. Any one non-null makes this false.
    final boolean noCredUpdates =
        Objects.isNull(credentialUpdate)
            && Objects.isNull(enablePasswordUpdate)
            && Objects.isNull(configurePasswordUpdate);

    return Objects.isNull(ownerUpdate)
        && Objects.isNull(zoneUpdate)
        && Objects.isNull(scheduleUpdate)
        && noCredUpdates
        && Objects.isNull(manageDeviceUpdate);
  }

  @Override
  public String toString() {
    // Devices are shown only as a count, so a large set does not flood the output. Each change
    // prints through its own toString, which includes the wrapped entity's toString.
    return "DevicesUpdateRequest{"
        + "devices="
        + devices.size()
        + ", ownerUpdate="
        + ownerUpdate
        + ", zoneUpdate="
        + zoneUpdate
        + ", scheduleUpdate="
        + scheduleUpdate
        + ", credentialUpdate="
        + credentialUpdate
        + ", enablePasswordUpdate="
        + enablePasswordUpdate
        + ", configurePasswordUpdate="
        + configurePasswordUpdate
        + ", manageDeviceUpdate="
        + manageDeviceUpdate
        + '}';
  }

  /**
   * Only devices is null-checked, throwing NullPointerException. Every change field may be null,
   * meaning that aspect is left untouched.
   */
  DevicesUpdateRequest(@lombok.NonNull final Set<DeviceEntity> devices, final OwnerUpdate ownerUpdate, final ZoneUpdate zoneUpdate, final ScheduleUpdate scheduleUpdate, final CredentialUpdate credentialUpdate, final EnablePasswordUpdate enablePasswordUpdate, final ConfigurePasswordUpdate configurePasswordUpdate, final ManageDeviceUpdate manageDeviceUpdate) {
    if (devices == null) {
      throw new java.lang.NullPointerException("devices is marked non-null but is null");
    }
    this.devices = devices;
    this.ownerUpdate = ownerUpdate;
    this.zoneUpdate = zoneUpdate;
    this.scheduleUpdate = scheduleUpdate;
    this.credentialUpdate = credentialUpdate;
    this.enablePasswordUpdate = enablePasswordUpdate;
    this.configurePasswordUpdate = configurePasswordUpdate;
    this.manageDeviceUpdate = manageDeviceUpdate;
  }

  public static DevicesUpdateRequestBuilder builder() {
    return new DevicesUpdateRequestBuilder();
  }

  @lombok.NonNull
  public Set<DeviceEntity> getDevices() {
    return this.devices;
  }

  public OwnerUpdate getOwnerUpdate() {
    return this.ownerUpdate;
  }

  public ZoneUpdate getZoneUpdate() {
    return this.zoneUpdate;
  }

  public ScheduleUpdate getScheduleUpdate() {
    return this.scheduleUpdate;
  }

  public CredentialUpdate getCredentialUpdate() {
    return this.credentialUpdate;
  }

  public EnablePasswordUpdate getEnablePasswordUpdate() {
    return this.enablePasswordUpdate;
  }

  public ConfigurePasswordUpdate getConfigurePasswordUpdate() {
    return this.configurePasswordUpdate;
  }

  public ManageDeviceUpdate getManageDeviceUpdate() {
    return this.manageDeviceUpdate;
  }

  /**
   * Keeps devices in an ArrayList, so adding the same device twice keeps both until build
   * deduplicates them. Every setter returns this for chaining.
   */
  public static class DevicesUpdateRequestBuilder {
    private java.util.ArrayList<DeviceEntity> devices;
    private OwnerUpdate ownerUpdate;
    private ZoneUpdate zoneUpdate;
    private ScheduleUpdate scheduleUpdate;
    private CredentialUpdate credentialUpdate;
    private EnablePasswordUpdate enablePasswordUpdate;
    private ConfigurePasswordUpdate configurePasswordUpdate;
    private ManageDeviceUpdate manageDeviceUpdate;

    DevicesUpdateRequestBuilder() {
    }

    /**
     * Creates the list lazily on first use. A null device is not rejected and is added like any
     * other.
     */
    public DevicesUpdateRequestBuilder device(final DeviceEntity device) {
      if (this.devices == null) {
        this.devices = new java.util.ArrayList<DeviceEntity>();
      }

      this.devices.add(device);
      return this;
    }

    /**
     * A null collection throws NullPointerException before anything changes. Elements are appended
     * in the collection's iteration order after any already added.
     */
    public DevicesUpdateRequestBuilder devices(final java.util.Collection<? extends DeviceEntity> devices) {
      if (devices == null) {
        throw new java.lang.NullPointerException("devices cannot be null");
      }
      if (this.devices == null) {
        this.devices = new java.util.ArrayList<DeviceEntity>();
      }

      this.devices.addAll(devices);
      return this;
    }

    /**
     * Empties the list but keeps it allocated; a no-op if no device was ever added. A later build
     * then yields an empty set.
     */
    public DevicesUpdateRequestBuilder clearDevices() {
      if (this.devices != null) {
        this.devices.clear();
      }

      return this;
    }

    /**
     * Later calls overwrite earlier ones, and passing null clears a previously set owner change.
     */
    public DevicesUpdateRequestBuilder ownerUpdate(final OwnerUpdate ownerUpdate) {
      this.ownerUpdate = ownerUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder zoneUpdate(final ZoneUpdate zoneUpdate) {
      this.zoneUpdate = zoneUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder scheduleUpdate(final ScheduleUpdate scheduleUpdate) {
      this.scheduleUpdate = scheduleUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder credentialUpdate(final CredentialUpdate credentialUpdate) {
      this.credentialUpdate = credentialUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder enablePasswordUpdate(final EnablePasswordUpdate enablePasswordUpdate) {
      this.enablePasswordUpdate = enablePasswordUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder configurePasswordUpdate(final ConfigurePasswordUpdate configurePasswordUpdate) {
      this.configurePasswordUpdate = configurePasswordUpdate;
      return this;
    }

    public DevicesUpdateRequestBuilder manageDeviceUpdate(final ManageDeviceUpdate manageDeviceUpdate) {
      this.manageDeviceUpdate = manageDeviceUpdate;
      return this;
    }

    /**
     * Copies the current list into a new set on each call, so later changes to the builder do not
     * alter requests already built.
     */
    public DevicesUpdateRequest build() {
      Set<DeviceEntity> devices;
      // Picks the cheapest immutable set by size: 0 or never touched gives the shared empty set, 1
      // gives a singleton, more gives a copied LinkedHashSet.
      switch (this.devices == null ? 0 : this.devices.size()) {
        case 0:
          devices = java.util.Collections.emptySet();
          break;
        case 1:
          devices = java.util.Collections.singleton(this.devices.get(0));
          break;
        default:
          // Sizes the set to about n*4/3 so the default 0.75 load factor is not exceeded while
          // copying. For n=6 this is 1+6+1=8, and for n=2 it is 1+2+0=3 because -1/3 truncates to
          // 0. At 2^30 or more it falls back to Integer.MAX_VALUE.
          devices = new java.util.LinkedHashSet<DeviceEntity>(this.devices.size() < 1073741824 ? 1 + this.devices.size() + (this.devices.size() - 3) / 3 : java.lang.Integer.MAX_VALUE);
          // Duplicates by DeviceEntity equals and hashCode collapse here, keeping the position of
          // the first occurrence.
          devices.addAll(this.devices);
          // Wrapping blocks callers of getDevices from adding or removing devices.
          devices = java.util.Collections.unmodifiableSet(devices);
      }

      return new DevicesUpdateRequest(devices, ownerUpdate, zoneUpdate, scheduleUpdate, credentialUpdate, enablePasswordUpdate, configurePasswordUpdate, manageDeviceUpdate);
    }

    /**
     * Unlike the request's toString, this prints the full device list, duplicates included.
     */
    public String toString() {
      return "DevicesUpdateRequest.DevicesUpdateRequestBuilder(devices=" + this.devices + ", ownerUpdate=" + this.ownerUpdate + ", zoneUpdate=" + this.zoneUpdate + ", scheduleUpdate=" + this.scheduleUpdate + ", credentialUpdate=" + this.credentialUpdate + ", enablePasswordUpdate=" + this.enablePasswordUpdate + ", configurePasswordUpdate=" + this.configurePasswordUpdate + ", manageDeviceUpdate=" + this.manageDeviceUpdate + ")";
    }
  }

  /**
   * Carries only the managed flag. An unset builder flag leaves it false, the boolean field
   * default.
   */
  public static class ManageDeviceUpdate {
    private final boolean manage;

    public String toString() {
      return "ManageDeviceUpdate{" +
        "manage=" + manage +
        '}';
    }

    public static ManageDeviceUpdateBuilder builder() {
      return new ManageDeviceUpdateBuilder();
    }

    public boolean isManage() {
      return this.manage;
    }

    public ManageDeviceUpdate(final boolean manage) {
      this.manage = manage;
    }

    public static class ManageDeviceUpdateBuilder {
      private boolean manage;

      ManageDeviceUpdateBuilder() {
      }

      public ManageDeviceUpdateBuilder manage(final boolean manage) {
        this.manage = manage;
        return this;
      }

      public ManageDeviceUpdate build() {
        return new ManageDeviceUpdate(manage);
      }

      public String toString() {
        return "DevicesUpdateRequest.ManageDeviceUpdate.ManageDeviceUpdateBuilder(manage=" + this.manage + ")";
      }
    }
  }

  /**
   * Wraps a CLI mode password entity for configure mode. The entity may be null.
   */
  public static class ConfigurePasswordUpdate {
    private final CliModeChangePasswordEntity configurePassword;

    public String toString() {
      // The discover entry is true exactly when configurePassword is null, followed by the
      // entity's own toString.
      return "ConfigurePasswordUpdate{" +
        "discover=" + Objects.isNull(configurePassword) +
        ", configurePassword=" + configurePassword +
        '}';
    }

    public static ConfigurePasswordUpdateBuilder builder() {
      return new ConfigurePasswordUpdateBuilder();
    }

    public CliModeChangePasswordEntity getConfigurePassword() {
      return this.configurePassword;
    }

    public ConfigurePasswordUpdate(final CliModeChangePasswordEntity configurePassword) {
      this.configurePassword = configurePassword;
    }

    public static class ConfigurePasswordUpdateBuilder {
      private CliModeChangePasswordEntity configurePassword;

      ConfigurePasswordUpdateBuilder() {
      }

      public ConfigurePasswordUpdateBuilder configurePassword(final CliModeChangePasswordEntity configurePassword) {
        this.configurePassword = configurePassword;
        return this;
      }

      public ConfigurePasswordUpdate build() {
        return new ConfigurePasswordUpdate(configurePassword);
      }

      public String toString() {
        return "DevicesUpdateRequest.ConfigurePasswordUpdate.ConfigurePasswordUpdateBuilder(configurePassword=" + this.configurePassword + ")";
      }
    }
  }

  /**
   * Same shape as ConfigurePasswordUpdate but for the enable password. A null entity is allowed.
   */
  public static class EnablePasswordUpdate {
    private final CliModeChangePasswordEntity enablePassword;

    public String toString() {
      // discover is printed as true when enablePassword is null.
      return "EnablePasswordUpdate{" +
        "discover=" + Objects.isNull(enablePassword) +
        ", enablePassword=" + enablePassword +
        '}';
    }

    public static EnablePasswordUpdateBuilder builder() {
      return new EnablePasswordUpdateBuilder();
    }

    public CliModeChangePasswordEntity getEnablePassword() {
      return this.enablePassword;
    }

    public EnablePasswordUpdate(final CliModeChangePasswordEntity enablePassword) {
      this.enablePassword = enablePassword;
    }

    public static class EnablePasswordUpdateBuilder {
      private CliModeChangePasswordEntity enablePassword;

      EnablePasswordUpdateBuilder() {
      }

      public EnablePasswordUpdateBuilder enablePassword(final CliModeChangePasswordEntity enablePassword) {
        this.enablePassword = enablePassword;
        return this;
      }

      public EnablePasswordUpdate build() {
        return new EnablePasswordUpdate(enablePassword);
      }

      public String toString() {
        return "DevicesUpdateRequest.EnablePasswordUpdate.EnablePasswordUpdateBuilder(enablePassword=" + this.enablePassword + ")";
      }
    }
  }

  /**
   * Wraps the device login credential entity. Null is accepted by both the constructor and the
   * builder.
   */
  public static class CredentialUpdate {
    private final DeviceCredentialEntity credential;

    public String toString() {
      // discover is printed as true when credential is null.
      return "CredentialUpdate{" +
        "discover=" + Objects.isNull(credential) +
        ", credential=" + credential +
        '}';
    }

    public static CredentialUpdateBuilder builder() {
      return new CredentialUpdateBuilder();
    }

    public DeviceCredentialEntity getCredential() {
      return this.credential;
    }

    public CredentialUpdate(final DeviceCredentialEntity credential) {
      this.credential = credential;
    }

    public static class CredentialUpdateBuilder {
      private DeviceCredentialEntity credential;

      CredentialUpdateBuilder() {
      }

      public CredentialUpdateBuilder credential(final DeviceCredentialEntity credential) {
        this.credential = credential;
        return this;
      }

      public CredentialUpdate build() {
        return new CredentialUpdate(credential);
      }

      public String toString() {
        return "DevicesUpdateRequest.CredentialUpdate.CredentialUpdateBuilder(credential=" + this.credential + ")";
      }
    }
  }

  /**
   * Pairs a flag to follow the default schedule with an explicit schedule entity. Neither value is
   * checked against the other, so both may be set or both unset.
   */
  public static class ScheduleUpdate {
    private final boolean trackDefaultSchedule;
    private final ScheduleEntity schedule;

    public String toString() {
      return "ScheduleUpdate{" +
        "trackDefaultSchedule=" + trackDefaultSchedule +
        ", schedule=" + schedule +
        '}';
    }

    /**
     * Supplies the value build uses when trackDefaultSchedule was never called on the builder.
     */
    private static boolean defaultTrackDefaultSchedule() {
      return false;
    }

    public static ScheduleUpdateBuilder builder() {
      return new ScheduleUpdateBuilder();
    }

    public boolean isTrackDefaultSchedule() {
      return this.trackDefaultSchedule;
    }

    public ScheduleEntity getSchedule() {
      return this.schedule;
    }

    public ScheduleUpdate(final boolean trackDefaultSchedule, final ScheduleEntity schedule) {
      this.trackDefaultSchedule = trackDefaultSchedule;
      this.schedule = schedule;
    }

    public static class ScheduleUpdateBuilder {
      /**
       * Records whether trackDefaultSchedule was called, so an explicit false can be told apart
       * from the default.
       */
      private boolean trackDefaultSchedule$set;
      private boolean trackDefaultSchedule$value;
      private ScheduleEntity schedule;

      ScheduleUpdateBuilder() {
      }

      public ScheduleUpdateBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
        this.trackDefaultSchedule$value = trackDefaultSchedule;
        this.trackDefaultSchedule$set = true;
        return this;
      }

      public ScheduleUpdateBuilder schedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
        return this;
      }

      public ScheduleUpdate build() {
        boolean trackDefaultSchedule$value = this.trackDefaultSchedule$value;
        // Falls back to defaultTrackDefaultSchedule only when no explicit value was given. Both
        // paths currently yield false unless true was set.
        if (!this.trackDefaultSchedule$set) {
          trackDefaultSchedule$value = ScheduleUpdate.defaultTrackDefaultSchedule();
        }

        return new ScheduleUpdate(trackDefaultSchedule$value, schedule);
      }

      public String toString() {
        // Prints the raw held value even when it was never set, which shows as false.
        return "DevicesUpdateRequest.ScheduleUpdate.ScheduleUpdateBuilder(trackDefaultSchedule$value=" + this.trackDefaultSchedule$value + ", schedule=" + this.schedule + ")";
      }
    }
  }

  /**
   * Requires a zone; both the constructor and the builder setter throw NullPointerException on
   * null.
   */
  public static class ZoneUpdate {
    @lombok.NonNull
    private final ZoneEntity zone;

    public String toString() {
      return "ZoneUpdate{" +
        "zone=" + zone +
        '}';
    }

    public static ZoneUpdateBuilder builder() {
      return new ZoneUpdateBuilder();
    }

    @lombok.NonNull
    public ZoneEntity getZone() {
      return this.zone;
    }

    public ZoneUpdate(@lombok.NonNull final ZoneEntity zone) {
      if (zone == null) {
        throw new java.lang.NullPointerException("zone is marked non-null but is null");
      }
      this.zone = zone;
    }

    public static class ZoneUpdateBuilder {
      private ZoneEntity zone;

      ZoneUpdateBuilder() {
      }

      public ZoneUpdateBuilder zone(@lombok.NonNull final ZoneEntity zone) {
        if (zone == null) {
          throw new java.lang.NullPointerException("zone is marked non-null but is null");
        }
        this.zone = zone;
        return this;
      }

      /**
       * Calling build without ever calling zone passes null to the constructor, which throws
       * NullPointerException.
       */
      public ZoneUpdate build() {
        return new ZoneUpdate(zone);
      }

      public String toString() {
        return "DevicesUpdateRequest.ZoneUpdate.ZoneUpdateBuilder(zone=" + this.zone + ")";
      }
    }
  }

  /**
   * Holds the new owner account. Unlike ZoneUpdate, a null owner is accepted.
   */
  public static class OwnerUpdate {
    private final SystemAccountEntity owner;

    public String toString() {
      return "OwnerUpdate{" +
        "owner=" + owner +
        '}';
    }

    public static OwnerUpdateBuilder builder() {
      return new OwnerUpdateBuilder();
    }

    public SystemAccountEntity getOwner() {
      return this.owner;
    }

    public OwnerUpdate(final SystemAccountEntity owner) {
      this.owner = owner;
    }

    public static class OwnerUpdateBuilder {
      private SystemAccountEntity owner;

      OwnerUpdateBuilder() {
      }

      public OwnerUpdateBuilder owner(final SystemAccountEntity owner) {
        this.owner = owner;
        return this;
      }

      public OwnerUpdate build() {
        return new OwnerUpdate(owner);
      }

      public String toString() {
        return "DevicesUpdateRequest.OwnerUpdate.OwnerUpdateBuilder(owner=" + this.owner + ")";
      }
    }
  }
}
