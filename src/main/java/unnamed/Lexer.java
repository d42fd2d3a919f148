/*
 * Splits a CharStreamBuffer into LexerTokens. nextToken marks a token start and calls
 * dispatchFirstChar, which records one-character operators at once. Characters that can begin a
 * keyword or a two-character operator go down the scanKeyword and scanTail chain, where each level
 * reads one more character and ANDs a 64-bit set of still-possible candidates. When no candidate
 * survives, nextState and advance hand the characters read so far to matchLongestToken, a small
 * NFA that keeps the longest match. tokenKind, matchLength and currentChar carry results between
 * these methods, and nextToken backs up surplus characters and returns, chains or drops the token
 * by kind.
 */
package unnamed;

import java.io.IOException;

/**
 * Scanner that splits the input into tokens.
 */
public final class Lexer implements Tokens
{
    /**
     * Each entry holds the stamp of the step in which that state was last queued, so pushState can
     * skip a state already queued for the current character.
     */
    private final int[] stateMarks = new int[10]; // remember nfa states that have been seen
    /**
     * Two halves of ten slots: matchLongestToken reads the current states from one half while
     * pushing the next character's states into the other, and the halves swap every step.
     */
    private final int[] stateStack = new int[20];

    public CharStreamBuffer charStream;

    /**
     * The character most recently read from the stream; the scan methods switch on it and the NFA
     * tests it.
     */
    public char currentChar;
    /**
     * Zero-based index of the last character of the best match so far, so the token spans
     * matchLength + 1 characters; recordMatch(0, ...) means a one-character token.
     */
    public int matchLength;
    /**
     * Kind of the best match so far; nextToken starts it at Integer.MAX_VALUE so it can tell
     * whether anything was recorded.
     */
    public int tokenKind;
    /**
     * Advanced once per character in matchLongestToken and compared with stateMarks to drop
     * duplicate pushes.
     */
    public int stamp;
    /**
     * Next free slot in stateStack for the states of the next character.
     */
    public int stackSize;

    /**
     * Only read when building a LexicalError; this class never changes it from 0.
     */
    public int lexicalState = 0;

    /* Returns the NFA state to continue with when the keyword match fails at the given position */
    private final int nextState(int state, long active)
    {
        // This is reached when the first state + 1 characters fit a keyword prefix but the next
        // one did not, or input ended. If an active candidate is in the recording mask for this
        // depth, those characters are kept as kind 51 with matchLength = state, and 8 is returned
        // so the NFA can extend that match from the current character. A -1 means no NFA path
        // continues, leaving any earlier match in place. At depth 0, matchLength is not set
        // because nextToken already made it 0. Example: "b" then end of input gives nextState(0,
        // 8L); 8L lies inside 0x1fffff8L, so kind 51 is kept.
        switch (state)
        {
        case 0:
            if ((active&0x1fffff8L) != 0L)
            {
                tokenKind = 51;
                return 8;
            }
            if ((active&0x1000000000L) != 0L)
                return 1;
            return -1;

        case 1:
            if ((active&0x1fffff8L) != 0L)
            {
                tokenKind = 51;
                matchLength = 1;
                return 8;
            }
            return -1;

        case 2:
            if ((active&0x80L) != 0L)
                return 8;
            if ((active&0x1ffff78L) != 0L)
            {
                tokenKind = 51;
                matchLength = 2;
                return 8;
            }
            return -1;

        case 3:
            if ((active&0x1104108L) != 0L)
                return 8;
            if ((active&0xefbe70L) != 0L)
            {
                tokenKind = 51;
                matchLength = 3;
                return 8;
            }
            return -1;

        case 4:
            if ((active&0x98620L) != 0L)
                return 8;
            if ((active&0xe63850L) != 0L)
            {
                tokenKind = 51;
                matchLength = 4;
                return 8;
            }
            return -1;

        case 5:
            if ((active&0xe63000L) != 0L)
                return 8;
            if ((active&0x850L) != 0L)
            {
                tokenKind = 51;
                matchLength = 5;
                return 8;
            }
            return -1;

        case 6:
            if ((active&0x810L) != 0L)
                return 8;
            if ((active&0x40L) != 0L)
            {
                tokenKind = 51;
                matchLength = 6;
                return 8;
            }
            return -1;

        default :
            return -1;
        }
    }
    /**
     * startLen is state + 1 because the character that broke the keyword walk has that zero-based
     * index. When nextState returns -1, matchLongestToken finds no live state and returns state +
     * 2, the count of characters read.
     */
    private final int advance(int state, long active)
    {
        return matchLongestToken(nextState(state, active), state + 1);
    }

    /**
     * Records a token ending at zero-based index length that needs no more input. It returns
     * length + 1, the number of characters read, which nextToken uses as the lookahead amount.
     */
    private final int recordMatch(int length, int kind)
    {
        tokenKind = kind;
        matchLength = length;
        return length + 1;
    }

    /**
     * Records a complete token but keeps reading, so the NFA from state next can replace it with a
     * longer match. Example: after the three characters of int, the fourth is fed to state 8 at
     * pos 3; if state 8 accepts it, kind 51 with matchLength 3 replaces kind 7. At end of input
     * the recorded match stands, and length + 1 characters were read.
     */
    private final int recordMatchAndContinue(int length, int kind, int next)
    {
        tokenKind = kind;
        matchLength = length;
        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e1)
        {
            return length + 1;
        }
        return matchLongestToken(next, length + 1);
    }

    /* This is the start of the DFA */
    private final int dispatchFirstChar()
    {
        // Operator characters that may start a longer token pre-set their one-character kind
        // before scanKeyword, so that kind survives if the second character does not extend them;
        // letters leave tokenKind unset and rely on nextState. Example: ':' then 'x' keeps kind 46
        // with matchLength 0. nextState(0, ...) returns -1 because the active bit is in neither
        // depth-0 mask, matchLongestToken returns 2, and nextToken backs up one character.
        switch (currentChar)
        {
        case 98:
            return scanKeyword(8L); // b

        case 99:
            return scanKeyword(132864L); // c

        case 101:
            return scanKeyword(64L); // e

        case 105:
            return scanKeyword(8405120L); // i

        case 108:
            return scanKeyword(4128L); // l

        case 115:
            return scanKeyword(5537792L); // s

        case 119:
            return scanKeyword(2048L); // w

        case 112:
            return scanKeyword(16L); // p

        case 116:
            return scanKeyword(65536L); // t

        case 102:
            return scanKeyword(16777216L); // f

        case 103:
            return scanKeyword(524288L); // g

        case 97:
            return scanKeyword(2097152L); // a

        case 117:
            return scanKeyword(8192L); // u

        case 58:
            tokenKind = 46;
            return scanKeyword(33554432L); // :

        case 60:
            tokenKind = 26;
            return scanKeyword(134217728L); // <

        case 62:
            tokenKind = 50;
            return scanKeyword(562949953421312L); // >

        case 61:
            tokenKind = 38;
            return scanKeyword(281474976710656L); // =

        case 33:
            tokenKind = 31;
            return scanKeyword(140737488355328L); // !

        case 45:
            tokenKind = 43;
            return scanKeyword(52776558133248L); // -

        case 40:
            return recordMatch(0, 28); // (

        case 41:
            return recordMatch(0, 29); // )

        case 63:
            return recordMatch(0, 30); // ?

        case 44:
            return recordMatch(0, 32); // ,

        case 59:
            return recordMatch(0, 33); // ;

        case 123:
            return recordMatch(0, 34); // {

        case 125:
            return recordMatch(0, 35); // }

        case 47:
            return recordMatchAndContinue(0, 36, 1); // /

        case 46:
            return recordMatch(0, 37); // .

        case 91:
            return recordMatch(0, 39); // [

        case 93:
            return recordMatch(0, 40); // ]

        case 43:
            return recordMatch(0, 41); // +

        case 42:
            return recordMatch(0, 42); // *
        }
        // Any other first character starts NFA state 6 at pos 0; that state yields the kinds whose
        // tokenImages entry is null.
        return matchLongestToken(6, 0);
    }

    private final int scanKeyword(long active)
    {
        // Reads the second character. At end of input only one character was read, so nextState(0,
        // ...) may keep it as kind 51, and 1 is returned.
        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(0, active);
            return 1;
        }

        // Two-character operators finish here through recordMatch(1, ...). A letter narrows the
        // candidate set through scanTail1, and any other character falls back to the NFA at depth
        // 0.
        switch (currentChar)
        {
        case 61:
            if ((active&0x2000000L) != 0L)
                return recordMatch(1, 25); // :=

            if ((active&0x8000000L) != 0L)
                return recordMatch(1, 27); // <=

            if ((active&0x800000000000L) != 0L)
                return recordMatch(1, 47); // !=

            if ((active&0x1000000000000L) != 0L)
                return recordMatch(1, 48); // ==

            if ((active&0x2000000000000L) != 0L)
                return recordMatch(1, 49); // >=

            break;

        case 62:
            if ((active&0x100000000000L) != 0L)
                return recordMatch(1, 44); // ->

            break;

        case 101:
            return scanTail1(active, 262144L); // e

        case 104:
            return scanTail1(active, 256L); // h

        case 105:
            return scanTail1(active, 2048L); // i

        case 108:
            return scanTail1(active, 512L); // l

        case 109:
            return scanTail1(active, 8388608L); // m

        case 110:
            return scanTail1(active, 16512L); // n

        case 111:
            return scanTail1(active, 136232L); // o

        case 114:
            return scanTail1(active, 16850960L); // r

        case 115:
            return scanTail1(active, 2097152L); // s

        case 116:
            return scanTail1(active, 32768L); // t

        case 117:
            return scanTail1(active, 35184372613120L); // u

        case 120:
            return scanTail1(active, 64L); // x

        case 121:
            return scanTail1(active, 5242880L); // y
        }
        return advance(0, active);
    }

    private final int scanTail1(long old_active, long active)
    {
        // Every scanTail level follows one pattern. It ANDs the candidates for the character just
        // read (active) with those still alive (old_active). If none remain, that character broke
        // every keyword, so the previous depth goes to the NFA with the old set; otherwise the
        // next character is read and switched on.
        if ((active&=old_active) == 0L)
            return advance(0, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            // End of input after two characters: nextState may keep them as kind 51, and 2 is the
            // count read.
            nextState(1, active);
            return 2;
        }

        switch (currentChar)
        {
        case 45:
            return scanTail2(active, 35184372088832L); // -

        case 97:
            return scanTail2(active, 622848L); // a

        case 99:
            return scanTail2(active, 32L); // c

        case 100:
            return scanTail2(active, 8L); // d

        case 103:
            return scanTail2(active, 8192L); // g

        case 105:
            return scanTail2(active, 16384L); // i

        case 108:
            return scanTail2(active, 262144L); // l

        case 109:
            return scanTail2(active, 131072L); // m

        case 110:
            return scanTail2(active, 1051648L); // n

        case 111:
            return scanTail2(active, 16777744L); // o

        case 112:
            return scanTail2(active, 8388608L); // p

        case 115:
            return scanTail2(active, 6295552L); // s

        case 116:
            // A keyword ending here is recorded, but reading goes on in NFA state 8 in case the
            // word continues.
            if ((active&0x80L) != 0L)
                return recordMatchAndContinue(2, 7, 8); // int

            return scanTail2(active, 64L); // t
        }
        return advance(1, active);
    }

    private final int scanTail2(long old_active, long active)
    {
        // Same step as scanTail1 shifted one level deeper: a miss hands depth 1 to the NFA, and
        // end of input reports 3 characters read.
        if ((active&=old_active) == 0L)
            return advance(1, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(2, active);
            return 3;
        }

        switch (currentChar)
        {
        case 62:
            // Operators such as -u-> use recordMatch and stop at index 3, while keywords use
            // recordMatchAndContinue so a longer word can still win.
            if ((active&0x200000000000L) != 0L)
                return recordMatch(3, 45); // -u->

            break;

        case 97:
            return scanTail3(active, 32L); // a

        case 99:
            if ((active&0x100000L) != 0L)
                return recordMatchAndContinue(3, 20, 8); // sync

            return scanTail3(active, 528L); // c

        case 101:
            return scanTail3(active, 270400L); // e

        case 105:
            return scanTail3(active, 2101248L); // i

        case 109:
            if ((active&0x1000000L) != 0L)
                return recordMatchAndContinue(3, 24, 8); // from

            return scanTail3(active, 131072L); // m

        case 110:
            if ((active&0x100L) != 0L)
                return recordMatchAndContinue(3, 8, 8); // chan

            return scanTail3(active, 67584L); // n

        case 111:
            return scanTail3(active, 8388608L); // o

        case 114:
            return scanTail3(active, 524288L); // r

        case 115:
            return scanTail3(active, 1024L); // s

        case 116:
            if ((active&0x4000L) != 0L)
                return recordMatchAndContinue(3, 14, 8); // init

            return scanTail3(active, 4227072L); // t

        case 121:
            if ((active&0x8L) != 0L)
                return recordMatchAndContinue(3, 3, 8); // body

            break;
        }
        return advance(2, active);
    }

    private final int scanTail3(long old_active, long active)
    {
        // A miss here hands depth 2 to the NFA; end of input after four characters returns 4.
        if ((active&=old_active) == 0L)
            return advance(2, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(3, active);
            return 4;
        }

        switch (currentChar)
        {
        case 99:
            return scanTail4(active, 262144L); // c

        case 100:
            if ((active&0x80000L) != 0L)
                return recordMatchAndContinue(4, 19, 8); // guard

            break;

        case 101:
            // When the keyword bit is active it wins at once, and longer candidates sharing this
            // prefix are dropped; any further characters reach only NFA state 8.
            if ((active&0x8000L) != 0L)
                return recordMatchAndContinue(4, 15, 8); // state

            return scanTail4(active, 4194320L); // e

        case 103:
            return scanTail4(active, 2097152L); // g

        case 105:
            return scanTail4(active, 133120L); // i

        case 107:
            if ((active&0x200L) != 0L)
                return recordMatchAndContinue(4, 9, 8); // clock

            break;

        case 108:
            if ((active&0x20L) != 0L)
                return recordMatchAndContinue(4, 5, 8); // local

            break;

        case 110:
            return scanTail4(active, 12288L); // n

        case 114:
            return scanTail4(active, 8388672L); // r

        case 115:
            if ((active&0x10000L) != 0L)
                return recordMatchAndContinue(4, 16, 8); // trans

            break;

        case 116:
            if ((active&0x400L) != 0L)
                return recordMatchAndContinue(4, 10, 8); // const

            break;
        }
        return advance(3, active);
    }

    private final int scanTail4(long old_active, long active)
    {
        // A miss here hands depth 3 to the NFA; end of input after five characters returns 5.
        if ((active&=old_active) == 0L)
            return advance(3, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(4, active);
            return 5;
        }

        switch (currentChar)
        {
        case 103:
            if ((active&0x1000L) != 0L)
                return recordMatchAndContinue(5, 12, 8); // losing

            break;

        case 109:
            if ((active&0x400000L) != 0L)
                return recordMatchAndContinue(5, 22, 8); // system

            break;

        case 110:
            if ((active&0x200000L) != 0L)
                return recordMatchAndContinue(5, 21, 8); // assign

            return scanTail5(active, 2112L); // n

        case 115:
            return scanTail5(active, 16L); // s

        case 116:
            // These tests run in order, and the first active bit decides which kind is recorded.
            if ((active&0x2000L) != 0L)
                return recordMatchAndContinue(5, 13, 8); // urgent

            if ((active&0x20000L) != 0L)
                return recordMatchAndContinue(5, 17, 8); // commit

            if ((active&0x40000L) != 0L)
                return recordMatchAndContinue(5, 18, 8); // select

            if ((active&0x800000L) != 0L)
                return recordMatchAndContinue(5, 23, 8); // import

            break;
        }
        return advance(4, active);
    }

    private final int scanTail5(long old_active, long active)
    {
        // A miss here hands depth 4 to the NFA; end of input after six characters returns 6.
        if ((active&=old_active) == 0L)
            return advance(4, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(5, active);
            return 6;
        }

        switch (currentChar)
        {
        case 97:
            return scanTail6(active, 64L); // a

        case 103:
            if ((active&0x800L) != 0L)
                return recordMatchAndContinue(6, 11, 8); // winning

            break;

        case 115:
            if ((active&0x10L) != 0L)
                return recordMatchAndContinue(6, 4, 8); // process

            break;
        }
        return advance(5, active);
    }

    private final int scanTail6(long old_active, long active)
    {
        // scanTail6 is called only with 64L, so after the AND no bit but 0x40 can be active here;
        // a miss hands depth 5 to the NFA.
        if ((active&=old_active) == 0L)
            return advance(5, old_active);

        try
        {
            currentChar = charStream.readChar();
        }
        catch(IOException e)
        {
            nextState(6, active);
            return 7;
        }

        switch (currentChar)
        {
        case 108:
            if ((active&0x40L) != 0L)
                return recordMatchAndContinue(7, 6, 8); // external

            break;

        default :
            break;
        }
        return advance(6, active);
    }

    /**
     * Queues a state for the next character unless it was already queued in this step, which is
     * the case when its mark equals the current stamp.
     */
    private final void pushState(int state)
    {
        if (stateMarks[state] == stamp)
            return;
        stateStack[stackSize++] = state;
        stateMarks[state] = stamp;
    }

    /**
     * Pushes restStates[start..end] inclusive, without the stamp check; the call (0, 2) pushes
     * states 2, 3 and 5.
     */
    private final void pushStates(int start, int end)
    {
        do
            stateStack[stackSize++] = restStates[start];
        while (start++ != end);
    }

    /**
     * Covers the same range as pushStates but goes through pushState, so states already queued
     * this step are skipped.
     */
    private final void addStateRange(int start, int end)
    {
        do
            pushState(restStates[start]);
        while (start++ != end);
    }

    private final int matchLongestToken(int startState, int startLen)
    {
        // mask is the base of the half being read, 0 or 10. The first step reads the single start
        // state in slot 0 while new states go into slots from 10 upward.
        int mask = 0;
        int pos = startLen;
        stackSize = 10;
        int store_stackSize = 1;
        stateStack[0] = startState;
        // Lowest kind accepted at the current position; when several states accept, the smaller
        // kind number wins.
        int minKind = Integer.MAX_VALUE;
        do
        {
                // A fresh stamp per character invalidates every stateMark at once; resetStamps
                // runs before the counter could overflow.
                if (++stamp == Integer.MAX_VALUE)
                    resetStamps();

                // Characters below 64 test bit currentChar of a 64-bit set. The 64 to 127 branch
                // uses currentChar & 63, so the masks there name different characters.
                if (currentChar < 64)
                {
                    long _l = 1L << currentChar;

                    do
                    {
                        switch (stateStack[--store_stackSize])
                        {
                        case 0:
                            // State 0 repeats on its own set and accepts kind 1 at each step, so a
                            // run of such characters grows as one token.
                            if ((0x100002600L&_l) != 0L)
                            {
                                if (minKind > 1)
                                    minKind = 1;

                                pushState(0);
                            }
                            continue;

                        case 1:
                            // State 1 follows a first '/', reached through recordMatchAndContinue
                            // or state 6; a second '/' opens states 2, 3 and 5.
                            if (currentChar == 47)
                                addStateRange(0, 2);
                                continue;

                        case 2:
                            // State 2 runs through every character outside the 0x2400 set and
                            // re-adds 2, 3 and 5 each time. State 3 accepts kind 2 on a character
                            // in that set. State 5 followed by state 4 accepts kind 2 on character
                            // 13 then 10, so that two-character ending is taken whole.
                            if ((~0x2400L&_l) != 0L)
                                addStateRange(0, 2);
                                continue;

                        case 3:
                            if ((0x2400L&_l) != 0L && minKind > 2)
                                minKind = 2;
                                continue;

                        case 4:
                            if (currentChar == 10 && minKind > 2)
                                minKind = 2;
                                continue;

                        case 5:
                            if (currentChar == 13)
                                stateStack[stackSize++] = 4;
                                continue;

                        case 6:
                            // State 6 begins tokens with no fixed image. Its tests are else-if, so
                            // a character in more than one set takes only the first matching
                            // branch.
                            if ((0x3ff000000000000L&_l) != 0L)
                            {
                                if (minKind > 52)
                                    minKind = 52;

                                pushState(9);
                            }
                            else if ((0x100002600L&_l) != 0L)
                            {
                                if (minKind > 1)
                                    minKind = 1;

                                pushState(0);
                            }
                            else if ((0x1800000000L&_l) != 0L)
                            {
                                if (minKind > 51)
                                    minKind = 51;

                                pushState(8);
                            }
                            else if (currentChar == 47)
                                stateStack[stackSize++] = 1;
                                continue;

                        case 7:
                            if ((0x1800000000L&_l) != 0L)
                            {
                                if (minKind > 51)
                                    minKind = 51;

                                pushState(8);
                            }
                            continue;

                        case 8:
                            // States 8 and 9 loop on themselves, so kind 51 or 52 grows one
                            // character at a time until a character falls outside their set.
                            if ((0x3ff001800000000L&_l) != 0L)
                            {
                                if (minKind > 51)
                                    minKind = 51;

                                pushState(8);
                            }
                            continue;

                        case 9:
                            if ((0x3ff000000000000L&_l) != 0L)
                            {
                                if (minKind > 52)
                                    minKind = 52;

                                pushState(9);
                            }
                            continue;

                        default :
                            continue;
                        }
                    }
                    while (store_stackSize != mask);
                }
                else if (currentChar < 128)
                {
                    long _l = 1L << (currentChar&63);

                    do
                    {
                        switch (stateStack[--store_stackSize])
                        {
                        // Above 63, only states 2, 6 and 8 can go on; state 2 re-adds 2, 3 and 5
                        // for any such character without the stamp check.
                        case 2:
                            pushStates(0, 2);
                            break;

                        case 6:
                        case 8:
                            if ((0x7fffffe87fffffeL&_l) == 0L)
                                break;

                            if (minKind > 51)
                                minKind = 51;

                            pushState(8);
                            break;

                        default :
                            break;
                        }
                    }
                    while (store_stackSize != mask);
                }
                else
                {
                    // For 128 to 255, i2 is 2 or 3, and masks[2] and masks[3] are all ones, so
                    // state 2 accepts every such character. It accepts every character above 255
                    // too, so a comment may hold any text.
                    int i2 = (currentChar&255) >> 6;
                    long _l2 = 1L << (currentChar&63);

                    do
                    {
                        switch (stateStack[--store_stackSize])
                        {
                        case 2:
                            if (currentChar > 255 || (masks[i2]&_l2) != 0L)
                                pushStates(0, 2);
                            break;

                        default :
                            break;
                        }
                    }
                    while (store_stackSize != mask);
                }

                // A match at this position replaces the earlier one, which yields the longest
                // match; minKind is then reset for the next character.
                if (minKind != Integer.MAX_VALUE)
                {
                    tokenKind = minKind;
                    matchLength = pos;
                    minKind = Integer.MAX_VALUE;
                }

                ++pos;

                // the states just pushed become the current ones; the other half of the stack is reused
                store_stackSize = stackSize;
                stackSize = mask;
                // Example: on the first step mask is 0 and pushes landed from slot 10 up, so mask
                // becomes 10. If stackSize was still 10, nothing was pushed, no path is alive, and
                // the loop ends.
                if (store_stackSize == (mask = 10-mask))
                    break;

                try
                {
                    currentChar = charStream.readChar();
                }
                catch(IOException e)
                {
                    // End of input stops the scan with whatever match was last recorded.
                    break;
                }
        }
        while (true);

        // pos counts every character read for this token, including trailing ones that did not
        // fit, so nextToken can back up the surplus.
        return pos;
    }

    public Lexer(CharStreamBuffer charStream)
    {
        this.charStream = charStream;
    }

    private final void resetStamps()
    {
        // Restarts the stamp at Integer.MIN_VALUE + 1 and sets every mark to Integer.MIN_VALUE, so
        // no old mark equals a stamp used after the reset.
        stamp = -2147483647;
        for (int i = 10; i-- > 0;)
            stateMarks[i] = Integer.MIN_VALUE;
    }

    private LexerToken createToken()
    {
        LexerToken t;

        // Kinds with a fixed tokenImages entry use that text, and null entries take the text the
        // stream collected. Line and column are the stream's begin position.
        t = LexerToken.newToken(tokenKind);

        t.kind = tokenKind;

        String im = tokenImages[tokenKind];

        t.image = (im == null) ? charStream.getImage() : im;

        t.beginLine = charStream.getBeginLine();
        t.beginColumn = charStream.getBeginColumn();

        return t;
    }

    public final LexerToken nextToken()
    {
        LexerToken specialToken = null;
        LexerToken matchedToken;

        EOFLoop:
        while(true)
        {
            try
            {
                // Each pass starts a token at the stream's next character. End of input here
                // yields a kind 0 token that carries any pending special tokens.
                currentChar = charStream.beginToken();
            }
            catch(IOException e)
            {
                tokenKind = 0;
                LexerToken t;

                t = createToken();
                t.specialToken = specialToken;

                return t;
            }

            tokenKind = Integer.MAX_VALUE;
            matchLength = 0;
            int lookaheadAmount = dispatchFirstChar();
            // When no kind was recorded at all, the single character becomes kind 53, whose image
            // comes from the stream.
            if (matchLength == 0 && tokenKind > 53)
            {
                tokenKind = 53;
            }
            if (tokenKind == Integer.MAX_VALUE)
            {
                // Builds the LexicalError position by peeking one more character. If it exists it
                // is pushed back; otherwise the error is at end of input, and the column moves one
                // step, or the line after a line end.
                int endLine = charStream.getEndLine();
                int endColumn = charStream.getEndColumn();
                boolean atEOF = false;
                String errorAfter = null;
                try
                {
                    charStream.readChar();
                    charStream.backup(1);

                }
                catch (IOException e1)
                {
                    atEOF = true;
                    errorAfter = (lookaheadAmount <= 1) ? "" : charStream.getImage();
                    if (currentChar == '\n' || currentChar == '\r')
                    {
                        endLine++;
                        endColumn = 0;
                    }
                    else
                    {
                        endColumn++;
                    }
                }
                if (!atEOF)
                {
                    charStream.backup(1);
                    errorAfter = (lookaheadAmount <= 1) ? "" : charStream.getImage();
                }
                throw new LexicalError(atEOF, lexicalState,
                        endLine, endColumn, errorAfter, currentChar, 0
                );
            }
            if (matchLength+1 < lookaheadAmount)
            {
                // Returns to the stream the characters read past the match; for example,
                // lookaheadAmount 2 with matchLength 0 backs up one.
                charStream.backup(lookaheadAmount-matchLength-1);
            }
            // tokenKind >> 6 picks the 64-bit word and tokenKind & 63 the bit, so kind 45 tests
            // bit 45 of tokenMask[0]. Kinds outside tokenMask are never returned: those in
            // skipMask become special tokens, others are dropped, and the loop scans again.
            if ((tokenMask[tokenKind >> 6]&1L << (tokenKind&63)) == 0L)
            {
                if ((skipMask[tokenKind >> 6]&1L << (tokenKind&63)) != 0L)
                {
                    matchedToken = createToken();
                    if (specialToken == null)
                    {
                        specialToken = matchedToken;
                    }
                    else
                    {
                        // Each new special token points back to the previous one through
                        // specialToken, the previous one points forward through next, and
                        // specialToken always holds the latest.
                        matchedToken.specialToken = specialToken;
                        specialToken = (specialToken.next = matchedToken);
                    }
                }
            }
            else
            {
                break EOFLoop;
            }
        }
        // The returned token carries the most recent special token; earlier ones are reached
        // through its specialToken links.
        matchedToken = createToken();
        matchedToken.specialToken = specialToken;

        return matchedToken;
    }

    /* Lexer's internal data */
    public static final String[] tokenImages = {
        "",
        null,
        null,
        "body",
        "process",
        "local",
        "external",
        "int",
        "chan",
        "clock",
        "const",
        "winning",
        "losing",
        "urgent",
        "init",
        "state",
        "trans",
        "commit",
        "select",
        "guard",
        "sync",
        "assign",
        "system",
        "import",
        "from",
        ":=",
        "<",
        "<=",
        "(",
        ")",
        "?",
        "!",
        ",",
        ";",
        "{",
        "}",
        "/",
        ".",
        "=",
        "[",
        "]",
        "+",
        "*",
        "-",
        "->",
        "-u->",
        ":",
        "!=",
        "==",
        ">=",
        ">",
        null,
        null,
        null,
    };

    /**
     * One word covers kinds 0 to 63; a set bit marks a kind that nextToken returns.
     */
    public static final long[] tokenMask = { 18014398509481977L, };

    /**
     * Kinds whose bit is set here are collected as special tokens instead of being returned.
     */
    public static final long[] skipMask = { 0x6L, };

    /**
     * NFA states that become live together after a second '/'; pushStates and addStateRange index
     * into this table.
     */
    public static final int[] restStates = { 2, 3, 5, };

    public static final long[] masks = { 0L, 0L, -1L, -1L, };
}
