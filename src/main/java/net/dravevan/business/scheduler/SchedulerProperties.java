/*
 * Plain mutable bean whose setters Spring Boot's binder calls to fill it from configuration.
 */
package net.dravevan.business.scheduler;

/**
 * Bound from dravevan.server.scheduler.* properties. Any property left unset stays 0. poolSize sets
 * the Quartz worker thread count.
 */
public class SchedulerProperties {

    /**
     * SchedulerConfiguration reads this as the worker thread count. The same instance is also
     * placed in the Quartz scheduler context under "schedulerProperties", so jobs can fetch any of
     * these values through AbstractJob.get.
     */
    private int poolSize;
    private int periodPropertiesObserve;
    private int periodLicenseRefresh;
    private int licenseServerUnreachableMaxTime;
    private int periodLicensingReachability;

    public int getPoolSize() {
        return poolSize;
    }

    public int getPeriodPropertiesObserve() {
        return periodPropertiesObserve;
    }

    public int getPeriodLicenseRefresh() {
        return periodLicenseRefresh;
    }

    public int getLicenseServerUnreachableMaxTime() {
        return licenseServerUnreachableMaxTime;
    }

    public int getPeriodLicensingReachability() {
        return periodLicensingReachability;
    }

    public void setPoolSize(final int poolSize) {
        this.poolSize = poolSize;
    }

    public void setPeriodPropertiesObserve(final int periodPropertiesObserve) {
        this.periodPropertiesObserve = periodPropertiesObserve;
    }

    public void setPeriodLicenseRefresh(final int periodLicenseRefresh) {
        this.periodLicenseRefresh = periodLicenseRefresh;
    }

    public void setLicenseServerUnreachableMaxTime(final int licenseServerUnreachableMaxTime) {
        this.licenseServerUnreachableMaxTime = licenseServerUnreachableMaxTime;
    }

    public void setPeriodLicensingReachability(final int periodLicensingReachability) {
        this.periodLicensingReachability = periodLicensingReachability;
    }
}
