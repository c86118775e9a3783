/*
 * Gathers the four API token use-case configurations so that a single import registers the create,
 * update, delete and list beans.
 */
package net.dravevan._new.application.api_token.use_case;

import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateUseCaseConfiguration;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCaseConfiguration;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListUseCaseConfiguration;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // ApiTokenEndpointConfiguration needs all four use cases. Removing an entry here makes its
        // constructor injection fail at startup unless that bean is defined somewhere else.
        ApiTokenCreateUseCaseConfiguration.class,
        ApiTokenUpdateUseCaseConfiguration.class,
        ApiTokenDeleteUseCaseConfiguration.class,
        ApiTokenListUseCaseConfiguration.class
})
public class ApiTokenUseCasesConfiguration {
}
