package software.pritanor.licensesing.api.dravevan._shared_kernel;

/**
 * Why the licensing server refused a request. Each response type answers with its own enum of reasons.
 */
public interface DenialReason {
}
