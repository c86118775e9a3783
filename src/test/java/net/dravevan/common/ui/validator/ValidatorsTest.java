package net.dravevan.common.ui.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.StringLengthValidator;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    private static <T> ValidationResult check(Validator<T> validator, T value) {
        return validator.apply(value, new ValueContext());
    }

    @Test
    void orValidatorPassesOnlyWhatBothAcceptAndReportsTheFirstBrokenRule() {
        OrValidator<String> validator = new OrValidator<>(
                new NotBlankStringValidator("Password cannot be blank"),
                new StringLengthValidator("Password has to be 1~8 long", 1, 8));

        assertFalse(check(validator, "secret").isError());
        assertEquals("Password cannot be blank", check(validator, "   ").getErrorMessage());
        assertEquals("Password has to be 1~8 long", check(validator, "far too long").getErrorMessage());
    }

    @Test
    void usernameIsTwoTo256LettersDigitsOrDotUnderscoreDashAt() {
        UsernameValidator validator = new UsernameValidator("bad username");

        assertFalse(check(validator, "ab").isError());
        assertFalse(check(validator, "john.doe_1-x@corp").isError());
        assertTrue(check(validator, "a").isError());
        assertTrue(check(validator, "john doe").isError());
        assertTrue(check(validator, "x".repeat(257)).isError());
    }

    @Test
    void serverUrlIsAnHttpOrHttpsUrlWithAHost() {
        UrlValidator validator = new UrlValidator("bad url");

        assertFalse(check(validator, "https://zabbix.example.org/zabbix").isError());
        assertFalse(check(validator, "http://[2001:db8::1]:8080").isError());
        assertTrue(check(validator, "zabbix.example.org").isError());
        assertTrue(check(validator, "ftp://files.example.org").isError());
        assertTrue(check(validator, "http://exa mple.org").isError());
    }

    @Test
    void optionalTextMayBeEmptyButNotBlank() {
        EmptyOrNotBlankStringValidator validator = new EmptyOrNotBlankStringValidator("blank");

        assertFalse(check(validator, "").isError());
        assertFalse(check(validator, null).isError());
        assertFalse(check(validator, " core zone ").isError());
        assertTrue(check(validator, "   ").isError());
    }
}
