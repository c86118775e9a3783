package net.dravevan.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Bean of the login form: the credentials typed by the user.
 */
@Getter
@Setter
public class LoginDto {

    private String username;
    private String password;
}
