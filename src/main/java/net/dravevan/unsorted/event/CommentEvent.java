/*
 * Entity change event for comments that also records the acting account and the entity the comment
 * belongs to.
 */
package net.dravevan.unsorted.event;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;

public class CommentEvent extends EntityChangeEvent {

    private AbstractEntity commentTarget;
    private SystemAccountEntity account;

    public CommentEvent(SystemAccountEntity account, AbstractEntity commentTarget, EntityOperation operation, Object entity, Class clazz) {
        super(operation, entity, clazz);
        this.account = account;
        this.commentTarget = commentTarget;
        // Overrides the true value set by the parent constructor, so comment events, unlike plain
        // entity change events, keep ignoreUserInfo false.
        setIgnoreUserInfo(false);
    }

    public AbstractEntity getCommentTarget() {
        return commentTarget;
    }

    public SystemAccountEntity getAccount() {
        return account;
    }
}
