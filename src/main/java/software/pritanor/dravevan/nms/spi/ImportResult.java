package software.pritanor.dravevan.nms.spi;

import lombok.Builder;
import lombok.Value;

import net.dravevan.data.schema.job.sync.ImporterType;

@Value
@Builder
public class ImportResult {

    String uniqueName;
    ImporterType importerType;

    int importedCount;
    int invalidAddressCount;

    int createdDeviceCount;
    int createDeviceRejectedCount;
    int alreadyPresentInDravevanCount;

    int updatedDeviceCount;
    int updateDeviceRejectedCount;

    int deletedDeviceCount;

    /**
     * Only rejected creates and updates count here. Invalid addresses and devices already present
     * in Dravevan never mark the import as failed.
     */
    public boolean importFailed() {
        return getRejectedDeviceCount() > 0;
    }

    public int getRejectedDeviceCount() {
        return createDeviceRejectedCount + updateDeviceRejectedCount;
    }
}
