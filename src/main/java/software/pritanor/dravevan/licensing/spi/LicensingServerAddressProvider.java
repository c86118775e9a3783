/*
 * Supplies the licensing server's address as a string on demand.
 */
package software.pritanor.dravevan.licensing.spi;

public interface LicensingServerAddressProvider {

    String getAddress();
}
