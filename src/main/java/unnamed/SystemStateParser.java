/*
 * Reads engine replies made of words, integers, names and dot terminators from the inherited
 * tokenizer and turns them into model objects. Most reply methods start with expectOk, which
 * accepts "ok" or turns "error" plus a name into a ModelException. readSystem builds the
 * SystemModel from variable names, clock names and instances. The state, transition and trace
 * readers need that model to size arrays and to resolve locations and edges. Each list ends with a
 * dot, which peek detects before it is consumed.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

public final class SystemStateParser extends Tokenizer {
   public SystemStateParser(InputStream stream) {
      super(stream);
   }

   /**
    * Any word other than ok or error is a format error; the message of an error reply is read with
    * readName.
    */
   private void expectOk() throws EngineException, IOException {
      String word;
      if ((word = this.readWord()).equals("error")) {
         throw new ModelException(this.readName());
      } else if (!word.equals("ok")) {
         throw new ResponseFormatException("Ok expected");
      }
   }

   private String readWord() throws ResponseFormatException, IOException {
      if (this.nextToken() != 2) {
         throw new ResponseFormatException("Word expected");
      } else {
         return this.getToken();
      }
   }

   public final int readInt() throws ResponseFormatException, IOException {
      if (this.nextToken() != 4) {
         throw new ResponseFormatException("Integer expected");
      } else {
         return this.value;
      }
   }

   public final void readDot() throws ResponseFormatException, IOException {
      if (this.nextToken() != 1) {
         throw new ResponseFormatException("Dot expected");
      }
   }

   /**
    * A state is three dot-terminated parts in the order locations, zone, variables, while
    * SystemState takes them as locations, values, zone.
    */
   public final SystemState readState(SystemModel model) throws ResponseFormatException, IOException {
      NamedBinding[] locations = this.readLocations(model);
      Dbm zone = this.readZone(model);
      int[] values = this.readIntArray(model);
      return new SystemState(locations, values, zone);
   }

   private NamedBinding[] readLocations(SystemModel model) throws ResponseFormatException, IOException {
      // Integer i selects the location of instance i; the do-while reads at least one, and more
      // integers than getInstanceCount() would run past the array.
      NamedBinding[] locations = new NamedBinding[model.getInstanceCount()];
      int i = 0;

      do {
         locations[i] = model.getLocation(i, this.readInt());
         ++i;
      } while(this.peek() != 1);

      this.readDot();
      return locations;
   }

   private int[] readIntArray(SystemModel model) throws ResponseFormatException, IOException {
      // Sized by the variable count; when fewer integers come before the dot, the remaining
      // entries stay 0.
      int[] values = new int[model.getVariableCount()];
      int i = 0;

      while(this.peek() != 1) {
         values[i++] = this.readInt();
      }

      this.readDot();
      return values;
   }

   private Dbm readZone(SystemModel model) throws ResponseFormatException, IOException {
      Dbm zone = new Dbm(model);

      while(this.peek() != 1) {
         // Java evaluates the three reads left to right, and the third has its lowest bit flipped,
         // so 4 becomes 5 and 5 becomes 4. Each constraint has its own dot, and a further dot ends
         // the zone.
         zone.addConstraint(this.readInt(), this.readInt(), this.readInt() ^ 1);
         this.readDot();
      }

      this.readDot();
      zone.trim();
      return zone;
   }

   public final Symbol[] readEntries(SystemModel model) throws ResponseFormatException, IOException {
      int count;
      // A count-prefixed list that is still followed by a dot.
      Symbol[] entries = new Symbol[count = this.readInt()];

      for(int i = 0; i < count; ++i) {
         entries[i] = this.readEntry(model);
      }

      this.readDot();
      return entries;
   }

   private Symbol readEntry(SystemModel model) throws ResponseFormatException, IOException {
      // The second integer is reduced by one, so the input "2 3" asks the model for edge (2, 2).
      return model.getEdge(this.readInt(), this.readInt() - 1);
   }

   public final Vector readTransitions(SystemModel model) throws EngineException, IOException {
      Vector transitions = new Vector();
      this.expectOk();

      while(this.peek() != 1) {
         SystemState source;
         // The leading integer picks the record shape: 0 is source, entries and target; 1 is
         // source only; 2 is source and entries with no target; 3 ends the reply at once and the
         // method returns null instead of a list.
         switch(this.readInt()) {
         case 0:
            source = this.readState(model);
            Symbol[] entries = this.readEntries(model);
            SystemState target = this.readState(model);
            transitions.add(new TraceDescriptor(source, entries, target));
            break;
         case 1:
            source = this.readState(model);
            transitions.add(new TraceDescriptor(source, new Symbol[0], null));
            break;
         case 2:
            source = this.readState(model);
            Symbol[] partialEntries = this.readEntries(model);
            transitions.add(new TraceDescriptor(source, partialEntries, null));
            break;
         case 3:
            this.readDot();
            return null;
         default:
            throw new ResponseFormatException("Unknown transition type");
         }
      }

      this.readDot();
      return transitions;
   }

   public final void readOk() throws EngineException, IOException {
      this.expectOk();
      this.readDot();
   }

   public final String readResultString() throws EngineException, IOException {
      this.expectOk();
      return this.readName();
   }

   public final SystemState readStateResponse(SystemModel model) throws EngineException, IOException {
      this.expectOk();
      return this.readState(model);
   }

   public final SystemModel readSystem(Document document) throws EngineException, IOException {
      Vector variableNames = this.readWordList();
      Vector clockNames = this.readWordList();
      SystemModel model;
      (model = new SystemModel(document)).variableNames = variableNames;
      model.clockNames = clockNames;
      this.readInstances(model);
      return model;
   }

   private Vector readWordList() throws EngineException, IOException {
      Vector words = new Vector();

      while(this.peek() != 1) {
         words.add(this.readWord());
      }

      this.readDot();
      return words;
   }

   private void readInstances(SystemModel model) throws EngineException, IOException {
      while(this.peek() != 1) {
         String instance = this.readWord();
         String template = this.readWord();
         HashMap mapping = new HashMap();

         while(this.peek() != 1) {
            // Pairs of word and name run until the dot; a repeated word keeps the last name.
            mapping.put(this.readWord(), this.readName());
         }

         this.readDot();
         TokenReplacer replacer = new TokenReplacer(mapping);
         model.addInstance(instance, template, replacer);
      }

      this.readDot();
   }

   public final void readItems(Vector items) throws EngineException, IOException {
      this.expectOk();

      while(this.peek() != 1) {
         items.add(this.readItem());
      }

      this.readDot();
   }

   /**
    * Reads and discards the items, reporting only whether at least one came before the dot.
    */
   public final boolean hasItems() throws EngineException, IOException {
      this.expectOk();
      if (this.peek() == 1) {
         this.readDot();
         return false;
      } else {
         do {
            this.readItem();
         } while(this.peek() != 1);

         this.readDot();
         return true;
      }
   }

   /**
    * Item layout: kind word, path name, four integers, message name.
    */
   private ResponseItem readItem() throws EngineException, IOException {
      String kind = this.readWord();
      String path = this.readName();
      int first = this.readInt();
      int second = this.readInt();
      int third = this.readInt();
      int fourth = this.readInt();
      String message = this.readName();
      return new ResponseItem(kind, path, first, second, third, fourth, message);
   }

   public final char readCharValue() throws EngineException, IOException {
      this.expectOk();
      return this.readWord().charAt(0);
   }

   public final Vector readTrace(SystemModel model) throws ResponseFormatException, IOException {
      Vector trace = new Vector();
      // The first state has no predecessor, so its descriptor has a null source and null steps.
      SystemState current = this.readState(model);
      trace.add(new TraceDescriptor(null, null, current));

      while(this.peek() != 1) {
         // Each later step gives the target state first and then the entries leading to it, the
         // reverse of the order used in readTransitions.
         SystemState next = this.readState(model);
         Symbol[] steps = this.readSteps(model);
         trace.add(new TraceDescriptor(current, steps, next));
         current = next;
      }

      this.readDot();
      return trace;
   }

   private Symbol[] readSteps(SystemModel model) throws ResponseFormatException, IOException {
      Vector steps = new Vector();

      // The do-while needs at least one entry before the closing dot.
      do {
         steps.add(this.readEntry(model));
      } while(this.peek() != 1);

      this.readDot();
      Symbol[] result = new Symbol[steps.size()];
      steps.copyInto(result);
      return result;
   }
}
