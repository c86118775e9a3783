/*
 * Single-method callback that receives the new name, declared non-null, for a tab.
 */
package net.dravevan.ui.widget.presets;

import lombok.NonNull;

interface TabNameChangeListener {
    void onNameChange(@NonNull final String name);
}
