/*
 * Counts imported scan entries as succeeded, failed or duplicated, and holds one error message.
 * Atomic counters let several threads increment without locks, and the volatile message makes the
 * latest value set visible to readers on other threads.
 */
package net.dravevan.business.core.specific.operation.scan;

import java.util.concurrent.atomic.AtomicInteger;

public final class ScanImportResult {

  private final AtomicInteger succeed = new AtomicInteger();
  private final AtomicInteger failed = new AtomicInteger();
  private final AtomicInteger duplicated = new AtomicInteger();

  /**
   * Null until setErrorMessage is called; each later call replaces the earlier message.
   */
  private volatile String errorMessage;

  public void incrementSucceed() {
    succeed.incrementAndGet();
  }

  public void incrementFailed() {
    failed.incrementAndGet();
  }

  public void incrementDuplicated() {
    duplicated.incrementAndGet();
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public int getSucceed() {
    return succeed.get();
  }

  public int getDuplicated() {
    return duplicated.get();
  }

  public int getFailed() {
    return failed.get();
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public String toString() {
    // Each counter is read separately, so under concurrent updates the printed values need not
    // form one consistent snapshot.
    return "ScanImportResult{"
        + "succeed="
        + succeed.get()
        + ", failed="
        + failed.get()
        + ", duplicated="
        + duplicated.get()
        + ", errorMessage='"
        + errorMessage
        + '\''
        + '}';
  }
}
