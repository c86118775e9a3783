package net.dravevan.common.ui.widget;

import com.vaadin.ui.Component;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.dravevan.common.ui.Css;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.viritin.layouts.MWindow;

/**
 * The application's window, with a caption of one to four lines.
 */
public class FWindow extends MWindow {

    private static final long serialVersionUID = 3096962883286924802L;

    public FWindow() {
        super();
        addStyleName(Css.FWINDOW);
    }

    public FWindow withCaptionAsOneLine(String caption) {
        setCaptionAsHtml(false);
        setCaption(caption);
        return this;
    }

    public FWindow withCaptionAsTwoLines(String firstLine, String secondLine) {
        return withCaptionLines(firstLine, secondLine);
    }

    public FWindow withCaptionAsThreeLines(String firstLine, String secondLine, String thirdLine) {
        return withCaptionLines(firstLine, secondLine, thirdLine);
    }

    public FWindow withCaptionAsFourLines(String firstLine, String secondLine, String thirdLine, String fourthLine) {
        return withCaptionLines(firstLine, secondLine, thirdLine, fourthLine);
    }

    private FWindow withCaptionLines(String... lines) {
        setCaptionAsHtml(true);
        setCaption(Arrays.stream(lines)
                .map(line -> line == null ? "" : HtmlUtils.htmlEscape(line))
                .collect(Collectors.joining("<br>")));
        return this;
    }

    public FWindow withContent(Component content) {
        setContent(content);
        return this;
    }

    public FWindow withResizable(boolean resizable) {
        setResizable(resizable);
        return this;
    }

    public FWindow withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public FWindow withWidth(String width) {
        setWidth(width);
        return this;
    }

    public FWindow withHeight(float height, Unit unit) {
        setHeight(height, unit);
        return this;
    }
}
