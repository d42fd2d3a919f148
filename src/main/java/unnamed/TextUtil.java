/*
 * Scanning helpers for Swing documents and plain strings. One finds the bracket that matches the
 * bracket at an offset. The others find the start or the end of a run of word or non-word
 * characters next to a position. Each method walks character by character from the given position
 * and keeps no state between calls.
 */
package unnamed;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class TextUtil
{
    /**
     * Returns the offset of the matching bracket, or -1 if the character at offset is not one of
     * ()[]{} or no match exists. Nesting counts only brackets of the same kind. For "(a[b])" at
     * offset 0 the scan reaches ')' at 5, where depth drops from 1 to 0, so the result is 5.
     */
    public static int findMatchingBracket(Document doc, int offset)
        throws BadLocationException
    {
        // Guards the getText call below, which would throw BadLocationException on an empty
        // document.
        if (doc.getLength() == 0)
            return -1;
        char bracket = doc.getText(offset, 1).charAt(0);
        char match;
        boolean backward;
        switch(bracket)
        {
        default:
            return -1;

        case '(':
            match = ')';
            backward = false;
            break;

        case ')':
            match = '(';
            backward = true;
            break;

        case '[':
            match = ']';
            backward = false;
            break;

        case ']':
            match = '[';
            backward = true;
            break;

        case '{':
            match = '}';
            backward = false;
            break;

        case '}':
            match = '{';
            backward = true;
            break;
        }
        if (backward)
        {
            // Depth starts at 1 for the bracket at offset. Each bracket of the same kind adds one
            // level, and each match removes one.
            int depth = 1;
            String before = doc.getText(0, offset);
            for (int pos = offset - 1; pos >= 0; pos--)
            {
                char ch = before.charAt(pos);
                if (ch == bracket)
                    depth++;
                else
                if (ch == match)
                    if (--depth == 0)
                        return pos;
            }

        } else
        {
            int depth = 1;
            int start = offset + 1;
            // Positions in "after" are counted from start, so start is added back. For "(a)" at
            // offset 0, start is 1, after is "a)", and ')' at index 1 gives 2.
            String after = doc.getText(start, doc.getLength() - start);
            int pos = 0;
            while (pos < after.length()) 
            {
                char ch = after.charAt(pos);
                if (ch == bracket)
                    depth++;
                else
                if (ch == match)
                {
                    if (--depth == 0)
                        return pos + start;
                }
                pos++;
            }
        }
        return -1;
    }

    /**
     * Returns the start of the run ending at pos-1. A run is either word characters (letters,
     * digits or chars in extra) or other characters. pos must be at least 1. For text "a foo"
     * and pos 5, the result is 2, or 0 if the run reaches the start.
     */
    public static int findWordStart(String text, int pos, String extra)
    {
        char last = text.charAt(pos - 1);
        boolean nonWord;

        // A null extra is treated as empty so that the indexOf checks work.
        if (extra == null)
            extra = "";

        if (!Character.isLetterOrDigit(last) && extra.indexOf(last) == -1)
            nonWord = true;
        else
            nonWord = false;

        int start = 0;

        // pos is decremented first, so the scan begins at the run's last character, which always
        // belongs to its own class. The scan stops at the first character of the other class.
        for (pos--; pos >= 0; pos--)
        {
            char c = text.charAt(pos);

            if (!Character.isLetterOrDigit(c) && extra.indexOf(c) == -1)
            {
                if (!nonWord)
                {
                    start = pos + 1;
                    break;
                }
            } else
            {
                if (nonWord)
                {
                    start = pos + 1;
                    break;
                }
            }
        }

        return start;
    }

    /**
     * Returns the index just past the run that starts at pos, or text.length() if the run reaches
     * the end. The character at pos sets the run's class, and pos must be less than the text's
     * length. For "foo bar", pos 0 gives 3 and pos 3 gives 4.
     */
    public static int findWordEnd(String text, int pos, String extra)
    {
        char first = text.charAt(pos);
        if (extra == null)
            extra = "";
        boolean nonWord;
        if(!Character.isLetterOrDigit(first) && extra.indexOf(first) == -1)
            nonWord = true;
        else
            nonWord = false;
        int end = text.length();
        for(; pos < text.length(); pos++)
        {
            char ch = text.charAt(pos);
            if(Character.isLetterOrDigit(ch) || extra.indexOf(ch) != -1)
            {
                if(nonWord){
                    end = pos;
                    break;
                }
            } else if(!nonWord)
            {
                end = pos;
                break;
            }
        }
        return end;
    }
}
