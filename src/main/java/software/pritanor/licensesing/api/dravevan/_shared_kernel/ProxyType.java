package software.pritanor.licensesing.api.dravevan._shared_kernel;

/**
 * How a zone reaches its devices, as the licensing server names it.
 */
public enum ProxyType {
    EMBEDDED,
    REMOTE_CORE,
    NETXMS_AGENT
}
