/*
 * Spring configuration that builds the RunPushUseCase bean from the core API, the repository
 * provider and push persistence. All three are injected through the constructor, which has Lombok
 * null checks.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.operation_start.RunPushUseCase;
import net.dravevan._new.application.push.use_case.operation_start.RunPushUseCaseImpl;
import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RunPushUseCaseConfiguration {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final PushPersistence pushPersistence;

    public RunPushUseCaseConfiguration(
            @NonNull final CoreApi coreApi,
            @NonNull final RepositoryProvider repositoryProvider,
            @NonNull final PushPersistence pushPersistence) {
        this.coreApi = coreApi;
        this.repositoryProvider = repositoryProvider;
        this.pushPersistence = pushPersistence;
    }

    @Bean
    RunPushUseCase startPushUseCase() {
        return RunPushUseCaseImpl.builder()
                .coreApi(coreApi)
                .repositoryProvider(repositoryProvider)
                .persistence(pushPersistence)
                .build();
    }
}
