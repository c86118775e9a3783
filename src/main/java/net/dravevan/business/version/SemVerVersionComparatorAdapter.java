package net.dravevan.business.version;

import com.github.zafarkhaja.semver.ParseException;
import com.github.zafarkhaja.semver.Version;

public class SemVerVersionComparatorAdapter implements VersionComparator {

  /**
   * Uses SemVer specification to compare 2 version strings.
   */
  @Override
  public boolean isGreater(String v1, String v2) {
    // If either string fails to parse, the result is false, so a malformed version never counts as
    // greater.
    try {
      Version version1 = Version.valueOf(v1);
      Version version2 = Version.valueOf(v2);
      // Pre-release sorts below release, so 2.0.0-rc.1 is not greater than 2.0.0.
      return version1.greaterThan(version2);

    } catch (IllegalArgumentException | ParseException ignored) {
      // versions that can't be parsed are not considered greater
    }
    return false;
  }
}
