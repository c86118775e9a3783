/*
 * Holds the ordered groups of paired rows built by the grouped diff. Each add method takes 0-based
 * positions and turns them into 1-based line numbers. It appends a row to both sides of a group at
 * once, so the original and revised lists stay the same length. A side with nothing to show gets
 * null lines numbered -1. Common rows join the previous group when it is also common, while each
 * changed, inserted or deleted run starts a group of its own.
 */
package net.dravevan.business.diff.legacy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupedDiffResult {

  private final List<LineGroup> lineGroups = new ArrayList<>();

  /**
   * Passing -1 for a side fills that side with null lines; the checks keep -1 from being bumped to
   * 0.
   */
  void addCommon(final Collection<String> lines, int originalLineNumber, int revisedLineNumber) {

    // increment the line number, as the input numbers are 0-indexed and we want 1-indexed
    if (originalLineNumber != -1) {
      originalLineNumber++;
    }

    if (revisedLineNumber != -1) {
      revisedLineNumber++;
    }

    // if previous line group exists and has COMMON type, append the data,
    // otherwise create a new one
    LineGroup lineGroup;
    // Because of this merge, blank lines folded in from an ignored insert or delete join the
    // common run before them, so one common group can mix fully numbered rows with half-null rows.
    if (!lineGroups.isEmpty() && LineGroupType.COMMON.equals(lineGroups.get(lineGroups.size() - 1).getType())) {
      lineGroup = lineGroups.get(lineGroups.size() - 1);
    } else {
      lineGroup = new LineGroup();
      lineGroup.setType(LineGroupType.COMMON);
      lineGroups.add(lineGroup);
    }

    for (String line : lines) {
      SimpleLine originalLine;
      if (originalLineNumber == -1) {
        originalLine = SimpleLine.buildNullLine();
      } else {
        originalLine = SimpleLine.builder()
            .number(originalLineNumber)
            .text(line)
            .build();

        originalLineNumber++;
      }
      lineGroup.addOriginalLine(originalLine);

      SimpleLine revisedLine;
      if (revisedLineNumber == -1) {
        revisedLine = SimpleLine.buildNullLine();
      } else {
        revisedLine = SimpleLine.builder()
            .number(revisedLineNumber)
            .text(line)
            .build();

        revisedLineNumber++;
      }
      lineGroup.addRevisedLine(revisedLine);
    }
  }

  void addDeleted(final List<String> lines, int lineNumber) {

    // increment the line number, as the input numbers are 0-indexed and we want 1-indexed
    lineNumber++;

    LineGroup lineGroup = new LineGroup();
    lineGroup.setType(LineGroupType.DELETED);

    for (String line : lines) {
      lineGroup.addOriginalLine(
          SimpleLine.builder()
              .number(lineNumber)
              .text(line)
              .build()
      );

      lineGroup.addRevisedLine(SimpleLine.buildNullLine());

      lineNumber++;
    }

    lineGroups.add(lineGroup);
  }

  void addInserted(final List<String> lines, int lineNumber) {

    // increment the line number, as the input numbers are 0-indexed and we want 1-indexed
    lineNumber++;

    LineGroup lineGroup = new LineGroup();
    lineGroup.setType(LineGroupType.INSERTED);

    for (String line : lines) {
      lineGroup.addOriginalLine(SimpleLine.buildNullLine());

      lineGroup.addRevisedLine(
          SimpleLine.builder()
              .number(lineNumber)
              .text(line)
              .build()
      );

      lineNumber++;
    }

    lineGroups.add(lineGroup);
  }

  /**
   * The shorter side is padded with null lines so that row i pairs the i-th line of each side.
   * Example: two original lines against three revised at position 4 give original 5, 6, null and
   * revised 5, 6, 7. Both counters still advance on padded rows, which has no effect because those
   * rows carry -1.
   */
  void addChanged(final List<String> originalLines, int originalLineNumber, final List<String> revisedLines, int revisedLineNumber) {

    // increment the line number, as the input numbers are 0-indexed and we want 1-indexed
    originalLineNumber++;

    revisedLineNumber++;

    LineGroup lineGroup = new LineGroup();
    lineGroup.setType(LineGroupType.CHANGED);

    int maxCycles = Math.max(originalLines.size(), revisedLines.size());

    for (int i = 0; i < maxCycles; i++) {
      SimpleLine originalLine;
      if (i < originalLines.size()) {
        originalLine = SimpleLine.builder()
            .number(originalLineNumber)
            .text(originalLines.get(i))
            .build();
      } else {
        originalLine = SimpleLine.buildNullLine();
      }
      lineGroup.addOriginalLine(originalLine);
      originalLineNumber++;

      SimpleLine revisedLine;
      if (i < revisedLines.size()) {
        revisedLine = SimpleLine.builder()
            .number(revisedLineNumber)
            .text(revisedLines.get(i))
            .build();
      } else {
        revisedLine = SimpleLine.buildNullLine();
      }
      lineGroup.addRevisedLine(revisedLine);
      revisedLineNumber++;
    }

    lineGroups.add(lineGroup);
  }

  /**
   * Blank-only inserts or deletes folded into common groups are not counted here.
   */
  public boolean containsChangedLines() {
    for (LineGroup lineGroup : lineGroups) {
      if (!LineGroupType.COMMON.equals(lineGroup.getType())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Uses equals, which LineGroup defines over its type and both line lists; get(0) throws on a
   * result with no groups.
   */
  public boolean isFirst(LineGroup lineGroup) {
    return lineGroup.equals(lineGroups.get(0));
  }

  public boolean isLast(LineGroup lineGroup) {
    return lineGroup.equals(lineGroups.get(lineGroups.size() - 1));
  }

  /**
   * Returns the live list held by this result.
   */
  public List<LineGroup> getLineGroups() {
    return lineGroups;
  }
}
