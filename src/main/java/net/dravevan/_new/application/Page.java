/*
 * Immutable pairing of one page's items with the Paginator describing that page.
 */
package net.dravevan._new.application;

import java.util.List;

import lombok.Value;

import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@Value
public class Page<T> {

    List<T> list;
    Paginator paginator;
}
