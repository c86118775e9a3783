/*
 * Checked exception carrying the error message of a failed searchAll call.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import lombok.NonNull;

public class BackupSearchException extends Exception {

  public BackupSearchException(@NonNull String message) {
    super(message);
  }
}
