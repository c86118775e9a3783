/*
 * Carries the RADIUS settings that AAAConfiguration hands to RadiusAAAProvider; Spring Boot fills
 * them through the setters from the prefixed properties.
 */
package software.pritanor.dravevan.common.aaa.impl;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under "dravevan.server.aaa". Unset int values stay 0.
 */
@ConfigurationProperties("dravevan.server.aaa")
public class AAAProperties {

    // RADIUS

    private String radiusNasId;
    private int radiusTimeout;
    private int radiusRetryCount;

    public String getRadiusNasId() {
        return radiusNasId;
    }

    public int getRadiusTimeout() {
        return radiusTimeout;
    }

    public int getRadiusRetryCount() {
        return radiusRetryCount;
    }

    /**
     * Spring Boot relaxed binding maps, for example, dravevan.server.aaa.radius-nas-id to this
     * setter.
     */
    public void setRadiusNasId(final String radiusNasId) {
        this.radiusNasId = radiusNasId;
    }

    public void setRadiusTimeout(final int radiusTimeout) {
        this.radiusTimeout = radiusTimeout;
    }

    public void setRadiusRetryCount(final int radiusRetryCount) {
        this.radiusRetryCount = radiusRetryCount;
    }
}
