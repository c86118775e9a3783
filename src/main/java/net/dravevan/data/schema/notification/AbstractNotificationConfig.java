/*
 * Groups notification settings under one JPA mapped superclass that declares no columns itself and
 * joins AbstractEntity with the Copyable and Configurable contracts its subclasses must fulfil.
 */
package net.dravevan.data.schema.notification;

import javax.persistence.MappedSuperclass;

import net.dravevan.data.Configurable;
import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;

@MappedSuperclass
public abstract class AbstractNotificationConfig extends AbstractEntity implements Copyable, Configurable {

    private static final long serialVersionUID = 6283169188434672813L;
}
