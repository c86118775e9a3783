/*
 * Holds UI view settings that Spring Boot binds from properties under net.dravevan.ui.view,
 * grouped into one nested object for the config search view and one for the config push view.
 * Binding goes through the setters, and relaxed binding maps keys to fields, so
 * net.dravevan.ui.view.config-search.page-size sets configSearch.pageSize. @Validated makes Spring
 * check the constraints when the properties are bound.
 */
package net.dravevan.ui;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties("net.dravevan.ui.view")
public class UIProperties {

    /**
     * Both groups are required: leaving out every config-search key leaves this null and fails
     * validation.
     */
    @NotNull
    private ConfigSearchViewProperties configSearch;

    @NotNull
    private ConfigPushViewProperties configPush;

    public ConfigSearchViewProperties getConfigSearch() {
        return configSearch;
    }

    public ConfigPushViewProperties getConfigPush() {
        return configPush;
    }

    public void setConfigSearch(final ConfigSearchViewProperties configSearch) {
        this.configSearch = configSearch;
    }

    public void setConfigPush(final ConfigPushViewProperties configPush) {
        this.configPush = configPush;
    }

    /**
     * Settings for the config push view; only the custom job preview tab is configurable here.
     */
    public static class ConfigPushViewProperties {

        @NotNull
        private CustomJobPreviewTabProperties customJobPreviewTab;

        public CustomJobPreviewTabProperties getCustomJobPreviewTab() {
            return customJobPreviewTab;
        }

        public void setCustomJobPreviewTab(final CustomJobPreviewTabProperties customJobPreviewTab) {
            this.customJobPreviewTab = customJobPreviewTab;
        }

        public static class CustomJobPreviewTabProperties {

            /**
             * Bound from config-push.custom-job-preview-tab.page-size under the class prefix.
             */
            @Min(1)
            private long pageSize;

            public long getPageSize() {
                return pageSize;
            }

            public void setPageSize(final long pageSize) {
                this.pageSize = pageSize;
            }
        }
    }

    /**
     * Settings for the config search view.
     */
    public static class ConfigSearchViewProperties {
        @Min(1)
        private long pageSize;

        /**
         * Zero is allowed here, unlike the page sizes, which must be at least 1.
         */
        @Min(0)
        private long contextLinesSize;

        public long getPageSize() {
            return pageSize;
        }

        public long getContextLinesSize() {
            return contextLinesSize;
        }

        public void setPageSize(final long pageSize) {
            this.pageSize = pageSize;
        }

        public void setContextLinesSize(final long contextLinesSize) {
            this.contextLinesSize = contextLinesSize;
        }
    }
}
