package software.pritanor.core.backup.filter;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RegexFilterApplier {

    /**
     * Applies the filter represented by the provided regex pattern and replace all matching backupString
     * parts with the provided text representation.
     * <p>
     * If the pattern contains groups and any group of a match has content, only the parent groups of that
     * match are replaced and the rest of the match is kept. Otherwise the match is filtered as a whole.
     * <p>
     * The usage of {@link Pattern#DOTALL} (e.g. the inline "(?s)" flag) may be needed when filtering
     * multi-line patterns.
     * <p>
     * Multiple matches of the pattern are also considered and should all be replaced.
     *
     * @param backupString           -- String to process with the provided filter regex
     * @param filterRegex            -- the regex used to filter the provided string
     * @param filteredTextRepresentation -- the text to replace the matching group filterRegex parts
     * @return a filtered string by the provided filter regex with its matching parts being replaced with
     * the content of the filteredTextRepresentation parameter
     * @throws NullPointerException if any of the parameters is null.
     */
    public static String apply(
            @NonNull String backupString,
            @NonNull String filterRegex,
            @NonNull String filteredTextRepresentation) {

        // compile the given regex
        Pattern pattern = Pattern.compile(filterRegex);

        Matcher m = pattern.matcher(backupString);
        // The group count comes from the pattern itself, so it is known before any find. A pattern
        // without groups is replaced as a whole in one pass.
        if (m.groupCount() != 0) {
            StringBuilder newFilteredBackup = new StringBuilder();
            int lastIndex = 0;

            // find if match and replace it with the filteredTextRepresentation value
            while (m.find()) {
                // A snapshot of the match that stays valid when find advances the matcher.
                MatchResult matchResult = m.toMatchResult();

                // find whether any group of the match is non-empty
                boolean anyGroupMatched = false;

                // A group that took no part in the match gives null, which counts the same as an
                // empty group.
                for (int i = 1; i <= matchResult.groupCount(); i++) {
                    if (StringUtils.isNotEmpty(matchResult.group(i))) {
                        anyGroupMatched = true;
                        break;
                    }
                }

                //Append the original string from the last "to" index to the current "from"
                newFilteredBackup.append(backupString, lastIndex, matchResult.start());

                //If some group matched then let's run "regexGroupFiltering"
                if (anyGroupMatched) {
                    // Replace all parent groups with the replaceText
                    lastIndex = regexGroupFiltering(newFilteredBackup, matchResult, filterRegex, filteredTextRepresentation);
                } else {
                    //No group matched, we'll replace the whole match with replaceText
                    newFilteredBackup.append(wholeRegexMatchFiltering(matchResult.group(), filterRegex, filteredTextRepresentation));
                    // Only the matched substring is passed to replaceAll, so the text around the
                    // match is copied unchanged.
                    lastIndex = matchResult.end();
                }
            }

            //Append the end of backup string if any
            newFilteredBackup.append(backupString.substring(lastIndex));
            backupString = newFilteredBackup.toString();

        } else {
            // This goes through String.replaceAll, so a '$' or '\' in the representation is read
            // as a group reference or an escape. The group branch appends the representation
            // literally.
            backupString = wholeRegexMatchFiltering(backupString, filterRegex, filteredTextRepresentation);
        }

        return backupString;
    }

    /**
     * Given a match and a pattern; append the matched string to the given builder where all the parent
     * groups of the given filterRegex are:
     * <ul>
     *     <li>Removed if the replaceText is equal to the {@link FilterConstants#DELETED_CONTENT_REPRESENTATION}</li>
     *     <li>Replaced otherwise with the given replaceText</li>
     * </ul>
     * <p>
     *
     * @param matchResult            - the current match of the given regex
     * @param filterRegex            - the given regex pattern to apply to the backupString
     * @param replaceText - a string to put instead of the matching group pattern values
     * @param newBackup   - the StringBuilder the filtered match is appended to
     * @return - the end index of the match in the original string
     * @throws NullPointerException if any of the parameters is null.
     */
    private static int regexGroupFiltering(@NonNull StringBuilder newBackup,
                                           @NonNull MatchResult matchResult,
                                           @NonNull String filterRegex,
                                           @NonNull String replaceText) {

        // The offsets are relative to the matched text, because the groups are found by matching
        // the pattern again against that text alone.
        Set<RegexGroupDefinition> parentGroups = getAllParentGroups(matchResult, filterRegex);
        String currentMatch = matchResult.group();
        int lastIndex = 0;

        for (RegexGroupDefinition pg : parentGroups) {
            // Copies the text between parent groups unchanged, then puts the replacement where the
            // group was.
            newBackup.append(currentMatch, lastIndex, pg.startIndex);
            newBackup.append(replaceText);
            lastIndex = pg.endIndex;
        }
        // Copies whatever follows the last parent group in the match.
        newBackup.append(currentMatch, lastIndex, currentMatch.length());

        // This is the end offset in the original string, so the caller resumes copying right after
        // this match.
        return matchResult.end();
    }

    /**
     * Given a match and a pattern; re-apply the pattern to the matched string to find all parent groups
     * without any duplicates, only matching parent are processed. A parent group is a group, which is not
     * included in any other previous group/parent.
     * <p>
     *
     * @param matchResult - the match whose matched string the regex pattern is applied to
     * @param filterRegex - the given regex pattern to apply to the backupString
     * @return - a linked set containing the parent group indexes
     * @throws NullPointerException if any of the parameters is null.
     */
    private static Set<RegexGroupDefinition> getAllParentGroups(@NonNull MatchResult matchResult,
                                                                @NonNull String filterRegex) {

        // Rejects a range that lies inside one already added. Only this direction is checked, so
        // an outer group has to come first. Java numbers groups by their opening parenthesis, and
        // iterating in group order adds outer groups first.
        Set<RegexGroupDefinition> result = new LinkedHashSet<RegexGroupDefinition>() {
            @Override
            public boolean add(RegexGroupDefinition rgd) {
                if (size() == 0) {
                    return super.add(rgd);
                } else {
                    if (stream().noneMatch(d -> d.isParent(rgd))) {
                        return super.add(rgd);
                    }
                }
                return false;
            }
        };

        // Matches the pattern again against the matched text alone, so the group offsets start at
        // 0 within currentMatch.
        Matcher matcher = Pattern.compile(filterRegex).matcher(matchResult.group());
        matcher.find();
        matchResult = matcher.toMatchResult();

        for (int i = 1; i <= matchResult.groupCount(); i++) {
            // Groups that did not take part are skipped. Empty groups are kept and get the
            // replacement inserted at their position unless a parent contains them.
            if (matchResult.group(i) != null) {
                result.add(new RegexGroupDefinition(matchResult.start(i), matchResult.end(i)));
            }
        }

        return result;
    }

    private static String wholeRegexMatchFiltering(@NonNull String backupString,
                                                   @NonNull String filter,
                                                   @NonNull String replaceText) {
        return backupString.replaceAll(filter, replaceText);
    }

    /**
     * Equality compares both indexes, so the set holds each range only once.
     */
    @RequiredArgsConstructor
    @EqualsAndHashCode
    private static class RegexGroupDefinition {

        private final int startIndex;
        private final int endIndex;

        /**
         * Containment is inclusive. For example, [2,5] contains [2,5], [3,4] and the empty range
         * [5,5].
         */
        boolean isParent(RegexGroupDefinition child) {
            return startIndex <= child.startIndex
                    && startIndex <= child.endIndex
                    && endIndex >= child.startIndex
                    && endIndex >= child.endIndex;
        }
    }

}
