/*
 * Single-method callback that performs an add, taking and returning nothing.
 */
package net.dravevan.ui.widget.presets;

@FunctionalInterface
public interface AddPresetOp {

    void add();

}
