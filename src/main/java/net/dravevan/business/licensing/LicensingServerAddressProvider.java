package net.dravevan.business.licensing;

/**
 * The address is used as a prefix for "/api/v3/<endpoint>" and "/status", so a trailing slash
 * would double the separator.
 */
public interface LicensingServerAddressProvider {

    /**
     * @return url of the licensing server
     */
    String getAddress();
}
