/*
 * Gathers the outcome of a network scan: job names split into successful and failed sets, ids of
 * created scan address results, and a nested ScanImportResult tally. Every set is a concurrent
 * hash set, so several threads may record results at the same time, and the getters hand back
 * these live sets rather than copies.
 */
package net.dravevan.business.core.specific.operation.scan;

import com.google.common.collect.Sets;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkScanOperationResult {

  private static final Logger log = LoggerFactory.getLogger(NetworkScanOperationResult.class);

  private final Set<String> successfulJobs = Sets.newConcurrentHashSet();
  private final Set<String> failedJobs = Sets.newConcurrentHashSet();

  private final Set<Long> scannedAddressesCreated = Sets.newConcurrentHashSet();

  /**
   * Created once with this object; callers update its counters through getScanImportResult.
   */
  private final ScanImportResult scanImportResult = new ScanImportResult();

  public void addSuccessfulJob(String job) {
    log.trace("Adding successful job '{}'", job);
    successfulJobs.add(job);
  }

  public void addFailedJob(String job) {
    log.trace("Adding failed job '{}'", job);
    // A failure overrides an earlier success: addSuccessfulJob("a") then addFailedJob("a") leaves
    // "a" only in failedJobs, while addSuccessfulJob does no matching removal from failedJobs.
    successfulJobs.remove(job);
    failedJobs.add(job);
  }

  public void addScanAddressResultCreated(Long id) {
    log.trace("Adding address scan result '{}'", id);
    scannedAddressesCreated.add(id);
  }

  public Set<String> getSuccessfulJobs() {
    return successfulJobs;
  }

  public Set<String> getFailedJobs() {
    return failedJobs;
  }

  public Set<Long> getScannedAddressesCreated() {
    return scannedAddressesCreated;
  }

  public ScanImportResult getScanImportResult() {
    return scanImportResult;
  }

  @Override
  public String toString() {
    return "NetworkScanOperationResult("
        + "successfulJobs="
        + getSuccessfulJobs()
        + ", failedJobs="
        + getFailedJobs()
        + ", scannedAddressesCreated="
        + getScannedAddressesCreated()
        + ", scanImportResult="
        + getScanImportResult()
        + ")";
  }
}
