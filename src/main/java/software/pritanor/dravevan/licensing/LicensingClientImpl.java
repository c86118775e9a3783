/*
 * Talks to the licensing server for the application: each operation builds a request DTO, wraps it
 * in GET or POST metadata with an endpoint name and a return type, hands it to
 * LicensingHttpAdapter, and then reads the typed response. A denial reason in a response is turned
 * into a LicenseKeyException by LicenseKeyExceptionResolver, and a null result from it means
 * nothing is thrown. The device and zone operations share one pattern: an unreachable server
 * publishes ServerUnreachableEvent and rethrows, and onResponse then either publishes
 * LicenseKeyErrorEvent and throws, or publishes NewRevisionNumberEvent when the server sent a
 * revision. refresh and sync check denials themselves and publish neither of those events, while
 * getLatestVersion swallows the three checked exceptions. Callers outside the package build
 * instances through the Lombok builder, since the all-args constructor is package-private.
 */
package software.pritanor.dravevan.licensing;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.zone.ProxyType;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;
import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesRemovalRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshRequest;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncRequest;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalRequest;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.dravevan.licensing.converter.ProxyTypeToDtoConverter;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.adapter.GetMetadata;
import software.pritanor.dravevan.licensing.spi.adapter.LicensingHttpAdapter;
import software.pritanor.dravevan.licensing.spi.adapter.PostMetadata;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;
import software.pritanor.dravevan.licensing.spi.event.NewRevisionNumberEvent;
import software.pritanor.dravevan.licensing.spi.event.ServerUnreachableEvent;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.licensing.state.LicenseKeyExceptionResolver;

/**
 * Client for communication with licensing server
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LicensingClientImpl implements LicensingClient {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final LicensingHttpAdapter licensingHttpAdapter;
    @NonNull
    private final LicenseKeyExceptionResolver licenseKeyExceptionResolver;
    @NonNull
    private final String dravevanVersion;

    /**
     * Does no event publishing or exception handling of its own; the boolean comes straight from
     * the adapter.
     */
    @Override
    public boolean healthCheck() {
        log.debug("Sending health request");
        return licensingHttpAdapter.healthCheck();
    }

    /**
     * Callers get an empty Optional instead of an exception whenever the server cannot answer, so
     * a version check never interrupts the caller; the failure is only logged.
     */
    @Override
    public Optional<ProductVersionDto> getLatestVersion() {
        log.debug("Sending version request");

        ProductVersionDto version = null;
        try {
            // A GET to "version/latest" with no license key; the builder's type parameter and
            // returnType must match so the adapter can deserialize into ProductVersionDto.
            version = licensingHttpAdapter.sendGet(GetMetadata.<ProductVersionDto>builder()
                    .endpoint("version/latest")
                    .returnType(ProductVersionDto.class)
                    .build());

        } catch (CommunicationException | ServerUnreachableException | LicenseKeyException e) {
            // Only the message is logged, not the stack trace; runtime exceptions are not caught
            // here and still propagate.
            log.warn("Failed to get latest version '{}'", e.getMessage());
        }

        return Optional.ofNullable(version);
    }

    /**
     * Validation is a refresh, so a valid key also publishes LicenseRefreshedEvent with the seat
     * counts, and the refresh response itself is discarded.
     */
    @Override
    public void validateLicenseKey(@NonNull final String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending license key validation (refresh) request");

        this.refresh(licenseKey);
    }

    @Override
    public KeyRefreshResponse refresh(@NonNull final String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending refresh request");

        // No ServerUnreachableEvent is published here; a ServerUnreachableException from the
        // adapter goes straight to the caller.
        final KeyRefreshResponse response = licensingHttpAdapter.sendPost(
                PostMetadata.<KeyRefreshResponse>builder()
                        .body(KeyRefreshRequest.builder()
                                .licenseKey(licenseKey)
                                .build())
                        .endpoint("key_refresh")
                        .returnType(KeyRefreshResponse.class)
                        .build());

        // Seat usage is published only for an OK response, for example usedSeats 3 and totalSeats
        // 10 become one LicenseRefreshedEvent(3, 10).
        if (response.isOk()) {
            eventPublisher.publishEvent(new LicenseRefreshedEvent(response.getUsedSeats(), response.getTotalSeats()));
        } else {
            // A denial that the resolver maps to null is not thrown, so the method can return a
            // response whose isOk() is false; callers must check it themselves.
            final LicenseKeyException exc = licenseKeyExceptionResolver.resolve(response.getDenialReason());

            if (Objects.nonNull(exc)) {
                throw exc;
            }
        }

        // No revision number is published from a refresh, unlike the operations that go through
        // onResponse.
        return response;
    }

    /**
     * Unlike refresh, a successful sync publishes no event; only a denial is acted on, by
     * throwing.
     */
    @Override
    public KeySyncResponse sync(@NonNull final String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending sync request");

        final KeySyncResponse response = licensingHttpAdapter.sendPost(
                PostMetadata.<KeySyncResponse>builder()
                        .body(KeySyncRequest.builder()
                                .licenseKey(licenseKey)
                                .build())
                        .endpoint("key_sync")
                        .returnType(KeySyncResponse.class)
                        .build());

        if (!response.isOk()) {

            // Same contract as in refresh: a null from the resolver lets a not-OK response be
            // returned unchanged.
            final LicenseKeyException exc = this.licenseKeyExceptionResolver.resolve(response.getDenialReason());

            if (Objects.nonNull(exc)) {
                throw exc;
            }
        }

        return response;
    }

    /**
     * Each zone entry carries the devices to register under it; the collection is sent as given,
     * without checks for empty or duplicate entries.
     */
    @Override
    public DevicesAdditionResponse deviceAddition(@NonNull final String licenseKey, @NonNull final Collection<DevicesAdditionRequest.Zone> zones)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending device addition request '{}'", zones);

        final DevicesAdditionResponse response;
        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<DevicesAdditionResponse>builder()
                            .body(DevicesAdditionRequest.builder()
                                    .licenseKey(licenseKey)
                                    .zones(zones)
                                    .build())
                            .endpoint("device/addition")
                            .returnType(DevicesAdditionResponse.class)
                            .build());
        } catch (ServerUnreachableException e) {
            // The event is published before rethrowing so listeners learn of the outage even if
            // the caller handles the exception silently.
            eventPublisher.publishEvent(new ServerUnreachableEvent(e));

            throw e;
        }

        // Runs only when a response arrived; it may still throw LicenseKeyException for a denied
        // request after the server has answered.
        this.onResponse(response);

        return response;
    }

    /**
     * The response is not returned, so a denial surfaces only as the LicenseKeyException thrown by
     * onResponse.
     */
    @Override
    public void deviceRemoval(@NonNull final String licenseKey, @NonNull final Set<String> deviceUuidSet)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending device removal request '{}'", deviceUuidSet);

        final DevicesRemovalResponse response;
        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<DevicesRemovalResponse>builder()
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

        this.onResponse(response);
    }

    @Override
    public DeviceUpdateResponse deviceUpdate(@NonNull final String licenseKey, @NonNull final String deviceUuid, final String newAddress, final String newZoneUuid)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending device update request uuid '{}', new address '{}', new zone uuid '{}'", deviceUuid, newAddress, newZoneUuid);

        // StringUtils.isEmpty treats null and "" alike, so at least one of the two must be a
        // non-empty string: newAddress "" with newZoneUuid null fails here before any request is
        // sent, while newAddress null with newZoneUuid "z1" passes. The unchanged field is sent as
        // null or empty.
        if (StringUtils.isEmpty(newAddress) && StringUtils.isEmpty(newZoneUuid)) {
            throw new IllegalArgumentException("Both address and zone UUID must not be null");
        }

        final DeviceUpdateResponse response;
        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<DeviceUpdateResponse>builder()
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

        this.onResponse(response);

        return response;
    }

    /**
     * The caller supplies the complete request, license key included, so this method adds nothing
     * to the body and only chooses the "devices/update" endpoint.
     */
    @Override
    public MultiDeviceUpdateResponse devicesUpdate(@NonNull final MultiDeviceUpdateRequest request)
            throws ServerUnreachableException, CommunicationException, LicenseKeyException {

        final MultiDeviceUpdateResponse response;

        // Calls getDevices().size() before sending, so the request's device collection must be
        // non-null by this point.
        log.debug("Sending multi device update request. Devices count = '{}'", request.getDevices().size());

        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<MultiDeviceUpdateResponse>builder()
                            .body(request)
                            .endpoint("devices/update")
                            .returnType(MultiDeviceUpdateResponse.class)
                            .build());
        } catch (ServerUnreachableException e) {
            eventPublisher.publishEvent(new ServerUnreachableEvent(e));

            throw e;
        }

        this.onResponse(response);

        return response;
    }

    @Override
    public ZoneAdditionResponse zoneAddition(@NonNull final String licenseKey, @NonNull final String name, @NonNull final String number, @NonNull final ProxyType proxyType)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending zone addition request  name '{}', number '{}'", name, number);

        final ZoneAdditionResponse response;
        try {
            // The proxy type is mapped to its DTO form through the shared converter instance;
            // proxyType is @NonNull here, so the conversion always runs.
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<ZoneAdditionResponse>builder()
                            .body(ZoneAdditionRequest.builder()
                                    .licenseKey(licenseKey)
                                    .name(name)
                                    .number(number)
                                    .proxyType(ProxyTypeToDtoConverter.INSTANCE.convert(proxyType))
                                    .build())
                            .endpointVersion("v4")
                            .endpoint("zone/addition")
                            .returnType(ZoneAdditionResponse.class)
                            .build());
        } catch (ServerUnreachableException e) {
            eventPublisher.publishEvent(new ServerUnreachableEvent(e));

            throw e;
        }

        this.onResponse(response);

        return response;
    }

    /**
     * newZoneUuid may be null; it is sent as devicesNewZoneUuid, naming the zone that takes over
     * the removed zone's devices.
     */
    @Override
    public ZoneRemovalResponse zoneRemoval(@NonNull final String licenseKey, @NonNull final String zoneUuid, final String newZoneUuid)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending zone removal request '{}'", zoneUuid);

        final ZoneRemovalResponse response;
        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<ZoneRemovalResponse>builder()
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

        this.onResponse(response);

        return response;
    }

    @Override
    public ZoneUpdateResponse zoneUpdate(@NonNull final String licenseKey, @NonNull final String zoneUuid, final String newName, final String newNumber, final ProxyType proxyType)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException {
        log.debug("Sending zone addition request  name '{}', number '{}'", newName, newNumber);

        // Rejects an update that would change nothing: name and number count as absent when null
        // or "", and proxyType only when null. For example newName "", newNumber null and
        // proxyType null fails before any request is sent.
        if (StringUtils.isEmpty(newName) && StringUtils.isEmpty(newNumber) && Objects.isNull(proxyType)) {
            throw new IllegalArgumentException("At least, one of the fields name, number or proxy type must be non null");
        }

        final ZoneUpdateResponse response;
        try {
            response = licensingHttpAdapter.sendPost(
                    PostMetadata.<ZoneUpdateResponse>builder()
                            .body(ZoneUpdateRequest.builder()
                                    .licenseKey(licenseKey)
                                    .zoneUuid(zoneUuid)
                                    .name(newName)
                                    .number(newNumber)
                                    .proxyType(Objects.nonNull(proxyType) ? ProxyTypeToDtoConverter.INSTANCE.convert(proxyType) : null)
                                    .build())
                            .endpointVersion("v4")
                            .endpoint("zone/update")
                            .returnType(ZoneUpdateResponse.class)
                            .build());
        } catch (ServerUnreachableException e) {
            eventPublisher.publishEvent(new ServerUnreachableEvent(e));

            throw e;
        }

        this.onResponse(response);

        return response;
    }

    /**
     * Shared post-processing for the device and zone operations; it relies on the common Response
     * type for the denial reason and revision number.
     */
    private void onResponse(final Response<?> response) throws LicenseKeyException {

        // The resolver is called for every response, including successful ones; a null result is
        // what lets the method continue to the revision check.
        final LicenseKeyException exc = licenseKeyExceptionResolver.resolve(response.getDenialReason());

        if (Objects.nonNull(exc)) {

            // The error event carries only the error code and is published before the throw, so
            // listeners see every key error even when callers catch the exception.
            eventPublisher.publishEvent(new LicenseKeyErrorEvent(exc.getLicenseKeyErrorCode()));

            throw exc;
        }

        // Reached only when no exception was thrown, so a denied response never publishes a
        // revision number even if it carries one.
        if (Objects.nonNull(response.getRevisionNumber())) {
            eventPublisher.publishEvent(new NewRevisionNumberEvent(response.getRevisionNumber()));
        }
    }
}
