/*
 * Maps database-access exceptions to ErrorCode values. A PersistenceException is first checked for
 * a schema failure, then converted to a DataAccessException by Spring's translator and passed to
 * the DataAccessException overload. That overload dispatches on the exception type to private
 * helpers, which look at the root cause and, for SQL errors, the database type. Cases that are not
 * matched fall back to DB_PROBLEM or DB_CONNECTION_FAILURE. Bad SQL grammar is the exception: it
 * is rethrown instead of mapped.
 */
package net.dravevan.data.database;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.persistence.PersistenceException;

import lombok.RequiredArgsConstructor;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.config.DatabaseType;

import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.orm.jpa.JpaSystemException;

@RequiredArgsConstructor
public class ExceptionTranslator {

    private static final Logger log = LoggerFactory.getLogger(ExceptionTranslator.class);

    private final PersistenceExceptionTranslator persistenceExceptionTranslator;

    /**
     * @param exception exception to translate
     * @param dbType current database type
     * @return {@link ErrorCode} mapped to exception and database type
     */
    public ErrorCode translate(DataAccessException exception, DatabaseType dbType) {
        // Null means no specific code was found. Exception types not listed below, and helpers
        // that find nothing, both end in DB_PROBLEM.
        ErrorCode errorCode = null;

        if (exception instanceof CannotGetJdbcConnectionException) {
            errorCode = translate(((CannotGetJdbcConnectionException) exception), dbType);
        } else if (exception instanceof JpaSystemException) {
            errorCode = translate(((JpaSystemException) exception));
        } else if (exception instanceof BadSqlGrammarException) {
            log.error("Bad sql", exception);
            // Not mapped to a code: the exception is wrapped unchecked and reaches the caller of
            // translate.
            throw new RuntimeException(exception);
        }

        return errorCode == null ? ErrorCode.DB_PROBLEM : errorCode;
    }

    /**
     * @param exception exception to translate
     * @param dbType current database type
     * @return {@link ErrorCode}
     */
    public ErrorCode translate(PersistenceException exception, DatabaseType dbType) {
        // If there's a 'SchemaManagementException', there was an issue at Hibernate schema export/validate phase
        if (exception.getCause() instanceof SchemaManagementException) {
            // Only the direct cause is examined. A SchemaManagementException nested deeper goes
            // through the general translation instead.
            return ErrorCode.DB_STRUCTURE_INCONSISTENCY;
        }

        // Otherwise try to translate the exception
        DataAccessException dae = persistenceExceptionTranslator.translateExceptionIfPossible(exception);

        // The Spring translator returns null when it cannot convert the exception, and that case
        // is reported as DB_PROBLEM.
        return dae != null ? translate(dae, dbType) : ErrorCode.DB_PROBLEM;
    }

    private ErrorCode translate(JpaSystemException exception) {
        ErrorCode errorCode = null;

        // A bad padding during decryption means the database encryption key is wrong
        Throwable rootCause = exception.getRootCause();

        // Only the deepest cause is tested. Any other root cause returns null, which the caller
        // turns into DB_PROBLEM.
        if (rootCause instanceof BadPaddingException) {
            errorCode = ErrorCode.DB_INVALID_ENC_KEY;
        }

        return errorCode;
    }

    private ErrorCode translate(CannotGetJdbcConnectionException exception, DatabaseType dbType) {
        ErrorCode errorCode = null;
        Throwable rootCause = exception.getRootCause();

        if (rootCause != null) {
            if (rootCause instanceof ConnectException) {
                // Exact text match. Every other ConnectException message is reported as
                // DB_CONNECTION_REFUSED.
                if (rootCause.getMessage().equals("Connection timed out: connect")) {
                    return ErrorCode.DB_CONNECTION_TIMED_OUT;
                } else {
                    errorCode = ErrorCode.DB_CONNECTION_REFUSED;
                }
            } else if (rootCause instanceof UnknownHostException) {
                errorCode = ErrorCode.DB_UNKNOWN_HOST;
            } else if (rootCause instanceof SQLException) {
                SQLException ex = (SQLException) rootCause;

                // HSQL always yields DB_PROBLEM, and MYSQL maps by vendor code. POSTGRESQL and
                // MSSQL leave null, giving DB_CONNECTION_FAILURE. A value outside these throws,
                // and a null dbType fails in the switch itself.
                switch (dbType) {
                    case HSQL:
                        errorCode = resolveHsqlErrorCode();
                        break;
                    case MYSQL:
                        errorCode = resolveMysqlErrorCode(ex.getErrorCode());
                        break;
                    case POSTGRESQL:
                        break;
                    case MSSQL:
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported operation for value: " + dbType);
                }
            }
        }
        // Root causes that are null or of any other type also land on DB_CONNECTION_FAILURE.
        return errorCode == null ? ErrorCode.DB_CONNECTION_FAILURE : errorCode;
    }

    /**
     * Only vendor codes 1044, 1045 and 1049 are mapped. Example: 1045 gives
     * DB_INVALID_USERNAME_OR_PASSWORD, while 1050 gives null and so DB_CONNECTION_FAILURE.
     */
    private ErrorCode resolveMysqlErrorCode(int vendorCode) {
        ErrorCode errorCode = null;

        switch (vendorCode) {
            case 1044:
                errorCode = ErrorCode.DB_ACCESS_DENIED;
                break;
            case 1045:
                errorCode = ErrorCode.DB_INVALID_USERNAME_OR_PASSWORD;
                break;
            case 1049:
                errorCode = ErrorCode.DB_UNKNOWN_NAME;
                break;
        }

        return errorCode;
    }

    /**
     * Takes no input and returns the same generic code for every HSQL error.
     */
    private ErrorCode resolveHsqlErrorCode() {
        return ErrorCode.DB_PROBLEM;
    }

}
