/*
 * Holds core settings as a mutable bean: each value goes in through its setter and comes back
 * unchanged through its getter, with no conversion, defaulting or cross-field checks in this
 * class. The only declared constraint is @NotBlank on deviceOutputDir, and it takes effect only
 * when Spring validates the instance. The settings fall into these groups: version strings,
 * timeouts, response-handling and delivery pool sizes, a TCP port and a listener flag, five
 * core/max/keep-alive thread pool triples, and three netxms values. toString reports every field
 * through the getters, so it shows exactly what was set.
 */
package net.dravevan.business.core;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.validation.annotation.Validated;

/**
 * Marks the class so Spring can apply the field constraints below when it validates the bean; the
 * setters themselves enforce nothing.
 */
@Validated
public class CoreProperties {

    /**
     * Both version strings stay null until set; the getters then return null and toString prints
     * "null" for them.
     */
    private String version;
    private String apiVersion;

    /**
     * Neither timeout is checked here: an unset value reads as 0 and a negative value is stored as
     * given, so the meaning of 0 or a negative number is decided by whatever code reads it.
     */
    private int negotiationTimeout;
    private int coreInactivityTimeout;

    /**
     * Response-handling sizes read as 0 when unset, and none is bounded or compared with another
     * here.
     */
    private int responseHandlerPoolSize;
    /**
     * False unless set; this class does not tie the flag to which of the surrounding pool sizes
     * gets used.
     */
    private boolean concurrentResponseHandlingEnabled;
    private int commonResponseHandlingPoolSize;
    private int responseHandlerDiscoveryPoolSize;
    private int responseHandlerBackupPoolSize;
    private int responseHandlerPushPoolSize;
    /**
     * Independent of the response-handling sizes above; a value of 0 or less is stored as given.
     */
    private int requestDeliveryPoolSize;

    /**
     * Stored as a plain int, so a value outside the TCP port range 0 to 65535 is not rejected
     * here.
     */
    private int defaultTcpServerPort;

    @NotBlank
    private String deviceOutputDir;

    /**
     * Unset means 0; if this is passed to a java.net.Socket through setSoTimeout, 0 means a read
     * waits without limit, so leaving it out is not the same as a short timeout.
     */
    private int tcpSoTimeout;

    /**
     * Defaults to false when unset, so it reads as not disabled unless explicitly set to true.
     */
    private boolean listenerDisabled;

    /**
     * Each of the five pools (discovery, backup, push, scan, expect) has the same core, max and
     * keep-alive triple. If a java.util.concurrent.ThreadPoolExecutor is built from a triple, a
     * max of 0, a max below core, or a negative core or keep-alive makes its constructor throw
     * IllegalArgumentException; unset fields here are 0, so a pool with nothing configured would
     * fail that way.
     */
    private int discoveryThreadPoolCoreSize;
    private int discoveryThreadPoolMaxSize;
    private int discoveryThreadPoolKeepAliveSeconds;

    /**
     * Same rules as the discovery triple; no value here is compared with the other pools.
     */
    private int backupThreadPoolCoreSize;
    private int backupThreadPoolMaxSize;
    private int backupThreadPoolKeepAliveSeconds;

    /**
     * Same rules as the discovery triple.
     */
    private int pushThreadPoolCoreSize;
    private int pushThreadPoolMaxSize;
    private int pushThreadPoolKeepAliveSeconds;

    /**
     * Same rules as the discovery triple.
     */
    private int scanThreadPoolCoreSize;
    private int scanThreadPoolMaxSize;
    private int scanThreadPoolKeepAliveSeconds;

    /**
     * Same rules as the discovery triple.
     */
    private int expectThreadPoolCoreSize;
    private int expectThreadPoolMaxSize;
    private int expectThreadPoolKeepAliveSeconds;

    /**
     * The only long among the settings, so values above 2147483647 fit here but not in the int
     * timeouts below.
     */
    private long netxmsKeepAliveInterval;
    /**
     * Connect and command timeouts are separate values; nothing here requires one to be smaller
     * than the other.
     */
    private int netxmsConnectTimeout;
    private int netxmsCommandTimeout;

    /**
     * Returns null if the version was never set.
     */
    public String getVersion() {
        return this.version;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public int getResponseHandlerPoolSize() {
        return this.responseHandlerPoolSize;
    }

    public boolean isConcurrentResponseHandlingEnabled() {
        return this.concurrentResponseHandlingEnabled;
    }

    public int getCommonResponseHandlingPoolSize() {
        return this.commonResponseHandlingPoolSize;
    }

    public int getResponseHandlerDiscoveryPoolSize() {
        return this.responseHandlerDiscoveryPoolSize;
    }

    public int getResponseHandlerBackupPoolSize() {
        return this.responseHandlerBackupPoolSize;
    }

    public int getResponseHandlerPushPoolSize() {
        return this.responseHandlerPushPoolSize;
    }

    public int getRequestDeliveryPoolSize() {
        return this.requestDeliveryPoolSize;
    }

    public int getDefaultTcpServerPort() {
        return this.defaultTcpServerPort;
    }

    public int getNegotiationTimeout() {
        return this.negotiationTimeout;
    }

    public int getCoreInactivityTimeout() {
        return this.coreInactivityTimeout;
    }

    /**
     * Can return null or a blank string when validation has not run, for example after a direct
     * setter call.
     */
    public String getDeviceOutputDir() {
        return this.deviceOutputDir;
    }

    public int getTcpSoTimeout() {
        return this.tcpSoTimeout;
    }

    /**
     * Returns false for an unset value.
     */
    public boolean isListenerDisabled() {
        return this.listenerDisabled;
    }

    public int getDiscoveryThreadPoolCoreSize() {
        return this.discoveryThreadPoolCoreSize;
    }

    public int getDiscoveryThreadPoolMaxSize() {
        return this.discoveryThreadPoolMaxSize;
    }

    public int getDiscoveryThreadPoolKeepAliveSeconds() {
        return this.discoveryThreadPoolKeepAliveSeconds;
    }

    public int getBackupThreadPoolCoreSize() {
        return this.backupThreadPoolCoreSize;
    }

    public int getBackupThreadPoolMaxSize() {
        return this.backupThreadPoolMaxSize;
    }

    public int getBackupThreadPoolKeepAliveSeconds() {
        return this.backupThreadPoolKeepAliveSeconds;
    }

    public int getPushThreadPoolCoreSize() {
        return this.pushThreadPoolCoreSize;
    }

    public int getPushThreadPoolMaxSize() {
        return this.pushThreadPoolMaxSize;
    }

    public int getPushThreadPoolKeepAliveSeconds() {
        return this.pushThreadPoolKeepAliveSeconds;
    }

    public int getScanThreadPoolCoreSize() {
        return this.scanThreadPoolCoreSize;
    }

    public int getScanThreadPoolMaxSize() {
        return this.scanThreadPoolMaxSize;
    }

    public int getScanThreadPoolKeepAliveSeconds() {
        return this.scanThreadPoolKeepAliveSeconds;
    }

    public int getExpectThreadPoolCoreSize() {
        return this.expectThreadPoolCoreSize;
    }

    public int getExpectThreadPoolMaxSize() {
        return this.expectThreadPoolMaxSize;
    }

    public int getExpectThreadPoolKeepAliveSeconds() {
        return this.expectThreadPoolKeepAliveSeconds;
    }

    /**
     * Returns the long as set; a caller that narrows it to an int loses values above
     * Integer.MAX_VALUE.
     */
    public long getNetxmsKeepAliveInterval() {
        return this.netxmsKeepAliveInterval;
    }

    public int getNetxmsConnectTimeout() {
        return this.netxmsConnectTimeout;
    }

    public int getNetxmsCommandTimeout() {
        return this.netxmsCommandTimeout;
    }

    /**
     * Each setter only assigns, with no check or notification, so a caller sees a new value only
     * when it calls the getter again.
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    public void setApiVersion(final String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setResponseHandlerPoolSize(final int responseHandlerPoolSize) {
        this.responseHandlerPoolSize = responseHandlerPoolSize;
    }

    public void setConcurrentResponseHandlingEnabled(final boolean concurrentResponseHandlingEnabled) {
        this.concurrentResponseHandlingEnabled = concurrentResponseHandlingEnabled;
    }

    public void setCommonResponseHandlingPoolSize(final int commonResponseHandlingPoolSize) {
        this.commonResponseHandlingPoolSize = commonResponseHandlingPoolSize;
    }

    public void setResponseHandlerDiscoveryPoolSize(final int responseHandlerDiscoveryPoolSize) {
        this.responseHandlerDiscoveryPoolSize = responseHandlerDiscoveryPoolSize;
    }

    public void setResponseHandlerBackupPoolSize(final int responseHandlerBackupPoolSize) {
        this.responseHandlerBackupPoolSize = responseHandlerBackupPoolSize;
    }

    public void setResponseHandlerPushPoolSize(final int responseHandlerPushPoolSize) {
        this.responseHandlerPushPoolSize = responseHandlerPushPoolSize;
    }

    public void setRequestDeliveryPoolSize(final int requestDeliveryPoolSize) {
        this.requestDeliveryPoolSize = requestDeliveryPoolSize;
    }

    /**
     * Any int is accepted, including 0 and negative numbers.
     */
    public void setDefaultTcpServerPort(final int defaultTcpServerPort) {
        this.defaultTcpServerPort = defaultTcpServerPort;
    }

    public void setNegotiationTimeout(final int negotiationTimeout) {
        this.negotiationTimeout = negotiationTimeout;
    }

    public void setCoreInactivityTimeout(final int coreInactivityTimeout) {
        this.coreInactivityTimeout = coreInactivityTimeout;
    }

    public void setDeviceOutputDir(final String deviceOutputDir) {
        this.deviceOutputDir = deviceOutputDir;
    }

    public void setTcpSoTimeout(final int tcpSoTimeout) {
        this.tcpSoTimeout = tcpSoTimeout;
    }

    public void setListenerDisabled(final boolean listenerDisabled) {
        this.listenerDisabled = listenerDisabled;
    }

    /**
     * Core, max and keep-alive setters can be called in any order, since nothing compares the
     * three values when they are set.
     */
    public void setDiscoveryThreadPoolCoreSize(final int discoveryThreadPoolCoreSize) {
        this.discoveryThreadPoolCoreSize = discoveryThreadPoolCoreSize;
    }

    public void setDiscoveryThreadPoolMaxSize(final int discoveryThreadPoolMaxSize) {
        this.discoveryThreadPoolMaxSize = discoveryThreadPoolMaxSize;
    }

    public void setDiscoveryThreadPoolKeepAliveSeconds(final int discoveryThreadPoolKeepAliveSeconds) {
        this.discoveryThreadPoolKeepAliveSeconds = discoveryThreadPoolKeepAliveSeconds;
    }

    public void setBackupThreadPoolCoreSize(final int backupThreadPoolCoreSize) {
        this.backupThreadPoolCoreSize = backupThreadPoolCoreSize;
    }

    public void setBackupThreadPoolMaxSize(final int backupThreadPoolMaxSize) {
        this.backupThreadPoolMaxSize = backupThreadPoolMaxSize;
    }

    public void setBackupThreadPoolKeepAliveSeconds(final int backupThreadPoolKeepAliveSeconds) {
        this.backupThreadPoolKeepAliveSeconds = backupThreadPoolKeepAliveSeconds;
    }

    public void setPushThreadPoolCoreSize(final int pushThreadPoolCoreSize) {
        this.pushThreadPoolCoreSize = pushThreadPoolCoreSize;
    }

    public void setPushThreadPoolMaxSize(final int pushThreadPoolMaxSize) {
        this.pushThreadPoolMaxSize = pushThreadPoolMaxSize;
    }

    public void setPushThreadPoolKeepAliveSeconds(final int pushThreadPoolKeepAliveSeconds) {
        this.pushThreadPoolKeepAliveSeconds = pushThreadPoolKeepAliveSeconds;
    }

    public void setScanThreadPoolCoreSize(final int scanThreadPoolCoreSize) {
        this.scanThreadPoolCoreSize = scanThreadPoolCoreSize;
    }

    public void setScanThreadPoolMaxSize(final int scanThreadPoolMaxSize) {
        this.scanThreadPoolMaxSize = scanThreadPoolMaxSize;
    }

    public void setScanThreadPoolKeepAliveSeconds(final int scanThreadPoolKeepAliveSeconds) {
        this.scanThreadPoolKeepAliveSeconds = scanThreadPoolKeepAliveSeconds;
    }

    public void setExpectThreadPoolCoreSize(final int expectThreadPoolCoreSize) {
        this.expectThreadPoolCoreSize = expectThreadPoolCoreSize;
    }

    public void setExpectThreadPoolMaxSize(final int expectThreadPoolMaxSize) {
        this.expectThreadPoolMaxSize = expectThreadPoolMaxSize;
    }

    public void setExpectThreadPoolKeepAliveSeconds(final int expectThreadPoolKeepAliveSeconds) {
        this.expectThreadPoolKeepAliveSeconds = expectThreadPoolKeepAliveSeconds;
    }

    /**
     * Takes a long, unlike the two netxms timeout setters below.
     */
    public void setNetxmsKeepAliveInterval(final long netxmsKeepAliveInterval) {
        this.netxmsKeepAliveInterval = netxmsKeepAliveInterval;
    }

    public void setNetxmsConnectTimeout(final int netxmsConnectTimeout) {
        this.netxmsConnectTimeout = netxmsConnectTimeout;
    }

    public void setNetxmsCommandTimeout(final int netxmsCommandTimeout) {
        this.netxmsCommandTimeout = netxmsCommandTimeout;
    }

    @Override
    public String toString() {
        // Concatenates all 33 fields through the getters, with null strings printed as "null". The
        // order differs from declaration order, for example the two timeouts come after the port,
        // which matters to anyone reading or parsing this output.
        return "CoreProperties(version=" + this.getVersion() + ", apiVersion=" + this.getApiVersion() + ", responseHandlerPoolSize=" + this.getResponseHandlerPoolSize() + ", concurrentResponseHandlingEnabled=" + this.isConcurrentResponseHandlingEnabled() + ", commonResponseHandlingPoolSize=" + this.getCommonResponseHandlingPoolSize() + ", responseHandlerDiscoveryPoolSize=" + this.getResponseHandlerDiscoveryPoolSize() + ", responseHandlerBackupPoolSize=" + this.getResponseHandlerBackupPoolSize() + ", responseHandlerPushPoolSize=" + this.getResponseHandlerPushPoolSize() + ", requestDeliveryPoolSize=" + this.getRequestDeliveryPoolSize() + ", defaultTcpServerPort=" + this.getDefaultTcpServerPort() + ", negotiationTimeout=" + this.getNegotiationTimeout() + ", coreInactivityTimeout=" + this.getCoreInactivityTimeout() + ", deviceOutputDir=" + this.getDeviceOutputDir() + ", tcpSoTimeout=" + this.getTcpSoTimeout() + ", listenerDisabled=" + this.isListenerDisabled() + ", discoveryThreadPoolCoreSize=" + this.getDiscoveryThreadPoolCoreSize() + ", discoveryThreadPoolMaxSize=" + this.getDiscoveryThreadPoolMaxSize() + ", discoveryThreadPoolKeepAliveSeconds=" + this.getDiscoveryThreadPoolKeepAliveSeconds() + ", backupThreadPoolCoreSize=" + this.getBackupThreadPoolCoreSize() + ", backupThreadPoolMaxSize=" + this.getBackupThreadPoolMaxSize() + ", backupThreadPoolKeepAliveSeconds=" + this.getBackupThreadPoolKeepAliveSeconds() + ", pushThreadPoolCoreSize=" + this.getPushThreadPoolCoreSize() + ", pushThreadPoolMaxSize=" + this.getPushThreadPoolMaxSize() + ", pushThreadPoolKeepAliveSeconds=" + this.getPushThreadPoolKeepAliveSeconds() + ", scanThreadPoolCoreSize=" + this.getScanThreadPoolCoreSize() + ", scanThreadPoolMaxSize=" + this.getScanThreadPoolMaxSize() + ", scanThreadPoolKeepAliveSeconds=" + this.getScanThreadPoolKeepAliveSeconds() + ", expectThreadPoolCoreSize=" + this.getExpectThreadPoolCoreSize() + ", expectThreadPoolMaxSize=" + this.getExpectThreadPoolMaxSize() + ", expectThreadPoolKeepAliveSeconds=" + this.getExpectThreadPoolKeepAliveSeconds() + ", netxmsKeepAliveInterval=" + this.getNetxmsKeepAliveInterval() + ", netxmsConnectTimeout=" + this.getNetxmsConnectTimeout() + ", netxmsCommandTimeout=" + this.getNetxmsCommandTimeout() + ")";
    }
}
