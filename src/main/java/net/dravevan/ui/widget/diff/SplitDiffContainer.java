/*
 * Shows two backup entities side by side as a split diff, by replacing this component's Vaadin
 * composition root. Callers hand in the two header widgets first. Then render compares the entity
 * types, has the shared renderer produce HTML with unified mode switched off, and swaps the root
 * to one of three layouts. These are the two-column diff, a prompt that holds back very large
 * diffs, or a message explaining why no diff can be shown. The header widgets are kept in fields
 * and placed above each column or above the message.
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
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SplitDiffContainer extends CustomComponent implements DiffContainer {

    private static final long serialVersionUID = -8547497383509598113L;

    /**
     * Header widgets for the original and revised sides. Every layout builder reads them, so both
     * setters must run before render, and each rebuilt layout re-adds these same instances.
     */
    private DiffEntityInfoWidget originalEntityInfo;
    private DiffEntityInfoWidget revisedEntityInfo;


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

        // Entities of different types are never compared: the producer's HTML message is shown and
        // the renderer is not invoked. Objects.equals treats two null types as equal, so that pair
        // still goes on to rendering.
        if (!Objects.equals(original.getType(), revised.getType())) {
            buildUnableDiffLayout(ConfigTypeChangedMessageProducer.getMessageAsHtml(original, revised));

            return;
        }

        try {
            VaadinBackupDiffRenderer diffRenderer = VaadinBackupDiffRenderer.INSTANCE;

            // The flag is written into the caller's context before rendering, so the context is
            // left in split mode after this method returns.
            context.setUnifiedDiff(false);

            HtmlDiff diff = diffRenderer.render(original, revised, context, DiffRendererType.VAADIN);

            // The check is strict: 100000 rows go straight to the diff layout, while 100001 rows
            // show the confirmation prompt first. Either way the diff has already been computed,
            // and the prompt only delays putting its HTML into the page.
            if (diff.getSplit().getRowsCount() > 100000) {
                buildConfirmationLayout(diff);
            } else {
                buildDiffLayout(diff);
            }
        } catch (DiffRendererException e) {
            buildUnableDiffLayout(e.getMessage());
        }
    }

    /**
     * The Show listener captures the already rendered diff, so clicking it swaps the root to the
     * full layout without rendering again.
     */
    private void buildConfirmationLayout(HtmlDiff diff) {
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
     * Builds two columns, each with its header widget above a borderless panel that holds an HTML
     * label. The two split buffers are turned into strings here, and each label gets its own fixed
     * element id.
     */
    private void buildDiffLayout(HtmlDiff diff) {

        String original = diff.getSplit().getOriginal().toString();
        String revised = diff.getSplit().getRevised().toString();

        setCompositionRoot(new MHorizontalLayout()
                .withFullWidth()
                .add(new MVerticalLayout()
                        .withMargin(false)
                        .add(new MCssLayout().add(originalEntityInfo))
                        .add(new MPanel()
                                .withStyleName("borderless")
                                .withContent(new MCssLayout()
                                        .withFullWidth()
                                        .add(new MLabel()
                                                .withId("backup-diff-widget-split-label-original-id")
                                                .withContentMode(ContentMode.HTML)
                                                .withFullWidth()
                                                .withContent(original)))
                        )
                )
                .add(new MVerticalLayout()
                        .withMargin(false)
                        .add(new MCssLayout().add(revisedEntityInfo))
                        .add(new MPanel()
                                .withStyleName("borderless")
                                .withContent(new MCssLayout()
                                        .withFullWidth()
                                        .add(new MLabel()
                                                .withId("backup-diff-widget-split-label-revised-id")
                                                .withContentMode(ContentMode.HTML)
                                                .withFullWidth()
                                                .withContent(revised))))
                )
        );
    }

    /**
     * Serves both the type mismatch and the renderer error. The header widgets stay visible in two
     * borderless panels, and below a separator the reason is rendered as centered, large-font
     * HTML.
     */
    private void buildUnableDiffLayout(String reasonAsHtml) {
        setCompositionRoot(new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .add(new MHorizontalLayout()
                        .withFullWidth()
                        .add(new MVerticalLayout()
                                .withMargin(false)
                                .add(new MPanel()
                                        .withStyleName("borderless")
                                        .withContent(new MCssLayout().add(originalEntityInfo))))
                        .add(new MVerticalLayout()
                                .withMargin(false)
                                .add(new MPanel()
                                        .withStyleName("borderless")
                                        .withContent(new MCssLayout().add(revisedEntityInfo))))
                )
                .add(new MVerticalLayout()
                        .withFullWidth()
                        .add(new SeparatorHorizontal().withFullWidth())
                        .add(new MLabel()
                                .withValue(reasonAsHtml)
                                .withStyleName("text-center", "font-large")
                                .withContentMode(ContentMode.HTML)
                                .withFullWidth()
                        ))
        );
    }
}
