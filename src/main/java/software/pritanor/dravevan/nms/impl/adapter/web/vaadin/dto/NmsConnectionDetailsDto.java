package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Connection details of a sync preset as the web layer sees it.
 */
@Getter
@Setter
@ToString
public class NmsConnectionDetailsDto {

    private Long id;

    private String address;

    private Integer port;

    private boolean skipCertCheck;
}
