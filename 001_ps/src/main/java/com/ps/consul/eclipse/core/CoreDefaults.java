/*
 * Holds the settings for the core server: local server path, remote location, log location, log
 * clearing, log level, formatted saving and extra plugin directories. The local path and log
 * location getters fall back to default methods that return empty strings while unset.
 * getCoreLogFilePath combines the log location with the fixed log file name. ConsulCorePlugin
 * fills the plugin directories when it starts.
 */
package com.ps.consul.eclipse.core;

import com.ps.xml.DocumentEx;

import java.io.File;

public class CoreDefaults extends DocumentEx
{
	/**
	 * null means unset, and the getter then falls back to the default path.
	 */
	private String m_LocalServerPath = null;
	private String m_RemoteServerLocation = null;
	private String m_LogLoc = null;
	private boolean m_LogClear = true;
	/**
	 * Starts at 0 and is stored unchecked, so any int is kept.
	 */
	private int m_LogLevel = 0;
	
	private boolean m_SaveFormated = true;
    /**
     * null until setAdditionalPluginDirs runs. After plugin start it is an array, empty when
     * nothing contributes.
     */
    private String[] m_AdditionalPluginDirs = null;
	
	//----------------------------------------------------------------------
	public CoreDefaults()
	{
	}
	
	//----------------------------------------------------------------------
	public String getLocalCoreServerDefaultPath()
	{
		// Empty default, so an unset local path reads as "".
		String res = ""; //$NON-NLS-1$
		
		return res;
	}
	
	//----------------------------------------------------------------------
	public String getCoreLogDefaultLocation()
	{
		String res = ""; //$NON-NLS-1$
		
		return res;
	}
	
	//----------------------------------------------------------------------
	public String getCoreLogFileName()
	{
		return "variantsd.log"; //$NON-NLS-1$
	}
	
	//----------------------------------------------------------------------
	public String getCoreLogFilePath()
	{
		// The log file lies in the log location. Without a location the path stays empty and the
		// core writes no log file.
		String res = ""; //$NON-NLS-1$
		String loc = getCoreLogLocation();
		// getCoreLogLocation returns "" rather than null when unset, so length is safe here. For a
		// location of "/var/log/ps" the result is "/var/log/ps/variantsd.log" on Unix.
		if (loc.length() > 0)
		{
			res = new File(loc, getCoreLogFileName()).getPath();
		}
		
		return res;
	}
	
	//----------------------------------------------------------------------
	public String getRemoteCoreServerLocation()
	{
		// No fallback: this stays null until setCoreServerLocation is called.
		return this.m_RemoteServerLocation;
	}
		
	//----------------------------------------------------------------------
	public String getLocalCoreServerPath()
	{
		if (this.m_LocalServerPath != null)
		{
			return this.m_LocalServerPath;
		}
		else
		{
			return getLocalCoreServerDefaultPath();
		}
	}
	
	//----------------------------------------------------------------------
	public String getCoreLogLocation()
	{
		if (this.m_LogLoc != null)
		{
			return this.m_LogLoc;
		}
		else
		{
			return getCoreLogDefaultLocation();
		}
	}
	
	//----------------------------------------------------------------------
	public boolean getCoreLogClear()
	{
		return this.m_LogClear;
	}
	
	//----------------------------------------------------------------------
	public int getLogLevel()
	{
		return this.m_LogLevel;
	}
	
	//----------------------------------------------------------------------
	public boolean getSaveFormated()
	{
		return this.m_SaveFormated;
	}
    
    //----------------------------------------------------------------------
	public String[] getAdditionalPluginDirs
	    ()
	{
	    return this.m_AdditionalPluginDirs;
	}
	
    //----------------------------------------------------------------------
    public void setAdditionalPluginDirs
        (String[] dirs)
    {
        m_AdditionalPluginDirs = dirs;
    }
    
	//----------------------------------------------------------------------
	public void setCoreServerLocation
		(String loc)
	{
		// Stores the remote location read by getRemoteCoreServerLocation.
		this.m_RemoteServerLocation = loc;
	}
	
	//----------------------------------------------------------------------
	public void setCoreServerLocalPath
		(String loc)
	{
		// Passing null restores the fallback to getLocalCoreServerDefaultPath.
		this.m_LocalServerPath = loc;
	}
	
	//----------------------------------------------------------------------
	public void setCoreLogLocation
		(String loc)
	{
		// Passing null restores the fallback to the empty default location, and with it an empty
		// log file path.
		this.m_LogLoc = loc;		
	}
	
	//----------------------------------------------------------------------
	public void setCoreLogClear
		(boolean clear)
	{
		this.m_LogClear = clear;
	}

	//----------------------------------------------------------------------
	public void setLogLevel
		(int level)
	{
		this.m_LogLevel = level;
	}
	
	//----------------------------------------------------------------------
	public void setSaveFormated
		(boolean saveFormated)
	{
		this.m_SaveFormated = saveFormated;
	}
}
