package net.dravevan._new.application.sync.use_case.sync;

import lombok.NonNull;

import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.command.AddressListImportCommand;
import net.dravevan._new.application.sync.use_case.command.CsvImportCommand;
import net.dravevan._new.application.sync.use_case.command.NmsImportCommand;

/**
 * Entry point for all import use cases/operations.
 */
public interface SyncUseCase {

    /**
     * Using data provided with the {@code command} object, run the import operation using NMS.
     * <br><br>
     * Before running the import, validate the command.
     * <br><br>
     * This method will create an operation registration for the sync preset to mark it busy until the operation
     * finishes or an error occurs.
     * <br><br>
     * Using the register, this method also checks if there is another import operation running.
     * If the registration is refused, this method fails.
     * <br><br>
     * This method finds and uses a matching importer, using an importer factory. The importer is used to fetch
     * devices from the external system.
     * <br><br>
     * It also creates a context object carrying data between import service classes and passes it to the import
     * operation factory. After the import operation is created, the operation is submitted into the operation executor.
     *
     * @param command import initialization data for NMS import
     * @throws IllegalArgumentException when validation of the {@link NmsImportCommand} object fails
     * @throws SyncOperationException when another import operation is already running, or there was a database error
     */
    void importDevicesFromNms(NmsImportCommand command) throws SyncOperationException;

    /**
     * This creates an import operation that imports devices from the address list provided using the {@link AddressListImportCommand}
     * object.
     *
     * @param command import initialization data for address import
     * @throws SyncOperationException when another import operation is already running
     */
    void importDevicesFromAddressList(AddressListImportCommand command) throws SyncOperationException;

    /**
     * Similarly to {@link SyncUseCase#importDevicesFromAddressList(AddressListImportCommand)}, this method
     * imports devices from a .csv import file.
     *
     * @param command import initialization data for .csv file import
     * @throws SyncOperationException when another import operation is already running
     */
    void importDevicesFromCsv(CsvImportCommand command) throws SyncOperationException;

    /**
     * Check if any import operation is running using the {@code SyncOperationRegister}.
     *
     * @return true if there is a running sync or import, false otherwise
     */
    boolean isAnySyncOrImportRunning();

    /**
     * Get the sync or import status for the importer type given in the command.
     *
     * @param command command carrying the importer type
     * @return status of the sync or import
     */
    SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command);
}
