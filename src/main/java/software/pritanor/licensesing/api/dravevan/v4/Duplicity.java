package software.pritanor.licensesing.api.dravevan.v4;

/**
 * What another zone already holds when a zone addition or update is refused as a duplicity.
 */
public enum Duplicity {
    NAME,
    NUMBER,
    NAME_AND_NUMBER
}
