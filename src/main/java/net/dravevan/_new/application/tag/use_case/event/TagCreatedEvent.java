/*
 * A tag event subclass with no fields; only its type distinguishes it.
 */
package net.dravevan._new.application.tag.use_case.event;

public class TagCreatedEvent extends AbstractTagEvent {

    private static final long serialVersionUID = -8820814583723842937L;

}
