/*
 * Stores the outcome of one import run as a row: which importer type and source ran, optional
 * error text, and counters for imported, invalid, created, rejected, already present, updated and
 * deleted devices. Callers fill the counters through the setters, and getRejectedDeviceCount and
 * hasResult summarize them. Equality follows the inherited id.
 */
package net.dravevan.data.schema.job.sync;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

@Entity
@Table(name = "history_import_job")
public class ImportHistoryJob extends AbstractEntity {

    private static final long serialVersionUID = 3746162795032606282L;
    /**
     * Caps the importer_type column, which holds the enum constant's name rather than its display
     * label.
     */
    public static final int IMPORTER_TYPE_MAX_LENGTH = 32;

    @Enumerated(EnumType.STRING)
    @Column(name = "importer_type", nullable = false, length = IMPORTER_TYPE_MAX_LENGTH)
    private ImporterType importerType;

    /**
     * Nullable free text that plays no part in hasResult, so a run that records only an error
     * reports no result.
     */
    @Column
    private String error;

    @Column(name = "imported_count")
    private int importedCount;

    @Column(name = "invalid_address_count")
    private int invalidAddressesCount;

    /**
     * From here on, field and column names differ: for example, createdCount is stored in
     * created_device_count and deletedDeviceCount in deleted_count.
     */
    @Column(name = "created_device_count")
    private int createdCount;

    @Column(name = "create_device_rejected_count")
    private int createDeviceRejectedCount;

    @Column(name = "already_present_count")
    private int alreadyPresentCount;

    /**
     * The mapping declares these two counters and importerSource not null; the other counters
     * carry no such rule.
     */
    @Column(name = "updated_device_count", nullable = false)
    private int updatedDeviceCount;

    @Column(name = "update_device_rejected_count", nullable = false)
    private int updateDeviceRejectedCount;

    @Column(name = "deleted_count")
    private int deletedDeviceCount;

    /**
     * Required by the mapping, so it must be set before saving.
     */
    @Column(name = "importer_source", nullable = false)
    private String importerSource;

    public int getRejectedDeviceCount() {
        // Sums create and update rejections; 2 rejected creates and 3 rejected updates give 5.
        return getCreateDeviceRejectedCount() + getUpdateDeviceRejectedCount();
    }

    public boolean hasResult() {
        // True when any of the eight counters is positive, so a single already-present device
        // makes it true; all zeros give false even when an error is set.
        return importedCount + invalidAddressesCount + createdCount + createDeviceRejectedCount
                + deletedDeviceCount + alreadyPresentCount + updatedDeviceCount + updateDeviceRejectedCount > 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImportHistoryJob{id=").append(id)
                .append(", createTime=").append(createTime)
                .append(", importerType=").append(importerType)
                .append(", error='").append(error).append('\'')
                .append(", importedCount=").append(importedCount)
                .append(", invalidAddressesCount=").append(invalidAddressesCount)
                .append(", createdCount=").append(createdCount)
                .append(", rejectedDeviceCount=").append(createDeviceRejectedCount)
                .append(", alreadyPresentCount=").append(alreadyPresentCount)
                .append(", updatedDeviceCount=").append(updatedDeviceCount)
                .append(", updateDeviceRejectedCount=").append(updateDeviceRejectedCount)
                .append(", deletedDeviceCount=").append(deletedDeviceCount)
                .append(", importerSource='").append(importerSource).append('\'')
                .append('}');

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImportHistoryJob)) return false;
        ImportHistoryJob that = (ImportHistoryJob) o;
        // Two different instances are equal only when both carry the same non-null id; an instance
        // always equals itself through the identity check.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Objects.hash of a null id gives 31, so all unsaved jobs share that hash, and the hash
        // changes once an id is assigned.
        return Objects.hash(id);
    }

    public ImporterType getImporterType() {
        return importerType;
    }

    public String getError() {
        return error;
    }

    public int getImportedCount() {
        return importedCount;
    }

    public int getInvalidAddressesCount() {
        return invalidAddressesCount;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public int getCreateDeviceRejectedCount() {
        return createDeviceRejectedCount;
    }

    public int getAlreadyPresentCount() {
        return alreadyPresentCount;
    }

    public int getUpdatedDeviceCount() {
        return updatedDeviceCount;
    }

    public int getUpdateDeviceRejectedCount() {
        return updateDeviceRejectedCount;
    }

    public int getDeletedDeviceCount() {
        return deletedDeviceCount;
    }

    public String getImporterSource() {
        return importerSource;
    }

    public void setImporterType(final ImporterType importerType) {
        this.importerType = importerType;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setImportedCount(final int importedCount) {
        this.importedCount = importedCount;
    }

    public void setInvalidAddressesCount(final int invalidAddressesCount) {
        this.invalidAddressesCount = invalidAddressesCount;
    }

    public void setCreatedCount(final int createdCount) {
        this.createdCount = createdCount;
    }

    public void setCreateDeviceRejectedCount(final int createDeviceRejectedCount) {
        this.createDeviceRejectedCount = createDeviceRejectedCount;
    }

    public void setAlreadyPresentCount(final int alreadyPresentCount) {
        this.alreadyPresentCount = alreadyPresentCount;
    }

    public void setUpdatedDeviceCount(final int updatedDeviceCount) {
        this.updatedDeviceCount = updatedDeviceCount;
    }

    public void setUpdateDeviceRejectedCount(final int updateDeviceRejectedCount) {
        this.updateDeviceRejectedCount = updateDeviceRejectedCount;
    }

    public void setDeletedDeviceCount(final int deletedDeviceCount) {
        this.deletedDeviceCount = deletedDeviceCount;
    }

    public void setImporterSource(final String importerSource) {
        this.importerSource = importerSource;
    }
}
