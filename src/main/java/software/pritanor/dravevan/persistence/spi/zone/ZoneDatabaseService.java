package software.pritanor.dravevan.persistence.spi.zone;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface ZoneDatabaseService {

    /**
     * Find zones by their identities
     *
     * @param identities zone identities
     * @return paged {@link Zone} collection
     */
    OperationResult<Page<Zone>> findAllByIdentityIn(@NonNull final List<Identity> identities);

    /**
     * Tag taggable entity with set of {@link Zone} {@link Identity}s
     *
     * @param taggable target taggable identity
     * @param zoneIds list of {@link Zone} {@link Identity}s
     * @return operation status
     */
    OperationResult<Void> tag(@NonNull final Identity taggable, @NonNull final List<Identity> zoneIds);

    /**
     * UnTag taggable entity with set of {@link Zone} {@link Identity}s
     *
     * @param taggable target taggable identity
     * @param zoneIds  list of {@link Zone} {@link Identity}s
     * @return operation status
     */
    OperationResult<Void> unTag(@NonNull final Identity taggable, @NonNull final List<Identity> zoneIds);
}
