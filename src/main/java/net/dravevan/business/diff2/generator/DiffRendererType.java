/*
 * Output targets a diff can be built for; SLACK is the only one that skips HTML escaping in
 * DefaultDiffGenerator.
 */
package net.dravevan.business.diff2.generator;

public enum DiffRendererType {

    VAADIN,
    EMAIL,
    SLACK

}
