/*
 * Negotiation steps in order; DONE means negotiation has finished.
 */
package net.dravevan.business.core.tcp;

public enum NegotiationState {

    INIT_REQUEST_REQUIRED,
    SYNC_REQUEST_REQUIRED,
    DONE_REQUEST_REQUIRED,
    DONE

}
