/*
 * Sends licensing requests to a remote server through a LicensingHttpAdapter, building each GET or
 * POST from a request DTO, an endpoint path and the expected response type. The key operations
 * (refresh, sync) turn a non-ok response's denial reason into a LicenseKeyException through the
 * resolver. The device and zone operations publish a ServerUnreachableEvent and rethrow when the
 * server cannot be reached, then pass every response through onResponse. onResponse either
 * publishes a LicenseKeyErrorEvent and throws, or publishes a NewRevisionNumberEvent when a
 * revision number is present. All collaborators are final fields set once through the Lombok
 * builder.
 */
package net.dravevan.business.licensing;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.licensing.adapter.GetMetadata;
import net.dravevan.business.licensing.adapter.LicensingHttpAdapter;
import net.dravevan.business.licensing.adapter.PostMetadata;
import net.dravevan.business.licensing.converter.ProxyTypeToDtoConverter;
import net.dravevan.business.licensing.event.LicenseKeyErrorEvent;
import net.dravevan.business.licensing.event.NewRevisionNumberEvent;
import net.dravevan.business.licensing.event.ServerUnreachableEvent;
import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.LicenseKeyException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;
import net.dravevan.business.licensing.state.LicenseKeyExceptionResolver;
import net.dravevan.data.schema.zone.ProxyType;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.licensing_dto.dravevan.v2.ProductVersionDto;
import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateRequest;
import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesRemovalRequest;
import software.pritanor.licensing_dto.dravevan.v3.DevicesRemovalResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeyRefreshRequest;
import software.pritanor.licensing_dto.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeySyncRequest;
import software.pritanor.licensing_dto.dravevan.v3.KeySyncResponse;
import software.pritanor.licensing_dto.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensing_dto.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.Response;
import software.pritanor.licensing_dto.dravevan.v3.ZoneAdditionRequest;
import software.pritanor.licensing_dto.dravevan.v3.ZoneAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneRemovalRequest;
import software.pritanor.licensing_dto.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneUpdateRequest;
import software.pritanor.licensing_dto.dravevan.v3.ZoneUpdateResponse;

import static lombok.AccessLevel.PRIVATE;

/**
 * Implementation of {@link LicensingClient}
 */
@Slf4j
@Builder
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class LicensingClientImpl implements LicensingClient {

  @NonNull
  ApplicationEventPublisher eventPublisher;

  @NonNull
  LicensingHttpAdapter licensingHttpAdapter;

  /**
   * Maps a response's denial reason to a LicenseKeyException, or to null when that reason yields
   * no exception.
   */
  @NonNull
  LicenseKeyExceptionResolver licenseKeyExceptionResolver;

  @NonNull
  String dravevanVersion;

  @Override
  public boolean healthCheck() {
    log.debug("Sending health request");
    // The adapter's answer is returned as is, with no exception handling or event publishing here.
    return licensingHttpAdapter.healthCheck();
  }

  @Override
  public Optional<ProductVersionDto> getLatestVersion() {
    log.debug("Sending version request");

    ProductVersionDto version = null;

    // Both failure kinds are only logged at warn level, so the caller gets Optional.empty()
    // instead of an exception, and no ServerUnreachableEvent is published, unlike in the device
    // and zone operations.
    try {
    version = licensingHttpAdapter.sendGet(GetMetadata.builder()
        .endpoint("version/latest")
        .returnType(ProductVersionDto.class)
        .build());

    } catch (CommunicationException | ServerUnreachableException e) {
      log.warn("Failed to get latest version '{}'", e.getMessage());
    }

    return Optional.ofNullable(version);
  }

  @Override
  public void validateLicenseKey(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending license key validation (refresh) request");

    // refresh has already thrown for any denial reason that the injected resolver maps to an
    // exception, so the lines below run only for ok responses or for reasons that resolve to null.
    KeyRefreshResponse response = refresh(licenseKey);
    KeyRefreshResponse.RefreshDenialReason denialReason = response.getDenialReason();
    // Only a LICENSE_NOT_FOUND denial is resolved a second time, through the shared resolver
    // instance, and thrown if that yields an exception; any other reason lets the method return
    // normally.
    if (KeyRefreshResponse.RefreshDenialReason.LICENSE_NOT_FOUND == denialReason) {
      LicenseKeyException exception = LicenseKeyExceptionResolver.getInstance().resolve(response.getDenialReason());
      if (exception != null) {
        throw exception;
      }
    }
  }

  @Override
  public KeyRefreshResponse refresh(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending refresh request");

    KeyRefreshResponse response = licensingHttpAdapter.sendPost(PostMetadata.builder()
        .body(KeyRefreshRequest.builder()
            .licenseKey(licenseKey)
            .build())
        .endpoint("key_refresh")
        .returnType(KeyRefreshResponse.class)
        .build());

    // A non-ok response becomes an exception only when the resolver maps its reason to one; when
    // it returns null, the non-ok response is returned, so callers still need to check isOk.
    // Unlike onResponse, no event is published here and the revision number is not forwarded.
    if (!response.isOk()) {
      LicenseKeyException exc = licenseKeyExceptionResolver.resolve(response.getDenialReason());

      if (Objects.nonNull(exc)) {
        throw exc;
      }
    }
    return response;
  }

  @Override
  public KeySyncResponse sync(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending sync request");

    KeySyncResponse response = licensingHttpAdapter.sendPost(PostMetadata.builder()
        .body(KeySyncRequest.builder()
            .licenseKey(licenseKey)
            .build())
        .endpoint("key_sync")
        .returnType(KeySyncResponse.class)
        .build());

    // Same handling as refresh: a denied response the resolver cannot map is returned to the
    // caller, and no events are published.
    if (!response.isOk()) {
      LicenseKeyException exc = licenseKeyExceptionResolver.resolve(response.getDenialReason());

      if (Objects.nonNull(exc)) {
        throw exc;
      }
    }

    return response;
  }

  @Override
  public DevicesAdditionResponse deviceAddition(@NonNull String licenseKey, @NonNull Collection<DevicesAdditionRequest.Zone> zones) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending device addition request '{}'", zones);
    DevicesAdditionResponse response;
    // Only ServerUnreachableException publishes an event before being rethrown; a
    // CommunicationException propagates with no event.
    try {
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(DevicesAdditionRequest.builder()
              .licenseKey(licenseKey)
              .zones(zones)
              .build())
          .endpoint("device/addition")
          .returnType(DevicesAdditionResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    // Runs after the server has processed the request, so a LicenseKeyException thrown here still
    // means the request reached the server.
    onResponse(response);

    return response;
  }

  @Override
  public void deviceRemoval(@NonNull String licenseKey, @NonNull Set<String> deviceUuidSet) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending device removal request '{}'", deviceUuidSet);

    DevicesRemovalResponse response;
    try {
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(DevicesRemovalRequest.builder()
              .licenseKey(licenseKey)
              .deviceUuids(deviceUuidSet)
              .build())
          .endpoint("device/removal")
          .returnType(DevicesRemovalResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);
  }

  @Override
  public DeviceUpdateResponse deviceUpdate(@NonNull String licenseKey, @NonNull String deviceUuid, String newAddress, String newZoneUuid) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending device update request uuid '{}', new address '{}', new zone uuid '{}'", deviceUuid, newAddress, newZoneUuid);

    // Rejected only when both are empty (null or ""), before any request is sent; for example
    // newAddress "" with newZoneUuid null throws, while newAddress "" with a zone UUID set is sent
    // with the empty address.
    if (StringUtils.isEmpty(newAddress) && StringUtils.isEmpty(newZoneUuid)) {
      throw new IllegalArgumentException("Both address and zone UUID must not be null");
    }

    DeviceUpdateResponse response;
    try {
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(DeviceUpdateRequest.builder()
              .licenseKey(licenseKey)
              .deviceUuid(deviceUuid)
              .newAddress(newAddress)
              .newZoneUuid(newZoneUuid)
              .build())
          .endpoint("device/update")
          .returnType(DeviceUpdateResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);

    return response;
  }


  @Override
  public MultiDeviceUpdateResponse devicesUpdate(@NonNull MultiDeviceUpdateRequest request) throws ServerUnreachableException, CommunicationException, LicenseKeyException {
    // getDevices() must not return null, or the size() call fails before anything is sent.
    log.debug("Sending multi device update request. Devices count = '{}'", request.getDevices().size());

    MultiDeviceUpdateResponse response;
    try {
      // The caller's request object is sent unchanged, so it must already carry the license key.
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(request)
          .endpoint("devices/update")
          .returnType(MultiDeviceUpdateResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);

    return response;
  }

  @Override
  public ZoneAdditionResponse zoneAddition(@NonNull String licenseKey, @NonNull String name, @NonNull String number, @NonNull ProxyType proxyType) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending zone addition request  name '{}', number '{}'", name, number);
    ZoneAdditionResponse response;
    try {
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(ZoneAdditionRequest.builder()
              .licenseKey(licenseKey)
              .name(name)
              .number(number)
              .proxyType(ProxyTypeToDtoConverter.INSTANCE.convert(proxyType))
              .build())
          .endpoint("zone/addition")
          .returnType(ZoneAdditionResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);

    return response;
  }

  @Override
  public ZoneRemovalResponse zoneRemoval(@NonNull String licenseKey, @NonNull String zoneUuid, String newZoneUuid) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending zone removal request '{}'", zoneUuid);
    ZoneRemovalResponse response;

    try {
      // newZoneUuid may be null and is sent unchanged as devicesNewZoneUuid.
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(ZoneRemovalRequest.builder()
              .licenseKey(licenseKey)
              .zoneUuid(zoneUuid)
              .devicesNewZoneUuid(newZoneUuid)
              .build())
          .endpoint("zone/removal")
          .returnType(ZoneRemovalResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);

    return response;
  }

  @Override
  public ZoneUpdateResponse zoneUpdate(@NonNull String licenseKey, @NonNull String zoneUuid, String newName, String newNumber, ProxyType proxyType) throws LicenseKeyException, CommunicationException, ServerUnreachableException {
    log.debug("Sending zone addition request  name '{}', number '{}'", newName, newNumber);

    // At least one of the three must be set for the request to go out; for example newName "",
    // newNumber null and proxyType null throws, while only a non-null proxyType is enough.
    if (StringUtils.isEmpty(newName) &&
        StringUtils.isEmpty(newNumber) &&
        Objects.isNull(proxyType)) {

      throw new IllegalArgumentException("At least, one of the fields name, number or proxy type must be non null");
    }

    ZoneUpdateResponse response;
    try {
      // Fields the caller left null are sent as null; proxyType is checked first so the converter
      // is never given null.
      response = licensingHttpAdapter.sendPost(PostMetadata.builder()
          .body(ZoneUpdateRequest.builder()
              .licenseKey(licenseKey)
              .zoneUuid(zoneUuid)
              .name(newName)
              .number(newNumber)
              .proxyType(Objects.nonNull(proxyType) ? ProxyTypeToDtoConverter.INSTANCE.convert(proxyType) : null)
              .build())
          .endpoint("zone/update")
          .returnType(ZoneUpdateResponse.class)
          .build());
    } catch (ServerUnreachableException e) {
      eventPublisher.publishEvent(new ServerUnreachableEvent(e));
      throw e;
    }

    onResponse(response);

    return response;
  }

  /**
   * The denial reason is resolved without checking isOk, so whether this throws depends entirely
   * on what the resolver maps that reason to, including a missing reason.
   */
  private void onResponse(Response<?> response) throws LicenseKeyException {
    LicenseKeyException exc = licenseKeyExceptionResolver.resolve(response.getDenialReason());

    if (Objects.nonNull(exc)) {
      // The event carrying the error code is published before the throw, so listeners learn of the
      // key error even if the caller swallows the exception.
      eventPublisher.publishEvent(new LicenseKeyErrorEvent(exc.getLicenseKeyErrorCode()));
      throw exc;
    }

    // Reached only when no key error was resolved; a missing revision number publishes nothing.
    if (Objects.nonNull(response.getRevisionNumber())) {
      eventPublisher.publishEvent(new NewRevisionNumberEvent(response.getRevisionNumber()));
    }
  }
}
