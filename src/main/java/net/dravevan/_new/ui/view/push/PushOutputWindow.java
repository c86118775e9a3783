/*
 * Opens a window with a full-size, non-wrapping text area that either mirrors an existing text
 * area in both directions or shows a fixed string read-only. The constructor builds the layout
 * once. Each show call loads the content and then opens the window on the UI bound to the calling
 * thread.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.HasValue;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;

import org.vaadin.viritin.layouts.MVerticalLayout;

final class PushOutputWindow extends FWindow {

	private static final long serialVersionUID = 4428475109219929369L;

	private final TextArea textArea;
	private final HasValue.ValueChangeListener<String> textChangeListener;

	PushOutputWindow(@NonNull String groupName) {
		this(groupName, null);
	}

	PushOutputWindow(@NonNull String groupName, HasValue.ValueChangeListener<String> textChangeListener) {

		this.textChangeListener = textChangeListener;

		withCaptionAsOneLine(groupName);

		setWidth("40%");
		setHeight("40%");

		this.textArea = new TextArea();
		this.textArea.setSizeFull();
		this.textArea.setWordWrap(false);
		// EAGER mode fires a value change on every keystroke, so the parent area and any extra
		// listener see edits as they are typed.
		this.textArea.setValueChangeMode(ValueChangeMode.EAGER);

		setContent(new MVerticalLayout().withSpacing(false).withMargin(true).withFullHeight().add(this.textArea));
	}

	void invertColorScheme() {
		this.textArea.setStyleName("terminal");
	}

	void show(@NonNull TextArea parentTextArea) {
		this.textArea.setValue(parentTextArea.getValue());
		// Copying the parent's limit makes text typed here obey the same maximum length as the
		// parent.
		this.textArea.setMaxLength(parentTextArea.getMaxLength());

		// Edits are written back to the parent first and then passed to the optional listener. The
		// intersection cast makes the lambda serializable along with the window.
		this.textArea.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) e -> {
			parentTextArea.setValue(e.getValue());

			if(Objects.nonNull(textChangeListener)) {
				textChangeListener.valueChange(e);
			}
		});

		// Pushes later changes in the parent into this copy, which completes the two-way link.
		parentTextArea.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) e -> this.textArea.setValue(e.getValue()));

		UiUtils.showWindow(this, UI.getCurrent());
	}

	void show(final String output) {
		// The area is made writable only for the update and then locked again, so the shown output
		// cannot be edited.
		this.textArea.setReadOnly(false);
		this.textArea.clear();
		this.textArea.setValue(output);
		this.textArea.setReadOnly(true);

		UiUtils.showWindow(this, UI.getCurrent());
	}
}
