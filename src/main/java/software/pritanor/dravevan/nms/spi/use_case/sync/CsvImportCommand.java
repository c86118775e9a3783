package software.pritanor.dravevan.nms.spi.use_case.sync;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

/**
 * This class represents an import command for a sync that imports devices from a CSV string.
 *
 * @see SyncUseCase
 */
@Builder
@EqualsAndHashCode
@Getter
public final class CsvImportCommand {

    /**
     * CSV parsable string containing devices to import.
     */
    @NonNull
    private final String csvString;
    /**
     * Parameter controlling whether the first row of the CSV string should be skipped
     * (commonly a header).
     */
    private final boolean skipFirstLine;
    /**
     * ID of the zone that will be assigned to the imported devices.
     */
    @NonNull
    private final Long zoneId;
    /**
     * Identity object of the Account of which behalf this command should be executed.
     */
    @NonNull
    private final Identity accountIdentity;

    /**
     * The builder leaves skipFirstLine false when it is not set, and build() throws
     * NullPointerException if csvString, zoneId or accountIdentity is missing.
     */
    @Override
    public String toString() {
        // The full CSV text is printed, so the output grows with the input.
        return "CsvImportCommand{csvString='" + csvString + '\''
                + ", skipFirstLine=" + skipFirstLine + '\''
                + ", zoneId=" + zoneId + '\''
                + ", accountIdentity=" + accountIdentity + '\''
                + '}';
    }

}
