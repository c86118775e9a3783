/*
 * Declares two PasswordEncoder beans, one BCrypt and one Argon2, both with library defaults. Since
 * they share a type, only their bean names, bCryptPasswordEncoder and passwordEncoder, tell them
 * apart at injection.
 */
package net.dravevan._new.infrastructure.security.password_encoder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class PasswordEncoderConfiguration {

    @Bean
    PasswordEncoder bCryptPasswordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    PasswordEncoder passwordEncoder() {
        return new Argon2PasswordEncoder();
    }
}
