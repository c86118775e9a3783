/*
 * Accepts a JSON request to start a custom push operation, translates it into a
 * RunCustomPushCommand for the use case, and shapes the outcome into an HTTP response. Null target
 * sets are replaced by empty sets, and advanced settings are copied only when present. A
 * successful operation is reduced to its uuid plus accepted and rejected task lists, while a
 * failed result becomes an error body whose status comes from the error code. Two exception
 * handlers turn unreadable JSON and failed validation into 400 responses with the same error body
 * shape.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.RequestErrorMessages;
import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.use_case.operation_start_custom.AdvancedSettings;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushCommand;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCase;
import net.dravevan.business.core.specific.operation.FilterReason;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RestController
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class RunCustomPushController {

    @NonNull
    RunCustomPushUseCase useCase;

    @PushOperationCustomRunDocs
    @PostMapping(path = "/api/v3/jobs/push",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> runCustomPushOperation(@RequestBody @Validated PushOperationRunRequest request) {

        log.info("[runCustomPushOperation] Running custom push operation with request = '{}'", request);

        // Null target sets are replaced by empty sets, so the command always receives a set, never
        // null.
        Set<String> deviceUuids = request.getDeviceUuids() == null ? Collections.emptySet() : request.getDeviceUuids();
        Set<String> tagUuids = request.getTagUuids() == null ? Collections.emptySet() : request.getTagUuids();

        RunCustomPushCommand.RunCustomPushCommandBuilder commandBuilder = RunCustomPushCommand.builder()
                .commands(request.getCommands())
                .requireEnableMode(request.isRequireEnableMode())
                .requireConfigureMode(request.isRequireConfigureMode())
                .deviceUuids(deviceUuids)
                .tagUuids(tagUuids);

        // Without advanced settings the builder's advancedSettings stays unset. Otherwise each
        // field, credentials included, is copied one to one with no defaults filled in.
        if(request.getAdvancedSettings() != null) {
            AdvancedSettings advancedSettings = AdvancedSettings.builder()
                    .promptMatchingMode(request.getAdvancedSettings().getPromptMatchingMode())
                    .overrideTimeouts(request.getAdvancedSettings().isOverrideTimeouts())
                    .timeout(request.getAdvancedSettings().getTimeout())
                    .overrideCredentials(request.getAdvancedSettings().isOverrideCredentials())
                    .username(request.getAdvancedSettings().getUsername())
                    .password(request.getAdvancedSettings().getPassword())
                    .enablePassword(request.getAdvancedSettings().getEnablePassword())
                    .configurePassword(request.getAdvancedSettings().getConfigurePassword())
                    .build();
            commandBuilder.advancedSettings(advancedSettings);
        }

        Result<PushOperation> result = useCase.runCustomPush(commandBuilder.build(), ExecutorInfo.apiCall());

        if (result.isSuccess()) {

            PushOperationRunResponse response = this.convert(result.get());

            log.info("[runCustomPushOperation] returning = '{}'", response);

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .body(response);

        } else {
            net.dravevan.common.lang.Error error = result.error();
            // Same error mapping as the result lookup controller: the status comes from the error
            // code, and the details become the single list entry.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[runCustomPushOperation] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }


    /**
     * Flattens the operation's init info into the response. Accepted tasks are the sentToCore
     * entries of every zone merged into one set, so a uuid sent from two zones appears once.
     * Rejected tasks get one RejectedJobDto per uuid in each filter reason's list; for example, a
     * reason mapped to [a, b] yields two entries that carry that reason. The linked set keeps the
     * map's iteration order.
     */
    private PushOperationRunResponse convert(PushOperation operation) {
        Set<String> submitted = operation.getInitProcessInfo().getZoneInfoMap().values().stream()
                .flatMap(zoneInfo -> zoneInfo.getSentToCore().stream())
                .collect(Collectors.toSet());

        Set<RejectedJobDto> filteredJobs = Sets.newLinkedHashSet();
        for(Map.Entry<FilterReason, List<String>> entry : operation.getInitProcessInfo().getFilteredJobs().entrySet()){
            for(String uuid : entry.getValue()){
                filteredJobs.add(new RejectedJobDto(uuid, entry.getKey()));
            }
        }

        return PushOperationRunResponse.builder()
                .jobUuid(operation.getUuid())
                .acceptedTasks(submitted)
                .rejectedTasks(filteredJobs)
                .build();
    }

    /**
     * Handles validation errors when json payload is not readable
     * @param e {@link HttpMessageNotReadableException}
     * @return HTTP code {@link HttpStatus#BAD_REQUEST} and given details
     */
    @ExceptionHandler({HttpMessageNotReadableException.class})
    public ResponseEntity<?> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        // Reached when the body cannot be read as a request, for example with malformed JSON. The
        // client gets a fixed message rather than the parser's text, while the exception itself is
        // logged.
        log.warn("Running custom push operation failed", e);

        ErrorResponse response = new ErrorResponse(
                ValidationErrorCodes.INVALID,
                Collections.singletonList(RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));

        logResponseAsWarning(response);

        return ResponseEntity
                .status(HttpStatus.BAD_REQUEST)
                .body(response);
    }

    /**
     * Handles validation errors when the payload has validation errors
     * @param e {@link MethodArgumentNotValidException}
     * @return HTTP code {@link HttpStatus#BAD_REQUEST} and given details
     */
    @ExceptionHandler({MethodArgumentNotValidException.class})
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Running custom push operation failed", e);

        List<String> errorDetails = getDetails(e);

        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);
        logResponseAsWarning(response);

        return ResponseEntity
                .status(HttpStatus.BAD_REQUEST)
                .body(response);
    }

    /**
     * Collects the default message of every error and drops blank ones, so a violation carrying an
     * empty message, such as the constraint's empty default, adds no entry. The remaining
     * messages, for example the command and target texts from the validator, become the list
     * returned to the client.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * Always logs 400, the status that both handlers return.
     */
    private void logResponseAsWarning(ErrorResponse errorResponse) {
        log.warn("[runCustomPushOperation] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, errorResponse);
    }

}
