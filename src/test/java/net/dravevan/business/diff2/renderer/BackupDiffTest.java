package net.dravevan.business.diff2.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.DefaultDiffGenerator;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.email.message.ConfigDiffMessage;
import net.dravevan.business.template.cfg.TemplateConfiguration;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup diffs as the notifications send them: HTML in the email template, plain text to Slack.
 */
class BackupDiffTest {

    private static final String ORIGINAL = "hostname core-1\n"
            + "! Last configuration change at 10:15:01 UTC Mon Mar 4 2024\n"
            + "interface eth0 <uplink>\n"
            + " mtu 1500\n"
            + "l1\nl2\nl3\nl4\nend\n";
    private static final String REVISED = ORIGINAL.replace("10:15:01", "11:42:59").replace("mtu 1500", "mtu 9000");

    private static final FQDN FQDN = new FQDN("dravevan.example.net");
    private static final NotificationFormatOptions FORMAT = NotificationFormatOptions.builder().build();

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startComponents() {
        context = new AnnotationConfigApplicationContext(
                TemplateConfiguration.class, CompositeBackupFilterRegistry.class, TextBackupFilterRegisterHolder.class);
    }

    @AfterAll
    static void stopComponents() {
        context.close();
    }

    private static BackupEntity backup(BackupType type, String content) {
        DeviceEntity device = new DeviceEntity("192.0.2.10", "core router");
        device.setType(DeviceType.CISCO_IOS_ROUTER);
        BackupEntity backup = new BackupEntity();
        backup.setType(type);
        backup.setDevice(device);
        backup.setCreateTime(1709546400L);
        backup.setBytesBackup(content.getBytes(StandardCharsets.UTF_8));
        return backup;
    }

    private static DiffSendOptions options(boolean filterDynamicContent) {
        DiffSendOptions options = new DiffSendOptions(true, true, true, filterDynamicContent);
        options.setContextSize(1);
        return options;
    }

    private static String plainDiff(BackupEntity original, BackupEntity revised, boolean filterDynamicContent) {
        return new net.dravevan.business.notifications.senders.slack.message.ConfigDiffMessage(
                FORMAT, "\n", FQDN, options(filterDynamicContent), original, revised, true).getText();
    }

    @Test
    void plainDiffShowsTheChangedLinesWithTheirContext() {
        assertEquals("= [2 lines hidden]\n"
                        + "  interface eth0 <uplink>\n"
                        + "- mtu 1500\n"
                        + "+ mtu 9000\n"
                        + "  l1\n"
                        + "= [4 lines hidden]\n",
                plainDiff(backup(BackupType.TEXT, ORIGINAL), backup(BackupType.TEXT, REVISED), true));
    }

    @Test
    void htmlDiffIsSentInTheEmailTemplate() {
        String email = new ConfigDiffMessage(FORMAT, "<br>", FQDN, context.getBean(TemplateProcessor.class), options(true),
                backup(BackupType.TEXT, ORIGINAL), backup(BackupType.TEXT, REVISED), true).getText();

        assertTrue(email.contains("A scheduled backup found a configuration change of device 192.0.2.10."), email);
        assertTrue(email.contains("interface eth0 &lt;uplink&gt;</p>"), email);
        assertTrue(email.contains(">1500</span>") && email.contains(">9000</span>"), email);
        assertTrue(email.contains("...(4 lines hidden)"), email);
        assertFalse(email.contains("10:15:01"), email);
        assertTrue(email.contains("Sent by Dravevan (dravevan.example.net)"), email);
    }

    @Test
    void dynamicContentIsOnlyHiddenWhenAskedFor() {
        String diff = plainDiff(backup(BackupType.TEXT, ORIGINAL), backup(BackupType.TEXT, REVISED), false);

        assertTrue(diff.contains("- ! Last configuration change at 10:15:01 UTC Mon Mar 4 2024\n"), diff);
        assertTrue(diff.contains("+ ! Last configuration change at 11:42:59 UTC Mon Mar 4 2024\n"), diff);
    }

    @Test
    void completelyChangedTextIsDiffedLineByLine() {
        assertEquals("- a\tb <x>\n+ c    d <y>\n",
                plainDiff(backup(BackupType.TEXT, "a\tb <x>\n"), backup(BackupType.TEXT, "c    d <y>\n"), true));
    }

    @Test
    void aChangeBelowAnInsertionKeepsItsRowsAndLineNumbers() throws Exception {
        String original = "a\nb\nntp server 192.0.2.13\nlogging server 192.0.2.200\nclock timezone UTC\n";
        String revised = "a\ninterface eth1\nb\nntp server 192.0.2.14\nclock timezone UTC\n";

        assertEquals("[COMMON 1, INSERT 2, COMMON 3, DELETE 3, INSERT 4, DELETE 4, COMMON 5]",
                DefaultDiffGenerator.INSTANCE.diff(new DefaultDiffContext.Builder().build(), original, revised, DiffRendererType.SLACK)
                        .getUnified().getRows().stream().map(row -> row.getRowType() + " " + row.getMaxLineNumber())
                        .collect(Collectors.toList()).toString());
    }

    @Test
    void backupsOfDifferentTypesAreNotDiffed() {
        assertEquals("Device configuration changed from text to binary.\nDravevan cannot generate a diff due to different config format.",
                plainDiff(backup(BackupType.TEXT, ORIGINAL), backup(BackupType.BINARY, "\u0001\u0002"), true));
    }
}
