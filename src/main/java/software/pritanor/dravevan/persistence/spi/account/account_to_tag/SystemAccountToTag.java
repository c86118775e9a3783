package software.pritanor.dravevan.persistence.spi.account.account_to_tag;

import lombok.Value;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

/**
 * Persistence layer representation of the link between a system account and a tag.
 */
@Value
public class SystemAccountToTag {

    Long id;
    Long createTime;
    SystemAccount account;
    Tag tag;
}
