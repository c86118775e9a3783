/*
 * Callback that receives the id of a preset whose creation has just finished.
 */
package net.dravevan.ui.widget.presets;

import lombok.NonNull;

@FunctionalInterface
interface CreationFinishListener {

    void onFinished(@NonNull final Long id);

}
