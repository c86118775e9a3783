package net.dravevan.ui.widget;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.widget.FLazyComboBox;
import net.dravevan.common.ui.widget.grid.EntityProvider;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * {@link FLazyComboBox} with trivial extension for enabling invocations like
 *      {@code new ScheduleComboBox().withCaption("bla").withStuff().refresh();}
 *
 * @param <T> type of entity provided by entityProvider
 * @param <U> type of class extending this abstract class
 */
public abstract class AbstractLazyComboBox<T, U extends AbstractLazyComboBox<T, U>> extends FLazyComboBox<T> {

    /**
     * Keeps the unwrapped provider. The superclass gets the IndexedEntityProvider wrapper.
     */
    private static final long serialVersionUID = -6688377438318937810L;

    private final EntityProvider<T> entityProvider;

    protected AbstractLazyComboBox(@NonNull EntityProvider<T> entityProvider, @NonNull String... properties) {
        super(new IndexedEntityProvider<>(entityProvider), properties);
        this.entityProvider = entityProvider;
    }

    protected AbstractLazyComboBox(@NonNull EntityProvider<T> entityProvider, @NonNull Sort sort) {
        super(new IndexedEntityProvider<>(entityProvider), sort);
        this.entityProvider = entityProvider;
    }

    /**
     * Sets the caption of the field.
     *
     * @param caption caption of the field
     * @return instance of a field being built
     */
    public U withCaption(@NonNull String caption) {
        // The unchecked cast holds because subclasses declare themselves as U. This is what lets
        // the with... calls be chained on the concrete type.
        super.setCaption(caption);
        //noinspection unchecked
        return (U) this;
    }

    /**
     * Sets whether the {@link #setCaption(String) caption} of the field is rendered as HTML.
     *
     * @param asHtml {@code false} to let the framework HTML-encode the caption before inserting it into the resulting HTML, {@code true} to render it as HTML
     * @return instance of a field being built
     */
    public U withCaptionAsHtml(boolean asHtml) {
        super.setCaptionAsHtml(asHtml);
        //noinspection unchecked
        return (U) this;

    }

    /**
     * <p>
     * Allows the field to determine its own width.
     * <p>
     * Setting the width to undefined allows the width to depend on the width of the contents of the container.
     * Not all components are able to determine a reasonable default width if their width is undefined.
     *
     * @return instance of a field being built
     */
    public U withWidthUndefined() {
        super.setWidthUndefined();
        //noinspection unchecked
        return (U) this;
    }

    /**
     * Sets the width to 100%.
     *
     * @return instance of a field being built
     */
    public U withFullWidth() {
        super.setWidthFull();
        //noinspection unchecked
        return (U) this;
    }

    /**
     * Should empty data selection allowed by UI?
     *
     * @param emptySelectionAllowed {@code true} when empty selection shall be allowed, {@code false} otherwise
     * @return instance of a field being built
     * @see FLazyComboBox#setEmptySelectionAllowed(boolean)
     */
    public U withEmptySelectionAllowed(boolean emptySelectionAllowed) {
        super.setEmptySelectionAllowed(emptySelectionAllowed);
        //noinspection unchecked
        return (U) this;
    }

    /**
     * Should text input allowed by UI?
     *
     * @param textInputAllowed {@code true} when text input shall be allowed, {@code false} otherwise
     * @return instance of a field being built
     */
    public U withTextInputAllowed(boolean textInputAllowed) {
        super.setTextInputAllowed(textInputAllowed);
        //noinspection unchecked
        return (U) this;
    }

    /**
     * Refreshes this combo box data provider.
     */
    public void refresh() {
        // Makes the combo box query its provider again. A listener set by selectFirst fires on
        // that query.
        this.getDataProvider().refreshAll();
    }

    /**
     * Selects the first item in the combo box data provider.
     * <p>
     * The data is retrieved only when needed, so the selection happens once the first entities are retrieved.<br>
     * {@code Listener} is keyed directly in {@link IndexedEntityProvider} and gets called in its {@code getEntities(String, Pageable)} method.
     *
     * @see #setSelectedItem(Object)
     */
    public void selectFirst() {
        ((IndexedEntityProvider<T>) super.getEntityProvider())
                .setEntityRetrievalListener((index, entity) -> {
                    if (index == 0) {
                        setSelectedItem(entity);
                    }
                });
    }

    /**
     * Returns the unwrapped provider. selectFirst must reach the wrapper through
     * super.getEntityProvider(), because casting the result of this method would fail.
     */
    @Override
    protected EntityProvider<T> getEntityProvider() {
        return entityProvider;
    }

    /**
     * Wrapper for {@link EntityProvider} enabling index awareness.
     *
     * @param <T> type of entity to be checked out through {@link EntityRetrievalListener} whenever passes for a normal paging activity
     */
    @RequiredArgsConstructor
    private static final class IndexedEntityProvider<T> implements EntityProvider<T> {

        @NonNull
        private final EntityProvider<T> entityProvider;

        /**
         * Listens to entity retrievals.
         * <p>
         * Used in {@link #getEntities(String, Pageable)} method for receiving entities retrieved accompanied by their index in paged result.
         * It is removed after the first retrieval.
         */
        private EntityRetrievalListener<T> entityRetrievalListener;

        /**
         * The listener is called for each entity of the next fetched page and is then dropped. If
         * that page is empty, it is dropped without ever being called.
         */
        @Override
        public List<T> getEntities(String searchText, @NonNull Pageable pageable) {
            List<T> entities = entityProvider.getEntities(searchText, pageable);

            /* checkout all retrieved entities through entityRetrievalListener if any is set */
            if (entityRetrievalListener != null) {
                for (int i = 0; i < entities.size(); i++) {
                    /* retrievalIndex is expressed relative to the complete set of retrieved entities (not just the ones that are required for a single page) */
                    int retrievalIndex = (int) (pageable.getOffset() + i);
                    entityRetrievalListener.onRetrieved(retrievalIndex, entities.get(i));
                }

                /* remove listener */
                entityRetrievalListener = null;
            }

            return entities;
        }

        /**
         * Counts are not affected by the listener and are passed straight through.
         */
        @Override
        public int size(String searchText) {
            return entityProvider.size(searchText);
        }

        /**
         * Sets a listener keyed directly in {@link #getEntities(String, Pageable)} method.
         *
         * @param entityRetrievalListener listener for retrieved entities accompanied with their index in a paged result
         */
        public void setEntityRetrievalListener(EntityRetrievalListener<T> entityRetrievalListener) {
            this.entityRetrievalListener = entityRetrievalListener;
        }

        /**
         * Calls every time the data provider returns entities.
         *
         * @param <T> type of entity to be retrieved along with their index accompanied in a {@link #onRetrieved(int, Object)} method
         */
        @FunctionalInterface
        interface EntityRetrievalListener<T> {

            /**
             * Called when data provider returns entities.
             *
             * @param index  entity index in a paged result of entities retrieved in whole through a data provider (denoted relative to the complete set of retrieved entities and not just the one that are required for a single page)
             * @param entity entity retrieved
             */
            void onRetrieved(int index, @NonNull T entity);
        }
    }
}
