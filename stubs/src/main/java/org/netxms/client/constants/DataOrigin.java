package org.netxms.client.constants;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): where a queried
 * parameter comes from.
 */
public enum DataOrigin {
    AGENT
}
