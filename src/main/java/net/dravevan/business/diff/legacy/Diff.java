/*
 * Compares two backups line by line in two stages. The first diff method splits each backup's
 * bytes on newlines and runs the difflib diff. It then walks the deltas and fills a
 * GroupedDiffResult with runs of common lines between changed, inserted or deleted runs, each row
 * carrying 1-based line numbers. The second diff method calls the first without empty-line folding
 * and flattens its groups into a LinedDiffResult. It keeps only a set number of context lines
 * around each change and puts a separator row where common lines are hidden.
 */
package net.dravevan.business.diff.legacy;

import difflib.Chunk;
import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.dravevan.data.schema.backup.BackupEntity;

public class Diff {

  /**
   * Splitting on this leaves a "\r" from Windows line endings at the end of its line.
   */
  private static final String LINE_SEPARATOR = "\n";

  /**
   * Two cursors, one per side, mark the first line not yet placed in a group. Before each delta,
   * the original lines from the cursor up to the delta's start go in as common, since lines
   * between deltas are equal on both sides. Example: "a,b,c" against "a,x,c" gives one CHANGE at
   * position 1 on both sides. So "a" becomes common row 1/1, "b"/"x" a changed row 2/2, both
   * cursors move to 2, and the tail "c" is added as common row 3/3.
   */
  public GroupedDiffResult diff(BackupEntity original, BackupEntity revised, boolean ignoreEmptyLines) {
    GroupedDiffResult result = new GroupedDiffResult();

    // new String uses the platform default charset; split drops trailing empty strings, so
    // trailing newlines add no lines, yet an empty backup still yields one empty line.
    List<String> originalLines = Arrays.asList(new String(original.getBytesBackup()).split(LINE_SEPARATOR));
    List<String> revisedLines = Arrays.asList(new String(revised.getBytesBackup()).split(LINE_SEPARATOR));

    int originalLineIndex = 0;
    int revisedLineIndex = 0;

    // The cursor logic assumes deltas arrive in ascending position order; a chunk starting before
    // the original cursor would make subList throw.
    Patch<String> diff = DiffUtils.diff(originalLines, revisedLines);
    for (Delta<String> delta : diff.getDeltas()) {

      switch (delta.getType()) {
        case CHANGE: {
          Chunk<String> originalChunk = delta.getOriginal();
          Chunk<String> revisedChunk = delta.getRevised();

          List<String> commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

          // create common lines element (if present)
          if (!commonLines.isEmpty()) {
            result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
          }
          result.addChanged(originalChunk.getLines(), originalChunk.getPosition(), revisedChunk.getLines(), revisedChunk.getPosition());

          // Both cursors first advance by the same common count, because the equal stretch has the
          // same length on each side, then each by its own chunk length.
          originalLineIndex += commonLines.size() + originalChunk.size();
          revisedLineIndex += commonLines.size() + revisedChunk.size();
          break;
        }
        case DELETE: {
          Chunk<String> originalChunk = delta.getOriginal();

          List<String> commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

          // create common lines element (if present)
          if (!commonLines.isEmpty()) {
            result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
          }

          // With folding on, a blank-only deletion becomes common rows whose revised side is null
          // lines (-1), merged by addCommon into any common group just before it.
          if (ignoreEmptyLines && containsOnlyEmptyLines(originalChunk.getLines())) {
            result.addCommon(originalChunk.getLines(), originalChunk.getPosition(), -1);
          } else {
            result.addDeleted(originalChunk.getLines(), originalChunk.getPosition());
          }

          originalLineIndex += commonLines.size() + originalChunk.size();
          // Deleted lines exist only in the original, so the revised cursor moves past the common
          // lines alone.
          revisedLineIndex += commonLines.size();
          break;
        }
        case INSERT: {
          // The original chunk of an insert is empty; only its position is used, as the end of the
          // common run in original coordinates.
          Chunk<String> originalChunk = delta.getOriginal();
          Chunk<String> revisedChunk = delta.getRevised();

          List<String> commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

          // create common lines element (if present)
          if (!commonLines.isEmpty()) {
            result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
          }

          if (ignoreEmptyLines && containsOnlyEmptyLines(revisedChunk.getLines())) {
            // Mirrors the delete case: blank-only inserts become common rows with null lines on
            // the original side.
            result.addCommon(revisedChunk.getLines(), -1, revisedChunk.getPosition());
          } else {
            result.addInserted(revisedChunk.getLines(), revisedChunk.getPosition());
          }

          originalLineIndex += commonLines.size();
          revisedLineIndex += commonLines.size() + revisedChunk.size();
          break;
        }
        default:
          throw new UnsupportedOperationException("Unsupported operation for value: " + delta.getType());
      }
    }

    // Lines after the last delta are equal on both sides; nothing is added when the last delta
    // reached the end of the original, and with no deltas at all the whole original becomes one
    // common group numbered from 1.
    if (originalLineIndex <= originalLines.size() - 1) {
      // rest are equal
      List<String> commonLines = originalLines.subList(originalLineIndex, originalLines.size());
      if (!commonLines.isEmpty()) {
        result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
      }
    }

    return result;
  }

  public LinedDiffResult diff(BackupEntity original, BackupEntity revised, int contextSize) {
    // Folding is off here, so common groups hold no null lines and every common row has two real
    // line numbers.
    GroupedDiffResult diffResult = this.diff(original, revised, false);

    LinedDiffResult.LinedDiffResultBuilder builder = LinedDiffResult.builder();

    for (LineGroup lineGroup : diffResult.getLineGroups()) {
      switch (lineGroup.getType()) {
        case COMMON:
          // context size plus one line or less - no point showing a separator
          if (lineGroup.size() > contextSize + 1) {
            // A group that is both first and last, as when the backups are equal, takes this
            // branch and shows only its tail.
            if (diffResult.isFirst(lineGroup)) {
              // separator first
              builder.line(
                  Line.builder()
                      .type(LineType.SEPARATOR)
                      .hiddenLines(lineGroup.size() - contextSize)
                      .build()
              );

              // lines
              List<SimpleLine> originalLines = lineGroup.getOriginalLines().subList(lineGroup.size() - contextSize, lineGroup.size());
              List<SimpleLine> revisedLines = lineGroup.getRevisedLines().subList(lineGroup.size() - contextSize, lineGroup.size());
              for (int i = 0; i < originalLines.size(); i++) {
                SimpleLine originalLine = originalLines.get(i);
                SimpleLine revisedLine = revisedLines.get(i);

                // The text comes from the revised side, which is the same string as the original
                // for common rows.
                builder.line(
                    Line.builder()
                        .type(LineType.COMMON)
                        .originalPosition(originalLine.getNumber())
                        .revisedPosition(revisedLine.getNumber())
                        .text(revisedLine.getText())
                        .build()
                );
              }
            } else if (diffResult.isLast(lineGroup)) {
              // lines first
              List<SimpleLine> originalLines = lineGroup.getOriginalLines().subList(0, contextSize);
              List<SimpleLine> revisedLines = lineGroup.getRevisedLines().subList(0, contextSize);
              for (int i = 0; i < originalLines.size(); i++) {
                SimpleLine originalLine = originalLines.get(i);
                SimpleLine revisedLine = revisedLines.get(i);

                builder.line(
                    Line.builder()
                        .type(LineType.COMMON)
                        .originalPosition(originalLine.getNumber())
                        .revisedPosition(revisedLine.getNumber())
                        .text(revisedLine.getText())
                        .build()
                );
              }

              // separator second
              builder.line(
                  Line.builder()
                      .type(LineType.SEPARATOR)
                      .hiddenLines(lineGroup.size() - contextSize)
                      .build()
              );
            } else if (lineGroup.size() > (contextSize * 2) + 1) {
              // lines first
              List<SimpleLine> originalLines = lineGroup.getOriginalLines().subList(0, contextSize);
              List<SimpleLine> revisedLines = lineGroup.getRevisedLines().subList(0, contextSize);
              for (int i = 0; i < originalLines.size(); i++) {
                SimpleLine originalLine = originalLines.get(i);
                SimpleLine revisedLine = revisedLines.get(i);

                builder.line(
                    Line.builder()
                        .type(LineType.COMMON)
                        .originalPosition(originalLine.getNumber())
                        .revisedPosition(revisedLine.getNumber())
                        .text(revisedLine.getText())
                        .build()
                );
              }

              // separator
              builder.line(
                  Line.builder()
                      .type(LineType.SEPARATOR)
                      .hiddenLines(lineGroup.size() - contextSize * 2)
                      .build()
              );

              // lines second
              originalLines = lineGroup.getOriginalLines().subList(lineGroup.size() - contextSize, lineGroup.size());
              revisedLines = lineGroup.getRevisedLines().subList(lineGroup.size() - contextSize, lineGroup.size());
              for (int i = 0; i < originalLines.size(); i++) {
                SimpleLine originalLine = originalLines.get(i);
                SimpleLine revisedLine = revisedLines.get(i);

                builder.line(
                    Line.builder()
                        .type(LineType.COMMON)
                        .originalPosition(originalLine.getNumber())
                        .revisedPosition(revisedLine.getNumber())
                        .text(revisedLine.getText())
                        .build()
                );
              }
            } else {
              // common lines
              for (int i = 0; i < lineGroup.size(); i++) {
                SimpleLine originalLine = lineGroup.getOriginalLines().get(i);
                SimpleLine revisedLine = lineGroup.getRevisedLines().get(i);

                builder.line(
                    Line.builder()
                        .type(LineType.COMMON)
                        .originalPosition(originalLine.getNumber())
                        .revisedPosition(revisedLine.getNumber())
                        .text(revisedLine.getText())
                        .build()
                );
              }
            }
          } else {
            // common lines
            for (int i = 0; i < lineGroup.size(); i++) {
              SimpleLine originalLine = lineGroup.getOriginalLines().get(i);
              SimpleLine revisedLine = lineGroup.getRevisedLines().get(i);

              builder.line(
                  Line.builder()
                      .type(LineType.COMMON)
                      .originalPosition(originalLine.getNumber())
                      .revisedPosition(revisedLine.getNumber())
                      .text(revisedLine.getText())
                      .build()
              );
            }
          }
          break;
        case CHANGED:
          List<SimpleLine> originalLines = lineGroup.getOriginalLines();
          for (SimpleLine removedLine : originalLines) {
            // addChanged pads the shorter side with null lines, so those are skipped; every
            // removed row of the group is emitted before any inserted row.
            if (!removedLine.isNullLine()) {
              builder.line(
                  Line.builder()
                      .type(LineType.REMOVED)
                      .originalPosition(removedLine.getNumber())
                      .text(removedLine.getText())
                      .build()
              );
            }
          }
          List<SimpleLine> revisedLines = lineGroup.getRevisedLines();
          for (SimpleLine insertedLine : revisedLines) {
            if (!insertedLine.isNullLine()) {
              builder.line(
                  Line.builder()
                      .type(LineType.INSERTED)
                      .revisedPosition(insertedLine.getNumber())
                      .text(insertedLine.getText())
                      .build()
              );
            }
          }
          break;
        case INSERTED:
          // Only the filled side of an inserted or deleted group is read, so no null-line check is
          // needed.
          List<SimpleLine> revisedLines2 = lineGroup.getRevisedLines();
          for (SimpleLine insertedLine : revisedLines2) {
            builder.line(
                Line.builder()
                    .type(LineType.INSERTED)
                    .revisedPosition(insertedLine.getNumber())
                    .text(insertedLine.getText())
                    .build()
            );
          }
          break;
        case DELETED:
          List<SimpleLine> originalLines3 = lineGroup.getOriginalLines();
          for (SimpleLine removedLine : originalLines3) {
            builder.line(
                Line.builder()
                    .type(LineType.REMOVED)
                    .originalPosition(removedLine.getNumber())
                    .text(removedLine.getText())
                    .build()
            );
          }
          break;
        default:
          throw new UnsupportedOperationException("Unsupported operation for value: " + lineGroup.getType());
      }
    }

    return builder.build();
  }

  /**
   * Returns true for an empty collection; a line counts as empty only if it is "" or the separator
   * itself, so spaces or a stray "\r" make it non-empty.
   */
  private boolean containsOnlyEmptyLines(Collection<String> lines) {
    boolean hasOnlyEmptyLines = true;
    for (String line : lines) {
      if (!LINE_SEPARATOR.equals(line) && !line.isEmpty()) {
        hasOnlyEmptyLines = false;
        break;
      }
    }
    return hasOnlyEmptyLines;
  }
}
