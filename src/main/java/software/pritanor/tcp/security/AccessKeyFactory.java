package software.pritanor.tcp.security;

/**
 * Creates access keys and reads them back.
 */
public interface AccessKeyFactory {

    /**
     * @return a new access key with a new Core id, encryption key and validation string
     */
    AccessKeyHolder create();

    /**
     * @param accessKey an access key made by {@link #create()}
     * @return the parts of the access key
     * @throws AccessKeyException if the access key cannot be read
     */
    AccessKeyHolder createFrom(String accessKey) throws AccessKeyException;
}
