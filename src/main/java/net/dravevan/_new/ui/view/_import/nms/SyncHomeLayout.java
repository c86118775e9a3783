/*
 * Supplies the NMS sync home page to AbstractHomeLayout, giving its title, a multi-paragraph
 * description and the caption above the preset list. It also listens for sync preset events and,
 * when a preset is created, passes its id to addPreset so the new preset appears on the page.
 */
package net.dravevan._new.ui.view._import.nms;

import lombok.NonNull;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.ui.widget.presets.AbstractHomeLayout;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import software.pritanor.dravevan.nms.spi.event.AbstractSyncPresetEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetCreatedEvent;

final class SyncHomeLayout extends AbstractHomeLayout<SyncPresetPreviewDto> implements EventListener<AbstractSyncPresetEvent> {

    private static final long serialVersionUID = 4017854317281918341L;

    /**
     * The role is handed straight to the base layout, which holds it.
     */
    public SyncHomeLayout(@NonNull Role role) {
        super(role);
    }

    @Override
    public String getTitle() {
        return "Welcome to the NMS Sync home page";
    }

    @Override
    public MCssLayout getDescLayout() {
        // A single Br ends a line and a pair of Br leaves a paragraph gap. ApplicationName.VALUE
        // is spliced into the text wherever the product is named.
        return new MCssLayout()
                .add(new Span(ApplicationName.VALUE + " supports syncing (adopting) devices from many external NMS / RMM systems."))
                .add(new Br())
                .add(new Span("This approach allows you to automate your device addition process."))
                .add(new Br())
                .add(new Br())
                .add(new Span("After configuring NMS sync, you only need to add devices into your NMS, and " +
                        ApplicationName.VALUE + " will adopt them from the NMS automatically."))
                .add(new Br())
                .add(new Br())
                .add(new Span("NMS sync can be scheduled - you simply need to select an existing (or use the default) schedule."))
                .add(new Br())
                .add(new Span("With this configuration, " + ApplicationName.VALUE + " will sync against the NMS periodically."));
    }

    @Override
    protected String getPresetsCaption() {
        return "Here are your Sync presets:";
    }

    @Override
    public void onEvent(AbstractSyncPresetEvent event) {
        // Only creation events are handled, and any other AbstractSyncPresetEvent subtype is
        // ignored.
        if (event instanceof SyncPresetCreatedEvent) {

            addPreset(event.getSyncPresetId());
        }
    }
}
