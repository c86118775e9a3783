package net.dravevan._new.ui.view._import.nms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan._new.ui.view._import.nms.nms_form.NMSFormFactory;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.junit.jupiter.api.Test;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;

/**
 * The NMS sync screen's preset creation: the connection form of an importer type is filled through
 * its own fields, and the preset it gives becomes the create command sent to the NMS service.
 */
class NmsSyncPresetFormTest {

    @Test
    void netxmsAddressAndCredentialsReachTheCommandWithTheDefaultPort() {
        SyncPresetBean preset = EmptySyncPresetBeanProvider.getBean(ImporterType.NETXMS);
        Form<?> form = formFor(preset);
        assertFalse(form.isModified());

        fill(form, "NetXMS server address", "127.0.0.1");
        fill(form, "Username", "admin");
        fill(form, "Password", "secret");
        assertTrue(form.isModified());
        assertTrue(form.isValid());

        SyncPresetCreateCommand command = commandOf(preset, form);

        assertEquals("127.0.0.1", command.getConnectionDetails().getAddress());
        assertEquals(4701, command.getConnectionDetails().getPort());
        assertEquals("admin", command.getCredentials().getUsername());
        assertEquals("secret", command.getCredentials().getPassword());
        assertNull(command.getCredentials().getToken());
        assertEquals(7L, command.getSyncRules().iterator().next().getToZoneId());
    }

    @Test
    void urlFormSkipsTheCertificateCheckOnlyForHttps() {
        SyncPresetBean preset = EmptySyncPresetBeanProvider.getBean(ImporterType.OBSERVIUM);
        Form<?> form = formFor(preset);

        fill(form, "Observium server URL", "https://127.0.0.1/api");
        fill(form, "Do not check HTTPS certificate", true);
        fill(form, "Username", "observer");
        fill(form, "Password", "pass");
        assertTrue(form.isValid());
        assertTrue(commandOf(preset, form).getConnectionDetails().isSkipCertCheck());

        // Going back to http clears the box, so the command checks the certificate again.
        fill(form, "Observium server URL", "http://127.0.0.1/api");
        SyncPresetCreateCommand command = commandOf(preset, form);
        assertFalse(command.getConnectionDetails().isSkipCertCheck());
        assertEquals("http://127.0.0.1/api", command.getConnectionDetails().getAddress());
        assertEquals("observer", command.getCredentials().getUsername());
    }

    @Test
    void panoptaSendsOnlyTheTokenAndNoConnectionDetails() {
        SyncPresetBean preset = EmptySyncPresetBeanProvider.getBean(ImporterType.PANOPTA);
        Form<?> form = formFor(preset);

        fill(form, "OnSight Key", "onsight-key");
        assertTrue(form.isValid());

        SyncPresetCreateCommand command = commandOf(preset, form);
        assertNull(command.getConnectionDetails());
        assertEquals("onsight-key", command.getCredentials().getToken());
        assertNull(command.getCredentials().getUsername());

        // Discarding brings the form back to the bean it was given.
        form.discard();
        assertFalse(form.isModified());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Form<?> formFor(SyncPresetBean preset) {
        Form form = NMSFormFactory.getForm(Role.ADMINISTRATOR, mock(DravevanApi.class), preset.getImporterType());
        form.setModel(preset.getNmsFormBean());
        return form;
    }

    private static SyncPresetCreateCommand commandOf(SyncPresetBean preset, Form<?> form) {
        ZoneEntity zone = new ZoneEntity();
        zone.setId(7L);
        SyncRuleBean rule = new SyncRuleBean();
        rule.setZone(zone);
        rule.setFrom(new LinkedHashSet<>(Collections.singleton("#core")));
        Set<SyncRuleBean> rules = Collections.singleton(rule);

        preset.setNmsFormBean(form.getModel());
        preset.setSyncRuleBeans(rules);
        SyncPresetCreateCommand command = Conversions.convertToCreateCommand(preset);

        SyncRule syncRule = command.getSyncRules().iterator().next();
        assertEquals(Collections.singleton("#core"), syncRule.getSyncFrom());
        return command;
    }

    @SuppressWarnings("unchecked")
    private static void fill(Component root, String caption, Object value) {
        HasValue<Object> field = (HasValue<Object>) find(root, caption);
        field.setValue(value);
    }

    private static Component find(Component component, String caption) {
        if (caption.equals(component.getCaption()) && component instanceof HasValue) {
            return component;
        }
        if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                Component found = find(child, caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
