package net.dravevan._new.application;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.schema.account.SystemAccountEntity;

/**
 * The account on whose behalf a use case runs; persistence limits what it reads to what this
 * account may see. A null account gives a null account id.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class CommandExecutor implements Principal {

    private final Long accountId;

    public static CommandExecutor newInstance(final SystemAccountEntity account) {
        return new CommandExecutor(Objects.isNull(account) ? null : account.getId());
    }

    @Override
    public String toString() {
        return "CommandExecutor{" +
                "accountId=" + accountId +
                '}';
    }
}
