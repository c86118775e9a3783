/*
 * Builds a help button explaining CLI mode handling for Push Presets, whose hint window mixes text
 * spans with two links whose targets come from the injected DocumentationProperties. All the work
 * happens in the constructor: the links are prepared first, then handed to withHintWindow together
 * with the layout and a window configuration.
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

public final class EnableConfigureModeHelpButton extends QuestionMarkButton {
    private static final long serialVersionUID = 6571427785037614087L;

    public EnableConfigureModeHelpButton(@NonNull final DocumentationProperties documentationProperties) {
        // Each link opens in a new browser window through the _blank target name, and the
        // display-inline style lets it sit in the sentence flow beside the spans.
        final Link cliModeHelpLink = new Link("this Wiki article",
                new ExternalResource(documentationProperties.getCliModeHelpLink()));
        cliModeHelpLink.setTargetName("_blank");
        cliModeHelpLink.addStyleNames("display-inline");
        final Link deviceModeTableLink = new Link("this Wiki table",
                new ExternalResource(documentationProperties.getDeviceModeTableLink()));
        deviceModeTableLink.setTargetName("_blank");
        deviceModeTableLink.addStyleNames("display-inline");

        // The pieces are added in reading order, and each span and link carries display-inline so
        // they flow as one paragraph. The configuration matches the search help window: the same
        // style, with centering turned off.
        withHintWindow("CLI modes",
                new MCssLayout()
                        .add(new Span(ApplicationName.VALUE)
                                .withStyleName("display-inline"))
                        .add(new Span(" can ensure that each device in the Push Preset" +
                                " is in a desired CLI mode before your specified commands are pushed. Please see ")
                                .withStyleName("display-inline"))
                        .add(cliModeHelpLink)
                        .add(new Span(" for more details, or ")
                                .withStyleName("display-inline"))
                        .add(deviceModeTableLink)
                        .add(new Span(" for info on how modes behave on different device types.")
                                .withStyleName("display-inline")),
                Configuration
                        .builder()
                        .windowStyle("config-push-help-window")
                        .center(false)
                        .build()
        );
    }
}
