package software.pritanor.dravevan.nms.spi.use_case.sync;

import lombok.NonNull;

import net.dravevan.data.repository.job.sync.preset.SyncStatus;

import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;

/**
 * Entry point for device imports and syncs. Each call takes an immutable command made by its
 * builder. Import methods report failure by throwing SyncOperationException, not through a return
 * value. isAnySyncOrImportRunning covers every importer, while getSyncOrImportStatus looks at one
 * importer type. Only NmsImportCommand lets the account identity be null.
 */
public interface SyncUseCase {

    /**
     * Run the import from the configured NMS.
     *
     * @param importCommand command object containing import details
     * @throws SyncOperationException upon one of the error conditions set in the exception
     */
    void importDevicesFromNms(NmsImportCommand importCommand) throws SyncOperationException;

    /**
     * Run import from an address list.
     *
     * @param addressListImportCommand command object containing import details
     * @throws SyncOperationException upon one of the error conditions set in the exception
     */
    void importDevicesFromAddressList(AddressListImportCommand addressListImportCommand) throws SyncOperationException;

    /**
     * Run import from CSV.
     *
     * @param csvImportCommand command object containing import details
     * @throws SyncOperationException upon one of the error conditions set in the exception
     */
    void importDevicesFromCsv(CsvImportCommand csvImportCommand) throws SyncOperationException;

    /**
     * @return <code>true</code> when any import or sync operation is running from any importer,
     * <code>false</code> when there is no import or sync in progress
     */
    boolean isAnySyncOrImportRunning();

    /**
     * Retrieves a status object corresponding to the circumstances of the specified importer type.
     *
     * @param command command object containing the importer type
     * @return the SyncStatus object corresponding to progress of the specified importer type
     * @throws NullPointerException when command is null
     */
    SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command);

}
