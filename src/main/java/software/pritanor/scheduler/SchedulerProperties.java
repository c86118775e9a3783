/*
 * Plain mutable holder of five int settings that Spring fills through the setters; poolSize sets
 * the Quartz thread count in SchedulerConfiguration.
 */
package software.pritanor.scheduler;

/**
 * Bound from properties under "dravevan.server.scheduler"; an unset value stays 0. The whole object
 * is also placed in the scheduler context as "schedulerProperties", where jobs can read it.
 */
public class SchedulerProperties {

    /**
     * Passed unchecked to the executor's thread count, including 0 when the property is unset.
     */
    private int poolSize;

    private int periodPropertiesObserve;

    private int periodLicenseRefresh;

    private int licenseServerUnreachableMaxTime;

    private int periodLicensingReachability;

    public int getPoolSize() {
        return this.poolSize;
    }

    public int getPeriodPropertiesObserve() {
        return this.periodPropertiesObserve;
    }

    public int getPeriodLicenseRefresh() {
        return this.periodLicenseRefresh;
    }

    public int getLicenseServerUnreachableMaxTime() {
        return this.licenseServerUnreachableMaxTime;
    }

    public int getPeriodLicensingReachability() {
        return this.periodLicensingReachability;
    }

    /**
     * Binding goes through these setters, so a property with no setter would not be bound.
     */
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
