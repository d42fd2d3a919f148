/*
 * Engine subclass that reports engine start and stop in the verifier tab's output. Each callback
 * queues its Swing work with EventQueue.invokeLater, so the tab is updated on the event thread
 * whichever thread calls onEngineStart or onEngineStop.
 */
package com.talvitec.gui;

import com.talvitec.engine.Engine;

import java.awt.EventQueue;
import java.io.IOException;

import unnamed.EngineException;

public final class ReportingEngine extends Engine {

	public ReportingEngine(SystemInspector inspector)
			throws IOException, EngineException {
		this.inspector = inspector;
		super();
	}

	@Override
	public final void onEngineStart() throws IOException, EngineException {
		// Options, version and the connection message are read here on the calling thread; the
		// queued task only uses these final locals.
		final String options = getOptionsInfo();
		final String version = getVersion();

		final String message = connection.isConnected() ? "Established connection to server at " + connection.host + " on port "
				+ connection.port + "." : "Established direct connection to local server.";

		EventQueue.invokeLater(new Runnable() {

			public final void run() {
				// Output is cleared first, so after each start the tab holds just the connection
				// message and version.
				SystemInspector.getVerifierTab(inspector).clearOutput();
				SystemInspector.getVerifierTab(inspector).appendLine(message);
				SystemInspector.getVerifierTab(inspector).appendLine(version);
				SystemInspector.getVerifierTab(inspector).setDetails(options);
			}
		});
	}

	@Override
	public final void onEngineStop() {
		EventQueue.invokeLater(new Runnable() {

			public final void run() {
				SystemInspector.getVerifierTab(inspector).appendLine("Disconnected.");
			}
		});
	}

	public final SystemInspector inspector;
}
