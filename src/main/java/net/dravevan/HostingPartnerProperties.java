/*
 * Holds three settings and, after Spring has applied the setters, copies any non-null application
 * name into the shared static ApplicationName.VALUE.
 */
package net.dravevan;

import net.dravevan.unsorted.ApplicationName;

import org.springframework.beans.factory.InitializingBean;

public class HostingPartnerProperties implements InitializingBean {

    private String applicationName;

    private String aggregatorUrl;
    private String schedule;


    @Override
    public void afterPropertiesSet() {

        // The null check keeps the existing VALUE when no name was configured; aggregatorUrl and
        // schedule are only stored and read back.
        if (applicationName != null) {
            ApplicationName.VALUE = applicationName;
        }
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

    public void setAggregatorUrl(final String aggregatorUrl) {
        this.aggregatorUrl = aggregatorUrl;
    }

    public void setSchedule(final String schedule) {
        this.schedule = schedule;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getAggregatorUrl() {
        return aggregatorUrl;
    }

    public String getSchedule() {
        return schedule;
    }
}
