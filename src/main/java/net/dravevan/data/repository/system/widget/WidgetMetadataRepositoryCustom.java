/*
 * Declares the lookup of one widget's metadata by widget class name, widget name and owning
 * account.
 */
package net.dravevan.data.repository.system.widget;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

public interface WidgetMetadataRepositoryCustom {
  WidgetMetadataEntity<?> get(String widgetClassName, String widgetName, SystemAccountEntity account);
}
