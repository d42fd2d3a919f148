/*
 * Keeps one saved state per line and turns a line of text into a linked list of tokens. tokenize
 * starts a line from the previous line's state, gets that line's new state from the subclass
 * through getTokenState, and records whether the state changed. insertStates and removeStates
 * shift the per-line states when lines are added or deleted. Token nodes are reused from call to
 * call: addToken overwrites existing nodes before it allocates new ones.
 */
package unnamed;

import javax.swing.text.Segment;

public abstract class LineTokenizer {
    public Token firstToken;
    public Token lastToken;
    public State states[];
    public int stateCount;
    public int lastLine;
    public boolean changed;

    protected LineTokenizer() {
        lastLine = -1;
    }

    public abstract byte getTokenState(byte state, Segment line);

    public static boolean isEnabled() {
        return true;
    }

    public final Token tokenize(Segment segment, int i) {
        if (i >= stateCount)
            throw new IllegalArgumentException("Tokenizing invalid line: " + i);
        lastToken = null;
        State state = states[i];
        State previous = i != 0 ? states[i - 1] : null;
        byte oldState = state.state;
        byte newState = getTokenState(previous != null ? previous.state : 0, segment);
        state.state = newState;
        // changed is recomputed when a different line is tokenized or when nothing has changed
        // yet; tokenizing the same line again keeps an earlier true.
        if (lastLine != i || !changed)
            changed = oldState != newState;
        lastLine = i;
        // lastToken was reset above, so this call either overwrites the reused first node or
        // creates it, with length 0 and id 127.
        addToken(0, (byte) 127);
        return firstToken;
    }

    public final void insertStates(int i, int j) {
        if (j <= 0)
            return;
        stateCount += j;
        // Capacity is raised after stateCount grows so that the shift has room; for example,
        // inserting 2 at 3 moves states[3] to states[5], and the gap gets new State objects.
        ensureCapacity(stateCount);
        int k = i + j;
        System.arraycopy(states, i, states, k, states.length - k);
        for (int l = (i + j) - 1; l >= i; l--)
            states[l] = new State();

    }

    public final void removeStates(int i, int j) {
        if (j <= 0) {
            return;
        } else {
            int k = i + j;
            stateCount -= j;
            // Entries after the removed range move down by j, and the slots past the new
            // stateCount keep their old references.
            System.arraycopy(states, k, states, i, states.length - k);
            return;
        }
    }

    public final void ensureCapacity(int i) {
        if (states == null) {
            // The first allocation is one more than requested, and later growth gives (i+1)*2
            // slots, so asking for 10 gives 22.
            states = new State[i + 1];
            return;
        }
        if (states.length > i)
            return;
        State astate[] = new State[(i + 1) * 2];
        System.arraycopy(states, 0, astate, 0, states.length);
        states = astate;
    }

    public final void addToken(int i, byte byte0) {
        // Ids 100 through 126 are rejected, while 127, the id that tokenize appends, is allowed.
        if (byte0 >= 100 && byte0 <= 126)
            throw new InternalError("Invalid id: " + byte0);
        // Tokens of length zero are dropped unless their id is 127.
        if (i == 0 && byte0 != 127)
            return;
        if (firstToken == null) {
            firstToken = new Token(i, byte0);
            lastToken = firstToken;
            return;
        }
        // A null lastToken means a new line has started, so the first node is reused instead of a
        // new one being allocated.
        if (lastToken == null) {
            lastToken = firstToken;
            firstToken.length = i;
            firstToken.id = byte0;
        } else
        if (lastToken.next == null) {
            lastToken.next = new Token(i, byte0);
            lastToken = lastToken.next;
        } else {
            lastToken = lastToken.next;
            lastToken.length = i;
            lastToken.id = byte0;
        }
    }

    public static final class State {
        public byte state;
    }
}
