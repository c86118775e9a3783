package net.dravevan.common.ui.support;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.domain.Pageable;

/**
 * A page cursor that lazy loading moves forward from one request to the next.
 */
@Getter
@Setter
@AllArgsConstructor
public class PageableWrapper implements Serializable {

    private static final long serialVersionUID = -2409402431986447393L;

    private Pageable pageable;

    /**
     * Moves the cursor to the next page.
     */
    public void turnPage() {
        pageable = pageable.next();
    }
}
