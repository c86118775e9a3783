/*
 * Event that carries a ProductVersionDto. The constructor sets two flags from
 * AbstractDravevanEvent: user info is ignored, and no transaction sync runs before the push. The
 * nested builder only stores the version and hands it to that constructor.
 */
package net.dravevan.business.version;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;

public class NewerDravevanVersionEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -5008508751823161009L;

    @NonNull
    private final ProductVersionDto version;

    public NewerDravevanVersionEvent(ProductVersionDto version) {
        this.version = version;
        // These two flags are set on every instance, including those made by the builder.
        setIgnoreUserInfo(true);
        setTxSyncBeforePush(false);
    }

    public static NewerDravevanVersionEventBuilder builder() {
        return new NewerDravevanVersionEventBuilder();
    }

    @NonNull
    public ProductVersionDto getVersion() {
        return version;
    }

    public static class NewerDravevanVersionEventBuilder {

        private ProductVersionDto version;

        NewerDravevanVersionEventBuilder() {
        }

        public NewerDravevanVersionEventBuilder version(final ProductVersionDto version) {
            this.version = version;
            return this;
        }

        /**
         * If version(...) was never called, the constructor receives null.
         */
        public NewerDravevanVersionEvent build() {
            return new NewerDravevanVersionEvent(version);
        }

        @Override
        public String toString() {
            return "NewerDravevanVersionEvent.NewerDravevanVersionEventBuilder(version=" + this.version + ")";
        }
    }
}
