/*
 * A run of diff rows of one type, kept as two parallel lists where index i of each list forms one
 * row. size() first checks that both lists have the same length. The counting methods walk the
 * rows looking for half-null rows whose filled side is an empty string, the rows left when
 * blank-only inserts or deletes are folded into common groups.
 */
package net.dravevan.business.diff.legacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class LineGroup {

  private LineGroupType type;
  private List<SimpleLine> originalLines = new ArrayList<>();
  private List<SimpleLine> revisedLines = new ArrayList<>();

  void addOriginalLine(SimpleLine line) {
    originalLines.add(line);
  }

  void addRevisedLine(SimpleLine line) {
    revisedLines.add(line);
  }

  public int size() {
    sanityCheck();

    return originalLines.size();
  }

  private void sanityCheck() {
    if (!Objects.equals(originalLines.size(), revisedLines.size())) {
      throw new IllegalStateException(
          "Original and revised line count not equal. Original lines size:" + originalLines.size() +
              " revised lines size:" + revisedLines.size());
    }
  }

  public int sizeIgnoringEmptyLines() {
    int size = this.size();
    int ignoringEmptyLinesSize = size;

    for (int i = 0; i < size; i++) {
      SimpleLine origLine = originalLines.get(i);
      SimpleLine revLine = revisedLines.get(i);

      // A row is subtracted only when one side is a null line and the other is ""; a row with ""
      // on both sides still counts.
      if (origLine.isNullLine() && revLine.isEmptyLine() || origLine.isEmptyLine() && revLine.isNullLine()) {
        ignoringEmptyLinesSize--;
      }
    }

    return ignoringEmptyLinesSize;
  }

  public int getOriginalEmptyLineCount() {
    int size = this.size();
    int ignoringEmptyLinesSize = 0;

    for (int i = 0; i < size; i++) {
      SimpleLine origLine = originalLines.get(i);
      SimpleLine revLine = revisedLines.get(i);

      if (origLine.isEmptyLine() && revLine.isNullLine()) {
        ignoringEmptyLinesSize++;
      }
    }

    return ignoringEmptyLinesSize;
  }

  public int getRevisedEmptyLinesCount() {
    int size = this.size();
    int ignoringEmptyLinesSize = 0;

    for (int i = 0; i < size; i++) {
      SimpleLine origLine = originalLines.get(i);
      SimpleLine revLine = revisedLines.get(i);

      if (origLine.isNullLine() && revLine.isEmptyLine()) {
        ignoringEmptyLinesSize++;
      }
    }

    return ignoringEmptyLinesSize;
  }
}
