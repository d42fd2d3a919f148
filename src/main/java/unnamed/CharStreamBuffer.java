/*
 * Buffers characters from a reader for a lexer and records the line and column of every character
 * in arrays that run alongside the character buffer. The buffer works as a ring. beginToken marks
 * where a token starts, readChar advances and refills, and backup steps back so readChar replays
 * characters without recounting positions. getImage and the get*Line/get*Column methods then read
 * the current token. Refills keep the characters from tokenStart onward; when the free space is
 * too small, the arrays grow by 2048 and the token moves to index 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class CharStreamBuffer {
   public Reader reader;
   public int line = 1;
   public int column = 0;
   /**
    * Index of the last character returned; it starts at -1 so the first readChar lands on 0.
    */
   public int bufferPos = -1;
   public int bufferSize;
   /**
    * End of the characters actually read so far; positions below it can be returned without
    * reading.
    */
   public int validChars = 0;
   /**
    * Limit for the next read: bufferSize normally, or tokenStart after wrapping, so a read cannot
    * reach the current token.
    */
   public int bufferEnd;
   public char[] buffer;
   public int[] lineNumbers;
   public int[] columnNumbers;
   /**
    * Set to -1 while beginToken reads its first character, which tells fillBuffer there is no
    * token to preserve.
    */
   public int tokenStart;
   public int backupCount = 0;
   /**
    * Pending line-break flags: line and column change on the character after the break, so a
    * carriage return followed by a newline counts as one break.
    */
   public boolean sawCarriageReturn = false;
   public boolean sawNewline = false;

   // Grows the buffers by 2048 and moves the current token to the front.
   private void expandBuffer(boolean wrapAround) {
      char[] newBuffer = new char[this.bufferSize + 2048];
      int[] newLines = new int[this.bufferSize + 2048];
      int[] newColumns = new int[this.bufferSize + 2048];

      try {
         if (wrapAround) {
            System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.bufferSize - this.tokenStart);
            System.arraycopy(this.buffer, 0, newBuffer, this.bufferSize - this.tokenStart, this.bufferPos);
            this.buffer = newBuffer;
            System.arraycopy(this.lineNumbers, this.tokenStart, newLines, 0, this.bufferSize - this.tokenStart);
            System.arraycopy(this.lineNumbers, 0, newLines, this.bufferSize - this.tokenStart, this.bufferPos);
            this.lineNumbers = newLines;
            System.arraycopy(this.columnNumbers, this.tokenStart, newColumns, 0, this.bufferSize - this.tokenStart);
            System.arraycopy(this.columnNumbers, 0, newColumns, this.bufferSize - this.tokenStart, this.bufferPos);
            this.columnNumbers = newColumns;
            // Example: size 4096, tokenStart 3000 and bufferPos 1000 after wrapping copy 1096 tail
            // characters, then 1000 head characters, so reading resumes at 2096 in a 6144-slot
            // buffer.
            this.validChars = this.bufferPos += this.bufferSize - this.tokenStart;
         } else {
            System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.bufferSize - this.tokenStart);
            this.buffer = newBuffer;
            System.arraycopy(this.lineNumbers, this.tokenStart, newLines, 0, this.bufferSize - this.tokenStart);
            this.lineNumbers = newLines;
            System.arraycopy(this.columnNumbers, this.tokenStart, newColumns, 0, this.bufferSize - this.tokenStart);
            this.columnNumbers = newColumns;
            this.validChars = this.bufferPos -= this.tokenStart;
         }
      } catch (Throwable e) {
         throw new Error(e.getMessage());
      }

      this.bufferEnd = this.bufferSize += 2048;
      this.tokenStart = 0;
   }

   /**
    * At the physical end of the buffer, it wraps to 0 if the token starts past 2048 or there is no
    * token, and grows otherwise. Once wrapped, it reopens the tail if the token starts below the
    * limit, grows if fewer than 2048 slots lie between limit and token, and otherwise reads up to
    * the token.
    */
   private void fillBuffer() throws IOException {
      if (this.validChars == this.bufferEnd) {
         if (this.bufferEnd == this.bufferSize) {
            if (this.tokenStart > 2048) {
               this.validChars = 0;
               this.bufferPos = 0;
               this.bufferEnd = this.tokenStart;
            } else if (this.tokenStart < 0) {
               this.validChars = 0;
               this.bufferPos = 0;
            } else {
               this.expandBuffer(false);
            }
         } else if (this.bufferEnd > this.tokenStart) {
            this.bufferEnd = this.bufferSize;
         } else if (this.tokenStart - this.bufferEnd < 2048) {
            this.expandBuffer(true);
         } else {
            this.bufferEnd = this.tokenStart;
         }
      }

      int count;
      try {
         if ((count = this.reader.read(this.buffer, this.validChars, this.bufferEnd - this.validChars)) == -1) {
            this.reader.close();
            throw new IOException();
         } else {
            this.validChars += count;
         }
      } catch (IOException e) {
         // On end of input or a read error, step back to the last character read (backup(0) wraps
         // -1 to the last slot) and give beginToken a usable tokenStart before rethrowing.
         --this.bufferPos;
         this.backup(0);
         if (this.tokenStart == -1) {
            this.tokenStart = this.bufferPos;
         }

         throw e;
      }
   }

   public final char beginToken() throws IOException {
      this.tokenStart = -1;
      char c = this.readChar();
      this.tokenStart = this.bufferPos;
      return c;
   }

   private void updatePosition(char c) {
      ++this.column;
      if (this.sawNewline) {
         this.sawNewline = false;
         this.column = 1;
         ++this.line;
      } else if (this.sawCarriageReturn) {
         this.sawCarriageReturn = false;
         if (c == '\n') {
            this.sawNewline = true;
         } else {
            this.column = 1;
            ++this.line;
         }
      }

      switch(c) {
      case '\t':
         // advance to the next tab stop (every 8 columns)
         --this.column;
         // Example: a tab read when column was 2 is bumped to 3, dropped back to 2, then 2 + (8 -
         // 2) gives column 8; the next character gets 9.
         this.column += 8 - (this.column & 7);
         break;
      case '\n':
         this.sawNewline = true;
         break;
      case '\r':
         this.sawCarriageReturn = true;
      }

      this.lineNumbers[this.bufferPos] = this.line;
      this.columnNumbers[this.bufferPos] = this.column;
   }

   public final char readChar() throws IOException {
      // Replayed characters already have their positions recorded, so updatePosition is skipped.
      if (this.backupCount > 0) {
         --this.backupCount;
         if (++this.bufferPos == this.bufferSize) {
            this.bufferPos = 0;
         }

         return this.buffer[this.bufferPos];
      } else {
         if (++this.bufferPos >= this.validChars) {
            this.fillBuffer();
         }

         char c = this.buffer[this.bufferPos];
         this.updatePosition(c);
         return c;
      }
   }

   public final int getEndColumn() {
      return this.columnNumbers[this.bufferPos];
   }

   public final int getEndLine() {
      return this.lineNumbers[this.bufferPos];
   }

   public final int getBeginColumn() {
      return this.columnNumbers[this.tokenStart];
   }

   public final int getBeginLine() {
      return this.lineNumbers[this.tokenStart];
   }

   public final void backup(int amount) {
      this.backupCount += amount;
      if ((this.bufferPos -= amount) < 0) {
         this.bufferPos += this.bufferSize;
      }

   }

   private CharStreamBuffer(Reader reader, int line, int column, int size) {
      this.reader = reader;
      this.line = line;
      // One less than requested because updatePosition increments before recording, so the first
      // character gets the given column.
      this.column = column - 1;
      this.bufferSize = size;
      this.bufferEnd = size;
      this.buffer = new char[size];
      this.lineNumbers = new int[size];
      this.columnNumbers = new int[size];
   }

   public CharStreamBuffer(InputStream stream, int line, int column) {
      this(stream, line, column, 4096);
   }

   private CharStreamBuffer(InputStream stream, int line, int column, int size) {
      this(new InputStreamReader(stream), line, column, 4096);
   }

   public final String getImage() {
      // A token that wraps past the end is joined from tail and head: tokenStart 4090 and
      // bufferPos 3 in 4096 slots give 6 + 4 = 10 characters.
      return this.bufferPos >= this.tokenStart ? new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1) : new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart) + new String(this.buffer, 0, this.bufferPos + 1);
   }
}
