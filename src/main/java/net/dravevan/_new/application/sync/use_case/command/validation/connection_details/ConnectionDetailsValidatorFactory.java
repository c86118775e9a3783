/*
 * Picks the connection-details validator for an importer type and builds a new instance on each
 * call. ZABBIX, LIBRENMS, OBSERVIUM and PRTG share the URL-based checks.
 */
package net.dravevan._new.application.sync.use_case.command.validation.connection_details;

import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;
import net.dravevan.data.schema.job.sync.ImporterType;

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
            // Any importer type without a case above lands here, so a new type must be added to
            // this switch before its connection details can be validated.
            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }

}
