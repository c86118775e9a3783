/*
 * Runs the scan address result operations as Querydsl JPQL queries scoped to one scan preset. The
 * delete is a bulk statement in a writable transaction. The list and count methods share a
 * read-only select filtered on the preset, optionally narrowed by a case-insensitive address
 * pattern and, for lists, by Spring Data paging, so a page and its total are computed over the
 * same rows.
 */
package net.dravevan.data.repository.job.scan.address_result;

import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.scan.QScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class ScanAddressResultRepositoryDefaultImpl extends QuerydslRepositorySupport implements ScanAddressResultRepositoryCustom {

    public ScanAddressResultRepositoryDefaultImpl() {
        super(ScanAddressResult.class);
    }

    @Override
    @Transactional
    public long deleteByScanPreset(@NonNull ScanPreset scanPreset) {
        log.debug("[deleteAll] preset = '{}'", scanPreset);
        QScanAddressResult qScanAddressResult = QScanAddressResult.scanAddressResult;
        // Issues one bulk JPQL delete matched on the preset id instead of loading entities, so
        // entity lifecycle callbacks and cascades do not run for the removed rows; execute returns
        // the affected row count.
        long result = delete(qScanAddressResult).where(qScanAddressResult.scanPreset.id.eq(scanPreset.getId())).execute();

        log.debug("[deleteAll] deleted '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, Pageable pageable) {
        log.debug("[pageScanAddressResults]");
        QScanAddressResult scanAddressResult = QScanAddressResult.scanAddressResult;
        JPQLQuery<ScanAddressResult> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(scanAddressResult)
                .from(scanAddressResult)
                .where(scanAddressResult.scanPreset.eq(preset));

        // A null pageable returns every matching row; otherwise applyPagination adds offset, limit
        // and any sort, e.g. page 2 of size 20 gives offset 40, limit 20.
        if (pageable != null) {
            getQuerydsl().applyPagination(pageable, query);
        }

        List<ScanAddressResult> result = query.fetch();

        log.debug("[pageScanAddressResults] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, String searchString, Pageable pageable) {
        log.debug("[pageScanAddressResults]");
        QScanAddressResult scanAddressResult = QScanAddressResult.scanAddressResult;
        JPQLQuery<ScanAddressResult> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(scanAddressResult)
                .from(scanAddressResult)
                .where(scanAddressResult.scanPreset.eq(preset));

        // The filter is skipped for null or empty input, and the string itself is the LIKE
        // pattern, so 'abc' matches only an address equal to abc ignoring case, while '%abc%'
        // matches any address containing it.
        if (StringUtils.isNotEmpty(searchString)) {
            query.where(scanAddressResult.address.likeIgnoreCase(searchString));
        }

        // Paging comes after the search filter, so offsets count only matching rows.
        if (pageable != null) {
            getQuerydsl().applyPagination(pageable, query);
        }

        List<ScanAddressResult> result = query.fetch();

        log.debug("[pageScanAddressResults] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public long countScanAddressResults(ScanPreset preset) {
        log.debug("[countScanAddressResults]");
        QScanAddressResult scanAddressResult = QScanAddressResult.scanAddressResult;
        JPQLQuery<ScanAddressResult> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(scanAddressResult)
                .from(scanAddressResult)
                .where(scanAddressResult.scanPreset.eq(preset));

        // fetchCount turns the select into a count query, giving the total of rows the unfiltered
        // list method pages through for this preset.
        long count = query.fetchCount();

        log.debug("[countScanAddressResults] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public long countScanAddressResults(ScanPreset preset, String searchString) {
        log.debug("[countScanAddressResults]");
        QScanAddressResult scanAddressResult = QScanAddressResult.scanAddressResult;
        JPQLQuery<ScanAddressResult> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(scanAddressResult)
                .from(scanAddressResult)
                .where(scanAddressResult.scanPreset.eq(preset));

        // Uses the same guard and pattern as the search list method, so this total matches the
        // rows that method pages through.
        if (StringUtils.isNotEmpty(searchString)) {
            query.where(scanAddressResult.address.likeIgnoreCase(searchString));
        }

        long count = query.fetchCount();

        log.debug("[countScanAddressResults] returning = '{}'", count);
        return count;
    }
}
