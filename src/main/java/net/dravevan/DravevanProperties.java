package net.dravevan;

import java.time.Instant;

/**
 * Bound from "dravevan.*" by DravevanApplication. Keys that are absent leave ints at 0 and version at
 * null.
 */
public class DravevanProperties {

    private String version;

    private int versionCheckPeriodicity;

    /**
     * Core pool size of the "multicaster-" executor, and so the limit on how many event listeners
     * run at once.
     */
    private int multicasterThreadCount;

    /**
     * When the program was built; an offline licence certificate is refused while the clock reads
     * earlier.
     */
    private Instant buildTime;

    @Override
    public String toString() {
        return "DravevanProperties{" +
                "version='" + version + '\'' +
                ", versionCheckPeriodicity=" + versionCheckPeriodicity +
                ", multicasterThreadCount=" + multicasterThreadCount +
                ", buildTime=" + buildTime +
                '}';
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCheckPeriodicity() {
        return versionCheckPeriodicity;
    }

    public int getMulticasterThreadCount() {
        return multicasterThreadCount;
    }

    public Instant getBuildTime() {
        return buildTime;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setVersionCheckPeriodicity(final int versionCheckPeriodicity) {
        this.versionCheckPeriodicity = versionCheckPeriodicity;
    }

    public void setMulticasterThreadCount(final int multicasterThreadCount) {
        this.multicasterThreadCount = multicasterThreadCount;
    }

    public void setBuildTime(final Instant buildTime) {
        this.buildTime = buildTime;
    }
}
