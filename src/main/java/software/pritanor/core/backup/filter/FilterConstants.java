package software.pritanor.core.backup.filter;

/**
 * This class defines constants required by the different backup content filtering implementations.
 */
public interface FilterConstants {

    /**
     * Text written in place of each filtered match or filtered parent group.
     */
    String FILTERED_CONTENT_REPRESENTATION = "<-filtered->";
    String DELETED_CONTENT_REPRESENTATION = "";
}
