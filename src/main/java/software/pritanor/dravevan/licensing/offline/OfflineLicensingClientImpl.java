/*
 * Implements LicensingClient without a licensing server: it checks a local license certificate and
 * answers every device and zone request on the spot. Key checks go through CertificateVerifier;
 * refresh asks CertificateValidationCoordinator whether to verify again, and otherwise reuses the
 * last failure kept in lastKnownException. Device and zone operations check nothing and always
 * report revision 0. New devices and zones get fresh random identifiers prefixed "D-" or "Z-".
 * refresh reports the stored device count as used seats and publishes a LicenseRefreshedEvent;
 * sync is rejected outright.
 */
package software.pritanor.dravevan.licensing.offline;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.zone.ProxyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateValidationCoordinator;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateVerificationException;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateVerificationExceptionTranslator;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateVerifier;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class OfflineLicensingClientImpl implements LicensingClient {

  private static final Logger log = LoggerFactory.getLogger(OfflineLicensingClientImpl.class);

  /**
   * Sent as the revision in every response, because offline mode keeps no revision history.
   */
  private static final long REVISION_NUMBER = 0L;

  @NonNull
  private final RepositoryProvider repositoryProvider;
  @NonNull
  private final String dravevanVersion;
  @NonNull
  private final ApplicationEventPublisher eventPublisher;
  @NonNull
  private final CertificateValidationCoordinator certificateValidationCoordinator;
  @NonNull
  private final CertificateVerifier certificateVerifier;

  /**
   * The only mutable state: set when verification fails and cleared when it passes, so refresh can
   * repeat the last failure without verifying again.
   */
  private CertificateVerificationException lastKnownException;

  @Override
  public boolean healthCheck() {

    log.debug("[healthCheck] Checking license key file reachability");

    // The license key of the group with the oldest create time is used as a file path to the
    // certificate.
    String certPath =
        ((GroupRepository) repositoryProvider.lookup(GroupRepository.class)).findFirstByOrderByCreateTimeAsc()
            .getLicenseKey();

    File file = new File(certPath);

    // True only if the path exists and this process can read it; the file's content is not checked
    // here.
    return file.canRead(); // todo is it ok to use just this to diagnose certificate reachability?
  }

  @Override
  public Optional<ProductVersionDto> getLatestVersion() {

    log.debug("[getLatestVersion] Getting latest version");

    // you don't have this information, let your customer use the same version
    ProductVersionDto versionDto = new ProductVersionDto();
    // Returns the running version, so the latest version always equals the installed one.
    versionDto.setVersion(dravevanVersion);

    log.debug("[getLatestVersion] returning '{}'", versionDto);

    return Optional.of(versionDto);
  }

  @Override
  public void validateLicenseKey(@NonNull String licenseKey)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("[refresh] Validating offline licence key");

    try {
      certificateVerifier.verify(licenseKey);
    } catch (CertificateVerificationException e) {
      // The failure is stored before the translated exception is thrown, so a later refresh that
      // skips verification still fails the same way.
      lastKnownException = e;
      throw CertificateVerificationExceptionTranslator.translate(e);
    }

    // Reached only when verify returns normally, which clears a failure stored earlier.
    lastKnownException = null;
  }

  @Override
  public KeyRefreshResponse refresh(@NonNull String licenseKey)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    // The coordinator decides whether to verify again. Example: a failed check stores exception E;
    // a later refresh where shouldValidate() is false throws E translated again without calling
    // the verifier. If nothing was stored, refresh simply goes on.
    if (certificateValidationCoordinator.shouldValidate()) {
      validateLicenseKey(licenseKey);
    } else {
      if (lastKnownException != null) { // was previously invalid perform exception rethrow
        throw CertificateVerificationExceptionTranslator.translate(lastKnownException);
      }
    }

    log.debug("[refresh] Getting license refresh response");

    // Used seats are the total number of stored devices, e.g. 12 devices give usedSeats 12.
    long deviceCount = repositoryProvider.lookup(DeviceRepository.class)
        .count();

    // The event carries the same device count and the same -1 total seats as the response built
    // below.
    this.eventPublisher.publishEvent(new LicenseRefreshedEvent(deviceCount, -1L));

    KeyRefreshResponse keyRefreshResponse = KeyRefreshResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .usedSeats(deviceCount)
        .totalSeats(-1L)
        .build();

    log.debug("[refresh] returning '{}'", keyRefreshResponse);

    return keyRefreshResponse;
  }

  @Override
  public KeySyncResponse sync(@NonNull String licenseKey)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    // Always throws; UnsupportedOperationException is unchecked, so callers do not see it among
    // the declared exceptions.
    throw new UnsupportedOperationException("Unsupported 'sync' operation for offline licensing mode");
  }

  @Override
  public DevicesAdditionResponse deviceAddition(@NonNull String licenseKey,
                                                @NonNull Collection<DevicesAdditionRequest.Zone> zones)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    log.debug("[deviceAddition] zones = '{}'", zones);

    // Every requested address is approved. Example: one zone with addresses a and b returns that
    // zone's UUID with two devices, each given its own new "D-" UUID. An empty zone collection
    // gives an empty zone set.
    Set<DevicesAdditionResponse.Zone> responseZones = new HashSet<>();
    for (DevicesAdditionRequest.Zone zone : zones) {

      // A fresh set for each zone keeps devices under the zone that requested them; the lambda
      // below can add to it because the variable is effectively final.
      Set<DevicesAdditionResponse.Device> responseDevices = new HashSet<>();
      zone.getAddresses().forEach(address ->
          responseDevices.add(
              DevicesAdditionResponse.Device.builder()
                  .uuid("D-" + UUID.randomUUID().toString())
                  .address(address)
                  .build()
          ));

      responseZones.add(DevicesAdditionResponse.Zone.builder()
          .uuid(zone.getZoneUuid())
          .approvedDevices(responseDevices)
          .build()
      );
    }

    DevicesAdditionResponse additionResponse = DevicesAdditionResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .zones(responseZones)
        .build();

    log.debug("[deviceAddition] returning '{}'", additionResponse);

    return additionResponse;
  }

  @Override
  public void deviceRemoval(@NonNull String licenseKey, @NonNull Set<String> deviceUuidSet)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {
  }

  @Override
  public DeviceUpdateResponse deviceUpdate(@NonNull String licenseKey, @NonNull String deviceUuid, String newAddress,
                                           String newZoneUuid)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    // newAddress and newZoneUuid may be null because they carry no @NonNull; they are only logged.
    log.debug("[deviceUpdate] deviceUuid = '{}', newAddress = '{}', newZoneUuid = '{}'",
        deviceUuid, newAddress, newZoneUuid);

    // Nothing is stored or checked; the response holds only the fixed revision.
    DeviceUpdateResponse updateResponse = DeviceUpdateResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .build();

    log.debug("[deviceUpdate] returning '{}'", updateResponse);

    return updateResponse;
  }

  @Override
  public MultiDeviceUpdateResponse devicesUpdate(@NonNull MultiDeviceUpdateRequest request)
      throws ServerUnreachableException, CommunicationException, LicenseKeyException {

    log.debug("[devicesUpdate] request = '{}'", request);

    // Each requested device's UUID is echoed back, with no other fields set.
    Set<MultiDeviceUpdateResponse.Device> responseDevices = new HashSet<>();
    request.getDevices()
        .forEach(device -> responseDevices.add(MultiDeviceUpdateResponse.Device.builder()
            .uuid(device.getUuid())
            .build()));

    MultiDeviceUpdateResponse updateResponse = MultiDeviceUpdateResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .devices(responseDevices)
        .build();

    log.debug("[devicesUpdate] returning '{}'", updateResponse);

    return updateResponse;
  }

  @Override
  public ZoneAdditionResponse zoneAddition(@NonNull String licenseKey, @NonNull String name,
                                           @NonNull String number, @NonNull ProxyType proxyType)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    log.debug("[zoneAddition] name = '{}', number = '{}', proxyType = '{}'", name, number, proxyType);

    // Name and number are echoed back; the zone UUID is "Z-" followed by a random UUID, which
    // string concatenation turns into its text form.
    ZoneAdditionResponse additionResponse = ZoneAdditionResponse.builder()
        .name(name)
        .number(number)
        .proxyType(resolveProxyType(proxyType))
        .zoneUuid("Z-" + UUID.randomUUID())
        .revisionNumber(REVISION_NUMBER)
        .build();

    log.debug("[zoneAddition] returning '{}'", additionResponse);

    return additionResponse;
  }

  @Override
  public ZoneRemovalResponse zoneRemoval(@NonNull String licenseKey, @NonNull String zoneUuid,
                                         String newZoneUuid)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    log.debug("[zoneRemoval] zoneUuid = '{}', newZoneUuid = '{}'", zoneUuid, newZoneUuid);

    // Ignores both zone UUIDs and returns only the fixed revision.
    ZoneRemovalResponse removalResponse = ZoneRemovalResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .build();

    log.debug("[zoneRemoval] returning '{}'", removalResponse);

    return removalResponse;
  }

  @Override
  public ZoneUpdateResponse zoneUpdate(@NonNull String licenseKey, @NonNull String zoneUuid, String newName,
                                       String newNumber, ProxyType proxyType)
      throws LicenseKeyException, CommunicationException, ServerUnreachableException {

    log.debug("[zoneUpdate] zoneUuid = '{}', newName = '{}', newNumber = '{}', proxyType = '{}'",
        zoneUuid, newName, newNumber, proxyType);

    // Accepts any update without checking it, including a null proxy type, and returns only the
    // fixed revision.
    ZoneUpdateResponse updateResponse = ZoneUpdateResponse.builder()
        .revisionNumber(REVISION_NUMBER)
        .build();

    log.debug("[zoneUpdate] returning '{}'", updateResponse);

    return updateResponse;
  }

  private software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType resolveProxyType(
      @NonNull ProxyType proxyType) {
    switch (proxyType) {
      case EMBEDDED:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.EMBEDDED;
      case REMOTE_CORE:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.REMOTE_CORE;
      case NETXMS_AGENT:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.NETXMS_AGENT;
      default:
        log.debug("[resolveProxyType] Can not resolve proxy type '{}'", proxyType);
        break;
    }
    return null;
  }
}
