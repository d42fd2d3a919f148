package unnamed;

public final class ParseException extends Exception {
   public boolean hasDetail;
   public int[][] expectedTokenSequences;
   public String[] tokenImage;
   public String lineSeparator;
   public LexerToken currentToken;

   public ParseException(LexerToken currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
      super("");
      this.lineSeparator = System.getProperty("line.separator", "\n");
      this.hasDetail = true;
      this.currentToken = currentToken;
      this.expectedTokenSequences = expectedTokenSequences;
      this.tokenImage = tokenImage;
   }

   public ParseException() {
      this.lineSeparator = System.getProperty("line.separator", "\n");
      this.hasDetail = false;
   }

   public ParseException(String message) {
      super(message);
      this.lineSeparator = System.getProperty("line.separator", "\n");
      this.hasDetail = false;
   }

   @Override
   public final String getMessage() {
      if (!this.hasDetail) {
         return super.getMessage();
      } else {
         String expected = "";
         int maxSize = 0;

         int i;
         for(i = 0; i < this.expectedTokenSequences.length; ++i) {
            if (maxSize < this.expectedTokenSequences[i].length) {
               maxSize = this.expectedTokenSequences[i].length;
            }

            for(int j = 0; j < this.expectedTokenSequences[i].length; ++j) {
               expected = expected + this.tokenImage[this.expectedTokenSequences[i][j]] + " ";
            }

            if (this.expectedTokenSequences[i][this.expectedTokenSequences[i].length - 1] != 0) {
               expected = expected + "...";
            }

            expected = expected + this.lineSeparator + "    ";
         }

         String message = "Encountered \"";
         LexerToken token = this.currentToken.next;

         for(i = 0; i < maxSize; ++i) {
            if (i != 0) {
               message = message + " ";
            }

            if (token.kind == 0) {
               message = message + this.tokenImage[0];
               break;
            }

            message = message + addEscapes(token.image);
            token = token.next;
         }

         message = message + "\" at line " + this.currentToken.next.beginLine + ", column " + this.currentToken.next.beginColumn;
         message = message + "." + this.lineSeparator;
         if (this.expectedTokenSequences.length == 1) {
            message = message + "Was expecting:" + this.lineSeparator + "    ";
         } else {
            message = message + "Was expecting one of:" + this.lineSeparator + "    ";
         }

         message = message + expected;
         return message;
      }
   }

   private static String addEscapes(String str) {
      StringBuffer escaped = new StringBuffer();

      for(int i = 0; i < str.length(); ++i) {
         switch(str.charAt(i)) {
         case '\u0000':
            break;
         case '\b':
            escaped.append("\\b");
            break;
         case '\t':
            escaped.append("\\t");
            break;
         case '\n':
            escaped.append("\\n");
            break;
         case '\f':
            escaped.append("\\f");
            break;
         case '\r':
            escaped.append("\\r");
            break;
         case '"':
            escaped.append("\\\"");
            break;
         case '\'':
            escaped.append("\\'");
            break;
         case '\\':
            escaped.append("\\\\");
            break;
         default:
            char ch;
            if ((ch = str.charAt(i)) >= ' ' && ch <= 126) {
               escaped.append(ch);
            } else {
               String hex;
               String digits = (hex = "0000" + Integer.toString(ch, 16)).substring(hex.length() - 4, hex.length());
               escaped.append("\\u" + digits);
            }
         }
      }

      return escaped.toString();
   }
}
