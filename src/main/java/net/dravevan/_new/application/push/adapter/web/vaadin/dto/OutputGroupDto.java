package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.Data;

/**
 * An output group of a push preset as the push screens list it.
 */
@Data
public class OutputGroupDto {

    private Long id;
    private String name;
    private String output;
    private int devicesCount;

    @Override
    public String toString() {
        return "OutputGroupDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", devicesCount=" + devicesCount +
                '}';
    }
}
