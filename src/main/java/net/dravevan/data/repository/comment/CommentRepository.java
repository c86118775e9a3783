/*
 * Spring Data repository for comments that adds the custom query methods of
 * CommentRepositoryCustom to the base repository contract.
 */
package net.dravevan.data.repository.comment;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.comment.CommentEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface CommentRepository extends BaseRepository<CommentEntity>, CommentRepositoryCustom {
}
