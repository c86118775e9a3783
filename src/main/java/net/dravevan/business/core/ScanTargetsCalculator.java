package net.dravevan.business.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns scan target strings into IPv4 address strings. A target is a single address, a CIDR subnet
 * (contains '/'), or a range "first-last". A leading '-' marks the target as an exclusion.
 */
public class ScanTargetsCalculator {

    private static final Logger log = LoggerFactory.getLogger(ScanTargetsCalculator.class);

    /**
     * Validates network scan targets. Address to be included is in the same format as address to be excluded, except there is '-' at the beginning.
     *
     * @param scanTargets Set of targets as strings
     * @return If every target is valid, returns {@code true}, returns {@code false} otherwise
     */
    public boolean validateScanTargets(Set<String> scanTargets) {
        // Null or empty input counts as invalid. Otherwise the first invalid target makes the
        // whole set invalid.
        if (scanTargets == null || scanTargets.isEmpty()) {
            //we don't have subnets to scan
            log.warn("List of subnets to scan is empty");
            return false;
        }

        for (String addressString : scanTargets) {
            String target;
            // The exclusion prefix is stripped before range detection, because an excluded target
            // also contains '-'.
            if (isExclusion(addressString)) {
                target = addressString.substring(1);
            } else {
                target = addressString;
            }


            if (!validateOneTarget(target)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Transforms set of scan targets as strings into set of all addresses which are to be scanned.
     *
     * @param scanTargets Set of targets as Strings
     * @return Set of all addresses which are included and not excluded
     */
    public Set<String> getScanTargets(Set<String> scanTargets) {
        Set<String> allAddresses = new HashSet<>();
        Set<String> allExcludedAddresses = new HashSet<>();

        for (String addressString : scanTargets) {
            if (isExclusion(addressString)) {
                allExcludedAddresses.addAll(extractAddresses(addressString.substring(1)));
            } else {
                allAddresses.addAll(extractAddresses(addressString));
            }
        }
        // Exclusions are removed only after every inclusion is gathered. An address that is both
        // included and excluded is therefore never returned, whatever the set's iteration order.
        allAddresses.removeAll(allExcludedAddresses);

        return allAddresses;
    }


    private Set<String> extractAddresses(String scanTarget) {
        Set<String> addresses = new HashSet<>();

        // Subnet is tested before range, so a target holding both '/' and '-' is parsed as a
        // subnet.
        if (isSubnet(scanTarget)) {
            SubnetUtils subnet = new SubnetUtils(scanTarget);
            subnet.setInclusiveHostCount(true);
            addresses.addAll(Arrays.asList(subnet.getInfo().getAllAddresses()));

        } else if (isRange(scanTarget)) {
            String[] addressesRange = getFirstAndLastAddress(scanTarget);
            addresses.addAll(getAddressesFromRange(addressesRange[0], addressesRange[1]));
        } else { //scan target is single address, just add it
            addresses.add(scanTarget);
        }
        return addresses;
    }

    private boolean isExclusion(String target){
        return target.startsWith("-");
    }

    private boolean isSubnet(String target) {
        return target.contains("/");
    }

    private boolean isRange(String target) {
        return target.contains("-");
    }

    private String[] getFirstAndLastAddress(String target) {
        return target.split("-");
    }

    Set<String> getAddressesFromRange(String firstIp, String lastIp) {

        int ip1 = addressToInt(firstIp);
        int ip2 = addressToInt(lastIp);
        Set<String> ipSet = new HashSet<>();

        while (ip1 != ip2) {
            ipSet.add(addressToString(ip1));
            ip1 += 1;
        }
        //add the last IP address
        ipSet.add(addressToString(ip2));

        return ipSet;
    }

    private int addressToInt(String ipAddress) {
        // Limit -1 keeps trailing empty parts. So "1.2.3." counts as four parts and fails in
        // parseInt, instead of passing as three.
        final String[] parts = ipAddress.split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException(String.format("Incorrect octets count - %s!", parts.length));
        }
        int firstPart = Integer.parseInt(parts[0], 10) << 24 & 0xFF000000;
        int secondPart = Integer.parseInt(parts[1], 10) << 16 & 0x00FF0000;
        int thirdPart = Integer.parseInt(parts[2], 10) << 8 & 0x0000FF00;
        int fourthPart = Integer.parseInt(parts[3], 10) << 0 & 0x000000FF;
        return firstPart | secondPart | thirdPart | fourthPart;
    }

    private String addressToString(int value) {
        StringBuilder sb = new StringBuilder();
        for(int i=3; i>=0; i--) {
            sb.append( (value >> (i*8)) & 0xFF );
            if (i != 0) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    private boolean validateOneTarget(String scanTarget) {
        if (isSubnet(scanTarget)) {
            //validate the subnet in correct format
            return validateSubnet(scanTarget);
        } else if (isRange(scanTarget)) {
            try {
                //check that the first address is lower than the last one
                String[] addresses = getFirstAndLastAddress(scanTarget);
                // The first address must be strictly below the last, so a range with equal ends is
                // rejected.
                if (Integer.compareUnsigned(addressToInt(addresses[0]), addressToInt(addresses[1])) >= 0) {
                    log.warn("First address is higher than last address");
                    return false;
                }
                //check if both addresses are valid
                if (!(validateSingleAddress(addresses[0]) && validateSingleAddress(addresses[1]))) {
                    log.warn("Range '{}' is not valid", scanTarget);
                    return false;
                }

            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                log.warn("Range '{}' is not valid", scanTarget);
                return false;
            }
            return true;
        } else {
            //validate single IP
            return validateSingleAddress(scanTarget);
        }
    }


    private boolean validateSingleAddress(String address) {
        final String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            log.warn("Address '{}' is not valid", address);
            return false;
        }
        for (String s : parts) {
            int i;
            try {
                i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                log.warn("Address '{}' is not valid", address);
                return false;
            }
            if ((i < 0) || (i > 255)) {
               log.warn("Address '{}' is not valid", address);
               return false;
            }
        }
        return true;
    }

    private boolean validateSubnet(String subnet) {
        try {
            // Only the parse is wanted here. SubnetUtils throws IllegalArgumentException for
            // anything that is not CIDR notation.
            new SubnetUtils(subnet);
            return true;
        } catch (IllegalArgumentException ignored) {
            log.warn("Scan target '{}' is not a subnet", subnet);
            return false;
        }
    }
}
