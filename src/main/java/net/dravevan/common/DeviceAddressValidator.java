package net.dravevan.common;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

/**
 * Tells whether a string can address a device: an IPv4 or IPv6 address, or a host name.
 */
public final class DeviceAddressValidator {

    private DeviceAddressValidator() {
    }

    public static boolean isValid(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        return InetAddresses.isInetAddress(address) || InternetDomainName.isValid(address);
    }
}
