package net.dravevan.data.schema.job;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;

/**
 * Fields shared by the history jobs of scans and pushes; each subclass maps its own table and
 * result.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class AbstractHistoryJob extends AbstractEntity {

    private static final long serialVersionUID = -3158469912304725307L;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    public abstract String getResult();
}
