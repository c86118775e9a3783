/*
 * Maps Spring data-access and JPA persistence exceptions to application ErrorCode values, using
 * the database type where the code depends on the vendor. The PersistenceException entry point
 * checks for a schema-management cause first. Otherwise it converts the exception to a
 * DataAccessException through the injected PersistenceExceptionTranslator and dispatches on the
 * resulting subtype. Connection failures are classified by root cause, and for a SQLException also
 * by vendor code. Cases that are not recognised fall back to DB_PROBLEM or DB_CONNECTION_FAILURE,
 * while bad SQL grammar is logged and rethrown instead of being mapped.
 */
package net.dravevan.business.database;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.persistence.PersistenceException;

import net.dravevan.database.DatabaseType;
import net.dravevan.unsorted.ErrorCode;

import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.orm.jpa.JpaSystemException;

public class ExceptionTranslator {

    private static final Logger log = LoggerFactory.getLogger(ExceptionTranslator.class);

    private final PersistenceExceptionTranslator persistenceExceptionTranslator;

    /**
     * Dispatches on the concrete subtype; helpers may return null, which becomes DB_PROBLEM here.
     * For example, a JpaSystemException whose root cause is not BadPaddingException yields null,
     * and so DB_PROBLEM. Any subtype not listed also ends as DB_PROBLEM.
     */
    public ErrorCode translate(DataAccessException exception, DatabaseType dbType) {
        ErrorCode errorCode = null;
        if(exception instanceof CannotGetJdbcConnectionException) {
            errorCode = translate((CannotGetJdbcConnectionException) exception, dbType);
        } else if(exception instanceof JpaSystemException) {
            errorCode = translate((JpaSystemException) exception);
        } else if(exception instanceof BadSqlGrammarException) {
            // Grammar errors get no code: the caller receives an unchecked RuntimeException
            // wrapping the original instead of a return value.
            log.error("Bad sql", exception);
            throw new RuntimeException(exception);
        }
        return errorCode == null ? ErrorCode.DB_PROBLEM : errorCode;
    }

    /**
     * Only a BadPaddingException root cause is recognised; anything else returns null so the
     * public translate substitutes DB_PROBLEM.
     */
    private ErrorCode translate(JpaSystemException exception) {
        ErrorCode errorCode = null;
        Throwable rootCause = exception.getRootCause();
        if (rootCause instanceof BadPaddingException) {
            errorCode = ErrorCode.DB_INVALID_ENC_KEY;
        }
        return errorCode;
    }

    /**
     * Never returns null: an absent root cause, an unmatched cause type, or a null vendor mapping
     * all end as DB_CONNECTION_FAILURE.
     */
    private ErrorCode translate(CannotGetJdbcConnectionException exception, DatabaseType dbType) {
        ErrorCode errorCode = null;
        Throwable rootCause = exception.getRootCause();
        if(rootCause != null) {
            if(rootCause instanceof ConnectException) {
                // An exact message match is the only thing separating a timeout from other
                // ConnectExceptions; any other message, null included, gives
                // DB_CONNECTION_REFUSED.
                if("Connection timed out: connect".equals(rootCause.getMessage())) {
                    return ErrorCode.DB_CONNECTION_TIMED_OUT;
                }
                errorCode = ErrorCode.DB_CONNECTION_REFUSED;
            } else if(rootCause instanceof UnknownHostException) {
                errorCode = ErrorCode.DB_UNKNOWN_HOST;
            } else if(rootCause instanceof SQLException) {
                SQLException ex = (SQLException) rootCause;

                // POSTGRESQL leaves errorCode null, so it reports DB_CONNECTION_FAILURE; any
                // unlisted type throws. A null dbType makes the enum switch throw
                // NullPointerException, but only once this SQLException branch is reached.
                switch (dbType) {
                    case HSQL:
                        errorCode = resolveHsqlErrorCode(ex.getSQLState(), ex.getErrorCode());
                        break;
                    case MYSQL:
                        errorCode = resolveMysqlErrorCode(ex.getSQLState(), ex.getErrorCode());
                        break;
                    case POSTGRESQL:
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported operation for value: " + dbType);
                }
            }
        }
        return errorCode == null ? ErrorCode.DB_CONNECTION_FAILURE : errorCode;
    }

    /**
     * Vendor codes 1044, 1045 and 1049 map to the three codes below; any other value returns null,
     * which the caller turns into DB_CONNECTION_FAILURE.
     */
    private ErrorCode resolveMysqlErrorCode(String sqlState, int vendorCode) {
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
     * Returns DB_PROBLEM whatever the arguments, so an HSQL SQLException root cause reports
     * DB_PROBLEM rather than DB_CONNECTION_FAILURE.
     */
    private ErrorCode resolveHsqlErrorCode(String sqlState, int errorCode) {
        return ErrorCode.DB_PROBLEM;
    }

    public ErrorCode translate(PersistenceException exception, DatabaseType dbType) {
        // Only the direct cause is inspected; a SchemaManagementException nested deeper goes
        // through the Spring translation below instead.
        if(exception.getCause() instanceof SchemaManagementException) {
            return ErrorCode.DB_STRUCTURE_INCONSISTENCY;
        } else {
            DataAccessException dae = this.persistenceExceptionTranslator.translateExceptionIfPossible(exception);
            // The translator returns null for exceptions it cannot convert, which maps straight to
            // DB_PROBLEM without reaching the subtype dispatch.
            return dae != null ? translate(dae, dbType) : ErrorCode.DB_PROBLEM;
        }
    }

    public ExceptionTranslator(
            final PersistenceExceptionTranslator persistenceExceptionTranslator) {
        this.persistenceExceptionTranslator = persistenceExceptionTranslator;
    }
}
