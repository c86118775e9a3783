/*
 * Turns each address scan result into stored data. A result that answered ping, SSH or Telnet is
 * saved as a ScanAddressResult under its preset, and when the preset asks for it the address is
 * imported as a device through DeviceComponent. Success, failure and import counts build up on the
 * NetworkScanOperationResult shared by all jobs of one operation. Once the operation ends,
 * createScanHistoryJob and createAndSaveImportHistoryJob read those totals to save one scan
 * history job and one import history job. Each method looks up its repositories from the provider
 * when it runs.
 */
package net.dravevan.business.core.specific.operation.scan.processor;

import java.time.Instant;
import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationResult;
import net.dravevan.business.core.specific.operation.scan.ScanImportResult;
import net.dravevan.business.device.CreateDeviceException;
import net.dravevan.business.device.CreateDeviceRequest;
import net.dravevan.business.device.CreateDeviceResult;
import net.dravevan.business.device.DeviceComponent;
import net.dravevan.business.device.NewDevice;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.scan.address_result.ScanAddressResultRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.Executor;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.scan.NetworkScanJobResult;
import software.pritanor.dravevan.nms.impl.use_case.ImportErrorMessageHelper;

@Slf4j
@Builder
public class AddressScanJobResultProcessor {

    @NonNull
    private final RepositoryProvider repoProvider;
    /**
     * Can come from the builder or the setter; it must be non-null before any preset with
     * addDiscoveredDevices is processed, because importDevice calls it directly.
     */
    @Setter
    private DeviceComponent deviceComponent;

    /**
     * Processes a scan job result.
     *
     * @param scanJobResult scanJobResult job result
     * @param context       internal result context
     * @param accountId     accountId
     * @return processing result
     */
    @Transactional
    public ScanProcessingResult process(NetworkScanJobResult scanJobResult, NetworkScanOperationResult context, Long accountId) {
        // add into success/failed
        String address = scanJobResult.getAddress();
        // A non-empty runtime error counts the address as failed; otherwise it counts as
        // successful unless the operation was denied, and a denied result without an error is
        // counted in neither list.
        if (scanJobResult.getRuntimeError() != null && !scanJobResult.getRuntimeError().isEmpty()) {
            log.debug("Processing failed scan job result for address '{}' runtime error '{}'", address, scanJobResult.getRuntimeError());
            context.addFailedJob(address);
        } else {
            if (!scanJobResult.isOperationDenied()) {
                log.debug("Processing successful scan job result for address '{}'", address);
                context.addSuccessfulJob(address);
            }
        }

        ProcessingError error = null;
        boolean scannedDeviceCreated = false;
        DeviceEntity importedDevice = null;

        ScanPresetRepository scanPresetRepository = repoProvider.lookup(ScanPresetRepository.class);
        // The preset is looked up by the id carried in the job result, so a preset deleted during
        // the scan is noticed per job.
        ScanPreset preset = scanPresetRepository.findById(scanJobResult.getNetworkScanPresetId());

        // A missing preset yields an error even when the scan itself succeeded and was already
        // counted as successful above; nothing is saved or imported.
        if (preset == null) {
            // scan preset removed from database
            String reason = "Scan preset not found in database";
            log.debug(reason);

            error = ProcessingError.builder()
                    .jobId(address)
                    .error(reason).build();
        } else if (scanJobResult.getRuntimeError() != null && !scanJobResult.getRuntimeError().isEmpty()) {
            error = ProcessingError.builder()
                    .jobId(address)
                    .error(scanJobResult.getRuntimeError()).build();
            context.addFailedJob(address);
        } else {
            // True when at least one of ping, SSH or Telnet answered; a result where all three are
            // null or false is treated as a negative scan and nothing is stored.
            boolean createScanAddressResult = shouldCreateScanAddressResult(scanJobResult);
            if (createScanAddressResult) {
                // create scan result
                log.trace("Creating scanned device");

                ScanAddressResult scanAddressResult = createScanAddressResult(scanJobResult, preset);
                if (scanAddressResult != null) {
                    scannedDeviceCreated = true;

                    // The collected ids later give the device count in the scan history text.
                    context.addScanAddressResultCreated(scanAddressResult.getId());

                    // Import depends on the preset flag that afterOperationTermination also checks
                    // before writing import history.
                    if (preset.isAddDiscoveredDevices()) {
                        // import device
                        importedDevice = importDevice(scanAddressResult, accountId, context.getScanImportResult());
                    }
                }
            } else {
                // scan negative
                log.trace("Not creating scanned device, none of ping, SSH, Telnet discovered");
            }
        }

        return ScanProcessingResult.builder()
                .processingError(error)
                .preset(preset)
                .scannedAddressCreated(scannedDeviceCreated)
                .device(importedDevice)
                .build();
    }

    /**
     * Each call that returns adds exactly one to the duplicated, failed or succeed counter, and
     * these three later sum to the imported count. The return is null unless one device was
     * created.
     */
    private DeviceEntity importDevice(ScanAddressResult scanAddressResult, Long accountId, ScanImportResult scanImportResult) {
        log.trace("Importing device");
        DeviceRepository deviceRepository = repoProvider.lookup(DeviceRepository.class);

        // The duplicate check uses the trimmed address stored on the saved scan result.
        boolean deviceExists = deviceRepository.isScannedDevicePresentInDefaultZone(scanAddressResult.getAddress());

        if (deviceExists) {
            log.debug("Device already present in default zone, address: '{}'", scanAddressResult.getAddress());
            scanImportResult.incrementDuplicated();
            // Returning null means no follow-up job is queued for an address that already exists.
            return null; // skip process count
        } else {

            DeviceEntity device;
            NewDevice newDevice = NewDevice.builder()
                    .address(scanAddressResult.getAddress())
                    .description(scanAddressResult.getReverseDns())
                    .build();

            // Requests a single device for the operation's account, with the reverse DNS name as
            // its description.
            CreateDeviceRequest createRequest = CreateDeviceRequest.builder()
                    .accountId(accountId)
                    .newDevices(Collections.singleton(newDevice))
                    .build();

            try {
                CreateDeviceResult createDeviceResult = deviceComponent.create(createRequest);

                // Any rejected device counts as failed without an error message;
                // createAndSaveImportHistoryJob later turns the rejected total into a generic
                // message.
                if (createDeviceResult.getRejectedDeviceCount() > 0) {
                    scanImportResult.incrementFailed();
                    device = null;
                } else {
                    scanImportResult.incrementSucceed();
                    device = createDeviceResult.getCreatedDevices().iterator().next();
                }
            } catch (CreateDeviceException e) {
                log.warn("Failed to create device", e);
                scanImportResult.incrementFailed();

                device = null;

                // Stores the exception message chain; a later failure in the same operation
                // replaces it, so the last one is kept.
                scanImportResult.setErrorMessage(LogUtils.getExceptionMessageChain(e));
            }

            return device;
        }
    }

    private ScanAddressResult createScanAddressResult(NetworkScanJobResult result, ScanPreset preset) {
        ScanAddressResult addressResult = new ScanAddressResult();

        addressResult.setScanPreset(preset);
        // The address is trimmed before saving, so the stored and imported forms may differ from
        // the raw scan output.
        addressResult.setAddress(result.getAddress().trim()); // just in case
        addressResult.setReverseDns(result.getReverseDns());

        addressResult.setPingAvailable(result.getPingAvailable());
        addressResult.setSshAvailable(result.getSshAvailable());
        addressResult.setTelnetAvailable(result.getTelnetAvailable());

        log.trace("Saving scanned device '{}'", addressResult);

        ScanAddressResultRepository scanAddressResultRepository = repoProvider.lookup(ScanAddressResultRepository.class);
        return scanAddressResultRepository.save(addressResult);
    }

    private boolean shouldCreateScanAddressResult(NetworkScanJobResult result) {
        // The flags are Boolean, so null is read as false; for example ping null, SSH true and
        // Telnet false still gives true.
        boolean pingAvailable = result.getPingAvailable() != null && result.getPingAvailable();
        boolean sshAvailable = result.getSshAvailable() != null && result.getSshAvailable();
        boolean telnetAvailable = result.getTelnetAvailable() != null && result.getTelnetAvailable();

        return pingAvailable || sshAvailable || telnetAvailable;
    }

    @Transactional
    public Tuple<ScanPreset, ScanHistoryJob> createScanHistoryJob(NetworkScanOperation operation) {
        log.trace("Creating scan history job");

        ScanPresetRepository scanPresetRepository = repoProvider.lookup(ScanPresetRepository.class);
        ScanPreset scanConfig = scanPresetRepository.findById(operation.getScanPresetId());

        if (scanConfig == null) {
            log.warn("Scan config not found in database '{}'", operation.getScanPresetId());
            return null;
        }

        scanConfig.setLastScanTimestamp(Instant.now().getEpochSecond());

        final String resultText;
        if (operation.isDenied()) {
            resultText = "Scan was denied";
        } else {
            // For example, three saved address results give "Device(s) found by scan : 3"; a
            // denied operation reports denial instead of a count.
            resultText = "Device(s) found by scan : " + operation.getResult().getScannedAddressesCreated().size();
        }

        ScanHistoryJob scanHistoryJob = new ScanHistoryJob();
        scanHistoryJob.setName(scanConfig.getName());
        scanHistoryJob.setDescription(scanConfig.getDescription());
        scanHistoryJob.setCanceled(operation.isCancelled());
        scanHistoryJob.setResult(resultText);
        scanHistoryJob.setExecutor(translate(operation.getExecutorInfo()));

        ScanHistoryJobRepository historyJobRepository = repoProvider.lookup(ScanHistoryJobRepository.class);
        ScanHistoryJob job = historyJobRepository.save(scanHistoryJob);

        log.trace("Created '{}'", scanHistoryJob);

        return new Tuple<>(scanConfig, job);
    }

    @Transactional
    public ImportHistoryJob createAndSaveImportHistoryJob(NetworkScanOperation operation) {
        ScanImportResult scanImportResult = operation.getResult().getScanImportResult();
        log.trace("Creating import history job for operation '{}' using '{}'", operation, scanImportResult);

        int created = scanImportResult.getSucceed();
        int rejected = scanImportResult.getFailed();
        int alreadyPresent = scanImportResult.getDuplicated();

        int importedAddresses = created + rejected + alreadyPresent;

        ImportHistoryJob historyJob = new ImportHistoryJob();
        historyJob.setImporterType(ImporterType.NETWORK_SCAN);
        historyJob.setImportedCount(importedAddresses);
        historyJob.setCreatedCount(created);
        historyJob.setCreateDeviceRejectedCount(rejected);
        historyJob.setAlreadyPresentCount(alreadyPresent);

        ScanPresetRepository scanPresetRepository = repoProvider.lookup(ScanPresetRepository.class);
        ScanPreset scanPreset = scanPresetRepository.findById(operation.getScanPresetId());

        // A preset deleted since the scan still gets a history job, with a fixed text as its
        // source.
        if (scanPreset == null) {
            historyJob.setImporterSource("Scan preset not longer exists");
        } else {
            historyJob.setImporterSource(scanPreset.getName());
        }

        // set default error
        if (scanImportResult.getErrorMessage() != null) {
            historyJob.setError(scanImportResult.getErrorMessage());
        } else {
            if (rejected > 0) {
                historyJob.setError(ImportErrorMessageHelper.getRejectedErrorMessage(rejected));
            }
        }

        ImportHistoryJobRepository importHistoryJobRepository = repoProvider.lookup(ImportHistoryJobRepository.class);
        historyJob = importHistoryJobRepository.save(historyJob);

        return historyJob;
    }

    /**
     * Copies only the IP address and executor fields into the persisted Executor.
     */
    private Executor translate(ExecutorInfo executorInfo) {
        return Executor.builder()
                .ipAddress(executorInfo.getIpAddress())
                .executor(executorInfo.getExecutor()).build();
    }
}
