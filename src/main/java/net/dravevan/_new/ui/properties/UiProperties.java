/*
 * Holds UI settings as a mutable bean. Spring Boot writes each field through its setter during
 * binding, and the rest of the UI reads them back through the matching getters.
 */
package net.dravevan._new.ui.properties;

import java.io.Serializable;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound by Spring Boot from keys under dravevan.server.ui, e.g. dravevan.server.ui.boot-fade-time.
 * Unset keys keep Java defaults: 0 for the ints and false for the flag.
 */
@ConfigurationProperties("dravevan.server.ui")
public class UiProperties implements Serializable {

    /**
     * A fixed id stops the JVM from computing one from the class shape, so serialized instances
     * stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = -4093869108104591584L;

    /**
     * The fields have no range checks, so zero or negative values from configuration pass through
     * unchanged to whatever reads the getters.
     */
    private int bootFadeTime;
    private int dashboardRefreshPeriod;
    private boolean allCookiesStrictSameSite;
    private int deviceVariableInputConsoleMaxChars;

    public int getBootFadeTime() {
        return this.bootFadeTime;
    }

    public int getDashboardRefreshPeriod() {
        return this.dashboardRefreshPeriod;
    }

    public boolean isAllCookiesStrictSameSite() {
        return this.allCookiesStrictSameSite;
    }

    public int getDeviceVariableInputConsoleMaxChars() {
        return this.deviceVariableInputConsoleMaxChars;
    }

    public void setBootFadeTime(final int bootFadeTime) {
        this.bootFadeTime = bootFadeTime;
    }

    public void setDashboardRefreshPeriod(final int dashboardRefreshPeriod) {
        this.dashboardRefreshPeriod = dashboardRefreshPeriod;
    }

    public void setAllCookiesStrictSameSite(final boolean allCookiesStrictSameSite) {
        this.allCookiesStrictSameSite = allCookiesStrictSameSite;
    }

    public void setDeviceVariableInputConsoleMaxChars(final int deviceVariableInputConsoleMaxChars) {
        this.deviceVariableInputConsoleMaxChars = deviceVariableInputConsoleMaxChars;
    }
}
