/*
 * Passes the widget metadata lookup unchanged to an injected WidgetMetadataRepositoryCustom. The
 * constructor parameter is named after the Querydsl-backed default implementation bean.
 */
package net.dravevan.data.repository.system.widget;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

public class WidgetMetadataRepositoryCustomImpl implements WidgetMetadataRepositoryCustom {

  @NonNull
  private final WidgetMetadataRepositoryCustom delegate;

  /**
   * Lombok adds a null check here, so construction throws NullPointerException when no delegate is
   * given.
   */
  public WidgetMetadataRepositoryCustomImpl(@NonNull WidgetMetadataRepositoryCustom widgetMetadataRepositoryDefaultImpl) {
    this.delegate = widgetMetadataRepositoryDefaultImpl;
  }

  @Override
  public WidgetMetadataEntity<?> get(String widgetClassName, String widgetName, SystemAccountEntity account) {
    return delegate.get(widgetClassName, widgetName, account);
  }
}
