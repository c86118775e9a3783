/*
 * A tag event subclass with no fields; only its type distinguishes it.
 */
package net.dravevan._new.application.tag.use_case.event;

public class TagRemovedEvent extends AbstractTagEvent {

    private static final long serialVersionUID = 4828359676718581716L;

}
