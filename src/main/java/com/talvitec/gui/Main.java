/*
 * Launches the application. It checks the Java version, picks the engine name, engine directory
 * and browser command from os.name, then parses options into public static settings that may
 * override those defaults. With exportToEPS set, it writes one template of the given model as
 * PostScript to standard output and exits. Otherwise it loads the resource bundle, installs an
 * exception dialog, may show a splash, and schedules openModel on the Swing event thread.
 * initApplication builds the inspector and error dialogs, removes the splash and opens the URL or
 * a new document. The resource helpers need the bundle that main loads.
 */
package com.talvitec.gui;

import com.talvitec.model.core2.Document;
import com.talvitec.util.error.ChoiceError;
import com.talvitec.util.error.InfoError;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.DocumentParser;
import unnamed.PostscriptWriter;
import unnamed.SplashWindow;
import unnamed.Template;
import unnamed.VerifierProcess;

public class Main
{
	public static final String DEFAULT_OPTIONS = "com/talvitec/resource/options.xml";
	public static final String DEFAULT_NEW_SYSTEM = "com/talvitec/resource/default.xml";

	public static String engineName;
	public static int serverPort = VerifierProcess.DEFAULT_PORT;
	public static String serverHost = VerifierProcess.DEFAULT_HOST;
	public static String enginePath;
	public static String webBrowser;
	public static String currentDir = null;

	public static boolean serverOnly = false;
	public static boolean nativeOnly = false;
	
	// Default zoom
	public static float defaultEditorZoom = 1.0f;
	public static float defaultSimulatorZoom = 0.75f;

	public static String exportToEPS = null;	
	public static PsOptions psOpt = new PsOptions();
	public static boolean showSplash = true;
	public static InfoError warning;
	public static ChoiceError choiceError;
	public static InfoError infoError;
	public static InfoError internalError;

	private static SystemInspector inspector;
	private static SplashWindow splash;

	public static boolean antialias = true;
	public static final String imageSuffix = "Image";
	public static final String labelSuffix = "Label";
	public static final String actionSuffix = "Action";
	public static final String mnemonicSuffix = "Mnemonic";
	public static final String tipSuffix = "Tip";

	private static ResourceBundle resources;

	public static void main(String args[])
	{
		String javaVersion, osName;
		URL url;

		// Plain string comparison: "1.3.1" sorts before "1.4", so such a runtime prints the
		// message and exits with status 1.
		if ((javaVersion = System.getProperty("java.version")).compareTo("1.4") < 0)
		{
			System.err.println("TALVITEC requires JAVA virtual machine 1.4 or higher! Please upgrade your JAVA installation...");
			System.exit(1);
		}

		String appDir = getAppDirectory();

		// Only the exact names "Linux", "SunOS" and "Solaris" get slash paths. Any other os.name
		// takes the Windows branch, where the browser depends on a substring: "Windows NT" gives
		// iexplore.exe, "Windows XP" gives explorer.exe.
		if ((osName = System.getProperty("os.name")).equals("Linux"))
		{
			engineName = "server";
			enginePath = appDir + "/bin-Linux/";
			webBrowser = "netscape";
		}
		else if (osName.equals("SunOS") || osName.equals("Solaris"))
		{
			engineName = "server";
			enginePath = appDir + "/bin-SunOS/";
			webBrowser = "netscape";
		}
		else
		{ // Windows
			engineName = "server.exe";
			enginePath = appDir + "\\bin-Win32\\";
			if (osName.indexOf("95") >= 0)
				webBrowser = "start";
			else if (osName.indexOf("NT") >= 0)
				webBrowser = "iexplore.exe";
			else
				webBrowser = "explorer.exe";

			// A failure to set the Windows look and feel is ignored, keeping the default one.
			try
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
			catch (Exception e)
			{
			}
		}

		// Parsed after the platform defaults, so --engineName and --enginePath replace the values
		// set above.
		url = parseArguments(args);

		// Export mode needs no GUI and no resource bundle. It exits 1 when no file is given, the
		// template is missing or any exception occurs, and exits 0 after writing.
		if (exportToEPS != null)
		{
			if (url == null) {
				System.err.println("Please provide TALVITEC specification");
				System.exit(1);
			}
			
			try {
			    DocumentParser parser = new DocumentParser();
			    Document document = parser.parse(url);
			    Template template = document.findTemplate(exportToEPS);
				if (template == null) {
					System.err.println("Template " + exportToEPS + " not found for EPS export.");
					System.exit(1);
				} else {
				    template.accept(new PostscriptWriter(System.out, url.getFile()));
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
			
			System.exit(0);
		}
		
		// getResourceString, getResourceUrl, showMessage and getVersionString all read this
		// bundle.
		try {
			resources = ResourceBundle.getBundle("com.talvitec.resource.talvitec", Locale.getDefault());
		} catch (MissingResourceException e) {
			System.err.println("com/talvitec/resource/talvitec.properties not found");
			System.exit(1);
		}
		
				
		// Threads without their own handler report uncaught exceptions in a dialog and print the
		// stack trace.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()	{
			public void uncaughtException(Thread thread, Throwable e) {
				JOptionPane.showMessageDialog(
						null,
						"Uncaught exception in TALVITEC (" + thread.getName() + "):\n" + e,
						"Exception",
						JOptionPane.ERROR_MESSAGE
				);
				
				e.printStackTrace();				
			}
		});
		
		if (showSplash) {			
			URL imageURL = getResourceUrl("logoImage");
			ImageIcon icon = ((imageURL == null) ? null : new ImageIcon(imageURL));
			Object mutex = new Object();
			
			// No other code locks this private mutex, so the wait is a pause of up to 500 ms with
			// the splash visible before the model is opened.
			synchronized (mutex) {
				splash = new SplashWindow(icon, getVersionString() + ".");				
				
				splash.centerOnScreen();
				splash.setVisible(true);
				
				try { mutex.wait(500); } catch (InterruptedException e) {}
			}
		}

		// openModel, and so initApplication, runs later on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main.openModel(url);
			}
		});
	}

	private static void initApplication(URL url) {
		// The error dialogs are built with the inspector as their owner before any document is
		// opened. A normal return skips the exit below, while any exception prints its stack
		// trace, shows its message and ends the process with status 1.
		try {
			Main.currentDir = System.getProperty("user.dir");
			inspector = new SystemInspector();

			warning     = new InfoError(inspector, "Warning");
			choiceError = new ChoiceError(inspector, "Please Choose");
			infoError   = new InfoError(inspector, "Error");
			internalError = new InfoError(inspector, "Internal Error");

			// The splash window only exists when it was enabled
			if (splash != null) {
				splash.setVisible(false);		
				splash.dispose();
			}

			if (url != null)
				inspector.openDocument(url);
			else
				inspector.newDocument();

			return;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(),
			"Error", JOptionPane.INFORMATION_MESSAGE);
		}

		System.exit(1);
	}

	/**
	 * Splits the class path on ':' and looks for an entry containing "talvitec2k.jar". Example:
	 * "/opt/talvitec/talvitec2k.jar" gives "/opt/talvitec". Returns "." if no entry matches or the entry
	 * has no parent.
	 */
	public static String getAppDirectory() {
		String classPath = System.getProperty("java.class.path");

		StringTokenizer tokenizer = new StringTokenizer(classPath, ":");

		while (tokenizer.hasMoreElements()) {
			String path = tokenizer.nextToken();

			int index = path.indexOf("talvitec2k.jar");

			if (index > -1) {
				File f = new File(path);

				String dirPath = f.getParent();

				if (dirPath == null)
					return ".";

				return dirPath;
			}
		}

		return ".";
	}

	/**
	 * Leading arguments that start with '-' are options, and "--x" and "-x" both name option x. A
	 * next argument not starting with '-' becomes its value: "--serverPort 2350 a.xml" calls
	 * applyOption("serverPort", "2350") and leaves "a.xml" as the file. A value-less option placed
	 * just before the file name takes that name as its value.
	 */
	private static URL parseArguments(String args[]) {
		int i = 0;

		while(i < args.length && args[i].charAt(0) == '-') {
			String s = args[i].charAt(1) == '-' ? args[i].substring(2) : args[i].substring(1);
			i++;

			if(i < args.length && args[i].charAt(0) != '-')
				applyOption(s, args[i++]);
			else
				applyOption(s, null);
		}

		// At most one argument may remain after the options: "a.xml b.xml" prints "Invalid option:
		// b.xml" and exits.
		if(i + 1 < args.length) {
			System.err.print("Invalid option: ");
			System.err.println(args[i + 1]);
			printUsageAndExit();
		}

		if(i < args.length) {
			// A string that is not a URL is retried with "file:" prepended, so "models/a.xml"
			// becomes "file:models/a.xml". If that also fails, the message is printed and the
			// process exits with status 1.
			try {
				return new URL(args[i]);
			} catch(MalformedURLException e) {
				try {
					return new URL("file:"+args[i]);
				} catch(MalformedURLException e2) {
					System.err.println(e2.getMessage());
					System.exit(1);
				}
			}
		}

		return null;
	}

	private static void printUsageAndExit()
	{
		System.out.println("Usage: talvitec [OPTION] ... [FILE]");
		System.out.println("where FILE is the name of a model file.");
		System.out.println("Legal options are:");
		System.out.println("    --antialias on|off");
		System.out.println("    --engineName <name>");
		System.out.println("    --enginePath <path>");
		System.out.println("    --help");
		System.out.println("    --serverPort <no>");
		System.out.println("    --serverHost <name>");
		System.out.println("    --native on|off");
		System.out.println("    --server on|off");
		System.out.println("    --splashScreen on|off");
		System.out.println("    --psColors on|off");
		System.out.println("    --exportToEPS templateName");
		System.exit(1);
	}

	/**
	 * Example on Linux: "/opt/bin" becomes "/opt/bin/", while "/opt/bin/" is kept as is.
	 */
	private static String withTrailingSeparator(String v)
	{
		final String sep = System.getProperty("file.separator");
		return v.endsWith(sep) ? v : v+sep;		
	}
	
	/**
	 * Never returns normally, since printUsageAndExit calls System.exit.
	 */
	private static void printErrorAndUsage(String msg)
	{
		System.out.println(msg);
		printUsageAndExit();
	}
	
	/**
	 * A missing value goes through printErrorAndUsage, which exits, so the lines after those
	 * checks never see null. An unrecognised value exits for antialias. For psColors, native,
	 * server, splashScreen and an empty exportToEPS it only prints a message and keeps the earlier
	 * setting. Unknown options exit with status 1.
	 */
	private static void applyOption(String option, String value) {
		if(option.equals("antialias")) {
			// Comparing from the literal side lets a null value fall through to the error instead
			// of failing.
			if("on".equals(value)) {
				antialias = true;
				return;
			}
			else if("off".equals(value)) {
				antialias = false;
				return;
			}
			printErrorAndUsage("Illegval value for -antialias.");
			return;
		}
		else if(option.equals("engineName"))
		{
			if (value == null) printErrorAndUsage("Missing value for -engineName");
			engineName = value; 
			return;			
		}
		else if(option.equals("enginePath"))
		{
			if (value == null) printErrorAndUsage("Missing value for -enginePath");
			enginePath = withTrailingSeparator(value); 
			return;
		}
		else if(option.equals("serverPort"))
		{
			if (value == null) printErrorAndUsage("Missing value for -serverPort");
			serverPort = Integer.parseInt(value); 
			return;
		}
		else if(option.equals("serverHost"))
		{
			if (value == null) printErrorAndUsage("Missing value for -serverHost");
			serverHost = value; 
			return;
		}
		else if (option.equals("psColors")) {
			if (value == null) printErrorAndUsage("Missing value for -psColors");
			if(value.equals("on")) {
				psOpt.colors = true;
				return;
			} else if(value.equals("off")) {
				psOpt.colors = false;
				return;
			}
			System.out.println ("Illegal value for -psColors.");
			return;
		}
		else if (option.equals("native"))
		{
			if (value == null) printErrorAndUsage("Missing value for -native");
			if(value.equals("on"))
			{
				nativeOnly = true;
				return;
			}
			else if(value.equals("off"))
			{
				nativeOnly = false; 
				return;
			}
			System.out.println ("Illegal value for -native.");
			return;
		}
		else if (option.equals("server"))
		{
			if (value == null) printErrorAndUsage("Missing value for -server");
			if(value.equals("on"))
			{
				serverOnly = true;
				return;
			}
			else if(value.equals("off"))
			{
				serverOnly = false; 
				return;
			}
			System.out.println ("Illegal value for -server.");
			return;
		}		
		else if(option.equals("splashScreen")) {
			if("on".equals(value)) {
				showSplash = true;
				return;
			}
			else if("off".equals(value)) {
				showSplash = false;
				return;
			}
			System.out.println ("Illegal value for -splashScreen.");
			return;
		}
		else if( option.equals("exportToEPS")) {
			if(value != null && value.length() > 0) {
				exportToEPS = value;
				return;					
			}
			
			System.out.println("Illegal value for -exportToEPS.");
			return;
		}
		else if(option.equals("help")) {
			printUsageAndExit();
			return;
		}
		printErrorAndUsage("Unknown option:"+option+".");
	}

	public static void showInfoMessage(String message)
	{
		JOptionPane.showMessageDialog(null, message, "User Information", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static String getResourceString(String key) {
		String value;
		
		try {
			// A missing key yields null rather than an exception, so getVersionString shows the
			// word null in place of a missing release value.
			value = resources.getString(key);
		} catch (MissingResourceException e) {
			value = null;
		}
		
		return value;
	}
	
	public static URL getResourceUrl(String key) {
		String name;
		
		// The bundle value is a class-path resource name. The result is null when the key is
		// missing or the system class loader cannot find that resource.
		return (((name = getResourceString(key)) == null) ? null : ClassLoader.getSystemResource(name));
	}
	
	/**
	 * Title and text come from two keys built from one prefix: key "about" reads "about.Message"
	 * and "about.Title".
	 */
	public static void showMessage(JFrame frame, String key, int type) {
		JOptionPane.showMessageDialog(
		        frame,
		        getResourceString(key + ".Message"),
		        getResourceString(key + ".Title"),
		        type
		);		
	}
	
	public static String getVersionString() {
		return "TALVITEC " + getResourceString("release.version") + ", " + getResourceString("release.date");
	}
	
	public static void openModel(URL url) {
		initApplication(url);
	}
}
