/*
 * Applies regex filters in sequence to one text backup held as mutable state, each step replacing
 * the stored string and returning this so calls can chain, with getResult giving the final text.
 * Filters cover the whole text or only its first or last lines, and masked parts become the
 * filtered-content marker via RegexFilterApplier.
 */
package net.dravevan.business.backup.filters._static.text;

import static software.pritanor.core.backup.filter.FilterConstants.FILTERED_CONTENT_REPRESENTATION;

import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import software.pritanor.core.backup.filter.RegexFilterApplier;

public final class TextBackupFilterHelper {
    /**
     * Replaced by every step, so each filter sees the output of the previous ones.
     */
    private String backup;

    public TextBackupFilterHelper(String original){
        backup = original;
    }

    public String getResult(){
        return backup;
    }

    public TextBackupFilterHelper removeFromWholeBackup(Pattern filter){
        // Deletes matches outright, without the group-aware replacement RegexFilterApplier does.
        backup = filter.matcher(backup).replaceAll("");
        return this;
    }

    public TextBackupFilterHelper filterWholeBackup(Pattern filter){
        // Only the pattern's source text is passed on and recompiled, so flags must be written
        // inline, e.g. (?s).
        backup = RegexFilterApplier.apply(backup, filter.pattern(), FILTERED_CONTENT_REPRESENTATION);
        return this;
    }

    public TextBackupFilterHelper filterWholeBackup(Set<Pattern> filters){
        TextBackupFilterHelper result = this;

        // Patterns apply in the set's iteration order; each call returns this.
        for(Pattern filter : filters){
            result = filterWholeBackup(filter);
        }

        return result;
    }

    public TextBackupFilterHelper filterLeadLines(Pattern filter, int lineCount){
        // For "a\nb\nc" and lineCount 2 the split is at 4, so the lead is "a\nb\n" and the trail
        // "c" stays untouched.
        String lead = backup.substring(0, getLeadingLinesIndex(lineCount));
        String trail = backup.substring(lead.length());

        lead = RegexFilterApplier.apply(lead, filter.pattern(), FILTERED_CONTENT_REPRESENTATION);

        backup = lead + trail;

        return this;
    }

    public TextBackupFilterHelper filterTrailLines(Pattern filter, int lineCount){
        String trail = backup.substring(getTrailingLinesIndex(lineCount));
        String lead = backup.substring(0, backup.length() - trail.length());

        trail = RegexFilterApplier.apply(trail, filter.pattern(), FILTERED_CONTENT_REPRESENTATION);

        backup = lead + trail;

        return this;
    }

    private int getLeadingLinesIndex(int count){
        int startIndex = 0;

        count = checkLineCount(count);

        for(int i = 0; i < count; i++){
            // indexOf gives -1 past the last newline, making startIndex 0, which the return turns
            // into the full length.
            startIndex = backup.indexOf('\n', startIndex) + 1;
        }

        return (startIndex <= 0) ? backup.length() : startIndex;
    }

    private int getTrailingLinesIndex(int count){
        int startIndex = backup.length();

        count = checkLineCount(count);

        for(int i = 0; i < count; i++){
            // The first step starts two back to skip a final newline; later steps go three back,
            // past the +2 offset and the newline just found. For "a\nb\nc" and count 1 this yields
            // 4, trail "c".
            startIndex = backup.lastIndexOf('\n', startIndex - (i == 0 ? 2 : 3)) + 2;
        }

        return (startIndex <= 0) ? 0 : startIndex - 1;
    }

    private int checkLineCount(int count){
        // Caps count at the line count, which is 2 for both "a\nb" and "a\nb\n".
        final int backupLines =  StringUtils.countMatches(backup, "\n");

        if(count > backupLines){
            if(!backup.endsWith("\n")){
                count = backupLines + 1;
            }else{
                count = backupLines;
            }

        }

        return count;
    }

}
