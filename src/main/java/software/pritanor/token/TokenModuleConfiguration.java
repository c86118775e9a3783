package software.pritanor.token;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenModuleConfiguration {

    @Bean
    public TokenModule tokenModule() {
        return new TokenModule();
    }
}
