/*
 * Shows the comments attached to one target object of type T in a window, and lets the user list,
 * add and delete them. Saving, deleting, fetching and caption text all come from a Config of four
 * callbacks. The caller sets a Config and then calls showComments. That sets the footer mode,
 * builds the caption from the target's header lines, and creates a lazy list that loads pages of
 * 50 comments, newest first. Events passed to onEvent keep the list current: added comments are
 * put first, removals rebuild the list, and removal of the target itself closes the window.
 * Hashtags in comment text are shown as styled spans.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.support.PageableWrapper;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.vaadin.alump.lazylayouts.LazyComponentContainer;
import org.vaadin.alump.lazylayouts.LazyComponentProvider;
import org.vaadin.alump.lazylayouts.LazyComponentRequestEvent;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * setConfig must be called before showComments. updateWindowCaption reads config without a null
 * check, while refresh skips its work when config is null.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CommentWindow<T> extends FWindow implements EventListener<AbstractDravevanEvent> {

    // PARTIAL shows only the "Add a comment" link in the footer. FULL shows the text area with
    // Cancel and Submit, and showComments focuses the area.
    public enum DisplayMode {
        PARTIAL,
        FULL
    }

    private static final long serialVersionUID = -8905211661647494389L;

    // The number of comments fetched for each lazy-load request, so the first request returns at
    // most the 50 newest.
    private static final int PAGE_SIZE = 50;
    private static final String LINE_SEPARATOR = "\n";
    // Matches a '#' and at least one more character, reluctantly, up to the next whitespace, an
    // angle-bracket tag, another '#' or the end. For "see #foo bar" the match is "#foo", and
    // "#a#b" gives "#a" and then "#b".
    private static final Pattern HASH_TAG_PATTERN = Pattern.compile("#.+?(?=\\s|<.+>|#|$)");

    // Formats each comment's time with an unpadded day, a short English month, a four-digit year
    // and a 12-hour time with an AM/PM marker.
    private final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.US);

    // Holds either commentsLayout or the "no comments" layout. refresh, showNoComments, ADD events
    // and Submit swap its content.
    private final MPanel scrollableContainer = new MPanel()
            .withStyleName("body", "borderless", "padding-top", "padding-bottom")
            .withFullHeight();
    private final MLabel noCommentsLabel = new MLabel("No comments found.")
            .withStyleName("text-center")
            .withFullWidth();
    private final Footer footer;

    // READ_ONLY disables the delete, Cancel and Submit buttons and hides the "Add a comment" link.
    private final Role role;
    // Stays null until setConfig is called, and refresh does nothing while it is null.
    private Config<T> config;
    private final T commentsTarget;
    // Replaced by a new layout on each refresh, and null until the first refresh that runs with a
    // config set.
    private LazyVerticalLayout commentsLayout;

    // Loads nothing; comments are fetched only once showComments runs. A null role throws
    // NullPointerException through Lombok. A null commentsTarget makes onEvent ignore every event.
    public CommentWindow(@NonNull Role role, T commentsTarget) {
        this.role = role;
        this.commentsTarget = commentsTarget;

        this.center();
        this.setClosable(true);
        this.setResizable(false);
        this.addCloseShortcut(KeyCode.ESCAPE);

        this.withStyleName("z-index-20000", "comments-window");
        this.footer = new Footer();

        final MVerticalLayout content = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withWidth("550px")
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .add(scrollableContainer)
                .add(footer);

        this.setContent(content);
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Events that reach a detached window, or one without a target, are dropped, so a closed
        // window is never updated.
        if (!isAttached() || Objects.isNull(commentsTarget)) {
            return;
        }

        if (event instanceof CommentEvent) {
            final CommentEvent commentEvent = (CommentEvent) event;

            // An equal target is handled directly, but only for events about CommentEntity, so
            // events about other classes are ignored.
            if (Objects.equals(commentEvent.getCommentTarget(), commentsTarget)) {
                if (Objects.equals(commentEvent.getClazz(), CommentEntity.class)) {
                    this.onCommentEvent(commentEvent);
                }
            } else {
                // API token comments are matched by token value when the target is a DTO
                if (commentEvent.getCommentTarget().getClass().equals(ApiTokenEntity.class) && commentsTarget instanceof ApiTokenDto) {
                    final String apiToken = ((ApiTokenEntity) commentEvent.getCommentTarget()).getToken();

                    // Entity and DTO are different types and never compare equal, so their token
                    // strings are compared instead.
                    if (apiToken.equals(((ApiTokenDto) commentsTarget).getToken()) && Objects.equals(commentEvent.getClazz(), CommentEntity.class)) {
                        this.onCommentEvent(commentEvent);
                    }
                }
            }

        }
        else if (event instanceof EntityChangeEvent) {
            final EntityChangeEvent entityChangeEvent = (EntityChangeEvent) event;

            // Only REMOVE of this exact target closes the window; other operations on it are
            // ignored.
            if (Objects.equals(entityChangeEvent.getEntity(), commentsTarget)
                    && entityChangeEvent.getOperation().equals(EntityOperation.REMOVE)) {

                this.close();
            }
        }
        else if (event instanceof EntitySetChangeEvent) {
            final EntitySetChangeEvent entitySetChangeEvent = (EntitySetChangeEvent) event;

            this.onEntitySetChangeEvent(entitySetChangeEvent);
        }
    }

    // Any earlier list is rebuilt from page 0. The text area is focused only in FULL, because in
    // PARTIAL it is not in the footer.
    public void showComments(DisplayMode mode) {
        this.footer.applyMode(mode);

        this.updateWindowCaption();
        this.refresh();

        UiUtils.showWindow(this, UI.getCurrent());
        this.focus();

        if (Objects.equals(DisplayMode.FULL, mode)) {
            this.footer.setAreaFocus();
        }
    }

    // MODIFY leaves shown widgets as they are. ADD puts the new comment at index 0, matching the
    // createTime descending order. REMOVE rebuilds the whole list.
    private void onCommentEvent(CommentEvent commentEvent) {
        switch (commentEvent.getOperation()) {
            case MODIFY:
                break;

            case ADD:
                // If the "no comments" label is showing, the list is put back before the first
                // comment is added to it.
                if (scrollableContainer.getContent() != commentsLayout) {
                    scrollableContainer.setContent(commentsLayout);
                }
                final CommentEntity comment = (CommentEntity) commentEvent.getEntity();
                commentsLayout.addComponent(new SingleCommentWidget(comment, commentsTarget), 0);
                break;

            case REMOVE:
                this.refresh();
                break;

            default:
                // Any operation not listed above throws.
                throw new UnsupportedOperationException("Unsupported operation for value: " + commentEvent.getOperation());
        }
    }

    private void onEntitySetChangeEvent(EntitySetChangeEvent entitySetChangeEvent) {
        if (entitySetChangeEvent.getOperation().equals(EntitySetOperation.REMOVE)) {
            // The window closes if any entity in the removed set equals the target.
            final Optional<? extends AbstractEntity> entity = entitySetChangeEvent.getEntities().stream().filter(f -> f.equals(commentsTarget)).findFirst();
            if (entity.isPresent()) {
                this.close();
            }
        }
    }

    // Builds a new layout and a new PageableWrapper at page 0, size 50, sorted by createTime
    // descending. The lambda captures the wrapper and commentsLazyLoading advances it, so each
    // refresh starts paging again from the top.
    private void refresh() {
        if (Objects.nonNull(config)) {
            final PageableWrapper pageableWrapper = new PageableWrapper(PageRequest.of(0,
                    PAGE_SIZE,
                    Sort.Direction.DESC,
                    "createTime"));

            commentsLayout = new LazyVerticalLayout();
            commentsLayout.setHeightUndefined();
            commentsLayout.setWidth("100%");
            commentsLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
            commentsLayout.setMargin(new MarginInfo(true, false));
            commentsLayout.setLazyLoadingIndicator(UiUtils.buildIndeterminateProgressBar());
            commentsLayout.setSpacing(true);
            // The provider is cast to an intersection with Serializable so it can be serialized
            // with the component. It runs its work through UiUtils.accessUi on this window's UI.
            this.commentsLayout.enableLazyLoading((LazyComponentProvider & Serializable) event -> UiUtils.accessUi(getUI(), () -> commentsLazyLoading(pageableWrapper, event)));

            this.scrollableContainer.setContent(commentsLayout);
        }
    }

    // Fetches the current page with a copy of the current user and appends one widget per comment.
    // It then advances the wrapper or stops loading. For 120 comments: page 0 gives 50 and moves
    // on, page 1 gives 50, and page 2 gives 20 with hasNext false, so loading is disabled.
    private void commentsLazyLoading(PageableWrapper pageableWrapper, LazyComponentRequestEvent event) {
        final Page<CommentEntity> comments = config.entityProvider.getEntities(commentsTarget,
                pageableWrapper.getPageable(),
                DravevanUI.getCurrent().getDravevanUser().copy());
        final Pageable pageable = pageableWrapper.getPageable();
        final LazyComponentContainer container = event.getComponentContainer();

        // Only an empty first page shows the "no comments" label. An empty later page just ends
        // loading in the else branch below.
        if (pageable.getPageNumber() == 0 && comments.getTotalElements() == 0) {
            container.disableLazyLoading();
            this.showNoComments();
            this.getUI().push();
            // The window is centered again because its content height has changed.
            this.center();
            return;
        }

        for (CommentEntity comment : comments) {
            container.addComponent(new SingleCommentWidget(comment, commentsTarget));
        }

        final UI ui = getUI();
        // getUI() returns null once the window is detached, for example when it closed before the
        // page arrived, and then the push is skipped.
        if (Objects.nonNull(ui)) {
            getUI().push();
        }
        if (comments.hasNext()) {
            pageableWrapper.setPageable(pageableWrapper.getPageable().next());
        } else {
            container.disableLazyLoading();
        }
        this.center();
    }

    // One header line gives a two-line caption and two give three lines. Any other count takes the
    // first three entries. Only each line's text is read here; fontSize and styles are not.
    private void updateWindowCaption() {
        final List<HeaderLine> headerLines = config.extractOp.getInfo(this.commentsTarget);

        if (headerLines.size() == 1) {
            withCaptionAsTwoLines("Comments", headerLines.get(0).text);
        } else if (headerLines.size() == 2) {
            withCaptionAsThreeLines("Comments", headerLines.get(0).text, headerLines.get(1).text);
        } else {
            withCaptionAsFourLines("Comments", headerLines.get(0).text, headerLines.get(1).text, headerLines.get(2).text);
        }
    }

    private void showNoComments() {
        scrollableContainer.setContent(new MVerticalLayout(noCommentsLabel));
    }

    public void setConfig(final Config<T> config) {
        this.config = config;
    }

    public T getCommentsTarget() {
        return commentsTarget;
    }


    @FunctionalInterface
    public interface EntitySave<T> {
        /**
         * The returned entity is the one shown in the list, so its owner and createTime are the
         * ones displayed.
         */
        CommentEntity save(CommentEntity comment, T token);
    }

    @FunctionalInterface
    public interface EntityRemove<T> {
        void delete(CommentEntity comment, T token);
    }

    // The Lombok builder with @Singular gives a per-item style(...) adder alongside styles(...).
    @Builder
    public static class HeaderLine {
        private final Integer fontSize;
        private final String text;
        @Singular
        private final Set<String> styles;
    }

    @FunctionalInterface
    public interface InfoExtractor<T> {
        List<HeaderLine> getInfo(T token);
    }

    @FunctionalInterface
    public interface CommentsProvider<T> {
        /**
         * Gets the target, the page to load and a copy of the current user.
         */
        Page<CommentEntity> getEntities(T token, Pageable uuid, DravevanUser clone);
    }

    // Groups the four callbacks the window calls. R is the window's T.
    public static class Config<R> {
        private final EntitySave<R> saveOp;
        private final EntityRemove<R> removeOp;
        private final InfoExtractor<R> extractOp;
        private final CommentsProvider<R> entityProvider;

        public Config(final EntitySave<R> saveOp,
                      final EntityRemove<R> removeOp,
                      final InfoExtractor<R> extractOp,
                      final CommentsProvider<R> entityProvider) {
            this.saveOp = saveOp;
            this.removeOp = removeOp;
            this.extractOp = extractOp;
            this.entityProvider = entityProvider;
        }
    }

    // One row per comment: the text with an author and time line under it, and a delete button to
    // the right.
    private class SingleCommentWidget extends CustomComponent {

        private static final long serialVersionUID = 3466694830794256732L;

        /**
         * A null comment or entity throws NullPointerException through Lombok.
         */
        SingleCommentWidget(@NonNull CommentEntity comment, @NonNull T entity) {
            this.setSizeUndefined();

            this.setCompositionRoot(new MHorizontalLayout()
                    .withUndefinedWidth()
                    .add(new MVerticalLayout()
                            .withUndefinedWidth()
                            .withMargin(false)
                            .withSpacing(false)
                            .add(buildCommentWidget(comment))
                            .add(buildInfoWidget(comment), Alignment.MIDDLE_RIGHT))
                    .add(new MButton("")
                            .withEnabled(role != Role.READ_ONLY)
                            .withStyleName("icon-only")
                            .withIcon(VaadinIcons.TRASH)
                            .withListener(event -> {
                                config.removeOp.delete(comment, entity);
                                // After the delete callback, the list is rebuilt from page 0
                                // rather than only dropping this row.
                                refresh();
                            })));

        }

        /**
         * Walks the hashtag matches in order. Text between matches goes through
         * addStringWithLineSeparator, and each tag gets its own span. For "fix #bug now" the
         * result is the text "fix ", a span "#bug" and the text " now".
         */
        private Component buildCommentWidget(CommentEntity comment) {
            MCssLayout commentLayout = new MCssLayout()
                    .withWidth(450, Sizeable.Unit.PIXELS)
                    .withStyleName("comment-text");

            // Matching runs on the raw text; each Span escapes its own text, so no entity such as
            // "&#39;" is ever split or matched as a hashtag.
            String commentText = comment.getText();
            Matcher matcher = HASH_TAG_PATTERN.matcher(commentText);
            boolean hasTextBeforeHashtag = false;

            int currentCharIndex = 0;

            while (matcher.find()) {
                int hashTagStartIndex = matcher.start();
                int hashTagEndIndex = matcher.end();

                // Skipped when two tags are adjacent or a tag starts the text, so no empty text
                // pieces are added.
                if (currentCharIndex < hashTagStartIndex) {
                    UiUtils.addStringWithLineSeparator(commentLayout, commentText.substring(currentCharIndex, hashTagStartIndex));
                    hasTextBeforeHashtag = true;
                }

                Span hashTagSpan = new Span()
                        .withValue(commentText.substring(hashTagStartIndex, hashTagEndIndex))
                        .withStyleName("white-space-right")
                        .withCss("color: #197de1;" +
                                        "text-decoration: underline;" +
                                        "cursor: pointer;");
                // Left spacing is added only when text came just before the tag, and the flag is
                // then reset. In "#a#b" both spans get right spacing only.
                if (hasTextBeforeHashtag) {
                    hashTagSpan.withStyleName("white-space-left");
                    hasTextBeforeHashtag = false;
                }

                commentLayout.add(hashTagSpan);
                currentCharIndex = hashTagEndIndex;
            }

            // Adds whatever follows the last match. Text with no hashtag at all is added whole
            // here.
            if (currentCharIndex < commentText.length()) {
                UiUtils.addStringWithLineSeparator(commentLayout, commentText.substring(currentCharIndex));
            }

            return commentLayout;
        }

        private Component buildInfoWidget(CommentEntity comment) {
            // A comment without an owner shows "<Unknown>" as its author.
            final Bold account = new Bold(comment.getOwner() == null ? "<Unknown>" : comment.getOwner().getUsername());

            return new MVerticalLayout()
                    .withUndefinedWidth()
                    .withMargin(false)
                    .withSpacing(false)
                    .add(new MCssLayout()
                    .add(new Span("From ").withStyleName("font-small"))
                    .add(account.withStyleName("font-small").withStyleName("white-space-left").withStyleName("white-space-right"))
                    .add(new Span(" on " + sdf.format(new Date(comment.getCreateTime() * 1000L))).withStyleName("font-small")));
        }
    }

    // Bean bound to the text area. The binder's setter stores the trimmed text, not the raw value.
    private static class CommentBean {
        private String comment;

        public String getComment() {
            return comment;
        }

        public void setComment(final String comment) {
            this.comment = comment;
        }
    }

    // Both footer layouts are built once in the constructor, and applyMode swaps between them
    // under a separator.
    private class Footer extends MVerticalLayout {
        private static final long serialVersionUID = -1379738269374482789L;

        MVerticalLayout addCommentLayout = new MVerticalLayout();
        MHorizontalLayout openAddCommentLayout = new MHorizontalLayout();
        TextArea commentTextArea;

        private Footer() {
            this.withMargin(false);
            this.withSpacing(false);
            this.withStyleName("footer");
            this.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

            commentTextArea = new TextArea("Add a comment");
            commentTextArea.addStyleName("white-space-break");
            // Limits the comment to 512 characters at input.
            commentTextArea.setMaxLength(512);
            commentTextArea.setWidthFull();
            commentTextArea.focus();

            // The field is required and must not be blank. Calling setBean with a new CommentBean
            // clears the area.
            final BeanValidationBinder<CommentBean> binder = new BeanValidationBinder<>(CommentBean.class);
            binder.forField(commentTextArea)
                    .asRequired("Comment text is required")
                    .withValidator(new NotBlankStringValidator("Comment cannot be blank"))
                    .bind((ValueProvider & Serializable) bean -> ((CommentBean) bean).getComment(),
                            (Setter & Serializable) (bean, s) -> ((CommentBean) bean).setComment(((String) s).trim()));
            binder.setBean(new CommentBean());

            addCommentLayout.withWidth("450px").withMargin(false)
                    .add(commentTextArea)
                    .add(new MHorizontalLayout()
                            .withMargin(false)
                            .add(new MButton("Cancel")
                                    .withEnabled(role != Role.READ_ONLY)
                                    .withListener(event -> {
                                        binder.setBean(new CommentBean());
                                        this.applyMode(DisplayMode.PARTIAL);
                                    }))
                            .add(new MButton("Submit")
                                    .withEnabled(role != Role.READ_ONLY)
                                    .withListener(event -> {
                                        // Nothing happens unless validation passes. Windows line
                                        // endings are changed to LINE_SEPARATOR, the comment is
                                        // saved through the config, the returned entity is put
                                        // first in the list, and the form is reset.
                                        if (binder.validate().isOk()) {
                                            CommentEntity comment = new CommentEntity();
                                            String rawComment = binder.getBean().getComment();
                                            String normalizedComment = rawComment.replace("\r\n", LINE_SEPARATOR);
                                            comment.setText(normalizedComment);

                                            comment = config.saveOp.save(comment, commentsTarget);

                                            // Puts the list back in case the "no comments" label
                                            // was showing before this first comment.
                                            scrollableContainer.setContent(commentsLayout);
                                            commentsLayout.addComponent(new SingleCommentWidget(comment, commentsTarget), 0);
                                            binder.setBean(new CommentBean());
                                            CommentWindow.this.center();
                                        }
                                    })),
                            Alignment.MIDDLE_RIGHT);

            // The link is hidden for READ_ONLY users, so in PARTIAL mode they have no way to reach
            // the form. In FULL mode they see the form with its buttons disabled.
            openAddCommentLayout.withWidth("450px")
                    .withMargin(false)
                    .withSpacing(false)
                    .add(new MButton("Add a comment")
                            .withVisible(role != Role.READ_ONLY)
                            .withStyleName("link", "small", "comment-clear-padding")
                            .withListener(event -> {
                                this.applyMode(DisplayMode.FULL);
                                commentTextArea.focus();
                                CommentWindow.this.center();
                            }), Alignment.MIDDLE_RIGHT, 1.0f);
        }

        void applyMode(DisplayMode displayMode) {
            // Removing all components first means repeated calls never stack separators or
            // layouts.
            this.removeAllComponents();
            this.add(new SeparatorHorizontal());

            if (DisplayMode.FULL.equals(displayMode)) {
                this.add(addCommentLayout, 1.0f);
            } else {
                this.add(openAddCommentLayout, 1.0f);
            }
        }

        void setAreaFocus() {
            this.commentTextArea.focus();
        }
    }
}
