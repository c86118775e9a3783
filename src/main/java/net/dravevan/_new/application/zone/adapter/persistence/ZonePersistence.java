package net.dravevan._new.application.zone.adapter.persistence;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListCommand;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

/**
 * Storage-side port for zone use cases. Lookups, tagging, untagging and deletion report an unknown
 * zone or device as a failed Result rather than a null. findLicenseKey and findAllDevicesByZone
 * return plain values with no failure channel. Device ids come back as String from
 * findAllDevicesByZone but as Long in DevicesWithAffectedConnector, so callers must convert
 * between the two. Per the delete contract, a null targetZone means "pick a substitute zone" and
 * is not an error. tag and untag take lists, and every listed zone applies to every listed device.
 */
public interface ZonePersistence {

    /**
     * Save {@link ZoneModel} provided as parameter and finally return it.
     *
     * @param zone {@link ZoneModel} to be saved
     * @return saved {@link ZoneModel}
     */
    ZoneModel save(@NonNull ZoneModel zone);

    /**
     * Remove the provided {@link ZoneModel} and in case of provided targetZone, move all devices from
     * zone to remove into it. If targetZone is not provided, subtitute zone will be automatically found.
     * If the ultimate runback fallback zone is missing, throw an exceptions as the system will be left with
     * no default zone.
     *
     * @param zoneToRemove {@link Identity} by which zone to remove should be identified
     * @param targetZone {@link Identity} by which new zone will be identified in case of moving devices
     *
     * @return success if the zone was properly removed and in case of dependent devices, moved into a new chosen zone,
     *         fail if the provided zone was already removed or the chosen new zone for devices to be moved into was also
     *         already removed or the last possible default zone was tried to be removed
     */
    Result<ZonePersistenceDeleteResponse> delete(@NonNull Identity zoneToRemove, Identity targetZone);

    /**
     * Return license key from system settings
     *
     * @return license key
     */
    String findLicenseKey();

    /**
     * Find zone by provided indentity.
     *
     * @param identity identity by which zone should be found
     *
     * @return success with {@link ZoneModel} if found, fail if not found
     */
    Result<ZoneModel> findByIdentity(@NonNull Identity identity);

    /**
     * Find zones using filter provided in the command.
     *
     * @param command containing filter
     *
     * @return success with page of (possibly empty) {@link ZoneModel}, fail if the filters cannot be parsed correctly
     */
    Result<Page<ZoneModel>> findZonesByFilter(@NonNull ZoneListCommand command);

    /**
     * Find ids of all devices residing in a zone.
     *
     * @param zone zone, which owns the devices
     *
     * @return set of ids
     */
    Set<String> findAllDevicesByZone(@NonNull Identity zone);

    /**
     * Tag the provided devices with the provided zones.
     *
     * @param zones list of zone identities to be added to devices
     * @param devices list of device identities to be tagged with zones
     *
     * @return success with summary of affected objects, fail if either a zone or device is missing.
     */
    Result<DevicesWithAffectedConnector> tag(@NonNull final List<Identity> zones,
                                              @NonNull final List<Identity> devices);

    /**
     * Untag the provided devices from the provided zones.
     *
     * @param zones  list of zones to untag devices from
     * @param devices list of device identities to untag from zones
     * @return success with summary of affected objects, fail if either a zone or device is missing.
     */
    Result<DevicesWithAffectedConnector> untag(@NonNull final List<Identity> zones, @NonNull final List<Identity> devices);
}
