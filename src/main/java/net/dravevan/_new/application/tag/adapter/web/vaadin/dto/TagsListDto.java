/*
 * Pairs one page of TagDto rows with the Paginator describing that page. Lombok's @Data supplies
 * getters, setters, equals and hashCode, while toString is written out by hand.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TagsListDto {

    List<TagDto> tagDtos;
    Paginator paginator;

    @Override
    public String toString() {
        return "TagsListDto{" +
                "tagDtos=" + tagDtos +
                ", paginator=" + paginator +
                '}';
    }
}
