/*
 * Maps an importer type to its connection-details validator. ZABBIX, LIBRENMS, OBSERVIUM and PRTG
 * share URL validation, while PANOPTA, NETXMS and POWERCODE each get their own validator.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;

public final class ConnectionDetailsValidatorFactory {

    public Validator<NmsConnectionDetails> getValidator(@NonNull ImporterType importerType) {

        switch (importerType) {
            case ZABBIX:
            case LIBRENMS:
            case OBSERVIUM:
            case PRTG:
                return new UrlConnectionDetailsValidator();
            case PANOPTA:
                return new PanoptaConnectionDetailsValidator();
            case NETXMS:
                return new NetXMSConnectionDetailsValidator();
            case POWERCODE:
                return new PowercodeConnectionDetailsValidator();
            // A type not listed above throws IllegalStateException instead of returning a
            // validator. A new importer type therefore needs a case here before its commands can
            // be validated.
            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }
}
