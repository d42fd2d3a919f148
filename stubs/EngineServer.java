/*
 * A plain stand-in for the checking engine; it is not the engine. It speaks the line-based text
 * protocol of unnamed.VerifierProcess well enough to check, simulate and explore small models:
 * brackets, location references and template names are checked; guards, updates, invariants and
 * clocks are not evaluated, so a transition only moves locations and keeps values and zone.
 *
 * Run without a build step:
 *   java stubs/EngineServer.java [port]   serves TCP connections (port 2350 by default)
 *   java stubs/EngineServer.java --stdio  speaks the protocol over standard input and output
 */

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class EngineServer {
	public static void main(String[] args) throws IOException {
		if (args.length > 0 && args[0].equals("--stdio")) {
			new Session(System.in, System.out).run();
			System.exit(0);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2350;
		try (ServerSocket server = new ServerSocket(port)) {
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> {
					try (socket) {
						new Session(socket.getInputStream(), socket.getOutputStream()).run();
					} catch (IOException ignored) { }
				}).start();
			}
		}
	}

	// THE MODEL

	static final class Template {
		String name, declaration = "";
		List<String> params = new ArrayList<>(), locIds = new ArrayList<>(), locNames = new ArrayList<>();
		List<Edge> edges = new ArrayList<>();
		int init;
	}

	/** Source and target are location indexes, -1 when the ref names no location. */
	static final class Edge { int source, target; String sync = ""; }

	static final class Instance {
		String name;
		Template template;
		List<String> args = new ArrayList<>();
	}

	/** The reference clock comes first among the clocks. */
	static final class Model {
		Map<String, Template> templates = new HashMap<>();
		List<Instance> instances = new ArrayList<>();
		List<String> ints = new ArrayList<>(), clocks = new ArrayList<>(List.of("t(0)"));
		List<Integer> initial = new ArrayList<>();
	}

	/** The zone holds constraints {row, col, raw} as they are sent. */
	static final class State {
		int[] locs, values;
		List<int[]> zone = new ArrayList<>();
	}

	/** Steps are {instance, edge index}; the sender comes first. */
	static final class Move { int[][] steps; int[] target; }

	/** A piece of text and its offset in the text it was cut from. */
	static final class Part {
		String text; int at;
		Part(String text, int at) { this.text = text; this.at = at; }
	}

	// ONE CONNECTION

	static final class Session {
		private BufferedReader in;
		private Writer out;
		private Deque<String> tokens = new ArrayDeque<>();
		private Model model;
		private String options = "";

		Session(InputStream i, OutputStream o) {
			in = new BufferedReader(new InputStreamReader(i, StandardCharsets.UTF_8));
			out = new OutputStreamWriter(o, StandardCharsets.UTF_8);
		}

		void run() throws IOException {
			send("ok .");
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				if (line.trim().isEmpty())
					continue;
				String reply;
				try {
					reply = handle(line.trim());
				} catch (EOFException e) {
					return;
				} catch (Exception e) {
					reply = "error " + name(e.getMessage() != null ? e.getMessage() : e.toString());
				}
				send(reply);
			}
		}

		private void send(String reply) throws IOException {
			out.write(reply + "\n");
			out.flush();
		}

		private String handle(String command) throws Exception {
			switch (command) {
			case "version":
				return "ok " + name("stand-in checking engine 1.0");
			case "getOptionsInfo":
				return "ok " + name("");
			case "setOptions":
				options = readBlock();
				return "ok .";
			case "syntaxCheck":
				return load(readBlock(), false);
			case "newXMLSystem2":
				return load(readBlock(), true);
			case "getInitialState":
				return "ok\n" + format(initial(loaded()));
			case "getTransitions": {
				State s = readState();
				Model m = loaded();
				boolean fits = s.locs.length == m.instances.size() && s.values.length == m.ints.size();
				for (int i = 0; fits && i < s.locs.length; i++)
					fits = s.locs[i] >= 0 && s.locs[i] < m.instances.get(i).template.locIds.size();
				if (!fits)
					throw new IllegalArgumentException("The state does not fit the system");
				StringBuilder b = new StringBuilder("ok\n");
				for (Move mv : moves(m, s.locs))
					b.append("0 " + format(s) + " " + entries(mv) + " " + format(moved(s, mv)) + "\n");
				return b.append('.').toString();
			}
			case "modelCheck": {
				String formula = readBlock();
				return modelCheck(loaded(), formula);
			}
			default:
				return "error " + name("Unknown command " + command);
			}
		}

		private Model loaded() {
			if (model == null)
				throw new IllegalStateException("No system loaded");
			return model;
		}

		/** Lines up to a line holding only ".", joined with newlines. */
		private String readBlock() throws IOException {
			StringBuilder b = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("."))
				b.append(line).append('\n');
			if (line == null)
				throw new EOFException();
			return b.toString();
		}

		/** Integers up to the next dot, read across lines. */
		private List<Integer> upToDot() throws IOException {
			List<Integer> list = new ArrayList<>();
			while (true) {
				while (tokens.isEmpty()) {
					String line = in.readLine();
					if (line == null)
						throw new EOFException();
					tokens.addAll(Arrays.asList(line.trim().split("\\s+")));
					tokens.remove("");
				}
				String t = tokens.poll();
				if (t.equals("."))
					return list;
				list.add(Integer.parseInt(t));
			}
		}

		/** A state as SystemState.toFormat writes it; an empty constraint ends the zone. */
		private State readState() throws IOException {
			State s = new State();
			s.locs = upToDot().stream().mapToInt(Integer::intValue).toArray();
			for (List<Integer> c; !(c = upToDot()).isEmpty(); )
				s.zone.add(c.stream().mapToInt(Integer::intValue).toArray());
			s.values = upToDot().stream().mapToInt(Integer::intValue).toArray();
			return s;
		}

		/** Problems, a dot, then 1 and the system, or 0 when there are errors. */
		private String load(String xml, boolean keep) throws Exception {
			List<String> problems = new ArrayList<>();
			Model m = parse(xml, problems);
			StringBuilder b = new StringBuilder("ok\n");
			for (String p : problems)
				b.append(p).append('\n');
			b.append(".\n");
			if (!problems.isEmpty())
				return b.append('0').toString();
			if (keep)
				model = m;
			return b.append("1\n").append(describe(m)).toString();
		}
	}

	// REPLIES

	/** A name as Tokenizer.readName reads it: a '.' inside it is doubled, a single '.' ends it. */
	static String name(String s) {
		return s.replace("\n", " ").replace(".", "..") + ".";
	}

	/** Integer variables, clocks, then each instance with its parameters and their arguments. */
	static String describe(Model m) {
		StringBuilder b = new StringBuilder(String.join(" ", m.ints) + " .\n" + String.join(" ", m.clocks) + " .\n");
		for (Instance i : m.instances) {
			b.append(i.name).append(' ').append(i.template.name);
			for (int p = 0; p < i.template.params.size() && p < i.args.size(); p++)
				b.append(' ').append(i.template.params.get(p)).append(' ').append(name(i.args.get(p).trim()));
			b.append(" .\n");
		}
		return b.append('.').toString();
	}

	static String format(State s) {
		StringBuilder b = new StringBuilder();
		for (int l : s.locs)
			b.append(l).append(' ');
		b.append('.');
		for (int[] c : s.zone)
			b.append(" " + c[0] + " " + c[1] + " " + c[2] + " .");
		b.append(" .");
		for (int v : s.values)
			b.append(' ').append(v);
		return b.append(" .").toString();
	}

	/** The count, then each step as instance and 1-based edge index, then a dot. */
	static String entries(Move mv) {
		StringBuilder b = new StringBuilder().append(mv.steps.length);
		for (int[] step : mv.steps)
			b.append(" " + step[0] + " " + (step[1] + 1));
		return b.append(" .").toString();
	}

	static String problem(String path, int[] from, int[] to, String message) {
		return "error " + name(path) + " " + from[0] + " " + from[1] + " " + to[0] + " " + to[1] + " " + name(message);
	}

	// STATES AND TRANSITIONS

	/** Every clock is at least zero: 0 - v_i <= 0 is level 2*0|1, sent with its low bit flipped. */
	static State initial(Model m) {
		State s = new State();
		s.locs = new int[m.instances.size()];
		for (int i = 0; i < s.locs.length; i++)
			s.locs[i] = m.instances.get(i).template.init;
		for (int c = 1; c < m.clocks.size(); c++)
			s.zone.add(new int[] { 0, c, 1 ^ 1 });
		s.values = m.initial.stream().mapToInt(Integer::intValue).toArray();
		return s;
	}

	/**
	 * Edges leaving the current locations: one without synchronisation alone, an "a!" edge
	 * together with an "a?" edge of another instance. Guards are not evaluated.
	 */
	static List<Move> moves(Model m, int[] locs) {
		List<Move> result = new ArrayList<>();
		for (int i = 0; i < locs.length; i++) {
			List<Edge> edges = m.instances.get(i).template.edges;
			for (int e = 0; e < edges.size(); e++) {
				String sync = edges.get(e).sync.replaceAll("\\s", "");
				if (edges.get(e).source != locs[i] || edges.get(e).target < 0)
					continue;
				if (sync.isEmpty())
					result.add(move(m, locs, new int[][] { { i, e } }));
				if (!sync.endsWith("!"))
					continue;
				String receive = sync.substring(0, sync.length() - 1) + "?";
				for (int j = 0; j < locs.length; j++) {
					List<Edge> others = j == i ? List.of() : m.instances.get(j).template.edges;
					for (int f = 0; f < others.size(); f++) {
						Edge b = others.get(f);
						if (b.source == locs[j] && b.target >= 0 && b.sync.replaceAll("\\s", "").equals(receive))
							result.add(move(m, locs, new int[][] { { i, e }, { j, f } }));
					}
				}
			}
		}
		return result;
	}

	static Move move(Model m, int[] locs, int[][] steps) {
		Move mv = new Move();
		mv.steps = steps;
		mv.target = locs.clone();
		for (int[] step : steps)
			mv.target[step[0]] = m.instances.get(step[0]).template.edges.get(step[1]).target;
		return mv;
	}

	/** The source state with the locations moved; values and zone are kept. */
	static State moved(State s, Move mv) {
		State t = new State();
		t.locs = mv.target;
		t.zone = s.zone;
		t.values = s.values;
		return t;
	}

	// MODEL CHECKING

	static final class Trail {
		int[] locs; Trail parent; Move via;
		Trail(int[] locs, Trail parent, Move via) { this.locs = locs; this.parent = parent; this.via = via; }
	}

	/**
	 * Searches the location vectors breadth first for a state where the atom holds (E<>) or
	 * fails (A[]); the path to it is the trace.
	 */
	static String modelCheck(Model m, String formula) {
		Matcher q = Pattern.compile("\\s*(E<>|A\\[\\])(.*)", Pattern.DOTALL).matcher(formula);
		if (!q.matches())
			throw new IllegalArgumentException("Unsupported formula " + formula.trim());
		boolean exists = q.group(1).equals("E<>");
		Predicate<int[]> atom = atoms(m, q.group(2));
		Predicate<int[]> goal = exists ? atom : atom.negate();
		State init = initial(m);
		Deque<Trail> queue = new ArrayDeque<>(List.of(new Trail(init.locs, null, null)));
		Set<String> seen = new HashSet<>(List.of(Arrays.toString(init.locs)));
		Trail found = null;
		while (found == null && !queue.isEmpty()) {
			Trail t = queue.poll();
			if (goal.test(t.locs))
				found = t;
			else
				for (Move mv : moves(m, t.locs))
					if (seen.add(Arrays.toString(mv.target)))
						queue.add(new Trail(mv.target, t, mv));
		}
		if (found == null)
			return "ok " + (exists ? "F" : "T") + " -1 -1";
		List<Trail> path = new ArrayList<>();
		for (Trail t = found; t.parent != null; t = t.parent)
			path.add(0, t);
		StringBuilder b = new StringBuilder("ok " + (exists ? "T " : "F ") + path.size() + " -1\n");
		b.append(format(init)).append('\n');
		for (Trail t : path)
			b.append(entries(t.via) + " " + format(moved(init, t.via)) + "\n");
		return b.append('.').toString();
	}

	/** Atoms Inst.Loc, each maybe after "not" or "!", joined by "and" ("&&") before "or" ("||"). */
	static Predicate<int[]> atoms(Model m, String text) {
		Predicate<int[]> any = null;
		for (String or : text.trim().split("\\s*(\\bor\\b|\\|\\|)\\s*")) {
			Predicate<int[]> all = null;
			for (String and : or.split("\\s*(\\band\\b|&&)\\s*")) {
				Predicate<int[]> p = location(m, and.replaceFirst("^(not\\b|!)", "").trim());
				p = and.matches("(not\\b|!)[\\s\\S]*") ? p.negate() : p;
				all = all == null ? p : all.and(p);
			}
			any = any == null ? all : any.or(all);
		}
		return any;
	}

	static Predicate<int[]> location(Model m, String atom) {
		Matcher a = Pattern.compile("([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)").matcher(atom);
		for (int i = 0; a.matches() && i < m.instances.size(); i++) {
			int index = i, loc = m.instances.get(i).template.locNames.indexOf(a.group(2));
			if (m.instances.get(i).name.equals(a.group(1)) && loc >= 0)
				return locs -> locs[index] == loc;
		}
		throw new IllegalArgumentException("Unknown location " + atom);
	}

	// READING THE XML

	static Model parse(String xml, List<String> problems) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The DOCTYPE names a DTD on the web; it is never fetched.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		builder.setErrorHandler(new DefaultHandler());
		Element nta = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();

		Model m = new Model();
		String global = text(nta, "declaration");
		checkBrackets(global, "/nta/declaration", problems);
		int t = 0;
		for (Element te : children(nta, "template")) {
			String path = "/nta/template[" + ++t + "]";
			Template tp = new Template();
			tp.name = text(te, "name").trim();
			for (Part p : split(blank(text(te, "parameter")), ',')) {
				Matcher pm = Pattern.compile("([A-Za-z_]\\w*)\\s*(?:\\[[^\\]]*\\]\\s*)*$").matcher(p.text.trim());
				if (pm.find())
					tp.params.add(pm.group(1));
			}
			tp.declaration = text(te, "declaration");
			checkBrackets(tp.declaration, path + "/declaration", problems);
			for (Element le : children(te, "location")) {
				tp.locIds.add(le.getAttribute("id"));
				tp.locNames.add(text(le, "name").trim());
				for (Element label : children(le, "label"))
					checkBrackets(label.getTextContent(), path + "/location[" + tp.locIds.size() + "]/label[kind="
						+ label.getAttribute("kind") + "]", problems);
			}
			List<Element> init = children(te, "init");
			tp.init = init.isEmpty() ? 0 : Math.max(0, tp.locIds.indexOf(init.get(0).getAttribute("ref")));
			for (Element ee : children(te, "transition")) {
				String edgePath = path + "/transition[" + (tp.edges.size() + 1) + "]";
				Edge edge = new Edge();
				edge.source = ref(tp, ee, "source");
				edge.target = ref(tp, ee, "target");
				if (edge.source < 0 || edge.target < 0)
					problems.add(problem(edgePath, new int[2], new int[2], "Source or target names no location of the template"));
				for (Element label : children(ee, "label")) {
					checkBrackets(label.getTextContent(), edgePath + "/label[kind=" + label.getAttribute("kind") + "]", problems);
					if (label.getAttribute("kind").equals("synchronisation"))
						edge.sync = label.getTextContent().trim();
				}
				tp.edges.add(edge);
			}
			m.templates.put(tp.name, tp);
		}
		declare(global, "", m);

		// Instances: "A = P(1);" statements and the system line, wherever they are written.
		Map<String, String[]> declared = new HashMap<>();
		Pattern assign = Pattern.compile("([A-Za-z_]\\w*)\\s*=\\s*([A-Za-z_]\\w*)\\s*(?:\\((.*)\\))?", Pattern.DOTALL);
		String[][] texts = { { global, "/nta/declaration" }, { text(nta, "instantiation"), "/nta/instantiation" },
			{ text(nta, "system"), "/nta/system" } };
		for (String[] text : texts) {
			for (Part st : split(blank(text[0]), ';')) {
				Matcher am = assign.matcher(st.text.trim());
				if (am.matches())
					declared.put(am.group(1), new String[] { am.group(2), am.group(3) == null ? "" : am.group(3) });
			}
		}
		for (String[] text : texts) {
			for (Part st : split(blank(text[0]), ';')) {
				Matcher sm = Pattern.compile("(\\s*system\\s)(.*)", Pattern.DOTALL).matcher(st.text);
				Matcher nm = Pattern.compile("[A-Za-z_]\\w*").matcher(sm.matches() ? sm.group(2) : "");
				while (nm.find()) {
					String[] decl = declared.getOrDefault(nm.group(), new String[] { nm.group(), "" });
					Instance in = new Instance();
					in.name = nm.group();
					in.template = m.templates.get(decl[0]);
					if (in.template == null) {
						int[] at = position(text[0], st.at + sm.end(1) + nm.start());
						problems.add(problem(text[1], at, new int[] { at[0], at[1] + nm.group().length() }, "Unknown template " + decl[0]));
						continue;
					}
					for (Part a : split(decl[1], ','))
						in.args.add(a.text);
					m.instances.add(in);
				}
			}
		}
		for (Instance in : m.instances)
			declare(in.template.declaration, in.name + ".", m);
		return m;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				list.add((Element) n);
		return list;
	}

	static String text(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	static int ref(Template tp, Element transition, String tag) {
		List<Element> list = children(transition, tag);
		return list.isEmpty() ? -1 : tp.locIds.indexOf(list.get(0).getAttribute("ref"));
	}

	/** Adds the int variables (with their initial values) and clocks declared in the text. */
	static void declare(String text, String prefix, Model m) {
		Pattern ints = Pattern.compile("int(?:\\s*\\[[^\\]]*\\]\\s*|\\s+)(.+)", Pattern.DOTALL);
		Pattern clocks = Pattern.compile("clock\\s+(.+)", Pattern.DOTALL);
		Pattern declarator = Pattern.compile("([A-Za-z_]\\w*)\\s*(?:=\\s*(.+))?", Pattern.DOTALL);
		for (Part st : split(blank(text), ';')) {
			Matcher im = ints.matcher(st.text.trim()), cm = clocks.matcher(st.text.trim());
			boolean isInt = im.matches();
			if (!isInt && !cm.matches())
				continue;
			for (Part d : split(isInt ? im.group(1) : cm.group(1), ',')) {
				Matcher dm = declarator.matcher(d.text.trim());
				if (!dm.matches() || (!isInt && dm.group(2) != null))
					continue;
				(isInt ? m.ints : m.clocks).add(prefix + dm.group(1));
				if (!isInt)
					continue;
				int value = 0;
				try {
					value = dm.group(2) == null ? 0 : Integer.parseInt(dm.group(2).trim());
				} catch (NumberFormatException ignored) { }
				m.initial.add(value);
			}
		}
	}

	// TEXT

	/** Replaces comments with spaces, keeping line breaks, so offsets stay the same. */
	static String blank(String s) {
		return Pattern.compile("//[^\n]*|/\\*[\\s\\S]*?(\\*/|$)").matcher(s).replaceAll(c -> c.group().replaceAll("[^\n]", " "));
	}

	/**
	 * Cuts the text at each separator outside brackets. At ';' a brace block also ends a
	 * statement when no '=' comes before the block (a function or type body).
	 */
	static List<Part> split(String s, char separator) {
		List<Part> parts = new ArrayList<>();
		int depth = 0, start = 0, block = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '{' && depth == 0 && block < 0)
				block = i;
			if ("([{".indexOf(c) >= 0)
				depth++;
			else if (")]}".indexOf(c) >= 0 && depth > 0)
				depth--;
			boolean blockEnd = separator == ';' && c == '}' && depth == 0 && block >= 0
				&& s.substring(start, block).indexOf('=') < 0;
			if ((c == separator && depth == 0) || blockEnd) {
				parts.add(new Part(s.substring(start, blockEnd ? i + 1 : i), start));
				start = i + 1;
				block = -1;
			}
		}
		if (!s.substring(start).isBlank())
			parts.add(new Part(s.substring(start), start));
		return parts;
	}

	/** 1-based line and column of an offset. */
	static int[] position(String s, int offset) {
		String before = s.substring(0, offset);
		return new int[] { before.split("\n", -1).length, offset - before.lastIndexOf('\n') };
	}

	/** Reports the first bracket without a partner; the bad part is that one character. */
	static void checkBrackets(String text, String path, List<String> problems) {
		String s = blank(text);
		Deque<Integer> open = new ArrayDeque<>();
		int bad = -1;
		for (int i = 0; i < s.length() && bad < 0; i++) {
			char c = s.charAt(i);
			if ("([{".indexOf(c) >= 0)
				open.push(i);
			else if (")]}".indexOf(c) >= 0 && (open.isEmpty() || "([{".indexOf(s.charAt(open.pop())) != ")]}".indexOf(c)))
				bad = i;
		}
		if (bad < 0 && !open.isEmpty())
			bad = open.peek();
		if (bad < 0)
			return;
		int[] at = position(s, bad);
		problems.add(problem(path, at, new int[] { at[0], at[1] + 1 }, "Unbalanced bracket " + s.charAt(bad)));
	}
}
