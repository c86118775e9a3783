/*
 * Event carrying the RADIUS configuration entity that changed, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;

@Getter
@AllArgsConstructor
public class RadiusConfigEvent extends AbstractDravevanEvent {

    private final RadiusConfigEntity radiusConfigEntity;
}
