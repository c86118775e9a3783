package software.pritanor.dravevan.nms.impl.adapter.importer.powercode;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One equipment entry of the Powercode reply: its management address and description.
 */
@Getter
@Setter
@ToString
public class Equipment {

    private String address;

    private String description;
}
