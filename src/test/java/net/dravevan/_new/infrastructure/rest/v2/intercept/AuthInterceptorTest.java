/*
 * Tests AuthInterceptor against an HSQL database kept in a temporary directory, with the token
 * module and API token repository supplied by the Spring context. Before each test the database is
 * updated and connected, the entity encryption password is set, and a fresh interceptor is built
 * around a PublicRestServiceImpl whose device, schedule and backup services are mocks. The tests
 * generate tokens with the token module's factory, save them with store, and pass requests made by
 * request straight to preHandle. Admission shows as a true return, and refusal as an ApiException
 * carrying 401.
 */
package net.dravevan._new.infrastructure.rest.v2.intercept;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import java.nio.file.Path;
import java.util.UUID;

import net.dravevan._new.infrastructure.rest.v2.exc.ApiException;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.rest.PublicRestServiceImpl;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.StateManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.token.Token;
import software.pritanor.token.TokenModule;
import software.pritanor.token.TokenModuleConfiguration;

/**
 * The v2 API admits a request only with the Bearer token of an API token stored in the database,
 * checked against the secret stored with it.
 */
@SpringJUnitConfig({DataAutoConfiguration.class, TokenModuleConfiguration.class})
@TestPropertySource(properties = {
        "dravevan.server.database.ddl-auto=validate",
        "dravevan.server.database.show-sql=false",
        "dravevan.server.database.format-sql=false",
        "dravevan.server.database.use-sql-comments=false",
        "dravevan.server.database.generate-statistics=false",
        "dravevan.server.database.ignore-explicit-for-joined-discriminator=true",
        "dravevan.server.database.pool-min-idle=1",
        "dravevan.server.database.pool-max-size=4",
        "dravevan.server.database.connection-timeout=10000",
        "dravevan.server.database.validation-timeout=5000",
        "dravevan.server.database.initialization-fail-timeout=1",
        "dravevan.server.database.idle-timeout=600000",
        "dravevan.server.database.max-lifetime=1800000"})
class AuthInterceptorTest {

    // Static, so every test in the class points the database at the same path.
    @TempDir
    static Path directory;

    @Autowired
    private ApplicationContext appContext;

    @Autowired
    private Database database;

    @Autowired
    private RepositoryProvider repositoryProvider;

    @Autowired
    private TokenModule tokenModule;

    private AuthInterceptor interceptor;

    @BeforeEach
    void connect() throws Exception {
        // The config's encryption key is reused two lines down for the attribute converter.
        final AbstractDatabaseConfig config = new HsqlConfig(directory.resolve("dravevan").toString(), "hsql-test-key");
        // The database is updated before it is connected, and the same config is used for both
        // steps.
        database.update(config);
        database.connect(config);
        // The password is set through a static call, so it holds for the whole JVM; it must be set
        // before any encrypted entity is saved or read.
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        // The interceptor checks the header with the token module and the API token repository
        // passed here, so the stored tokens and the check see the same database.
        interceptor = new AuthInterceptor(PublicRestServiceImpl.builder()
                .privateDeviceService(mock(PrivateDeviceService.class))
                .privateScheduleService(mock(PrivateScheduleService.class))
                .privateBackupService(mock(PrivateBackupService.class))
                .stateManager(new StateManager(appContext, new ServiceRegistry()))
                .tokenModule(tokenModule)
                .apiTokenRepo(repositoryProvider.lookup(ApiTokenRepository.class))
                .build());
    }

    @Test
    void admitsTheBearerTokenOfAStoredApiToken() throws Exception {
        // The stored raw token is the one sent after the Bearer prefix.
        final Token token = store(tokenModule.getTokenFactory().generateToken());

        // The handler argument is null because the interceptor is called directly, outside any
        // dispatch.
        assertThat(interceptor.preHandle(request("Bearer " + token.getRawToken()), new MockHttpServletResponse(), null)).isTrue();
    }

    @Test
    void refusesMissingMalformedUnknownAndMismatchedTokensWith401() throws Exception {
        // Two tokens are generated and only a mix of them is stored: the raw value of token paired
        // with the secret of other.
        final Token token = tokenModule.getTokenFactory().generateToken();
        final Token other = tokenModule.getTokenFactory().generateToken();
        // stored with the secret of another token
        store(tokenModule.getTokenFactory().createFrom(token.getRawToken(), other.getSecret()));

        // The four cases are: null, meaning no header at all; the raw token without the Bearer
        // prefix; the Bearer form of other, which was never stored; and the Bearer form of token,
        // which is stored but with a secret that does not match.
        for (String header : new String[]{null, token.getRawToken(), "Bearer " + other.getRawToken(), "Bearer " + token.getRawToken()}) {
            final ApiException refusal = assertThrows(ApiException.class,
                    () -> interceptor.preHandle(request(header), new MockHttpServletResponse(), null), String.valueOf(header));
            // Every refusal case must end in the same status, not merely in some exception.
            assertThat(refusal.getHttpStatus()).isEqualTo(HttpStatus.UNAUTHORIZED);
        }
    }

    // Saves the raw token and its secret under a random uuid and returns the same token, so the
    // call can be wrapped around the factory call.
    private Token store(final Token token) {
        final ApiTokenEntity entity = new ApiTokenEntity();
        entity.setUuid(UUID.randomUUID().toString());
        entity.setToken(token.getRawToken());
        entity.setSecret(token.getSecret());
        entity.setDescription("test");
        repositoryProvider.lookup(ApiTokenRepository.class).save(entity);
        return token;
    }

    private static MockHttpServletRequest request(final String authorization) {
        final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/v2/devices");
        // A null argument leaves the header out entirely, which is different from sending an empty
        // value.
        if (authorization != null) {
            request.addHeader(AuthInterceptor.HEADER_NAME, authorization);
        }
        return request;
    }
}
