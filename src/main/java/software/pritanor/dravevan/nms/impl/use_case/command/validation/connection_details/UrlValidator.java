package software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Server URL format check of the URL-based importers: an http or https URL with a host.
 */
final class UrlValidator {

    static boolean validate(String url) {
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private UrlValidator() {
    }
}
