/*
 * Same SFP notice screen as SfpView, reachable under the "mike" name and likewise registered only
 * when the panopta profile is not active.
 */
package net.dravevan.ui.view;

import com.vaadin.spring.annotation.SpringView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

@Profile("!panopta")
@SpringView(name = MikeView.VIEW)
public class MikeView extends SfpView {

    private static final Logger log = LoggerFactory.getLogger(MikeView.class);

    private static final long serialVersionUID = 7124161403350988018L;
    public static final String VIEW = "mike";

    @Override
    public String getViewName() {
        return MikeView.VIEW;
    }
}
