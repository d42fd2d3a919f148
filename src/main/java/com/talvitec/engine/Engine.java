package com.talvitec.engine;

import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.IOException;
import java.util.Vector;

import unnamed.EngineException;
import unnamed.SystemModel;
import unnamed.VerifierProcess;

/**
 * Front end to the verification engine. The operations that exchange data
 * with the engine are synchronized on this instance; any failure aborts the
 * engine and is rethrown as an EngineException.
 */
public class Engine 
{
	public VerifierProcess connection = new VerifierProcess();
	private int documentVersion;
	private String sentOptions;
	private SystemModel systemModel;

	/**
	 * Each connection setter stops a connected engine first; ensureConnected starts a new one on the
	 * next exchange once isConnected reports false.
	 */
	public final void setCommand(String command) 
	{
		stopEngine();
		connection.command = command;
	}

	public final void setHost(String host) 
	{
		stopEngine();
		connection.host = host;
	}
	
	public final void setPort(int port) 
	{
		stopEngine();
		connection.port = port;
	}
	
	public final void setMode(int mode) 
	{
		stopEngine();
		connection.mode = mode;
	}	
	
	/**
	 * Not synchronized, so it can run while another thread is inside a synchronized exchange.
	 * onEngineStop fires only if a connection was open.
	 */
	public final void stopEngine()
	{
		if (connection.isRunning()) 
		{
			connection.stop();
			onEngineStop();
		}
	}

	public final void abortEngine()
	{
		if (connection.isRunning()) 
		{
			connection.forceClose();
			onEngineStop();
		}
	}
	
	/**
	 * Hooks for subclasses. onEngineStart runs after the cached model state is reset, and an
	 * exception it throws goes through the caller's catch, which aborts the engine.
	 */
	public void onEngineStart() throws IOException, EngineException {}
	public void onEngineStop() {}
	
	public final synchronized String getVersion() throws EngineException, IOException 
	{
		String results;
		try 
		{
			ensureConnected();
			results = connection.getVersion();
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}
		
		return results;
	}

	public final synchronized String getOptionsInfo() throws EngineException, IOException 
	{
		String results;
		try 
		{
			ensureConnected();
			results = connection.getOptionsInfo();
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}
		
		return results;
	}

	public final synchronized Vector getEnabledTransitions(SystemModel systemModel, SystemState systemState) throws EngineException, IOException 
	{
		Vector results = null;

		try 
		{
			transferModel(systemModel);
			results = connection.getTransitions(systemModel, systemState);
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}

		return results;
	}

	public final synchronized SystemModel loadSystem(Document document, Vector systemObjects) throws EngineException, IOException 
	{
		SystemModel results = null;

		try 
		{
			ensureConnected();

			// A null result leaves the cached model, version and options untouched.
			if ((results = connection.newSystem(document, systemObjects)) != null) 
			{
				// The engine now holds a new model, so any options set before must be sent again.
				// Recording the version lets transferModel skip the upload.
				sentOptions = null;
				documentVersion = document.version;
				results.systemState = connection.getInitialState(results);
				systemModel = results;
			}
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}

		return results;
	}

	public final synchronized SystemModel translateSystem(Document document, Vector systemObjects) throws EngineException, IOException 
	{
		SystemModel results = null;

		try 
		{
			ensureConnected();
			results = connection.syntaxCheck(document, systemObjects);
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}

		return results;
	}

	public final synchronized char verifyQuery(SystemModel systemModel, String options, String query, Verification verification) throws EngineException, IOException 
	{
		char result;

		try 
		{
			transferModel(systemModel);

			// options must not be null. The options are sent only when they differ from the last ones
			// sent; a null sentOptions forces a resend.
			if (!options.equals(sentOptions)) 
			{
				connection.setOptions(options);
				sentOptions = options;
			}

			result = connection.modelCheck(systemModel, query, verification);
		} 
		catch (Throwable throwable) 
		{
			abortEngine();
			throw new EngineException(throwable);
		}
		
		return result;
	}

	private void transferModel(SystemModel systemModel) throws EngineException, IOException 
	{
		ensureConnected();

		// Upload when the model is a different instance or its document changed. Example: loaded
		// at version 3, edited to version 4, so it is uploaded again.
		if ((systemModel != this.systemModel) || (documentVersion != systemModel.document.version)) 
		{
			// A null upload result is reported as syntax errors, and the previous cache is kept.
			if (connection.newSystemEmpty(systemModel.document) != null) 
			{
				this.systemModel = systemModel;
				documentVersion = systemModel.document.version;
				sentOptions = null;
			}
			else
				throw new EngineException("Could not transfer model to engine due to syntax errors.");
		}
	}

	private void ensureConnected() throws EngineException, IOException 
	{
		if (!connection.isRunning()) 
		{
			connection.start();
			// A freshly started engine holds no model or options. With systemModel null, the next
			// transferModel always uploads.
			documentVersion = -1;
			systemModel = null;
			sentOptions   = null;
			
			onEngineStart();
		}
	}
}
