/*
 * Shows two backup entities as one unified diff, by replacing this component's Vaadin composition
 * root. The two header widgets are set first. Then render checks that the entity types match,
 * renders with unified mode switched on, and shows one of three layouts: the diff, a prompt for
 * diffs over the row limit, or a message when no diff can be produced.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomComponent;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.impl.backup.ConfigTypeChangedMessageProducer;
import net.dravevan.business.diff2.renderer.impl.backup.html.vaadin.VaadinBackupDiffRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiff;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.data.schema.backup.BackupEntity;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

class UnifiedDiffContainer extends CustomComponent implements DiffContainer {

    private static final long serialVersionUID = 6313285330112397231L;

    /**
     * Read by every layout builder, so addOriginalLinesInfo and addRevisedLinesInfo must be called
     * before render. A layout holds a reference to the widgets themselves rather than to copies.
     */
    private DiffEntityInfoWidget originalEntityInfo;
    private DiffEntityInfoWidget revisedEntityInfo;

    public UnifiedDiffContainer() {
    }

    @Override
    public void addOriginalLinesInfo(@NonNull DiffEntityInfoWidget info) {
        this.originalEntityInfo = info;
    }

    @Override
    public void addRevisedLinesInfo(@NonNull DiffEntityInfoWidget info) {
        this.revisedEntityInfo = info;
    }

    @Override
    public void render(@NonNull BackupEntity original, @NonNull BackupEntity revised, @NonNull HtmlDiffRendererContext context) {

        // Mismatched types skip rendering entirely and show the producer's HTML message. Two null
        // types count as equal under Objects.equals.
        if (!Objects.equals(original.getType(), revised.getType())) {
            buildUnableDiffLayout(ConfigTypeChangedMessageProducer.getMessageAsHtml(original, revised));

            return;
        }

        try {
            VaadinBackupDiffRenderer diffRenderer = VaadinBackupDiffRenderer.INSTANCE;

            // Sets unified mode on the caller's context, which keeps that setting after this
            // method returns.
            context.setUnifiedDiff(true);

            HtmlDiff diff = diffRenderer.render(original, revised, context, DiffRendererType.VAADIN);

            // The HTML string is extracted before the size check, so the prompt path and the
            // direct path hold the same finished text.
            String content = diff.getUnified().getUnified().toString();

            // The limit applies to the unified row count and is strict: 100000 rows render at
            // once, while 100001 rows show the prompt.
            if (diff.getUnified().getRowsCount() > 100000) {
                buildConfirmationLayout(content);
            } else {
                buildDiffLayout(content);
            }
        } catch (DiffRendererException e) {
            buildUnableDiffLayout(e.getMessage());
        }
    }

    /**
     * Clicking Show calls buildDiffLayout with the captured string and does not render again.
     */
    private void buildConfirmationLayout(String diff) {
        setCompositionRoot(new MVerticalLayout()
                .withFullWidth()
                .withSpacing(false)
                .withMargin(new MarginInfo(true, false, false, false))
                .add(new MCssLayout(new H3("Show large diff?")), Alignment.MIDDLE_CENTER)
                .add(new MCssLayout().add(new Span("This diff has more than 100000 lines." +
                        " Rendering very large diffs like this can freeze your browser.")), Alignment.MIDDLE_CENTER)
                .add(new MHorizontalLayout().withMargin(new MarginInfo(true, false, true, false))
                        .add(new MButton("Show").withListener(event -> buildDiffLayout(diff))), Alignment.MIDDLE_CENTER)
        );
    }

    /**
     * The header widgets share one full-width row above a single HTML label that holds the whole
     * diff. There are no panels and no element ids.
     */
    private void buildDiffLayout(String diff) {

        setCompositionRoot(new MVerticalLayout()
                .withMargin(false)
                .add(new MHorizontalLayout()
                        .withFullWidth()
                        .add(originalEntityInfo)
                        .add(revisedEntityInfo))
                .add(new MLabel().withContentMode(ContentMode.HTML).withFullWidth().withContent(diff))
        );
    }

    /**
     * The header row matches the diff layout, and below a separator the reason is shown as
     * centered, large-font HTML.
     */
    private void buildUnableDiffLayout(String reasonAsHtml) {
        setCompositionRoot(new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .add(new MHorizontalLayout()
                        .withFullWidth()
                        .add(originalEntityInfo)
                        .add(revisedEntityInfo))
                .add(new MVerticalLayout()
                        .withFullWidth()
                        .add(new SeparatorHorizontal().withFullWidth())
                        .add(new MLabel()
                                .withFullWidth()
                                .withStyleName("text-center", "font-large")
                                .withContentMode(ContentMode.HTML)
                                .withContent(reasonAsHtml)))
        );

    }
}
