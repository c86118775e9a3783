/*
 * Holds the application name, aggregator URL and schedule, which Spring fills through the setters.
 * Once binding ends, Spring calls afterPropertiesSet, which copies a non-null application name
 * into the static ApplicationName.VALUE.
 */
package software.pritanor.dravevan.partner.panopta;

import java.util.Objects;

import net.dravevan.unsorted.ApplicationName;

import org.springframework.beans.factory.InitializingBean;

public class HostingPartnerProperties implements InitializingBean {

    private String applicationName;

    private String aggregatorUrl;

    private String schedule;

    @Override
    public void afterPropertiesSet() {
        // A null name leaves ApplicationName.VALUE untouched, so an unset property keeps whatever
        // value that shared field already had.
        if (Objects.nonNull(applicationName)) {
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
        return this.applicationName;
    }

    public String getAggregatorUrl() {
        return aggregatorUrl;
    }

    public String getSchedule() {
        return this.schedule;
    }
}
