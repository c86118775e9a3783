/*
 * Contract for deciding whether one version string ranks above another.
 */
package net.dravevan.business.version;

import lombok.NonNull;

public interface VersionComparator {

	boolean isGreater(@NonNull String v1, @NonNull String v2);
}
