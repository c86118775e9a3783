package net.dravevan.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Bean of the wizard's account form: the first administrator's username and password, typed twice.
 */
@Getter
@Setter
public class SetupAccountDto {

    private String username;
    private String password;
    private String repeatPassword;
}
