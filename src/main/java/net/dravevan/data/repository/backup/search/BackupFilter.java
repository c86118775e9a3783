/*
 * Describes which backups a search should return: all of them, only the latest, or those in a time
 * range bounded by since and until. Fields left unset in the builder fall back to LATEST and -1.
 */
package net.dravevan.data.repository.backup.search;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public final class BackupFilter {

    @Builder.Default
    private final Type type = defaultType();

    /**
     * -1 marks a bound that was not supplied; it is the value both since and until start with.
     */
    @Builder.Default
    private long since = defaultSince();

    @Builder.Default
    private long until = defaultUntil();


    public enum Type {
        ALL,
        LATEST,
        TIME_RANGE;
    }

    @Override
    public String toString() {
        return "BackupFilter{" +
                "type=" + type +
                ", since=" + since +
                ", until=" + until +
                '}';
    }

    /**
     * since and until are not final, so these setters can change the range after build(); type
     * cannot change.
     */
    public void setSince(long since) {
        this.since = since;
    }

    public void setUntil(long until) {
        this.until = until;
    }

    private static Type defaultType() {
        return Type.LATEST;
    }

    private static long defaultSince() {
        return -1L;
    }

    private static long defaultUntil() {
        return -1L;
    }

}
