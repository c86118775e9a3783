/*
 * Shows an account's device tags in a sortable, searchable Vaadin grid and offers header actions
 * to add a tag, remove one, tag or un-tag devices and read or write tag comments. Every call to
 * enter rebuilds the whole layout through buildUi, which creates the grid, the two device-tagging
 * widgets, their windows, the removal dialog, the add popup and the shared comment configuration.
 * onEvent then keeps the grid, the tagging widgets and any open comment windows in step with
 * application events, working on the components that buildUi created. Open comment windows are
 * tracked in one shared set, so that a tag never has more than one window open at a time.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Sets;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetRemovedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushTargetsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteCommand;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCaseResult;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.tag.event.TagCreatedEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.view.provider.TagEntityProvider;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.tag.DevicesTagWidget;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
@SpringView(name = DeviceTagsView.VIEW)
public class DeviceTagsView extends AbstractApplicationView {

    private static final long serialVersionUID = -896970198470834018L;

    public static final String VIEW = "menu/device/tags";
    private final VaadinCommentService vaadinCommentService;

    private DevicesTagWidget tagDevicesWidget;
    private DevicesTagWidget unTagDevicesWidget;
    private GridWidget<TagEntity> tagGridWidget;
    /**
     * Holds the comment windows that are currently open; each window removes itself through its
     * close listener. A concurrent set is used because windows can be closed inside forEach over
     * this same set, and its weakly consistent iterator tolerates removal during iteration.
     */
    private Set<CommentWindow<TagEntity>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Built in buildUi and shared by every comment window opened from the header button or from a
     * row icon, so all of them save, delete and load comments the same way.
     */
    private CommentWindow.Config<TagEntity> config;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // buildUi starts by clearing all components, so entering the view again rebuilds it
        // instead of adding a second copy.
        buildUi(getRole());
    }

    @Override
    public void onEvent(final AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);
        // Both the older and the newer TagCreatedEvent types are matched, along with zone-tag and
        // device-zone changes, because any of them can alter the names or counts shown in the
        // grid.
        if (event instanceof TagCreatedEvent || event instanceof net.dravevan._new.application.tag.use_case.event.TagCreatedEvent ||
                event instanceof ZoneTagsChangedEvent || event instanceof DeviceZoneChangedEvent) {
            tagGridWidget.refreshRows();
        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(this.getAccount().getId())) {
            tagGridWidget.refreshRows();
            closeWindows();
        } else if (event instanceof PushPresetRemovedEvent || event instanceof PushPresetClonedEvent ||
                   event instanceof PushTargetsChangedEvent) {
            tagGridWidget.refreshRows();
        } else if (event instanceof DeviceTagsChangedEvent) {
            tagGridWidget.refreshRows();
            // The two tagging widgets are assigned only in buildUi, so they are null until the
            // view has been built once; the checks skip them in that case.
            if (Objects.nonNull(tagDevicesWidget)) {
                tagDevicesWidget.resetSelection();
                tagDevicesWidget.refreshGrid();
            }

            if (Objects.nonNull(unTagDevicesWidget)) {
                unTagDevicesWidget.resetSelection();
                unTagDevicesWidget.refreshGrid();
            }
        } else if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent entitySetChangeEvent = (EntitySetChangeEvent) event;
            // Only removals of devices or zones refresh the grid, since those can lower the device
            // counts per tag; other entity classes and operations are ignored.
            if ((entitySetChangeEvent.getEntityClass().equals(DeviceEntity.class)
                 || entitySetChangeEvent.getEntityClass().equals(ZoneEntity.class))
                && entitySetChangeEvent.getOperation().equals(EntitySetOperation.REMOVE)) {
                tagGridWidget.refreshRows();
            }
        } else if (event instanceof TagRemovedEvent) {
            tagGridWidget.refreshRows();
            // The removed tag may still be selected, so the selection is cleared and every open
            // comment window is closed.
            tagGridWidget.resetSelectionModel();
            commentWindows.forEach(Window::close);
        } else if (event instanceof CommentEvent) {
            CommentEvent commentEvent = (CommentEvent) event;
            if (commentEvent.getCommentTarget() instanceof TagEntity) {
                // Re-renders just the commented tag's row so its comment icon column reflects the
                // new state.
                tagGridWidget.updateRow((TagEntity) commentEvent.getCommentTarget());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void buildUi(Role role) {
        removeAllComponents();

        setSizeFull();
        setMargin(new MarginInfo(false, false, true, false));

        // The four arguments are, in order: save a comment with the account and tag set on it,
        // delete a comment, build the window header lines, and load comments through
        // vaadinCommentService.getComments.
        config = new CommentWindow.Config<>(
                (comment, tag) -> {
                    comment.setOwner(getAccount());
                    comment.setTag(tag);
                    vaadinCommentService.saveComment(comment, tag, getUser().copy());
                    tagGridWidget.updateRow(tag);

                    return comment;
                },
                (comment, tag) -> {
                    vaadinCommentService.deleteComment(comment, tag, getUser().copy());
                    // After a deletion the row is re-rendered only when the tag has no comments
                    // left, because that is the only case in which the comment icon must
                    // disappear.
                    if (!vaadinCommentService.hasComments(tag, getUser().copy())) {
                        tagGridWidget.updateRow(tag);
                    }
                },
                tag -> {
                    // The header is a single line, e.g. a tag named "lab" gives "Tag: lab".
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                            .text("Tag: " + tag.getName())
                            .build();

                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments
        );

        final AddTagPopup addTagPopup = new AddTagPopup();
        addTagPopup.build();

        Link removingTagLink = new Link("https://wiki.example/display/DOCS/Tags",
                new ExternalResource("https://wiki.example/display/DOCS/Tags"));
        // Opens the documentation link in a new browser tab or window.
        removingTagLink.setTargetName("_blank");

        final ConfirmDialogPopupV3 removeDialog = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Remove tag")
                        .descriptionLayout(new MCssLayout()
                                .add(new Span("Removing a Tag used for Device Access restrictions will cause a change in the access visibility for the affected account(s)."))
                                .add(new Br(), new Br())
                                .add(new Span("Removing a Tag also has other effects depending on how it's used: "))
                                .add(removingTagLink)
                                .add(new Br(), new Br())
                                .add(new Span("Are you sure you want to remove the Tag anyway?")))
                        .confirmBtnCaption("Remove")
                        .build());
        removeDialog.setConfirmationListener(() -> {
            // Deletes only the first selected tag, wrapped in a one-element identity set.
            Result<TagDeleteUseCaseResult> result = this.getDravevanApi().getTagEndpoint().deleteTags(
                    TagDeleteCommand.builder()
                            .identities(Collections.singleton(Identity.of(tagGridWidget.getFirstSelectedEntity().getId())))
                            .build(),
                    this.getUser());

            // On success the grid is reloaded and the selection cleared so no stale tag stays
            // selected; on failure the dialog stays open and the error details are shown as a
            // warning.
            if (result.isSuccess()) {
                tagGridWidget.refreshRows();
                tagGridWidget.resetSelectionModel();
                removeDialog.close();
            } else {
                UiUtils.showSanitizedNotification("Tag removal", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
            }
        });
        removeDialog.setDeclineListener(removeDialog::close);

        // The provider loads tags through getDravevanApi; id uses FieldDescriptor.fetch(), while
        // the four displayed fields use fetchAndSearch().
        tagGridWidget = new GridWidget<>(new TagEntityProvider(
                getDravevanApi(),
                TagFilter.builder()
                        .entityDescriptor(TagEntityDescriptor.builder()
                                .id(FieldDescriptor.fetch())
                                .name(FieldDescriptor.fetchAndSearch())
                                .directlyTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
                                .byZoneTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
                                .pushPresetsCount(FieldDescriptor.fetchAndSearch())
                                .build())
                        .build()));
        tagGridWidget.addTitleXssSave("Device tags", false, false);
        // The intersection casts make each lambda Serializable as well as a ValueProvider. Each
        // column id equals its sort property, and withSort("name", …) at the end depends on the
        // "name" id defined here.
        tagGridWidget.getGrid().addColumn((ValueProvider<TagEntity, String> & Serializable) item -> item.getName()).setId("name").setCaption("Name").setSortProperty("name");
        tagGridWidget.getGrid().addColumn((ValueProvider<TagEntity, Integer> & Serializable) item -> item.getDirectlyTaggedDevicesCount()).setId("directlyTaggedDevicesCount").setCaption("Devices tagged directly").setSortProperty("directlyTaggedDevicesCount");
        tagGridWidget.getGrid().addColumn((ValueProvider<TagEntity, Integer> & Serializable) item -> item.getByZoneTaggedDevicesCount()).setId("byZoneTaggedDevicesCount").setCaption("Devices tagged by Zones").setSortProperty("byZoneTaggedDevicesCount");
        tagGridWidget.getGrid().addColumn((ValueProvider<TagEntity, Integer> & Serializable) item -> item.getPushPresetsCount()).setId("pushPresetsCount").setCaption("Used on Config Push presets").setSortProperty("pushPresetsCount");
        // The comment column holds a component, not a value, so it is marked unsortable; cells for
        // tags without comments get no button.
        tagGridWidget.getGrid().addComponentColumn((ValueProvider<TagEntity, Component> & Serializable) item -> buildCommentColumnIfTagHasComments(item)).setSortable(false).setId("comment");

        // Two separate widgets, one with TagAction.TAG and one with TagAction.UNTAG, each placed
        // in its own window that is built once and reused on every click.
        tagDevicesWidget = new DevicesTagWidget(this.getDravevanApi(), getUser(), DevicesTagWidget.TagAction.TAG);
        FWindow tagWindow = buildTaggingWindow(tagDevicesWidget);

        unTagDevicesWidget = new DevicesTagWidget(this.getDravevanApi(), getUser(), DevicesTagWidget.TagAction.UNTAG);
        FWindow unTagWindow = buildTaggingWindow(unTagDevicesWidget);

        // actions
        tagGridWidget.addHeaderComponent(
                new MButton("Add")
                        .withEnabled(Role.READ_ONLY != getRole()).withListener((Button.ClickListener & Serializable) event ->
                        addTagPopup.setPopupVisible(true)),
                addTagPopup);

        tagGridWidget.addHeaderComponent(
                new MButton("Remove")
                        .withListener((Button.ClickListener & Serializable) event -> removeDialog.show()),
                new MultiCondition().add(DefinedConditions.SELECTION_POSITIVE).add((ComponentCondition) () -> Role.ADMINISTRATOR == getRole()),
                removeDialog);

        tagGridWidget.addHeaderComponent(
                new MButton("Tag devices").withListener((Button.ClickListener & Serializable) event -> {
                    // The tag-devices condition requires exactly one selected row, so a tag is
                    // selected here.
                    TagEntity tag = tagGridWidget.getFirstSelectedEntity();

                    // The selected tag goes to the TAG widget through setExclusionTag. The old
                    // selection is reset so devices picked for a previous tag are not carried
                    // over, and the caption is rewritten, e.g. "Tag devices with - lab".
                    tagDevicesWidget.setExclusionTag(tag);
                    tagDevicesWidget.resetSelection();
                    tagWindow.withCaptionAsOneLine("Tag devices with - " + tag.getName());

                    UiUtils.showWindow(tagWindow, getUI());
                    tagWindow.focus();
                }),
                new MultiCondition().add((ComponentCondition) () -> Role.READ_ONLY != getRole()).add(DefinedConditions.SELECTION_ONE));

        tagGridWidget.addHeaderComponent(
                new MButton("Un-tag devices").withListener((Button.ClickListener & Serializable) event -> {
                    TagEntity tag = tagGridWidget.getFirstSelectedEntity();

                    // The UNTAG widget receives the tag through setReductionTag instead, with its
                    // selection reset and caption set the same way as for tagging.
                    unTagDevicesWidget.setReductionTag(tag);
                    unTagDevicesWidget.resetSelection();
                    unTagWindow.withCaptionAsOneLine("Un-tag devices with - " + tag.getName());

                    UiUtils.showWindow(unTagWindow, getUI());
                    unTagWindow.focus();
                }),
                new MultiCondition().add(DefinedConditions.SELECTION_ONE).add((ComponentCondition) () -> Role.READ_ONLY != getRole()).add(
                        (ComponentCondition) () -> {
                            TagEntity tag = tagGridWidget.getFirstSelectedEntity();
                            return Objects.nonNull(tag);
                        }));

        tagGridWidget.addSearchField();
        tagGridWidget.addHeaderComponent(
                new MButton().withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            TagEntity tag = tagGridWidget.getFirstSelectedEntity();
                            // Any window already open for the same tag, compared with
                            // Objects.equals, is closed first, so each tag has at most one comment
                            // window.
                            commentWindows.forEach(window -> {
                                if (Objects.equals(window.getCommentsTarget(), tag))
                                    window.close();
                            });

                            CommentWindow<TagEntity> commentWindow = new CommentWindow<>(role, tag);
                            commentWindow.setConfig(config);

                            // Registering the window as an event listener lets it receive
                            // application events, such as comment changes, while it is open.
                            addEventListener(commentWindow);
                            // The header button opens the window in FULL mode, while the row icon
                            // below uses PARTIAL.
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            // Removing the window from the set on close keeps commentWindows
                            // limited to windows that are actually open.
                            commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));

                            commentWindows.add(commentWindow);
                        }),
                new MultiCondition().add(DefinedConditions.SELECTION_ONE).add((ComponentCondition) () -> Role.READ_ONLY != getRole()));

        tagGridWidget.setHeightFull();
        tagGridWidget.withSort("name", SortDirection.ASCENDING);
        add(tagGridWidget);
    }

    private Component buildCommentColumnIfTagHasComments(TagEntity tag) {
        // Runs once for each rendered row and asks the comment service whether that tag has
        // comments; only then is an icon button built.
        if (getDravevanApi().getCommentService().hasComments(tag, getUser().copy()))
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {
                        // Follows the same close-then-open rule as the header Comment button, but
                        // uses the role from getRole() at click time.
                        commentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), tag))
                                window.close();
                        });

                        CommentWindow<TagEntity> commentWindow = new CommentWindow<>(getRole(), tag);
                        commentWindow.setConfig(config);

                        addEventListener(commentWindow);
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));

                        commentWindows.add(commentWindow);
                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);

        // Tags without comments get no component in the comment column.
        return null;
    }

    private FWindow buildTaggingWindow(Component content) {
        FWindow window = new FWindow();

        // The width is 55 em and the height is a fixed 500px; the window can be resized.
        window.setWidth(55.0f, Unit.EM);
        window.withResizable(true);
        window.withContent(content);
        window.setHeight("500px");

        return window;
    }

    /**
     * The comment service arrives through the constructor, and the final field makes it fixed for
     * the view's lifetime.
     */
    public DeviceTagsView(final VaadinCommentService vaadinCommentService) {
        this.vaadinCommentService = vaadinCommentService;
    }

    /**
     * Inner class, so it uses the enclosing view's API, user and tag grid directly.
     */
    private class AddTagPopup extends AbstractCustomPopup {
        private static final long serialVersionUID = 9178600812319431550L;

        private static final String LONG_TAG_NAME_ERROR_MESSAGE = "Tag name can consist of any characters and it has to be 1~32 long.";

        private MTextField nameInputField;
        private BeanValidationBinder<TagEntity> binder;

        protected void onSubmit() {
            // If validation fails nothing is submitted and the popup stays open, with the binder
            // showing the field errors.
            if (binder.validate().isOk()) {
                // A fresh entity carries only the entered name; the bean held by the binder is not
                // what gets sent to createTag.
                TagEntity tag = new TagEntity();
                tag.setName(nameInputField.getValue());
                try {
                    getDravevanApi().getTagService().createTag(tag, getUser());
                    // Only after a successful create is the grid reloaded and the popup hidden; a
                    // ServiceException keeps the popup open and shows its message as a warning.
                    tagGridWidget.refreshRows();
                    setPopupVisible(false);
                } catch (final ServiceException e) {
                    UiUtils.showSanitizedNotification("Tag creation", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                }
            }
        }

        @Override
        public void build() {
            super.build();
            // build in the base class must run first, because submitButton is used right after it.
            super.submitButton.setCaption("Add");
        }

        @Override
        protected Component getHeader() {
            return new H2("New tag").withStyleName("text-center");
        }

        @Override
        protected Component getBody() {
            nameInputField = new MTextField("Tag name");
            // EAGER sends a value change on every keystroke, so the length check updates while the
            // user types.
            nameInputField.setValueChangeMode(ValueChangeMode.EAGER);

            binder = new BeanValidationBinder<>(TagEntity.class);
            // An empty name fails the required check; otherwise the length must be between 1 and
            // 32, so 32 characters pass and 33 show LONG_TAG_NAME_ERROR_MESSAGE.
            binder.forField(nameInputField).asRequired("Tag name is required").withValidator(
                    new StringLengthValidator(LONG_TAG_NAME_ERROR_MESSAGE, 1, 32))
                    .bind((ValueProvider<TagEntity, String>) item -> item.getName(), (item, value) -> item.setName(value));

            return (new MVerticalLayout()
                    .add(new MCssLayout()
                            .add(new Span("Devices can be tagged in"))
                            .add(new Br())
                            .add(new Span("\"Device tags\" or \"Devices\" view"))
                            .withStyleName("text-center")
                    ).add(nameInputField)
                    .withMargin(false))
                    .withStyleName("text-center");
        }

        /**
         * Clears the field, puts the cursor in it and binds a new empty TagEntity, so each new tag
         * starts from an empty form.
         */
        protected void reset() {
            nameInputField.clear();
            nameInputField.focus();
            binder.setBean(new TagEntity());
        }
    }
}
