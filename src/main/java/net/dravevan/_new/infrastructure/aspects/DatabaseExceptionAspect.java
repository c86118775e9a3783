package net.dravevan._new.infrastructure.aspects;

import static net.dravevan.common.lang.DataErrorCodes.DATA_ACCESS_EXCEPTION;
import static net.dravevan.common.lang.Error.error;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.Result;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;

/**
 * Aspect to convert unrecoverable and unexpected database exceptions to error results.
 */
@Aspect
@Order(1)
public class DatabaseExceptionAspect {

    /**
     * When the method have return type of {@link Result} and will throw {@link DataAccessException}, the conversion pointcut will be run before the methods argument validation.
     * To override this behavior you have to set {@link Order} lower value than 1.
     *
     * @return the original result of the method or result with failure {@link DataErrorCodes#DATA_ACCESS_EXCEPTION}
     */
    @SuppressWarnings("unused")
    @Around(value = "execution(net.dravevan.common.lang.Result *(..)) && @annotation(net.dravevan._new.DatabaseExceptionToResultConversionHandler)")
    public Object transformDatabaseErrorsIntoResult(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // The pointcut matches only methods declared to return Result, so returning a failure
        // Result here keeps the caller's declared type.
        try {
            return proceedingJoinPoint.proceed();
        } catch (DataAccessException e) {
            // Only DataAccessException becomes a failure Result; any other throwable propagates
            // unchanged. String.valueOf turns a null cause into the text "null" instead of
            // throwing.
            return Result.failure(error(DATA_ACCESS_EXCEPTION, String.valueOf(e.getMostSpecificCause())));
        }
    }
}
