package software.pritanor.tcp.security;

import lombok.Value;

/**
 * An access key and the parts it carries: the id of the Core that connects with it, the key that
 * encrypts the communication and the validation string both sides prove they know.
 */
@Value
public class AccessKeyHolder {

    String accessKey;
    String coreId;
    String communicationEncryptionKey;
    String validationString;
}
