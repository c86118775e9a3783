package software.pritanor.dravevan.common.aaa.spi.data;

/**
 * Authentication protocol used towards the RADIUS server. Entities store it by name.
 */
public enum RadiusAuthProtocol {

    CHAP,
    PAP
}
