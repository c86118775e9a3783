/*
 * Holds the device-inventory endpoint URL for a production aggregator host and for a testing host.
 */
package net.dravevan.unsorted;

public class UrlConstants {

    public static final String PANOPTA_AGGREGATOR_URL = "https://aggregator2.panopta.com/v2/ncm_device_inventory";
    public static final String PANOPTA_TESTING_AGGREGATOR_URL = "https://aggregator2.panopta-testing.com/v2/ncm_device_inventory";

}
