/*
 * Tracks whether the database can be reached by wrapping calls in AspectJ around advice and
 * updating the connected flag on the shared Database object. The wrapped calls are @Transactional
 * methods under the business and service packages, plus every method executed within a
 * BaseRepository subtype. A normal return marks the database connected, and a
 * CannotCreateTransactionException marks it disconnected.
 */
package net.dravevan.data.database;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.CannotCreateTransactionException;

@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE)
public class DatabaseReachabilityHandler {

    private final Database database;

    @Pointcut("(within(net.dravevan.data.repository.BaseRepository+) && execution(* *(..)))")
    public void monitorRepositories() {
    }

    @Pointcut("execution(* net.dravevan.business..*.*(..))")
    public void inBusinessLayer() {
    }

    @Pointcut("execution(* net.dravevan.service..*.*(..))")
    public void inServiceLayer() {
    }

    @Pointcut("execution(@org.springframework.transaction.annotation.Transactional * *(..))")
    public void isTransactional() {
    }

    @Around("((inBusinessLayer() || inServiceLayer()) && isTransactional()) || monitorRepositories()")
    public Object wrapTransactionMethod(ProceedingJoinPoint pjp) throws Throwable {
        try {
            Object result = pjp.proceed();
            database.setConnected(true);
            return result;
        } catch (CannotCreateTransactionException ex) {
            // The exception is rethrown after the flag changes so callers still see the failure.
            // Any other exception leaves the flag as it was.
            database.setConnected(false);
            throw ex;
        }
    }

    public DatabaseReachabilityHandler(Database database) {
        this.database = database;
    }
}
