/*
 * Wraps one checkbox and a hint button into a Vaadin field whose Boolean value means "do not
 * manage", so true is the un-managed state. The layout is built once in the constructor and handed
 * to the framework through initContent. Reads and writes of the value go straight to the inner
 * checkbox, and doSetValue maps null to false.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.QuestionMarkButton;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class DontManageDevicesCheckbox extends CustomField<Boolean> {

    private static final long serialVersionUID = -5150753304020287900L;

    /**
     * Inner checkbox that holds the real value; getValue reads it directly rather than any state
     * kept by CustomField itself.
     */
    private final MCheckBox manage;

    private final MHorizontalLayout content;

    public DontManageDevicesCheckbox() {
        addStyleName("text-center");
        // The 27px height and MIDDLE_LEFT alignment put the checkbox and the hint button on one
        // row, vertically centred.
        content = new MHorizontalLayout()
                .withHeight("27px")
                .add(manage = new MCheckBox("Do not manage these devices"), Alignment.MIDDLE_LEFT)
                .add(new QuestionMarkButton().withHintWindow("Do not manage this device", new MCssLayout()
                        .add(new Span("Devices in"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space" +
                                "-right"))
                        .add(new Span("can have two states - \"Managed\" and \"Un-managed\""), new Br())
                        .add(new Br())
                        .add(new Span("When you un-manage a device,"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space" +
                                "-right"))
                        .add(new Span("will not run any jobs on this device."))
                        .add(new Br())
                        .add(new Span("(discovery and backup will not run, and you can't do a Mass Config Push on this device)"))
                        .add(new Br())
                        .add(new Br())
                        .add(new Span("This allows you to disconnect / remove devices from your network, but keep them in"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left"))
                ), Alignment.MIDDLE_LEFT);
    }

    @Override
    protected Component initContent() {
        return content;
    }

    @Override
    public Boolean getValue() {
        return manage.getValue();
    }

    @Override
    public void setValue(Boolean value) {
        super.setValue(value);
    }

    @Override
    protected void doSetValue(Boolean value) {
        // Boolean.TRUE.equals turns null into false, so setValue(null) leaves the box unchecked
        // instead of failing.
        manage.setValue(Boolean.TRUE.equals(value));
    }

}
