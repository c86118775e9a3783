/*
 * Static notice screen showing an image, a fixed message and a Back button that resolves the empty
 * view name, which LoginView registers. Each entry clears and rebuilds the content. MikeView
 * subclasses it to show the same screen under another name.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Image;

import java.io.Serializable;

import net.dravevan._new.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * The view is only registered when the panopta Spring profile is not active.
 */
@Profile("!panopta")
@SpringView(name = SfpView.VIEW)
public class SfpView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(SfpView.class);

    private static final long serialVersionUID = -8048681881070345823L;
    public static final String VIEW = "sfp";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi();
    }

    private void buildUi() {

        // Clearing first keeps repeated entries from stacking copies of the layout.
        super.removeAllComponents();

        add(
                new MVerticalLayout()
                        .withUndefinedWidth()
                        .add(new Image("", new ThemeResource("img/dravevan-sfp.png")))
                        .add(new MLabel("This one is for your Mike - Dravevan now has SFP ports."), Alignment.MIDDLE_CENTER)
                        .add(new MButton("Back").withListener((Button.ClickListener & Serializable) e -> resolveView("")), Alignment.MIDDLE_CENTER),
                Alignment.MIDDLE_CENTER);

    }
}
