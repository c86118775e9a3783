/*
 * Handles sync requests in three steps: take a registration from the shared register, build an
 * importer for the source, then wrap both in a context that the operation factory turns into an
 * operation for the executor. Address-list and CSV imports register under their importer type and
 * pass -1 as the preset id. NMS imports first validate the importer type, then register under the
 * preset id and load that preset to choose the importer. The two status queries only read the
 * register.
 */
package net.dravevan._new.application.sync.use_case.sync;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.adapter.importer.ImporterFactory;
import net.dravevan._new.application.sync.adapter.importer.address.AddressImporter;
import net.dravevan._new.application.sync.adapter.importer.address.AddressImporterConfig;
import net.dravevan._new.application.sync.adapter.importer.csv.CsvImporter;
import net.dravevan._new.application.sync.adapter.importer.csv.CsvImporterConfig;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan._new.application.sync.use_case.command.AddressListImportCommand;
import net.dravevan._new.application.sync.use_case.command.CsvImportCommand;
import net.dravevan._new.application.sync.use_case.command.NmsImportCommand;
import net.dravevan._new.application.sync.use_case.sync.operation.OperationExecutor;
import net.dravevan._new.application.sync.use_case.sync.operation.OperationRegistration;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperation;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperationContext;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperationFactory;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.springframework.context.ApplicationEventPublisher;

/**
 * Implementation of the {@link SyncUseCase} interface.
 */
@Builder
@Slf4j
public final class SyncUseCaseImpl implements SyncUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final SyncOperationPersistence persistence;
    @NonNull
    private final SyncPresetPersistence syncPresetPersistence;
    @NonNull
    private final SyncOperationRegister importOperationRegister;
    @NonNull
    private final ImporterFactory importerFactory;
    @NonNull
    private final OperationExecutor operationExecutor;
    @NonNull
    private final SyncOperationFactory importOperationFactory;

    @Override
    public boolean isAnySyncOrImportRunning() {
        return importOperationRegister.hasAnyRegistration();
    }

    @Override
    public SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command) {
        // A null command throws NullPointerException from the Lombok check before this lookup by
        // importer type.
        return this.importOperationRegister.getSyncStatus(command.getImporterType());
    }

    @Override
    public void importDevicesFromAddressList(AddressListImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromAddressList] command = '{}'", command);

        // The registration key is the enum constant, not a preset id; a refused registration
        // throws before any importer is built.
        OperationRegistration registration = this.register(ImporterType.ADDRESS_LIST);

        Importer importer = this.getAddressListImporter(command);

        // Passes -1 as the preset id; only the NMS path passes a real preset id.
        SyncOperationContext context = SyncOperationContext.newInstance(
                -1L, command.getPrincipal(), importer, registration);

        SyncOperation importOperation = this.importOperationFactory.get(context);

        this.operationExecutor.add(importOperation);

        log.info("Import from address list submitted");
    }

    @Override
    public void importDevicesFromCsv(CsvImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromCsv] command = '{}'", command);

        // Same flow as the address-list import, keyed on the CSV importer type; the importer
        // receives the raw CSV text, the skip-first-line flag and the zone id.
        OperationRegistration registration = this.register(ImporterType.CSV_FILE);

        Importer importer = this.getCsvImporter(command);

        SyncOperationContext context = SyncOperationContext.newInstance(
                -1L, command.getPrincipal(), importer, registration);

        SyncOperation importOperation = this.importOperationFactory.get(context);

        this.operationExecutor.add(importOperation);

        log.info("Import from .csv submitted");
    }

    @Override
    public void importDevicesFromNms(NmsImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromNms] command = '{}'", command);
        // Validation runs before registering, so a command with an unsupported type throws
        // IllegalArgumentException without leaving a registration behind.
        this.validate(command);

        OperationRegistration registration = this.register(command.getSyncPresetId());

        Importer importer;
        try {
            importer = this.getNmsImporter(command.getSyncPresetId());
        } catch (SyncOperationException e) {
            // Cancelling before the rethrow keeps the preset id from staying registered after a
            // failed preset lookup.
            registration.cancel();
            throw e;
        }

        SyncOperationContext context = SyncOperationContext.newInstance(
                command.getSyncPresetId(), command.getPrincipal(), importer, registration);

        SyncOperation importOperation = this.importOperationFactory.get(context);

        this.operationExecutor.add(importOperation);

        log.info("Import from '{}' NMS submitted using preset ID '{}'", command.getImporterType(), command.getSyncPresetId());
    }

    private void validate(NmsImportCommand command) {
        // The importer actually used comes from the stored preset, not from this type; the type is
        // checked only here and appears in the log line.
        if (!ImporterType.NMS_IMPORT_TYPES.contains(command.getImporterType())) {
            throw new IllegalArgumentException("MNS import does not support import from: " + command.getImporterType());
        }
    }

    private Importer getAddressListImporter(AddressListImportCommand command) {
        return new AddressImporter(new AddressImporterConfig(command.getAddressList(), command.getZoneId()));
    }

    private Importer getCsvImporter(CsvImportCommand command) {
        return new CsvImporter(new CsvImporterConfig(command.getCsvString(), command.isSkipFirstLine(), command.getZoneId()));
    }

    private Importer getNmsImporter(Long syncPresetId) throws SyncOperationException {
        // An empty Optional becomes a SyncOperationException, which the caller handles by
        // cancelling the registration.
        SyncPresetModel syncPresetModel = this.syncPresetPersistence.getPreset(syncPresetId)
                .orElseThrow(() -> new SyncOperationException("Failed to load data from database"));

        return this.importerFactory.get(syncPresetModel);
    }

    private OperationRegistration register(Object registrationId) throws SyncOperationException {
        // The register signals refusal with null; turning it into an exception ensures no caller
        // proceeds without a registration.
        OperationRegistration registration = this.importOperationRegister.register(registrationId);
        if (registration == null) {
            log.warn("Failed to register, import already running");
            throw new SyncOperationException("Import already running");
        }
        return registration;
    }
}
