package net.dravevan.dto;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import net.dravevan.business.notifications.senders.SenderType;

@Builder
@Getter
public class NotificationSendResult {

    /**
     * The builder adds results one at a time through senderResult, and the built list is empty
     * rather than null when none are added.
     */
    @Singular
    private List<SenderResult> senderResults;

    /**
     * Result of a single sender.
     */
    @Builder
    @Getter
    public static class SenderResult {

        private SenderType senderType;
        private String errorMessage;
        private String successMessage;

        /**
         * Has this sender succeeded when sending the message? If true, {@link #successMessage} will be not null, null
         * otherwise.
         *
         * @return true if {@link #successMessage} not null, false otherwise
         */
        public boolean isOk() {
            // Only successMessage is checked, so isOk and isError can both be true, or both false.
            return Objects.nonNull(successMessage);
        }

        /**
         * Has this sender failed when sending the message? If true, {@link #errorMessage} will be not null, null
         * otherwise.
         *
         * @return true if {@link #errorMessage} not null, false otherwise
         */
        public boolean isError() {
            return Objects.nonNull(errorMessage);
        }

        /**
         * Messages are shown in quotes, and an unset message prints as 'null'.
         */
        @Override
        public String toString() {
            return "SenderResult{" +
                    "senderType=" + senderType +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", successMessage='" + successMessage + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NotificationSendResult{" +
                "senderResults=" + (Objects.nonNull(senderResults) ? Arrays.toString(this.senderResults.toArray()) : "'null'") +
                '}';
    }
}
