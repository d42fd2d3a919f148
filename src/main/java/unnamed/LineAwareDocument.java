/*
 * A plain text document that keeps a LineTokenizer's per-line states in step with its line
 * elements. Setting a listener creates one state per current line and tokenizes every line, but
 * only while LineTokenizer.isEnabled() holds. On insert and remove events, states are added or
 * dropped at the changed line index before the superclass notifies its listeners. Edits adjust the
 * state count but do not tokenize lines themselves.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 *  A plain text document aware of lines and updates a line listener while the
 *  document is being edited.
 */
public final class LineAwareDocument extends PlainDocument
{

    public LineAwareDocument()
    {
    }

    public final void setLineListener(LineTokenizer linetokenizer)
    {
        lineListener = linetokenizer;
        if(linetokenizer != null)
        {
            // States for all existing lines are created from index 0 before the full tokenize
            // pass, which writes by line index.
            linetokenizer.insertStates(0, getDefaultRootElement().getElementCount());
            refreshAllLines();
        }
    }

    private void refreshAllLines()
    {
        notifyLines(0, getDefaultRootElement().getElementCount());
    }

    private void notifyLines(int i, int j)
    {
        if(lineListener == null || !LineTokenizer.isEnabled())
            return;
        Segment segment = new Segment();
        Element element = getDefaultRootElement();
        int k = j + i;
        try
        {
            for(int l = i; l < k; l++)
            {
                Element element1 = element.getElement(l);
                int i1 = element1.getStartOffset();
                // The length excludes the line's trailing newline: a line with start 10 and end 15
                // passes the 4 characters at offsets 10 to 13.
                getText(i1, element1.getEndOffset() - i1 - 1, segment);
                lineListener.tokenize(segment, l);
            }

        }
        catch(BadLocationException badlocationexception)
        {
            // The exception is only printed, and the remaining lines in the range are not
            // tokenized.
            badlocationexception.printStackTrace();
        }
    }

    public final void fireInsertUpdate(DocumentEvent documentevent)
    {
        if(lineListener != null)
        {
            javax.swing.event.DocumentEvent.ElementChange elementchange = documentevent.getChange(getDefaultRootElement());
            if(elementchange != null)
                lineListener.insertStates(elementchange.getIndex() + 1, elementchange.getChildrenAdded().length - elementchange.getChildrenRemoved().length);
        }
        super.fireInsertUpdate(documentevent);
    }

    public final void fireRemoveUpdate(DocumentEvent documentevent)
    {
        if(lineListener != null)
        {
            javax.swing.event.DocumentEvent.ElementChange elementchange = documentevent.getChange(getDefaultRootElement());
            if(elementchange != null)
                lineListener.removeStates(elementchange.getIndex() + 1, elementchange.getChildrenRemoved().length - elementchange.getChildrenAdded().length);
        }
        super.fireRemoveUpdate(documentevent);
    }

    /**
     * Assigning this directly skips the state seeding and full tokenize that setLineListener
     * performs.
     */
    public LineTokenizer lineListener;
}
