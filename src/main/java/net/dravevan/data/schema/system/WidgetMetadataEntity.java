/*
 * Stores widget metadata as rows of widget_metadata: the widget class name, the widget name, a
 * text value of up to 1000 characters and an optional link to a system account. The typed value
 * field is transient, so only jsonValue reaches the database and value lives only in memory.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;

/**
 * Represents a table 'widget_metadata' for storage of metadata object data.
 */
@Setter
@Getter
@Entity
@Table(name = "widget_metadata")
public class WidgetMetadataEntity<T extends Metadata> extends AbstractEntity {
    /**
     * Attribute names as strings, matching the fields here and the id and createTime fields
     * inherited from AbstractEntity; FIELD_VALUE names the transient field, which has no column.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_WIDGET_CLASS_NAME = "widgetClassName";
    public static final String FIELD_WIDGET_NAME = "widgetName";
    public static final String FIELD_JSON_VALUE = "jsonValue";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_VALUE = "value";

    /**
     * Also used as the length of the json_value column; text longer than 1000 characters will not
     * fit.
     */
    public static final int JSON_VALUE_MAX_LENGTH = 1000;

    @Column(name = "widget_class_name")
    private String widgetClassName;

    @Column(name = "widget_name")
    private String widgetName;

    @Column(name = "json_value", length = JSON_VALUE_MAX_LENGTH)
    private String jsonValue;

    @ManyToOne
    @JoinColumn(name = "account_id")
    private SystemAccountEntity account;

    /**
     * Not mapped to any column, so it is null on an entity freshly loaded from the database.
     */
    @Transient
    private T value;

    @Override
    public String toString() {
        // Prints id, both names, value and a quoted jsonValue; account and createTime are left
        // out.
        return new StringBuilder().append("WidgetMetadata{id=").append(id)
                .append(", widgetClassName=").append(widgetClassName)
                .append(", widgetName=").append(widgetName)
                .append(", value=").append(value)
                .append(", jsonValue='").append(jsonValue).append('\'')
                .append('}').toString();
    }
}
