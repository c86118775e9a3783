/*
 * Creates one filter widget per filter kind, for the role the caller passes in.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import lombok.NonNull;

import net.dravevan.ui.widget.AbstractWidget;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

interface BackupFiltersWidgetFactory {

	AbstractWidget buildIgnoredFiltersWidget(@NonNull Role role);

	AbstractWidget buildDeleteFiltersWidget(@NonNull Role role);
}
