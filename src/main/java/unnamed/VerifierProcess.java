/*
 * Client for an external verifier that speaks a line-based text protocol, either over a TCP socket
 * or through a child process's standard input and output. start opens the channel and waits for an
 * ok reply. Each request method writes a command, its arguments and, where needed, a "." line,
 * then flushes and reads the reply through the shared SystemStateParser. The public request
 * methods are synchronized, so only one request and its reply are in flight at a time. stop sends
 * quit and closes the channel, and forceClose closes it without talking to the verifier.
 */
package unnamed;

import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

final public class VerifierProcess {
	/**
	 * A mode other than MODE_PROCESS tries the socket first; MODE_SOCKET fails when no connection
	 * is made, and the other socket modes fall back to the process.
	 */
	public static int MODE_PROCESS = 0;
	public static int MODE_SOCKET = 1;
	public static int MODE_BOTH = 2;
	public static String DEFAULT_HOST = "localhost";
	public static int DEFAULT_PORT = 2350;

	public int mode;
	/**
	 * Holds the port after a successful connect and is set to -1 by stop.
	 */
	public int activePort;
	public int port;
	public String host;
	public String command;
	
	/**
	 * Either of these being non-null means the verifier counts as running.
	 */
	private Process process;
	private Socket socket;
	private BufferedWriter writer;
	private SystemStateParser reader;
	
	public VerifierProcess() {
		this(MODE_SOCKET, DEFAULT_PORT, DEFAULT_HOST, null);
	}
	
	private VerifierProcess(int mode, int port, String host, String command) {
		this.mode = mode;
		this.port = port;
		this.host = host;
		this.command = command;
	}

    public final boolean isRunning() {
        return socket != null || process != null;
    }

    public final boolean isConnected() {
        return socket != null;
    }
	
	private void initWriter(OutputStream o) {
		writer = new BufferedWriter(new OutputStreamWriter(o));
	}

	private void initReader(InputStream i) {
		reader = new SystemStateParser(i);
	}
	
	/** Launches the verifier command as a local process. */
	private void startProcess() throws EngineException {
		try {
			// The command is passed as a one-element array, so the whole string is taken as the
			// program path and no arguments are given.
			process = Runtime.getRuntime().exec(new String[]{ command });
			initWriter(process.getOutputStream());
			initReader(process.getInputStream());
		} catch (IOException e) {
			throw new EngineException(e.getMessage());
		}
	}
	
	private void connectSocket() throws EngineException {
		try {
			socket = new Socket(host, port);
            activePort = port;
			initWriter(socket.getOutputStream());
			initReader(socket.getInputStream());
		} catch (IOException e) {
			// A failed connection only throws in MODE_SOCKET; in any other mode that reaches here,
			// the local process is started instead.
			if (mode == MODE_SOCKET)
				throw new EngineException(e.getMessage());
			else
				startProcess();
		}
	}

	public final synchronized void start() throws EngineException, IOException {
        // A second start while the socket or process is open does nothing.
        if(isRunning())
            return;
		if (mode != MODE_PROCESS)
			connectSocket();
		else
			startProcess();
		// The verifier's first reply must be an ok; otherwise this throws and start fails.
		awaitOk();
	}

	public final synchronized void stop() {
        if (!isRunning())
			return;
        try {
            // Ask the verifier to quit and close the connection
            send("quit");
            flush();
            // The socket is closed even if the process is still running, and close errors are
            // ignored because the connection is being dropped anyway.
            activePort = -1;
            if (socket != null) {
            	try {
                	socket.close();
            	} catch (IOException e) { }
                socket = null;
            }
            if(process == null)
            	return;
            // Await process termination on different thread
            final Object lock = new Object();
            // The waiter thread is started while this thread holds lock, and lock.wait releases
            // it. So the thread's notify can only run once this thread is already waiting, and a
            // fast exit cannot be missed.
            synchronized (lock) {
            	Thread t = new Thread() {
            		@Override
            		public final void run() {
                        try {
                            getProcess(VerifierProcess.this).waitFor();
                        } catch(InterruptedException ignored) { }
            			synchronized(lock) {
        					lock.notify();
            			}
            		}
            	};
            	t.start();
                try {
            		// Waits at most 2000 ms for the process to exit; after that, destroy runs
            		// whether or not it has exited.
            		lock.wait(2000);
                } catch(InterruptedException ignored) { }
            	process.destroy();
            	process = null;
            }
		} catch (IOException e) {
			// If writing quit fails, the channel is torn down without further protocol.
			forceClose();
		}
	}

	public final void forceClose() {
		if(socket != null) {
			try {
				socket.close();
			} catch(IOException ignored) { }
			socket = null;
		}
		if(process != null) {
			process.destroy();
			process = null;
		}
	}

    /**
     * Each protocol item is one line; the writer buffers it until flush.
     */
    private void send(String s) throws IOException {
		writer.write(s);
		writer.write('\n');
	}

    private void flush() throws IOException {
		writer.flush();
	}

    private synchronized void awaitOk() throws IOException, EngineException {
		reader.readOk();
	}

	public final synchronized String getVersion() throws IOException, EngineException	{
		send("version");
		flush();
		return reader.readResultString();
	}

    public final synchronized String getOptionsInfo() throws EngineException, IOException {
		send("getOptionsInfo");
		flush();
		return reader.readResultString();
	}

    public final synchronized void setOptions(String options) throws EngineException, IOException {
		// The options block is ended by a line holding only ".".
		send("setOptions");
		send(options);
		send(".");
        flush();
		reader.readOk();
	}

    public final synchronized SystemState getInitialState(SystemModel system) throws EngineException, IOException {
		send("getInitialState");
        flush();
        return reader.readStateResponse(system);
	}

    public final synchronized Vector getTransitions(SystemModel system, SystemState state) throws EngineException, IOException {
		send("getTransitions");
		// The state is sent as its text form on the line after the command.
		send(state.toFormat());
		flush();
		return reader.readTransitions(system);
	}

	/**
	 * Verifier and I/O exceptions pass through unchanged; any other failure is wrapped in a
	 * EngineException.
	 */
	public final synchronized SystemModel syntaxCheck(Document doc, Vector problems) throws EngineException, IOException {
		try {
			send("syntaxCheck");
			// The document is written as XML straight into the shared writer, followed by an empty
			// line so the "." terminator always lands on its own line.
			doc.write(new XmlWriter(writer));
			send("\n");
			send(".");
            flush();
            // Problems are read into the caller's vector first; then a flag of 1 means a system
            // follows and is parsed, and any other value gives null.
            reader.readItems(problems);
			return reader.readInt() == 1 ? reader.readSystem(doc) : null;
		} catch(EngineException e) {
			throw e;
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			throw new EngineException(e.toString());
		}
	}

	public final synchronized SystemModel newSystem(Document doc, Vector problems) throws EngineException, IOException {
		try {
			send("newXMLSystem2");
			doc.write(new XmlWriter(writer));
			send("\n");
			send(".");
            flush();
            reader.readItems(problems);
			return reader.readInt() == 1 ? reader.readSystem(doc) : null;
		} catch(EngineException e) {
			throw e;
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			throw new EngineException(e.toString());
		}
	}

	public final synchronized SystemModel newSystemEmpty(Document doc) throws EngineException, IOException {
		try {
			send("newXMLSystem2");
			doc.write(new XmlWriter(writer));
			send("\n");
			send(".");
            flush();
            // Calls hasItems instead of reading the items into a vector, so no problems reach the
            // caller.
            reader.hasItems();
			return reader.readInt() == 1 ? reader.readSystem(doc) : null;
		} catch(EngineException e) {
			throw e;
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			throw new EngineException(e.toString());
		}
	}

	public final synchronized char modelCheck(SystemModel system, String query, Verification callback) throws
		EngineException, IOException {
		send("modelCheck");
		send(query);
		send(".");
        flush();
        // The reply starts with a result char, a step count and an error value; a negative step
        // count means no trace follows.
        char result = reader.readCharValue();
		int steps = reader.readInt();
		int error = reader.readInt();
		if(steps >= 0) {
			callback.beginLoading(steps);
			Vector trace = new Vector();
			SystemState current = reader.readState(system);
			// The first descriptor holds only the initial state, with no predecessor or entries;
			// each later step adds the entries taken and the next state, so a step count of 2
			// gives 3 descriptors.
			trace.add(new TraceDescriptor(null, null, current));
			for(int i = 0; i < steps; i++) {
				Symbol[] entries = reader.readEntries(system);
				SystemState next = reader.readState(system);
				trace.add(new TraceDescriptor(current, entries, next));
				current = next;
				callback.setCurrent(i);
			}
			callback.loadTrace(trace, error);
			// Consumes the "." that ends the trace so the next reply starts cleanly.
			reader.readDot();
		}
        return result;
	}

    /**
     * Lets the waiter thread in stop reach the process field.
     */
    public static Process getProcess(VerifierProcess obj) {
        return obj.process;
    }
}
