/*
 * Builds a two-column, four-row grid of caption/value pairs for one backup: the device's address,
 * vendor and type, plus the time the backup was created. DiffWidget makes one for each side of a
 * diff and hands it to the diff container.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.ui.CustomComponent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dravevan.data.schema.backup.BackupEntity;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MGridLayout;

class DiffEntityInfoWidget extends CustomComponent {

  private static final long serialVersionUID = 7233372675620963780L;

  /**
   * SimpleDateFormat keeps mutable state, so this shared instance is never used directly; each
   * widget formats with its own clone.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

  DiffEntityInfoWidget(BackupEntity backup) {
    // The create time is read as seconds: multiplying by 1000L turns, e.g., 1500000000 into
    // 1500000000000 milliseconds for Date, and the long literal keeps the product in long
    // arithmetic.
    super(new MGridLayout(2, 4)
        .add(new MLabel("Address:")).add(new MLabel(backup.getDevice().getAddress()).withStyleName("padding-left", "bold"))
        .add(new MLabel("Vendor:")).add(new MLabel(backup.getDevice().getVendor().toString()).withStyleName("padding-left", "bold"))
        .add(new MLabel("Type:")).add(new MLabel(backup.getDevice().getType().toString()).withStyleName("padding-left", "bold"))
        .add(new MLabel("Downloaded:")).add(new MLabel(((SimpleDateFormat) SDF.clone()).format(new Date(backup.getCreateTime() * 1000L))).withStyleName("padding-left", "bold"))
        .withMargin(false)
        .withSpacing(false));
  }
}
