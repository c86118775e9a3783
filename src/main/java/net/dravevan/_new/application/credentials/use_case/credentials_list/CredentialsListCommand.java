/*
 * Carries the filter values and paging for a credentials list query: lists of names, passwords and
 * descriptions, plus a Spring Data Pageable. Outside this package, instances come from the nested
 * builder, whose setters collect each field and whose build() passes them straight to the
 * constructor. Getters return the stored references, and equals and hashCode compare all four
 * fields, treating two nulls as a match.
 */
package net.dravevan._new.application.credentials.use_case.credentials_list;

import java.util.List;

import org.springframework.data.domain.Pageable;

public final class CredentialsListCommand {

    /**
     * Any of these lists may be null when the builder never set it; nothing here checks for empty
     * lists or null elements.
     */
    private final List<String> names;
    private final List<String> passwords;
    private final List<String> descriptions;
    private final Pageable pageable;

    /**
     * A null passwords list prints as null, while any non-null one, even an empty list, prints as
     * [PROTECTED].
     */
    @Override
    public String toString() {
        // password filter values are masked, this is written to logs
        return "GetCredentialsListCommand{" + "names=" + this.names + ", passwords=" + (this.passwords == null ? null : "[PROTECTED]") + ", descriptions=" + this.descriptions + ", pageable=" + this.pageable + '}';
    }

    /**
     * Package-private, so outside code goes through builder(); arguments are stored as given,
     * without copying or null checks.
     */
    CredentialsListCommand(final List<String> names, final List<String> passwords, final List<String> descriptions, final Pageable pageable) {
        this.names = names;
        this.passwords = passwords;
        this.descriptions = descriptions;
        this.pageable = pageable;
    }

    public static CredentialsListCommandBuilder builder() {
        return new CredentialsListCommandBuilder();
    }

    public List<String> getNames() {
        return this.names;
    }

    public List<String> getPasswords() {
        return this.passwords;
    }

    public List<String> getDescriptions() {
        return this.descriptions;
    }

    public Pageable getPageable() {
        return this.pageable;
    }

    @Override
    public boolean equals(final Object o) {
        // The class is final, so the instanceof check accepts only another CredentialsListCommand.
        if (o == this) return true;
        if (!(o instanceof CredentialsListCommand)) return false;
        final CredentialsListCommand other = (CredentialsListCommand) o;
        final Object this$names = this.getNames();
        final Object other$names = other.getNames();
        // Two nulls count as equal and one null as unequal; otherwise List.equals compares
        // elements in order, so the same names in a different order make the commands unequal.
        if (this$names == null ? other$names != null : !this$names.equals(other$names))
            return false;
        final Object this$passwords = this.getPasswords();
        final Object other$passwords = other.getPasswords();
        if (this$passwords == null ? other$passwords != null : !this$passwords.equals(other$passwords))
            return false;
        final Object this$descriptions = this.getDescriptions();
        final Object other$descriptions = other.getDescriptions();
        if (this$descriptions == null ? other$descriptions != null : !this$descriptions.equals(other$descriptions))
            return false;
        final Object this$pageable = this.getPageable();
        final Object other$pageable = other.getPageable();
        if (this$pageable == null ? other$pageable != null : !this$pageable.equals(other$pageable))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 59 and 43 for a null field; with
        // all four null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642, 357642*59+43=21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $names = this.getNames();
        result = result * PRIME + ($names == null ? 43 : $names.hashCode());
        final Object $passwords = this.getPasswords();
        result = result * PRIME + ($passwords == null ? 43 : $passwords.hashCode());
        final Object $descriptions = this.getDescriptions();
        result = result * PRIME + ($descriptions == null ? 43 : $descriptions.hashCode());
        final Object $pageable = this.getPageable();
        result = result * PRIME + ($pageable == null ? 43 : $pageable.hashCode());
        return result;
    }

    /**
     * Mutable collector: each setter overwrites its field and returns this for chaining, and
     * fields never set stay null.
     */
    public static class CredentialsListCommandBuilder {
        private List<String> names;
        private List<String> passwords;
        private List<String> descriptions;
        private Pageable pageable;

        CredentialsListCommandBuilder() {
        }

        public CredentialsListCommandBuilder names(final List<String> names) {
            this.names = names;
            return this;
        }

        public CredentialsListCommandBuilder passwords(final List<String> passwords) {
            this.passwords = passwords;
            return this;
        }

        public CredentialsListCommandBuilder descriptions(final List<String> descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        public CredentialsListCommandBuilder pageable(final Pageable pageable) {
            this.pageable = pageable;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new command holding the same list and
         * Pageable references as the builder.
         */
        public CredentialsListCommand build() {
            return new CredentialsListCommand(this.names, this.passwords, this.descriptions, this.pageable);
        }

        @Override
        public String toString() {
            return "CredentialsListCommand.CredentialsListCommandBuilder(names=" + this.names + ", passwords=" + this.passwords + ", descriptions=" + this.descriptions + ", pageable=" + this.pageable + ")";
        }
    }
}
