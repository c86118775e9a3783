/*
 * Passes the custom settings lookup unchanged to an injected SystemSettingsRepositoryCustom. The
 * constructor parameter is named after the Querydsl-backed default implementation bean.
 */
package net.dravevan.data.repository.system.settings;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.system.SystemSettings;

public class SystemSettingsRepositoryCustomImpl implements SystemSettingsRepositoryCustom {

  @NonNull
  private final SystemSettingsRepositoryCustom delegate;
  
  /**
   * Lombok adds a null check to this parameter, so construction throws NullPointerException when
   * no delegate is given.
   */
  public SystemSettingsRepositoryCustomImpl(@NonNull SystemSettingsRepositoryCustom systemSettingsRepositoryDefaultImpl) {
    this.delegate = systemSettingsRepositoryDefaultImpl;
  }

  @Override
  public Optional<SystemSettings> findFirstByOrderByCreateTimeAsc() {
    return delegate.findFirstByOrderByCreateTimeAsc();
  }

}
