/*
 * Home page for Config Push presets that supplies the title, the introductory text and the presets
 * caption to AbstractHomeLayout. Preset events it receives are passed on to addPreset or
 * addClonedPreset, together with the preset id each event carries. Any other event type is
 * ignored.
 */
package net.dravevan._new.ui.view.push;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedWithOutputGroupEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetCreatedEvent;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.ui.widget.presets.AbstractHomeLayout;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.AbstractDravevanEvent;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Home page for Config Push presets. It receives every AbstractDravevanEvent and reacts only to
 * preset creation and cloning events.
 */
public class PushHomeLayout extends AbstractHomeLayout<PushPresetPreviewProjectionDto>
        implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = -1000399333684084385L;

    /**
     * The role is passed straight to the base layout.
     */
    protected PushHomeLayout(@NonNull final Role role) {
        super(role);
    }

    @Override
    public String getTitle() {
        return "Welcome to the Config Push home page";
    }

    @Override
    public MCssLayout getDescLayout() {
        // Builds a new layout on each call. ApplicationName.VALUE is inserted into two of the
        // lines, and each Br ends a line while paired Br elements separate paragraphs.
        return new MCssLayout()
                .add(new Span("Config Push in " + ApplicationName.VALUE + " can be useful in two ways:"))
                .add(new Br())
                .add(new Span("- sending a configuration command to reconfigure many devices easily"))
                .add(new Br())
                .add(new Span("- comparing the command output from many devices to each other"))
                .add(new Br())
                .add(new Br())
                .add(new Span("This allows you to automate many configuration tasks around your network."))
                .add(new Br())
                .add(new Br())
                .add(new Span("You currently have no Config Push presets."))
                .add(new Br())
                .add(new Span("Here is how Config Push presets work."))
                .add(new Br())
                .add(new Br())
                .add(new Span("To get started, you need to create a Config Push preset."))
                .add(new Br())
                .add(new Span("Click the \"Add preset\" button to create one."))
                .add(new Br())
                .add(new Br())
                .add(new Span("After you create a preset, you can save it, and then execute it at any time."))
                .add(new Br())
                .add(new Span(ApplicationName.VALUE + " will automatically group device output into logical groups."))
                .add(new Br())
                .add(new Br())
                .add(new Span("You can use this to compare the command output between devices."))
                .add(new Br())
                .add(new Span("This makes it easy to spot errors when you push configuration to devices."));
    }

    @Override
    protected String getPresetsCaption() {
        return "Here are your Config Push presets:";
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // A null event is ignored rather than failing on the instanceof checks.
        if (event == null) {
            return;
        }

        if (event instanceof PushPresetCreatedEvent) {
            // A newly created preset is added by its id.
            addPreset(((PushPresetCreatedEvent) event).getPushPresetId());

        } else if (event instanceof PushPresetClonedWithOutputGroupEvent) {
            // Clones made with an output group go to addClonedPreset, while plain clones are added
            // like new presets. When an event matches more than one instanceof test, only the
            // first matching branch runs.
            addClonedPreset(((PushPresetClonedWithOutputGroupEvent) event).getPushPresetId());

        } else if (event instanceof PushPresetClonedEvent) {
            addPreset(((PushPresetClonedEvent) event).getPushPresetId());
        }
    }
}
