/*
 * Starts the local runtime as an external process, reads its first non-empty line of standard
 * output as an XML server description and stores it in a ServerInformation. start runs a thread
 * that drains standard error, reads the description line on the caller's thread and only then
 * starts a second thread that drains standard output, so two readers never share one stream. stop
 * waits about five seconds for the process to exit, then destroys it and resets the server
 * information, which makes isRunning false.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreDefaults;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Environment;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * LocalCoreServer is a helper class that takes care about the
 * start and stop of the local Consul runtime environment.
 */
public class LocalCoreServer
{

	/**
	 * Outputreaders 
	 */
	private class Reader extends Thread 
	{
		BufferedReader m_Reader = null;
		public Reader(String name, BufferedReader reader) 
		{	
			super();
			this.setName(name);
			this.setPriority(Thread.MIN_PRIORITY);
			m_Reader = reader;
		}
		public void run() 
		{
			// The thread ends when the stream ends or reading fails, and then
			// closes the stream.
			while ( true && isInterrupted() == false) {
				try {
					// Lines are read only to empty the pipe, because a child process can block
					// once its output buffer is full.
					if (m_Reader.readLine() == null)
						interrupt();
				}
				catch (IOException e) {
					interrupt();
				}
			}
			try {
				m_Reader.close();
			}
			catch (IOException e) {
			}
		}
		/**
		 * Skips empty lines and returns the first non-empty one. If the stream ends first, the
		 * error names the exit code when the process has already exited; exitValue throws while it
		 * is still running, which selects the generic message.
		 */
		public String readLocalCoreServerInput() throws CoreException
		{
			String info = null;
			try {
				String line = m_Reader.readLine();
				while (line != null) {
					if (line.length() > 0) 
					{
						info = line;
						break;
					}
					line = m_Reader.readLine();
				}
			}
			catch (IOException e) {
				CoreException ex = makeCoreException(4354, MessageFormat.format(Messages.LocalCoreServer_0,e.getMessage()));
				throw ex;	  
			}
			if (info == null) {
				CoreException ex = null;
				try {
					int returnValue = m_CoreServerProcess.exitValue();
					ex = makeCoreException(4354, MessageFormat.format(Messages.LocalCoreServer_2,new Integer(returnValue)));
				}
				catch (final Exception e) {
					ex = makeCoreException(4354, Messages.LocalCoreServer_1);
				}	
				throw ex;		
			}
			return info;
		}
	} 

	/**
	 * Process of the local core server
	 */
	private Process m_CoreServerProcess = null;
	/**
	 * Server Info
	 */
	private ServerInformation m_ServerInfo = new ServerInformation(null);

	/**
	 * Thread that reads the output of the core server process
	 */
	private Thread m_StdInReader = null;

	/**
	 * Thread that reads the error output of the core server process
	 */
	private Thread m_StdErrReader = null;

	/**
	 * Checks whether the local core server is running
	 */
	public boolean isRunning()
	{
		if (m_CoreServerProcess != null && m_ServerInfo.getState().equals("started")) //$NON-NLS-1$
			return true;
		else
			return false;
	}

	/**
	 * Returns the server infomration for the connection to the consul
	 * runtime environment
	 */
	public ServerInformation getInfo()
	{
		return m_ServerInfo;
	}

	/**
	 * Stops the local core server
	 */
	public void stop()
	{
		// Does nothing when no process was started, so calling it twice is harmless.
		if (m_CoreServerProcess != null)
		{
			waitForCoreServer(5000);

			m_StdInReader.interrupt();
			try {
				m_StdInReader.interrupt();
			}
			catch (java.lang.Error e) {}
			m_StdErrReader.interrupt();
			try {
				m_StdErrReader.interrupt();
			}
			catch  (java.lang.Error e) {}
			m_StdInReader = null;
			m_StdErrReader = null;

			m_CoreServerProcess.destroy();
			m_CoreServerProcess = null;
			m_ServerInfo = new ServerInformation(null);
		}
	}

	/**
	 * Polls exitValue every 500 ms; the count also grows once the process has exited or a sleep is
	 * interrupted. With ms=5000 the loop checks at slept 0, 500, ... 5000, so at most 11 sleeps,
	 * about 5.5 s, pass before stop destroys the process.
	 */
	private void waitForCoreServer(int ms) 
	{
		int slept = 0;
		int sleep = 500;
		boolean destroy = false;
		while (!destroy && slept <= ms)
		{
			try {
				m_CoreServerProcess.exitValue(); //test
				destroy = true;
			}
			catch (IllegalThreadStateException e) {
				try {
					Thread.sleep(sleep);
				}
				catch (InterruptedException ex) {}
			}
			slept += sleep;
		}
	}

	/**
	 * Starts the local core server
	 */
	public void start() throws CoreException
	{

		// Does nothing while a process exists and the server state is "started".
		if (!isRunning())
		{
			tryStartCodeMeter();  
			// execute local core server
			execLocalCoreServer();
			try {
				// start threads
				m_StdInReader = new Reader("STDINReader", new BufferedReader(new InputStreamReader(m_CoreServerProcess.getInputStream()))); //$NON-NLS-1$
				m_StdErrReader = new Reader("STDERRReader", new BufferedReader(new InputStreamReader(m_CoreServerProcess.getErrorStream()))); //$NON-NLS-1$
				// Standard error is drained before blocking on the description line, so the
				// process cannot stall writing errors while start waits on standard output.
				m_StdErrReader.start();
				// try to read the server http infos
				String info = ((Reader)m_StdInReader).readLocalCoreServerInput();		   
				// start threads		
				m_StdInReader.start();
				// parse infos
				storeInfos(info);
			}
			catch (CoreException e) {
				// On any failure after the launch the process is destroyed and the server
				// information reset, so isRunning stays false.
				m_CoreServerProcess.destroy();
				m_CoreServerProcess = null;
				m_ServerInfo = new ServerInformation(null);
				throw e;
			}
		}
	}

	/**
	 * Store server informations
	 */
	private void storeInfos(final String info) throws CoreException
	{
		DocumentEx doc;
		try {
			// The line is turned into bytes with the platform default charset. A CoreException for
			// invalid info or a missing URL propagates, parse errors throw with the raw line as
			// message, and configuration or I/O errors are only logged.
			doc = new DocumentEx(new ByteArrayInputStream(info.getBytes()));
			m_ServerInfo.setServerInfo(doc.getRootNode());
			if (!m_ServerInfo.isValid() || m_ServerInfo.getUrl() == null)
				throw makeCoreException(4352, MessageFormat.format(Messages.LocalCoreServer_5, new Object[] { m_ServerInfo.getError(), info }));
		}
		catch (ParserConfigurationException e)
		{
			Logger.log(e);
		}
		catch (SAXException e)
		{
			throw makeCoreException(4352, info);      
		}
		catch (IOException e)
		{
			Logger.log(e);
		}
	}

	/**
	 * Executes the consul runtime environment
	 */
	private void execLocalCoreServer() throws CoreException {
		// The first command element is the executable path; it must be an existing file. On Linux
		// or macOS a failed launch is retried once after the setup script runs, and no exception
		// is thrown if the retry succeeds.
		String[] cmdline = buildCoreCmdLine();
		File server = new File(cmdline[0]);
		if (server.exists() && server.isFile()) {
			try {
				m_CoreServerProcess = Runtime.getRuntime().exec(cmdline);
			}
			catch (IOException e) {
				String msg = null;
				if (Environment.isLinux() || Environment.isMacOSX()) {
					msg = handleErrorOnExecNoneWin32Server(cmdline, server);
				} else {
					msg = MessageFormat.format(Messages.LocalCoreServer_8, cmdline[0], e.getMessage());
				}
				if (msg != null) {
					CoreException ex = makeCoreException(4355, msg);
					throw ex;
				}
			}
		} else {
			CoreException ex = makeCoreException(4356, MessageFormat.format(Messages.LocalCoreServer_9, cmdline[0]));
			throw ex;
		}
	}

	/**
	 * Runs finishInstallation.sh from the executable's folder with bash and waits for it, logging
	 * any failure, then launches again; returns null on success, otherwise the message to raise.
	 */
	private String handleErrorOnExecNoneWin32Server(final String[] cmdline, final File server) {
		String msg = null;
		/* Run the finishInstallation script and then try to execute again */
		String script = server.getParent() + File.separator + "finishInstallation.sh"; //$NON-NLS-1$
		try {
			Process proc = Runtime.getRuntime().exec(new String[] { "/bin/bash", script }); //$NON-NLS-1$
			proc.waitFor();
		} catch (Exception e2) {
			Logger.log(e2);
		}
		try {
			m_CoreServerProcess = Runtime.getRuntime().exec(cmdline);
		}
		catch (IOException e) {
			msg = MessageFormat.format(Messages.LocalCoreServer_6, script, cmdline[0], e.getMessage());
		}
		return msg;
	}

	private String[] buildCoreCmdLine()
	{
		// The executable comes first, then fixed options with values from the defaults; "-r" is
		// added only when log clearing is set, and each extra plugin folder adds its own pair, so
		// folders a and b add "-P a -P b".
		final CoreDefaults defs = ConsulCorePlugin.getDefault().getDefaultSettings();
		final Vector<String> cmds = new Vector<String>();
		cmds.add(defs.getLocalCoreServerPath());
		if (defs.getCoreLogClear())
			cmds.add("-r"); //$NON-NLS-1$
		cmds.add("-i"); //$NON-NLS-1$
		cmds.add("-d"); //$NON-NLS-1$
		cmds.add("-L"); //$NON-NLS-1$
		cmds.add(new Integer(defs.getLogLevel()).toString());
		cmds.add("-l"); //$NON-NLS-1$
		cmds.add(defs.getCoreLogFilePath());
		cmds.add("-t"); //$NON-NLS-1$
		cmds.add("180"); //$NON-NLS-1$
		final String plugindirs[] = defs.getAdditionalPluginDirs();
		for (int i = 0; i < plugindirs.length; i++)
		{
			cmds.add("-P"); //$NON-NLS-1$
			cmds.add(plugindirs[i]);
		}
		return cmds.toArray(new String[cmds.size()]); 
	}

	/**
	 * Builds an ERROR status tagged with this plugin's bundle symbolic name.
	 */
	private CoreException makeCoreException(int code, String desc)
	{
		String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();    	
		IStatus stat = new Status(IStatus.ERROR, id, code, desc, null);        	
		return new CoreException(stat);
	}

	private void tryStartCodeMeter() {
	}
}
