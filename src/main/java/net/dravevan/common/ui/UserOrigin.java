package net.dravevan.common.ui;

import java.io.Serializable;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Singular;
import lombok.ToString;

/**
 * Where a user's requests come from: the address the browser connected from and the addresses that
 * forwarding proxies reported in their headers.
 */
@Getter
@Builder
@ToString
public class UserOrigin implements Serializable {

    private static final long serialVersionUID = -6184396325404961367L;

    /**
     * Header name to header value, for the headers of {@link HeaderIpAddress}.
     */
    @Singular("headersIpAddress")
    private final Map<String, String> headersIpAddresses;

    private final String webBrowserIp;

    /**
     * The client's own address: the first address of the first forwarding header present, in the
     * order of {@link HeaderIpAddress}, else the address the browser connected from.
     */
    public String getMostValuableIpAddress() {
        for (HeaderIpAddress header : HeaderIpAddress.values()) {
            String value = headersIpAddresses.get(header.getHeaderName());
            if (value != null && !value.trim().isEmpty()) {
                // A proxy chain lists the client first: "client, proxy1, proxy2".
                return value.split(",")[0].trim();
            }
        }
        return webBrowserIp;
    }

    /**
     * Request headers in which proxies report the client's address.
     */
    @Getter
    @RequiredArgsConstructor
    public enum HeaderIpAddress {
        X_FORWARDED_FOR("X-Forwarded-For"),
        X_REAL_IP("X-Real-IP");

        private final String headerName;
    }
}
