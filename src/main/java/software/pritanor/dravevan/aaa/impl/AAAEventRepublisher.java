package software.pritanor.dravevan.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import software.pritanor.dravevan.aaa.spi.event.DravevanRadiusUnreachableEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.common.aaa.spi.event.RadiusUnreachableEvent;
import software.pritanor.dravevan.common.aaa.spi.event.UserLoginFailedEvent;
import software.pritanor.dravevan.common.aaa.spi.event.UserLoginSuccessfulEvent;
import software.pritanor.dravevan.common.aaa.spi.event.UserLogoutEvent;

/**
 * Listens to events published by the common AAA module and republishes them as Dravevan events.
 * These events involve for example user login.
 */
@Component
@RequiredArgsConstructor
public class AAAEventRepublisher {

    private static final Logger log = LoggerFactory.getLogger(AAAEventRepublisher.class);

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Each handler maps a common AAA event to its Dravevan counterpart, copying only the listed
     * fields. Anything else on the source event is not carried over.
     */
    @EventListener
    public void on(UserLoginSuccessfulEvent event) {
        DravevanUserLoginSuccessfulEvent dravevanEvent = new DravevanUserLoginSuccessfulEvent(event.getAccount());

        eventPublisher.publishEvent(dravevanEvent);
    }

    @EventListener
    public void on(UserLoginFailedEvent event) {
        // Carries only the attempted username and client IP. No account object is passed for a
        // failed login.
        DravevanUserLoginFailedEvent dravevanEvent = new DravevanUserLoginFailedEvent(event.getUsername(), event.getIpAddress());

        eventPublisher.publishEvent(dravevanEvent);
    }

    @EventListener
    public void on(UserLogoutEvent event) {
        // Keeps the expiry flag so listeners can tell a timed-out session from an explicit logout.
        DravevanUserLogoutEvent dravevanEvent = new DravevanUserLogoutEvent(event.getUsername(), event.isSessionExpired());

        eventPublisher.publishEvent(dravevanEvent);
    }

    @EventListener
    public void on(RadiusUnreachableEvent event) {
        DravevanRadiusUnreachableEvent dravevanEvent = new DravevanRadiusUnreachableEvent(event.getCause());

        eventPublisher.publishEvent(dravevanEvent);
    }
}
