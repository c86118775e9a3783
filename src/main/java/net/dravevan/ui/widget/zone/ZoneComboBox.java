/*
 * Lazy-loading combo box of zones whose data source is wrapped so that changes in the result count
 * are reported. Every constructor ends in the two-argument constructor, which wraps the provider
 * it receives in SizeObservingEntityProviderWrapper; the wrapper passes queries through and calls
 * a size listener only when the count differs from the previous one. DefaultZoneProvider queries
 * the zone service for the given user and remembers the first zone flagged as default in each
 * fetched page. It hands that zone once to a pending consumer, so selectDefault works before data
 * is loaded. The default-zone lookups cast through both layers and so need a DefaultZoneProvider
 * directly inside the wrapper.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.ui.widget.AbstractLazyComboBox;
import net.dravevan.ui.widget.HasSizeChangeListener;
import net.dravevan.ui.widget.SizeChangeListener;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class ZoneComboBox extends AbstractLazyComboBox<ZoneEntity, ZoneComboBox> implements HasSizeChangeListener {

    private static final long serialVersionUID = 5067146652606399793L;

    public ZoneComboBox(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser) {
        // The default sort puts the zone flagged isDefault first and then orders by name. For
        // example, zones B (default), A and C are listed as B, A, C.
        this(
            new DefaultZoneProvider(dravevanApi, dravevanUser),
            Sort.by(Sort.Order.desc("isDefault"), Sort.Order.asc("name"))
        );
    }

    public ZoneComboBox(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull Sort sort) {
        this(
            new DefaultZoneProvider(dravevanApi, dravevanUser),
            sort
        );
    }

    public ZoneComboBox(@NonNull EntityProvider<ZoneEntity> entityProvider) {
        this(
            new SizeObservingEntityProviderWrapper(entityProvider),
            Sort.by(Sort.Order.desc("isDefault"), Sort.Order.asc("name"))
        );
    }

    public ZoneComboBox(
        @NonNull EntityProvider<ZoneEntity> entityProvider,
        @NonNull Sort sort
    ) {
        // Wrapping here makes getEntityProvider return the wrapper, which the casts in
        // setSizeChangeListener and getDefaultEntityProvider rely on.
        super(new SizeObservingEntityProviderWrapper(entityProvider), sort);

        // A zone named "Main" with number 4 is shown as "Main (4)". The intersection cast makes
        // the lambda Serializable, so it can be stored with the component.
        setItemCaptionGenerator(
            (ItemCaptionGenerator<ZoneEntity> & Serializable)
                zone -> zone.getName() + " (" + zone.getNumber() + ")"
        );

        // Empty selection is turned off, so the drop-down has no blank entry unless a caller turns
        // it back on.
        setEmptySelectionAllowed(false);
    }

    public ZoneComboBox withSizeChangeListener(SizeChangeListener listener) {
        setSizeChangeListener(listener);
        return this;
    }

    /**
     * The listener is stored on the wrapper, so it hears only counts that differ from the previous
     * one.
     */
    @Override
    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        ((SizeObservingEntityProviderWrapper) getEntityProvider())
            .setSizeChangeListener(sizeChangeListener);
    }

    /**
     * The queued consumer runs on the provider's next getEntities call with whatever default is
     * known by then, which can still be null, and is then dropped. A second call before that
     * replaces it.
     */
    public void selectDefault() {
        ZoneEntity defaultZone = getDefault();

        if (defaultZone == null) {
            // default zone not loaded yet, select it once the provider fetches zones
            getDefaultEntityProvider().setDefaultZoneConsumer(this::setSelectedItem);
        } else {
            setSelectedItem(defaultZone);
        }
    }

    /**
     * Returns the last default zone seen in any fetched page, or null before a page containing one
     * has been fetched.
     */
    public ZoneEntity getDefault() {
        return getDefaultEntityProvider().getDefaultZone();
    }

    /**
     * Only valid when the wrapped provider is a DefaultZoneProvider, as the constructors taking
     * DravevanApi ensure. Any other provider fails the cast.
     */
    private DefaultZoneProvider getDefaultEntityProvider() {
        return (DefaultZoneProvider) ((SizeObservingEntityProviderWrapper) getEntityProvider())
            .getEntityProvider();
    }

    @RequiredArgsConstructor
    private static final class SizeObservingEntityProviderWrapper implements EntityProvider<ZoneEntity>,
        HasSizeChangeListener {

        @Getter
        private final EntityProvider<ZoneEntity> entityProvider;

        @Setter
        private SizeChangeListener sizeChangeListener;

        /**
         * -1 can never be a real count, so the first size() call always notifies, even when the
         * count is 0.
         */
        private int lastKnownValue = -1;

        @Override
        public List<ZoneEntity> getEntities(
            String searchText,
            @NonNull Pageable pageable
        ) {
            return entityProvider.getEntities(searchText, pageable);
        }

        @Override
        public int size(String searchText) {
            int size = entityProvider.size(searchText);

            // For example, counts 3, 3, 0 notify with 3 and then 0. lastKnownValue updates even
            // without a listener, so a listener attached later hears only the next change.
            if (size != lastKnownValue) {
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSize(size);
                }

                lastKnownValue = size;
            }

            return size;
        }

    }

    @RequiredArgsConstructor
    private static final class DefaultZoneProvider implements EntityProvider<ZoneEntity> {

        @NonNull
        private final DravevanApi dravevanApi;
        @NonNull
        private final DravevanUser dravevanUser;

        @Setter
        private Consumer<ZoneEntity> defaultZoneConsumer;
        @Getter
        private ZoneEntity defaultZone;

        @Override
        public List<ZoneEntity> getEntities(String searchText, @NonNull Pageable pageable) {
            List<ZoneEntity> zones = dravevanApi.getZoneService().getZones(ZoneFilter.builder()
                .search(searchText)
                .pageable(pageable)
                .build(), dravevanUser);

            // The previous default is kept when a page contains none, so fetching another page or
            // searching another name does not clear it.
            this.defaultZone = zones.stream()
                .filter(ZoneEntity::getDefault)
                .findFirst()
                .orElse(this.defaultZone);

            // The consumer is called once and then cleared, even if defaultZone is still null.
            if (defaultZoneConsumer != null) {
                defaultZoneConsumer.accept(this.defaultZone);
                defaultZoneConsumer = null;
            }

            return zones;
        }

        @Override
        public int size(String searchText) {
            // The count filter carries the search text but no pageable, and the long result is
            // narrowed to int.
            return (int) dravevanApi.getZoneService().countZones(ZoneFilter.builder()
                .search(searchText)
                .build(), dravevanUser);
        }

    }

}
