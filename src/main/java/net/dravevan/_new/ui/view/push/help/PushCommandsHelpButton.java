/*
 * Builds the help button for the commands field of a Push Preset, whose hint window explains how
 * commands are sent to devices and points to two articles. The constructor first creates both
 * links, then passes the combined layout and a window configuration to withHintWindow. Only the
 * command parsing link takes its address from DocumentationProperties; the device variables link
 * has a literal address set in this class.
 */
package net.dravevan._new.ui.view.push.help;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Link;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.unsorted.ApplicationName;

import org.vaadin.viritin.layouts.MCssLayout;

public final class PushCommandsHelpButton extends QuestionMarkButton {
    private static final long serialVersionUID = -5390803876607697243L;

    public PushCommandsHelpButton(@NonNull final DocumentationProperties documentationProperties) {
        final Link pushCommandParsingLink = new Link("this Wiki article",
                new ExternalResource(documentationProperties.getPushCommandsParsingLink()));
        pushCommandParsingLink.setTargetName("_blank");
        pushCommandParsingLink.addStyleName("display-inline");
        // Its address is written here directly, so changing it means editing this line rather than
        // the documentation settings.
        final Link deviceVariablesWikiHelpLink = new Link("this Wiki article",
                new ExternalResource("https://wiki.example/display/DOCS/Device+Variables"));
        deviceVariablesWikiHelpLink.setTargetName("_blank");
        deviceVariablesWikiHelpLink.addStyleName("display-inline");

        // This configuration sets a relative X position of -435 and leaves centering at its
        // default, unlike the search and CLI mode windows, which set center(false).
        withHintWindow("Commands",
                new MCssLayout()
                        .add(new Span("In a Push Preset, you provide a command set to ")).add(new Span(ApplicationName.VALUE + ","))
                        .add(new Span(" and each of the commands will be push to the devices. Please see ")
                                .withStyleName("display-inline"))
                        .add(pushCommandParsingLink)
                        .add(new Span(
                                " for all possible options of providing commands and/or special characters " +
                                        "to devices. Device Variables can also be used as parts of commands, please see ")
                                .withStyleName("display-inline"))
                        .add(deviceVariablesWikiHelpLink)
                        .add(new Span(" for more info.")
                                .withStyleName("display-inline")),
                Configuration
                        .builder()
                        .windowStyle("config-push-help-window")
                        .relativeWindowPositionX(-435)
                        .build()
        );
    }
}
