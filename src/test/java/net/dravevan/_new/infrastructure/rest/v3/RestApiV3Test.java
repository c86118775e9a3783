package net.dravevan._new.infrastructure.rest.v3;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedHttpSession;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import net.dravevan._new.application.api_token.ApiTokenDomainConfiguration;
import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpoint;
import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateCommand;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteCommand;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateCommand;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.CliModeChangePasswordRestConfiguration;
import net.dravevan._new.application.credentials.adapter.web.rest.CredentialsRestConfiguration;
import net.dravevan._new.application.job.adapter.web.rest.JobRestConfiguration;
import net.dravevan._new.application.push.adapter.web.rest.PushRestConfiguration;
import net.dravevan._new.application.tag.adapter.web.rest.TagRestConfiguration;
import net.dravevan._new.application.zone.adapter.web.rest.ZoneRestConfiguration;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.PushOperationInitializer;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.ui.UserOrigin;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.priv.impl.tag.use_case.TagProjectionUseCase;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.service.pub.rest.PublicRestServiceImpl;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan._new.infrastructure.core_3.CoreAdapter_3_Configuration;
import net.dravevan._new.infrastructure.rest.v3.docs.ApiV3DocumentationConfiguration;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.system.state.StateManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.DefaultAccessKeyFactory;
import software.pritanor.token.TokenModuleConfiguration;

/**
 * The v3 REST controllers as their configurations create them, with their use cases and the
 * persistence services over an HSQL database, behind the two interceptors APIv3Configuration puts
 * in front of them: the Bearer API token check and, on the credential endpoints, the token's
 * allowAccessToCredentials flag. API tokens are made through the UI endpoint. The API document and
 * Swagger UI are served as the program's settings place them.
 */
@SpringJUnitWebConfig(RestApiV3Test.Context.class)
@TestPropertySource(locations = "classpath:application.properties", properties = {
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
class RestApiV3Test {

    @Configuration
    @EnableWebMvc
    @EnableConfigurationProperties
    @Import({
            DataAutoConfiguration.class,
            PersistenceQueryDslAutoConfiguration.class,
            TokenModuleConfiguration.class,
            ApiTokenDomainConfiguration.class,
            CliModeChangePasswordRestConfiguration.class,
            CredentialsRestConfiguration.class,
            TagRestConfiguration.class,
            ZoneRestConfiguration.class,
            JobRestConfiguration.class,
            PushRestConfiguration.class,
            CoreAdapter_3_Configuration.class,
            ApiV3DocumentationConfiguration.class})
    static class Context {

        // collaborators of other parts that these endpoints only hand work to
        @Bean
        DiscoveryBackupService discoveryBackupService() {
            return mock(DiscoveryBackupService.class);
        }

        @Bean
        DeviceConnectorChangeResolver deviceConnectorChangeResolver() {
            return mock(DeviceConnectorChangeResolver.class);
        }

        @Bean
        TagProjectionUseCase tagProjectionUseCase() {
            return mock(TagProjectionUseCase.class);
        }

        @Bean
        InternalPushService internalPushService() {
            return mock(InternalPushService.class);
        }

        @Bean
        DeletePushJobService deletePushJobService() {
            return mock(DeletePushJobService.class);
        }

        // the core reports no running jobs and no proxy connection, and accepts a push operation
        // without sending it to a device
        @Bean
        CoreApi coreApi() {
            final CoreApi coreApi = mock(CoreApi.class);
            when(coreApi.getOpManagement()).thenReturn(mock(OpManagement.class));
            when(coreApi.runPushOp(any(), any(), any())).thenAnswer(call -> PushOperation.builder()
                    .pushPreset(call.getArgument(0, PushPresetEntity.class))
                    .initializer(mock(PushOperationInitializer.class))
                    .responseHandler(mock(PushJobFinishedResponseHandler.class))
                    .executorInfo(call.getArgument(2))
                    .build());
            return coreApi;
        }

        @Bean
        LicensingClient licensingClient() {
            return mock(LicensingClient.class);
        }

        @Bean
        AccessKeyFactory accessKeyFactory() {
            return new DefaultAccessKeyFactory();
        }
    }

    @TempDir
    static Path directory;

    private static final DravevanUser ADMIN = new DravevanUser();

    static {
        ADMIN.setUserOrigin(UserOrigin.builder().webBrowserIp("127.0.0.1").build());
    }

    @Autowired
    private ApplicationContext appContext;

    @Autowired
    private Database database;

    @Autowired
    private RepositoryProvider repositoryProvider;

    @Autowired
    private ApiTokenEndpoint apiTokenEndpoint;

    @Autowired
    private LicensingClient licensingClient;

    @Autowired
    private WebApplicationContext webAppContext;

    private MockMvc mvc;

    @BeforeEach
    void connect() throws Exception {
        final AbstractDatabaseConfig config = new HsqlConfig(directory.resolve("dravevan").toString(), "hsql-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        final PublicRestService restService = PublicRestServiceImpl.builder()
                .privateDeviceService(mock(PrivateDeviceService.class))
                .privateScheduleService(mock(PrivateScheduleService.class))
                .privateBackupService(mock(PrivateBackupService.class))
                .stateManager(new StateManager(appContext, new ServiceRegistry()))
                .tokenModule(appContext.getBean(software.pritanor.token.TokenModule.class))
                .apiTokenRepo(repositoryProvider.lookup(ApiTokenRepository.class))
                .build();

        mvc = MockMvcBuilders.standaloneSetup(appContext.getBeansWithAnnotation(RestController.class).values().toArray())
                .setControllerAdvice(new ApiV3SecurityControllerAdvice())
                .setCustomArgumentResolvers(new PageableHandlerMethodArgumentResolver())
                .addMappedInterceptors(new String[]{"/api/v3/**"}, new AuthenticationInterceptor(restService))
                .addMappedInterceptors(new String[]{"/api/v3/credentials/**", "/api/v3/cli_mode_change_passwords/**"},
                        new CredentialsSecurityEndpointsInterceptor(restService))
                .build();
    }

    @Test
    void apiTokensAreCreatedListedUpdatedAndDeletedAndOnlyAValidOneIsAdmitted() throws Exception {
        final String token = createToken("scripts", false);

        mvc.perform(get("/api/v3/tags")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/v3/tags").header("Authorization", "Bearer " + token + "x")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/v3/tags").header("Authorization", token)).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/v3/tags").header("Authorization", "Bearer " + token)).andExpect(status().isOk());

        // the credential endpoints need the token's flag
        mvc.perform(get("/api/v3/credentials").header("Authorization", "Bearer " + token)).andExpect(status().isForbidden());
        final ApiTokenDto listed = tokenDto(token);
        assertThat(listed.getDescription()).isEqualTo("scripts");
        assertThat(apiTokenEndpoint.update(ApiTokenUpdateCommand.builder()
                .identity(listed.getIdentity()).description("scripts and credentials").allowAccessToCredentials(true).build(), ADMIN)
                .isSuccess()).isTrue();
        assertThat(tokenDto(token).getDescription()).isEqualTo("scripts and credentials");
        mvc.perform(get("/api/v3/credentials").header("Authorization", "Bearer " + token)).andExpect(status().isOk());

        assertThat(apiTokenEndpoint.delete(ApiTokenDeleteCommand.builder().identity(listed.getIdentity()).build(), ADMIN)
                .get().getSuccessfulRemovals()).hasSize(1);
        mvc.perform(get("/api/v3/tags").header("Authorization", "Bearer " + token)).andExpect(status().isUnauthorized());
    }

    @Test
    void cliModeChangePasswordIsCreatedReadUpdatedSecuredAndDeleted() throws Exception {
        final String token = createToken("cli", true);
        final String uuid = uuidOf(mvc.perform(json(post("/api/v3/cli_mode_change_passwords"), token,
                        "{\"password\":\"enable-secret\",\"description\":\"core\",\"highSecurityMode\":false}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());

        mvc.perform(json(post("/api/v3/cli_mode_change_passwords"), token, "{\"password\":\"\",\"highSecurityMode\":false}"))
                .andExpect(status().isBadRequest());
        mvc.perform(bearer(get("/api/v3/cli_mode_change_passwords/" + uuid), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.password").value("enable-secret"))
                .andExpect(jsonPath("$.description").value("core"));

        mvc.perform(json(put("/api/v3/cli_mode_change_passwords/" + uuid), token, "{\"description\":\"edge\"}"))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(post("/api/v3/cli_mode_change_passwords/" + uuid + ":enable_high_security_mode"), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/cli_mode_change_passwords"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.cliPasswords[0].description").value("edge"))
                .andExpect(jsonPath("$.cliPasswords[0].password").value("*****"))
                .andExpect(jsonPath("$.cliPasswords[0].highSecurityMode").value(true));

        mvc.perform(bearer(delete("/api/v3/cli_mode_change_passwords").param("uuids", uuid), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/cli_mode_change_passwords/" + uuid), token))
                .andExpect(status().isNotFound());
    }

    @Test
    void credentialsAreCreatedReadUpdatedSecuredAndDeleted() throws Exception {
        final String token = createToken("credentials", true);
        final String kept = uuidOf(mvc.perform(json(post("/api/v3/credentials"), token,
                        "{\"type\":\"USERNAME_PASSWORD\",\"username\":\"netops\",\"password\":\"secret\",\"highSecurityMode\":false}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());
        final String removed = uuidOf(mvc.perform(json(post("/api/v3/credentials"), token,
                        "{\"type\":\"USERNAME_PASSWORD\",\"username\":\"backup\",\"password\":\"other\",\"highSecurityMode\":false}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());

        // the same username and password again, and a password missing from its type
        mvc.perform(json(post("/api/v3/credentials"), token,
                        "{\"type\":\"USERNAME_PASSWORD\",\"username\":\"netops\",\"password\":\"secret\",\"highSecurityMode\":false}"))
                .andExpect(status().isConflict());
        mvc.perform(json(post("/api/v3/credentials"), token, "{\"type\":\"USERNAME_PASSWORD\",\"username\":\"netops\",\"highSecurityMode\":false}"))
                .andExpect(status().isBadRequest());

        mvc.perform(json(put("/api/v3/credentials/" + kept), token, "{\"description\":\"lab switches\"}"))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(post("/api/v3/credentials/" + kept + ":enable_high_security_mode"), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/credentials/" + kept), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value("netops"))
                .andExpect(jsonPath("$.password").value("*****"))
                .andExpect(jsonPath("$.description").value("lab switches"))
                .andExpect(jsonPath("$.credentialsType").value("USERNAME_PASSWORD"))
                .andExpect(jsonPath("$.highSecurityMode").value(true));

        mvc.perform(bearer(delete("/api/v3/credentials").param("uuids", removed), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/credentials"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.credentials.length()").value(1))
                .andExpect(jsonPath("$.credentials[0].uuid").value(kept));
    }

    @Test
    void tagsAreCreatedReadListedAndDeleted() throws Exception {
        final String token = createToken("tags", false);
        final String uuid = uuidOf(mvc.perform(json(post("/api/v3/tags"), token, "{\"name\":\"core\",\"backupStrippingPolicy\":\"DEFAULT\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());

        mvc.perform(json(post("/api/v3/tags"), token, "{\"name\":\"core\",\"backupStrippingPolicy\":\"DEFAULT\"}"))
                .andExpect(status().isConflict());
        mvc.perform(bearer(get("/api/v3/tags/" + uuid), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("core"));
        mvc.perform(bearer(get("/api/v3/tags").param("names", "core"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.tags[0].uuid").value(uuid));

        mvc.perform(bearer(delete("/api/v3/tags").param("uuids", uuid), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/tags/" + uuid), token))
                .andExpect(status().isNotFound());
    }

    @Test
    void zonesAreListedReadTaggedAndUntaggedAndTheDefaultZoneIsNotDeleted() throws Exception {
        final String token = createToken("zones", false);
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid("11111111-2222-3333-4444-555555555555");
        zone.setNumber("1");
        zone.setName("Headquarters");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        repositoryProvider.lookup(ZoneRepository.class).save(zone);
        final String tag = uuidOf(mvc.perform(json(post("/api/v3/tags"), token, "{\"name\":\"branch\",\"backupStrippingPolicy\":\"DEFAULT\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());

        mvc.perform(bearer(get("/api/v3/zones").param("names", "Headquarters"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.zones.length()").value(1))
                .andExpect(jsonPath("$.zones[0].uuid").value(zone.getUuid()))
                .andExpect(jsonPath("$.zones[0].proxyType").value("EMBEDDED"));
        mvc.perform(bearer(get("/api/v3/zones/" + zone.getUuid()), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Headquarters"))
                .andExpect(jsonPath("$.isDefault").value(true));
        mvc.perform(bearer(get("/api/v3/zones/unknown"), token)).andExpect(status().isNotFound());

        final String tagging = "{\"zoneUuids\":[\"" + zone.getUuid() + "\"],\"tagUuids\":[\"" + tag + "\"]}";
        mvc.perform(json(post("/api/v3/zones:tag"), token, tagging)).andExpect(status().isNoContent());
        mvc.perform(json(post("/api/v3/zones:untag"), token, tagging)).andExpect(status().isNoContent());

        mvc.perform(bearer(delete("/api/v3/zones/" + zone.getUuid()), token)).andExpect(status().isConflict());
    }

    @Test
    void zonesListedByAProxyTypeThatNoCaptionMatchesAreNone() throws Exception {
        final String token = createToken("proxy filter", false);
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid("22222222-3333-4444-5555-666666666666");
        zone.setNumber("7");
        zone.setName("Proxy filter");
        zone.setProxyType(ProxyType.EMBEDDED);
        repositoryProvider.lookup(ZoneRepository.class).save(zone);

        mvc.perform(bearer(get("/api/v3/zones").param("proxyTypes", "embedded"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.zones[?(@.uuid == '" + zone.getUuid() + "')]").exists());
        mvc.perform(bearer(get("/api/v3/zones").param("proxyTypes", "no such proxy"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.zones.length()").value(0));
    }

    @Test
    void zonesAreCreatedUpdatedGivenEachProxyAndDeleted() throws Exception {
        final String token = createToken("zone changes", false);
        final GroupEntity group = new GroupEntity();
        group.setLicenseKey("licence-key");
        repositoryProvider.lookup(GroupRepository.class).save(group);
        // the licensing server has accepted the zones and their changes: the test begins behind its check
        when(licensingClient.zoneAddition(any(), any(), any(), any()))
                .thenAnswer(call -> ZoneAdditionResponse.builder().zoneUuid(UUID.randomUUID().toString()).build());
        when(licensingClient.zoneUpdate(any(), any(), any(), any(), any())).thenReturn(ZoneUpdateResponse.builder().build());
        when(licensingClient.zoneRemoval(any(), any(), any())).thenReturn(ZoneRemovalResponse.builder().build());

        final String uuid = uuidOf(mvc.perform(json(post("/api/v3/zones"), token,
                        "{\"name\":\"Branch\",\"number\":\"2\",\"description\":\"branch office\",\"proxyType\":\"EMBEDDED\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());
        mvc.perform(json(post("/api/v3/zones"), token, "{\"name\":\"\",\"number\":\"3\",\"proxyType\":\"NETXMS_AGENT\"}"))
                .andExpect(status().isBadRequest());

        mvc.perform(json(put("/api/v3/zones/" + uuid), token, "{\"name\":\"Branch East\",\"number\":\"2\",\"description\":\"east\"}"))
                .andExpect(status().isNoContent());
        mvc.perform(json(post("/api/v3/zones/" + uuid + "/proxy:netxms"), token,
                        "{\"address\":\"127.0.0.1\",\"port\":4701,\"username\":\"admin\",\"password\":\"netxms\",\"tcpProxyNodeId\":7}"))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/zones/" + uuid), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Branch East"))
                .andExpect(jsonPath("$.description").value("east"))
                .andExpect(jsonPath("$.proxyType").value("NETXMS_AGENT"))
                .andExpect(jsonPath("$.netxmsProxy.address").value("127.0.0.1"))
                .andExpect(jsonPath("$.netxmsProxy.tcpProxyNodeId").value(7));

        final String accessKey = JsonPath.read(mvc.perform(bearer(post("/api/v3/zones/" + uuid + "/proxy:remote_core"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.accessKey").isNotEmpty()).andReturn().getResponse().getContentAsString(), "$.accessKey");
        mvc.perform(json(put("/api/v3/zones/" + uuid), token, "{\"name\":\"Branch East\",\"number\":\"2\",\"description\":\"remote\"}"))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/zones/" + uuid), token))
                .andExpect(jsonPath("$.proxyType").value("REMOTE_CORE"))
                .andExpect(jsonPath("$.description").value("remote"))
                .andExpect(jsonPath("$.remoteCoreProxy.accessKey").value(accessKey));
        mvc.perform(bearer(post("/api/v3/zones/" + uuid + "/proxy:embedded"), token))
                .andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/zones/" + uuid), token))
                .andExpect(jsonPath("$.proxyType").value("EMBEDDED"));

        final String tag = uuidOf(mvc.perform(json(post("/api/v3/tags"), token, "{\"name\":\"east\",\"backupStrippingPolicy\":\"DEFAULT\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString());
        mvc.perform(json(post("/api/v3/zones:tag"), token, "{\"zoneUuids\":[\"" + uuid + "\"],\"tagUuids\":[\"" + tag + "\"]}"))
                .andExpect(status().isNoContent());

        mvc.perform(bearer(delete("/api/v3/zones/" + uuid), token)).andExpect(status().isNoContent());
        mvc.perform(bearer(get("/api/v3/zones/" + uuid), token)).andExpect(status().isNotFound());
    }

    @Test
    void theApiDocumentListsTheV3EndpointsToASignedInUserOnly() throws Exception {
        final MockMvc docs = MockMvcBuilders.webAppContextSetup(webAppContext).build();

        docs.perform(get("/api/v3/docs")).andExpect(status().isFound()).andExpect(redirectedUrl("/"));

        final MockHttpSession session = signedInSession();
        docs.perform(get("/api/v3/docs").session(session))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.paths['/api/v3/zones'].post").exists())
                .andExpect(jsonPath("$.paths['/api/v3/credentials/{uuid}'].get").exists())
                .andExpect(jsonPath("$.paths['/api/v3/jobs/tasks/status'].get").exists())
                .andExpect(jsonPath("$.components.securitySchemes['token-security'].scheme").value("bearer"));
        docs.perform(get("/api/v3/ui").session(session))
                .andExpect(status().isFound())
                .andExpect(redirectedUrl("/api/v3/swagger-ui/index.html"));
        docs.perform(get("/api/v3/swagger-ui/index.html").session(session)).andExpect(status().isOk());
    }

    @Test
    void jobStatusesAreListed() throws Exception {
        final String token = createToken("jobs", false);

        mvc.perform(bearer(get("/api/v3/jobs/tasks/status"), token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.jobs.length()").value(0));
    }

    private String createToken(final String description, final boolean allowAccessToCredentials) {
        final Result<Identity> created = apiTokenEndpoint.create(ApiTokenCreateCommand.builder()
                .description(description).allowAccessToCredentials(allowAccessToCredentials).build(), ADMIN);
        assertThat(created.isSuccess()).isTrue();
        return apiTokenEndpoint.list(ApiTokenListCommand.builder().descriptions(List.of(description)).pageable(PageRequest.of(0, 10)).build(), ADMIN)
                .get(0).getToken();
    }

    private ApiTokenDto tokenDto(final String token) {
        final List<ApiTokenDto> tokens = apiTokenEndpoint.list(ApiTokenListCommand.builder().tokens(List.of(token)).pageable(PageRequest.of(0, 10)).build(), ADMIN);
        assertThat(tokens).hasSize(1);
        return tokens.get(0);
    }

    /**
     * An HTTP session whose Vaadin session has an account signed in, as the login screen leaves it.
     */
    private static MockHttpSession signedInSession() {
        final MockHttpSession httpSession = new MockHttpSession();
        final ReentrantLock lock = new ReentrantLock();
        final VaadinService service = mock(VaadinService.class, call -> "getSessionLock".equals(call.getMethod().getName())
                ? lock : Mockito.RETURNS_DEFAULTS.answer(call));
        final VaadinSession vaadinSession = new VaadinSession(service);
        vaadinSession.refreshTransients(new WrappedHttpSession(httpSession), service);
        vaadinSession.lock();
        VaadinSession.setCurrent(vaadinSession);
        try {
            SecurityUtils.authenticateUserSession(new SystemAccountEntity("admin", "password", Role.ADMINISTRATOR), "user-session");
        } finally {
            VaadinSession.setCurrent(null);
            vaadinSession.unlock();
        }
        httpSession.setAttribute(VaadinSession.class.getName() + ".vaadinServlet", vaadinSession);
        return httpSession;
    }

    private static MockHttpServletRequestBuilder bearer(final MockHttpServletRequestBuilder request, final String token) {
        return request.header("Authorization", "Bearer " + token);
    }

    private static MockHttpServletRequestBuilder json(final MockHttpServletRequestBuilder request, final String token, final String body) {
        return bearer(request, token).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    private static String uuidOf(final String resourceId) {
        return JsonPath.read(resourceId, "$.uuid");
    }
}
