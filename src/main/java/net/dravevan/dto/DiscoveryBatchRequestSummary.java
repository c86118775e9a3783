/*
 * Holds five immutable counts for one discovery batch request. The constructor sets them once and
 * Lombok getters expose them. The two duplicity counts are also summed for getDuplicityCount and
 * for the log text built by toString.
 */
package net.dravevan.dto;

import lombok.Getter;

@Getter
public class DiscoveryBatchRequestSummary {

    private final int sent;
    private final int discoveryDuplicity;
    private final int backupDuplicity;

    private final int disabledConnectors;

    private final int unManaged;

    /**
     * Adds the two duplicity kinds. For example, discovery 3 plus backup 2 gives 5. toString
     * computes the same sum separately.
     */
    public int getDuplicityCount() {
        return this.discoveryDuplicity + this.backupDuplicity;
    }

    /**
     * Sets all five counts to zero, so getDuplicityCount also returns 0.
     */
    public static DiscoveryBatchRequestSummary emptySummary() {
        return new DiscoveryBatchRequestSummary(0, 0, 0, 0, 0);
    }

    @Override
    public String toString() {
        int d = discoveryDuplicity + backupDuplicity;
        return "Processing: "
                + sent
                + ", duplicity: "
                + d
                + " [ discovery "
                + discoveryDuplicity
                + " , backup "
                + backupDuplicity
                + " ]"
                + ", disabledConnectors: "
                + disabledConnectors
                + " , unManaged: "
                + unManaged;
    }

    public DiscoveryBatchRequestSummary(
            int sent, int discoveryDuplicity, int backupDuplicity, int disabledConnectors, int unManaged) {
        this.sent = sent;
        this.discoveryDuplicity = discoveryDuplicity;
        this.backupDuplicity = backupDuplicity;
        this.disabledConnectors = disabledConnectors;
        this.unManaged = unManaged;
    }
}
