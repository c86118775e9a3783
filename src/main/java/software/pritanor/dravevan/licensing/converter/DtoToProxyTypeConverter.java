/*
 * Singleton Spring converter that maps the API's shared-kernel ProxyType constant to the
 * zone-schema ProxyType with the same name.
 */
package software.pritanor.dravevan.licensing.converter;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType;

public enum DtoToProxyTypeConverter implements Converter<ProxyType, net.dravevan.data.schema.zone.ProxyType> {
  INSTANCE;

  @Override
  public net.dravevan.data.schema.zone.ProxyType convert(ProxyType proxyType) {

    // A null argument makes the switch throw NullPointerException before any case runs.
    switch (proxyType) {
      case EMBEDDED:
        return net.dravevan.data.schema.zone.ProxyType.EMBEDDED;
      case REMOTE_CORE:
        return net.dravevan.data.schema.zone.ProxyType.REMOTE_CORE;
      case NETXMS_AGENT:
        return net.dravevan.data.schema.zone.ProxyType.NETXMS_AGENT;
      // Reached only by a shared-kernel constant other than the three named ones, which fails
      // loudly instead of returning null.
      default:
        throw new IllegalStateException("Unsupported proxy type = " + proxyType);
    }
  }
}
