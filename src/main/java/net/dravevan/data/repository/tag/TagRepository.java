package net.dravevan.data.repository.tag;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.stereotype.Repository;

/**
 * Combines the base repository with the queries declared in TagRepositoryCustom.
 */
@Repository
public interface TagRepository extends BaseRepository<TagEntity>, TagRepositoryCustom {

}
