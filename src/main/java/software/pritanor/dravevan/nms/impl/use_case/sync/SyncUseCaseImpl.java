/*
 * Starts device imports from an address list, a CSV text or a stored NMS sync preset, and reports
 * whether imports are running. Each import first claims a slot in the shared
 * SyncOperationRegister, keyed by importer type for address list and CSV and by preset ID for NMS,
 * and a refused key becomes a SyncOperationException. It then builds the matching Importer and
 * wraps it with the account identity, preset ID and registration in a SyncOperationContext. The
 * operation factory turns that context into a SyncOperation, which is handed to the operation
 * executor.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.OperationExecutor;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.OperationRegistration;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperation;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperationContext;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperationFactory;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.sync.AddressListImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.CsvImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncStatusGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;

@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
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

    private static final Logger log = LoggerFactory.getLogger(SyncUseCaseImpl.class);

    @Override
    public boolean isAnySyncOrImportRunning() {
        return importOperationRegister.hasAnyRegistration();
    }

    @Override
    public SyncStatus getSyncOrImportStatus(@NonNull final SyncStatusGetCommand command) {
        return this.importOperationRegister.getSyncStatus(command.getImporterType());
    }

    @Override
    public void importDevicesFromAddressList(final AddressListImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromAddressList] command = '{}'", command);

        // Registration happens before the importer is built and is keyed by the ADDRESS_LIST type
        // rather than by a preset.
        OperationRegistration registration = register(ImporterType.ADDRESS_LIST);

        Importer importer = getAddressListImporter(command);

        SyncOperationContext context = SyncOperationContext.newInstance(
                -1L, // no sync preset ID
                command.getAccountIdentity(),
                importer,
                registration);

        SyncOperation importOperation = importOperationFactory.get(context);

        operationExecutor.submit(importOperation);

        log.info("Import from address list submitted");
    }

    @Override
    public void importDevicesFromCsv(final CsvImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromCsv] command = '{}'", command);

        // Same flow as the address list import, keyed by the CSV_FILE type; the skipFirstLine flag
        // and the zone ID are passed into the importer config.
        OperationRegistration registration = register(ImporterType.CSV_FILE);

        Importer importer = getCsvImporter(command);

        SyncOperationContext context = SyncOperationContext.newInstance(
                -1L, // no sync preset ID
                command.getAccountIdentity(),
                importer,
                registration);

        SyncOperation importOperation = importOperationFactory.get(context);

        operationExecutor.submit(importOperation);

        log.info("Import from .csv submitted");
    }

    @Override
    public void importDevicesFromNms(final NmsImportCommand command) throws SyncOperationException {
        log.debug("[importDevicesFromNms] command = '{}'", command);

        // Runs before registering, so an unsupported importer type throws IllegalArgumentException
        // without claiming a register slot.
        validate(command);

        // Keyed by the preset ID instead of the importer type, so registrations for different
        // presets use distinct keys.
        OperationRegistration registration = register(command.getSyncPresetId());

        Importer importer;
        // If the preset cannot be loaded or turned into an importer, the registration is cancelled
        // before rethrowing, so the preset ID does not stay claimed with no operation behind it.
        try {
            importer = getNmsImporter(command.getSyncPresetId());
        } catch (SyncOperationException e) {
            registration.cancel();
            throw e;
        }

        SyncOperationContext context = SyncOperationContext.newInstance(
                command.getSyncPresetId(),
                command.getAccountIdentity(),
                importer,
                registration);

        SyncOperation importOperation = importOperationFactory.get(context);

        operationExecutor.submit(importOperation);

        log.info("Import from '{}' NMS submitted using preset ID '{}'", command.getImporterType(), command.getSyncPresetId());
    }

    private void validate(NmsImportCommand command) {
        // An unsupported type is reported as an unchecked error, unlike the checked
        // SyncOperationException used for the other failures here.
        if (!ImporterType.NMS_IMPORT_TYPES.contains(command.getImporterType())) {
            throw new IllegalArgumentException("MNS import does not support import from: " + command.getImporterType());
        }
    }

    /**
     * The address list and zone ID are taken straight from the command; no validation happens at
     * this point.
     */
    private Importer getAddressListImporter(AddressListImportCommand command) {
        return new AddressImporter(new AddressImporterConfig(command.getAddressList(), command.getZoneId()));
    }

    private Importer getCsvImporter(CsvImportCommand command) {
        return new CsvImporter(new CsvImporterConfig(command.getCsvString(), command.isSkipFirstLine(), command.getZoneId()));
    }

    private Importer getNmsImporter(Long syncPresetId) throws SyncOperationException {
        // A preset ID with no stored preset becomes a SyncOperationException; a found preset is
        // handed to the importer factory, which builds the Importer from it.
        SyncPresetModel syncPresetModel = syncPresetPersistence.getPreset(syncPresetId)
                .orElseThrow(() -> new SyncOperationException("Failed to load data from database"));
        return importerFactory.get(syncPresetModel);
    }

    private OperationRegistration register(Object registrationId) throws SyncOperationException {
        // A null registration is treated as the key already being taken and is turned into a
        // checked SyncOperationException, so callers see one failure type for a busy importer.
        OperationRegistration registration = importOperationRegister.register(registrationId);
        if (registration == null) {
            log.warn("Failed to register, import already running");
            throw new SyncOperationException("Import already running");
        }
        return registration;
    }
}
