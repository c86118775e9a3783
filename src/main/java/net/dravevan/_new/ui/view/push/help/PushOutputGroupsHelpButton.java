/*
 * Builds the help button for output groups, whose hint window explains that devices returning
 * identical output during a push share one group, and links to further documentation. The link
 * target comes from DocumentationProperties and opens in a new window. The link shares the
 * display-inline style with the surrounding spans, so text and link read as one sentence.
 */
package net.dravevan._new.ui.view.push.help;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Link;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.QuestionMarkButton;

import org.vaadin.viritin.layouts.MCssLayout;

public final class PushOutputGroupsHelpButton extends QuestionMarkButton {
    private static final long serialVersionUID = -1813965027498683070L;

    public PushOutputGroupsHelpButton(@NonNull final DocumentationProperties documentationProperties) {
        final Link outputGroupsHelpLink = new Link("this Wiki article",
                new ExternalResource(documentationProperties.getOutputGroupsHelpLink()));
        outputGroupsHelpLink.setTargetName("_blank");
        outputGroupsHelpLink.addStyleNames("display-inline");

        // Only the window style is configured here; centering and position are left to the
        // Configuration defaults.
        withHintWindow("Output groups",
                new MCssLayout()
                        .add(new Span("A new \"Output Group\" is created for each unique output during the push. If 2 devices reply" +
                                " with the same output, both devices are assigned to a single output group belonging to that " +
                                "unique output. Please see ")
                                .withStyleName("display-inline"))
                        .add(outputGroupsHelpLink)
                        .add(new Span(" for more details on how Output Grouping works.")
                                .withStyleName("display-inline")),
                Configuration
                        .builder()
                        .windowStyle("config-push-help-window")
                        .build()
        );
    }
}
