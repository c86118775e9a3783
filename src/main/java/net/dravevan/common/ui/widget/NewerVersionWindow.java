package net.dravevan.common.ui.widget;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Link;
import com.vaadin.ui.UI;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Tells about a newer version of the product: its number, what it brings and where to get it.
 */
public class NewerVersionWindow extends FWindow {

    private static final long serialVersionUID = -2810883225787806009L;

    public NewerVersionWindow() {
        super();
        setResizable(false);
        setModal(true);
    }

    public void show(String version, String url, String description) {
        withCaptionAsOneLine("Version " + version + " is available");
        Link link = new Link(url, new ExternalResource(url));
        link.setTargetName("_blank");
        setContent(new MVerticalLayout()
                .withWidth("500px")
                .add(new MLabel(description).withFullWidth())
                .add(link));
        if (getParent() == null) {
            UI.getCurrent().addWindow(this);
        }
        center();
    }
}
