/*
 * Spring AOP aspect that turns the outcome of repository calls and of transactional business- and
 * service-layer methods into reachability updates on Database: a normal return marks the database
 * connected, and a failure to open a transaction marks it disconnected. Highest precedence places
 * it outside other advice, so it sees the exception thrown while a transaction is being started.
 */
package net.dravevan.business.database;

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
    
    @Pointcut("(within(net.dravevan.business.database.repository.BaseRepository+) || within(net.dravevan.business.database.repository.DeviceRepositoryCustom+)) && execution(* *(..))")
    public void monitorRepositories() {}

    @Pointcut("execution(* net.dravevan.business..*.*(..))")
    public void inBusinessLayer() {}

    @Pointcut("execution(* net.dravevan.service..*.*(..))")
    public void inServiceLayer() {}

    @Pointcut("execution(@org.springframework.transaction.annotation.Transactional * *(..))")
    public void isTransactional() {}

    /**
     * Any other exception passes through without changing the flag, and the caught exception is
     * rethrown unchanged.
     */
    @Around("((inBusinessLayer() || inServiceLayer()) && isTransactional()) || monitorRepositories()")
    public Object wrapTransactionMethod(ProceedingJoinPoint pjp) throws Throwable {
        try {
            Object result = pjp.proceed();
            database.setConnected(true);
            return result;
        } catch (CannotCreateTransactionException ex) {
            database.setConnected(false);
            throw ex;
        }
    }
    
    public DatabaseReachabilityHandler(final Database database) {
        this.database = database;
    }
    
}
