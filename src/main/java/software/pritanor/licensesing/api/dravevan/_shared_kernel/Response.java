package software.pritanor.licensesing.api.dravevan._shared_kernel;

/**
 * Answer of the licensing server: a request is accepted when no denial reason is given. An accepted change carries
 * the server's new revision number.
 */
public interface Response<D extends DenialReason> {

    D getDenialReason();

    Long getRevisionNumber();

    default boolean isOk() {
        return null == getDenialReason();
    }

    default boolean isDenied() {
        return !isOk();
    }
}
