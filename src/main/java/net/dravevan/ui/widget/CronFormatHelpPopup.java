/*
 * Builds a fixed help popup that explains the cron expression format. Three tables are built:
 * field rules, special characters, and a worked example split into its fields. Each is turned into
 * a string and shown as an HTML label in a vertical layout that the popup owns. The constructor
 * chain creates that layout, gives it to PopupView as the popup component, and then fills it
 * through build(). getMainLayout recovers the layout with a cast. After construction the content
 * never changes, and show() only opens the popup.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.PopupView;

import net.dravevan.common.ui.support.html.Column;
import net.dravevan.common.ui.support.html.Row;
import net.dravevan.common.ui.support.html.Table;
import net.dravevan.common.ui.widget.SeparatorHorizontal;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

class CronFormatHelpPopup extends PopupView {

    private static final long serialVersionUID = -4263666896466425283L;

    /**
     * The layout is created inside the this(...) call because Java allows no statements before a
     * delegating constructor call. That is the only way to build the layout and still pass the
     * same instance to super.
     */
    CronFormatHelpPopup() {
        this(new MVerticalLayout().withMargin(true));
    }

    /**
     * The layout becomes the popup component, and null is passed as the minimized text. The width
     * is set before build(), and the 600px tables are sized to match it.
     */
    private CronFormatHelpPopup(MVerticalLayout layout) {
        super(null, layout);
        setWidth("600px");
        // build() must run after super(...) has stored the content, because it reaches the layout
        // through getContent(). Called any earlier, there would be no popup component to cast and
        // fill.
        build();
    }

    /**
     * This cast holds only while the content is the one set in the constructor. If setContent
     * replaced it with a component that does not return an MVerticalLayout, this would throw
     * ClassCastException.
     */
    private MVerticalLayout getMainLayout() {
        return ((MVerticalLayout) getContent().getPopupComponent());
    }

    private void build() {
        // A bold header row comes first, then one row for each of the seven cron fields in
        // expression order. Only Year is marked optional, with "empty" listed as an allowed value.
        Table table = new Table()
                .withStyle("text-align:left")
                .withStyle("width:600px")

                .withRow(
                        new Row()
                                .withColumn(new Column("<b>Field name</b>"))
                                .withColumn(new Column("<b>Mandatory</b>"))
                                .withColumn(new Column("<b>Allowed Values</b>"))
                                .withColumn(new Column("<b>Special Characters</b>"))

                )

                .withRow(
                        new Row()
                                .withColumn(new Column("Seconds"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("0-59"))
                                .withColumn(new Column(", - * /"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Minutes"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("0-59"))
                                .withColumn(new Column(", - * /"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Hours"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("0-23"))
                                .withColumn(new Column(", - * /"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Day of month"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("1-31"))
                                .withColumn(new Column(", - * ? / L W"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Month"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("1-12 or JAN-DEC"))
                                .withColumn(new Column(", - * /"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Day of week"))
                                .withColumn(new Column("Yes"))
                                .withColumn(new Column("1-7 or SUN-SAT"))
                                .withColumn(new Column(", - * ? / L #"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Year"))
                                .withColumn(new Column("No"))
                                .withColumn(new Column("empty or 1970-2099"))
                                .withColumn(new Column(", - * /"))
                );

        // Each row holds two symbol and meaning pairs side by side, so four rows cover all eight
        // characters that appear in the table above.
        Table specialCharsTable = new Table()
                .withStyle("text-align:left")
                .withStyle("width:600px")

                .withRow(
                        new Row()
                                .withColumn(new Column(","))
                                .withColumn(new Column("additional values"))
                                .withColumn(new Column("/"))
                                .withColumn(new Column("increments"))
                )

                .withRow(
                        new Row()
                                .withColumn(new Column("-"))
                                .withColumn(new Column("range"))
                                .withColumn(new Column("L"))
                                .withColumn(new Column("last"))
                )

                .withRow(
                        new Row()
                                .withColumn(new Column("*"))
                                .withColumn(new Column("all values"))
                                .withColumn(new Column("W"))
                                .withColumn(new Column("weekday"))
                )

                .withRow(
                        new Row()
                                .withColumn(new Column("?"))
                                .withColumn(new Column("no specific value"))
                                .withColumn(new Column("#"))
                                .withColumn(new Column("the nth"))
                );

        // The top row holds the values of the expression 0 0 3 ? * *, and the bottom row labels
        // each value with its field. Centred text keeps each value above its label. Tracing it:
        // seconds 0, minutes 0 and hours 3 give 3:00 AM. Day-of-month ? means no specific value,
        // and * in Month and Day-of-week matches all values, giving every day. There are six
        // columns because the optional year is left out.
        Table exampleTable = new Table()
                .withStyle("text-align:center")
                .withStyle("width:600px")

                .withRow(
                        new Row()
                                .withColumn(new Column("0"))
                                .withColumn(new Column("0"))
                                .withColumn(new Column("3"))
                                .withColumn(new Column("?"))
                                .withColumn(new Column("*"))
                                .withColumn(new Column("*"))
                )
                .withRow(
                        new Row()
                                .withColumn(new Column("Seconds"))
                                .withColumn(new Column("Minutes"))
                                .withColumn(new Column("Hours"))
                                .withColumn(new Column("Day-of-month"))
                                .withColumn(new Column("Month"))
                                .withColumn(new Column("Day-of-week"))
                );

        // Each label uses ContentMode.HTML so the markup in the table strings renders instead of
        // showing as literal text, including the <br> in the example caption. The chained add
        // calls set the display order from top to bottom. Each separator carries a top-margin
        // style to space the sections apart.
        getMainLayout()
                .add(new MLabel().withContentMode(ContentMode.HTML).withValue(table.toString()))
                .add(new SeparatorHorizontal().withFullWidth()
                        .withStyleName("margin-top", "m"))
                .add(new MLabel().withContentMode(ContentMode.HTML).withValue(specialCharsTable.toString()))
                .add(new SeparatorHorizontal().withFullWidth()
                        .withStyleName("margin-top", "m"))
                .add(new MLabel().withContentMode(ContentMode.HTML).withValue("Example: At 3:00 AM, every day<br>" +
                        "Example cron expression: 0 0 3 ? * *"))
                .add(new MLabel().withContentMode(ContentMode.HTML).withStyleName("padding-top", "l").withValue(exampleTable.toString()));


    }


    /**
     * Opens the popup directly through the API, so callers can show the help without the user
     * clicking the minimized view. The popup is never rebuilt here, so repeated calls show the
     * same content.
     */
    public void show() {
        setPopupVisible(true);
    }
}
