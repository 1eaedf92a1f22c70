package app.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Only allows edits whose resulting full text parses as an int. For example, typing "a" into "12"
 * gives "1a2" and is refused.
 */
final class IntegerOnlyFilter extends DocumentFilter {
  @Override
  public final void insertString(FilterBypass fp, int offset, String string, AttributeSet aSet) throws BadLocationException {
    Document doc = fp.getDocument();
    StringBuilder sb = new StringBuilder();

    // Build the future text
    sb.append(doc.getText(0, doc.getLength()));
    sb.insert(offset, string);

    // If the future text is "allowed", then insert it
    if (isInteger(sb.toString()))
      super.insertString(fp, offset, string, aSet);
  }

  /**
   * Accepts a leading sign such as "-5". It rejects "", a lone "-" and values beyond the int
   * range.
   */
  private static boolean isInteger(String input) {
    try {
      Integer.parseInt(input);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public final void replace(FilterBypass fp, int offset, int length, String string, AttributeSet aSet) throws BadLocationException {
    Document doc = fp.getDocument();
    StringBuilder sb = new StringBuilder();

    // Build the future text
    sb.append(doc.getText(0, doc.getLength()));
    sb.replace(offset, offset + length, string);

    // If the future text is "allowed", then replace it
    if (isInteger(sb.toString()))
      super.replace(fp, offset, length, string, aSet);
  }

  @Override
  public final void remove(FilterBypass fp, int offset, int length) throws BadLocationException {
    Document doc = fp.getDocument();
    StringBuilder sb = new StringBuilder();

    // Build the future text
    sb.append(doc.getText(0, doc.getLength()));
    // Deleting the last character leaves "", which fails the check, so the field can never be
    // emptied.
    sb.delete(offset, offset + length);

    // If the future text is "allowed", then remove it
    if (isInteger(sb.toString()))
      super.remove(fp, offset, length);
  }
}
