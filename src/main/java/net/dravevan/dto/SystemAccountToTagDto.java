/*
 * Carries an account name, a tag name and their link entity.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;

@Getter
@ToString
@EqualsAndHashCode(exclude = "systemAccountToTag")
@Builder
public class SystemAccountToTagDto {

    private String accountName;
    private String tagName;
    private SystemAccountToTagEntity systemAccountToTag;
}
