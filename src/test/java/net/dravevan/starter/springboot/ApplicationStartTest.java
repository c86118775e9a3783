package net.dravevan.starter.springboot;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.system.state.StateManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the whole program as its main method does, on a data folder of its own. A first start
 * finds no config file, so its boot ends asking for the setup wizard: "/" serves the wizard's first
 * step, and the REST API answers the health call (refused without an API token).
 */
@SpringBootTest(classes = Application.class, webEnvironment = WebEnvironment.RANDOM_PORT)
@DirtiesContext
class ApplicationStartTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void properties(final DynamicPropertyRegistry registry) {
        registry.add("dravevan.home", home::toString);
    }

    @LocalServerPort
    private int port;

    @Autowired
    private StateManager stateManager;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @Test
    void firstStartServesTheSetupWizardAndAnswersTheHealthCall() throws Exception {
        // The boot chain runs once the context has started; the state manager applies its outcome.
        for (int i = 0; i < 60 && !"wizard/eula".equals(stateManager.getViewName(false, null)); i++) {
            Thread.sleep(500);
        }
        assertThat(stateManager.getViewName(false, null)).isEqualTo("wizard/eula");

        HttpResponse<String> page = send(HttpRequest.newBuilder(url("/")).GET());
        assertThat(page.statusCode()).isEqualTo(200);
        Matcher appId = Pattern.compile("id=\"(ROOT-\\d+)\"").matcher(page.body());
        assertThat(appId.find()).isTrue();

        // What the browser asks next: the UI's first state, rendered on the server.
        String location = URLEncoder.encode(url("/").toString(), StandardCharsets.UTF_8);
        HttpResponse<String> ui = send(HttpRequest.newBuilder(url("/?v-browserDetails=1&theme=dravevan&v-appId="
                + appId.group(1) + "&v-loc=" + location + "&v-wn=" + appId.group(1)))
                .POST(HttpRequest.BodyPublishers.noBody()));
        assertThat(ui.statusCode()).isEqualTo(200);
        assertThat(ui.body()).contains("#!wizard\\\\/eula").contains("End-User License Agreement");

        HttpResponse<String> health = send(HttpRequest.newBuilder(url("/api/v2/health")).GET());
        assertThat(health.statusCode()).isEqualTo(401);
        assertThat(health.body()).contains("Authentication failed");
    }

    private URI url(final String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    private HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
