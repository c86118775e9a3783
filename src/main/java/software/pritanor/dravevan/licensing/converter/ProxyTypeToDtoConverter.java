/*
 * Singleton Spring converter, the reverse of DtoToProxyTypeConverter: it maps the zone-schema
 * ProxyType to the shared-kernel constant with the same name.
 */
package software.pritanor.dravevan.licensing.converter;

import net.dravevan.data.schema.zone.ProxyType;

import org.springframework.core.convert.converter.Converter;

public enum ProxyTypeToDtoConverter implements
    Converter<net.dravevan.data.schema.zone.ProxyType, software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType> {
  INSTANCE;

  @Override
  public software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType convert(ProxyType proxyType) {

    switch (proxyType) {
      case EMBEDDED:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.EMBEDDED;
      case REMOTE_CORE:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.REMOTE_CORE;
      case NETXMS_AGENT:
        return software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.NETXMS_AGENT;
      // Any zone constant beyond the three mapped ones ends here with IllegalStateException; a
      // null argument fails earlier at the switch with NullPointerException.
      default:
        throw new IllegalStateException("Unsupported proxy type = " + proxyType);
    }
  }
}
