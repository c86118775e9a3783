/*
 * Empty marker interface for principals; it declares no members.
 */
package net.dravevan._new.application;

public interface Principal {
}
