package org.vaadin.viritin.label;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;

/**
 * Stand-in for the Viritin add-on's label (not served by Maven Central): a server-side
 * {@link Label} with the fluent members this program calls. No widgetset is needed.
 */
public class MLabel extends Label {

    public MLabel() {
        super();
    }

    public MLabel(String content) {
        super(content);
    }

    public MLabel(String content, ContentMode contentMode) {
        super(content, contentMode);
    }

    public MLabel withContent(String content) {
        setValue(content);
        return this;
    }

    public MLabel withValue(String value) {
        setValue(value);
        return this;
    }

    public MLabel withContentMode(ContentMode contentMode) {
        setContentMode(contentMode);
        return this;
    }

    public MLabel withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MLabel withDescription(String description) {
        setDescription(description);
        return this;
    }

    public MLabel withId(String id) {
        setId(id);
        return this;
    }

    public MLabel withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MLabel withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MLabel withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MLabel withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MLabel withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }
}
