/*
 * Contract for a component that shows a diff of two backups: it takes an info widget for each
 * side, then renders the older and newer backup with a renderer context.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.ui.Component;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.data.schema.backup.BackupEntity;

public interface DiffContainer extends Component {

  void addOriginalLinesInfo(@NonNull DiffEntityInfoWidget infoWidget);

  void addRevisedLinesInfo(@NonNull DiffEntityInfoWidget infoWidget);

  void render(@NonNull BackupEntity original, @NonNull BackupEntity revised, @NonNull HtmlDiffRendererContext rendererContext);
}
