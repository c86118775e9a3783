package net.dravevan.common.ui.components;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.SerializableConsumer;
import com.vaadin.ui.Button;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.themes.ValoTheme;

import elemental.json.Json;

import java.io.Serializable;

import org.vaadin.viritin.button.MButton;

/**
 * A button that copies its text to the clipboard in the browser and then reports whether that
 * worked.
 */
public class CopyToClipboardComponent extends MButton {

    private static final long serialVersionUID = 8167402911356640577L;

    private String text = "";

    public CopyToClipboardComponent(SerializableConsumer<Boolean> resultListener) {
        super();
        withIcon(VaadinIcons.COPY_O).withStyleName(ValoTheme.BUTTON_BORDERLESS, ValoTheme.BUTTON_ICON_ONLY)
                .withDescription("Copy to clipboard");
        addClickListener((Button.ClickListener & Serializable) event -> {
            JavaScript javaScript = JavaScript.getCurrent();
            String callback = "dravevanCopied" + getConnectorId();
            javaScript.addFunction(callback, arguments -> {
                javaScript.removeFunction(callback);
                resultListener.accept(arguments.getBoolean(0));
            });
            javaScript.execute("(function(text, done) {"
                    + "  function fallback() {"
                    + "    var area = document.createElement('textarea'); area.value = text;"
                    + "    document.body.appendChild(area); area.select();"
                    + "    var ok = false; try { ok = document.execCommand('copy'); } catch (e) { ok = false; }"
                    + "    document.body.removeChild(area); done(ok);"
                    + "  }"
                    + "  if (navigator.clipboard && window.isSecureContext) {"
                    + "    navigator.clipboard.writeText(text).then(function() { done(true); }, fallback);"
                    + "  } else { fallback(); }"
                    + "})(" + Json.create(text).toJson() + ", " + callback + ");");
        });
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
