/*
 * Holds a remote project's core URL, ID, name, revision and offline flag as attributes of one
 * "remoteprojectinfo" root element. The document is saved to and loaded from a file, whose parent
 * directory becomes the base directory. getProject returns the project RemoteProjectManager
 * already has, or opens it from these attributes and maps its resources into the base directory.
 * The outcome is recorded in a static failure set shared by all instances. Equality, hashing and
 * that set all use one key made of name, core URL, ID and offline flag.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.SAXException;

public class RemoteProjectInfo extends DocumentEx implements IAdaptable {
	public static String REMOTE_PROEJCT_INFO_FILENAME = ".remoteprojectinfo";

	private File m_BaseDir = null;
	private NodeEx m_Root = null;
	private Object m_ProjectObject = null;

	/**
	 * Keyed by getCompareString, so instances with equal keys share the same failure state.
	 */
	private static HashSet<String> m_FailedSet = new HashSet<String>();

	public RemoteProjectInfo() {
		super();

		try {
			create();

			m_Root = new NodeEx(createNode("remoteprojectinfo"));
			setRootNode(m_Root.getNode());
		}
		catch (ParserConfigurationException e) {
			Logger.log(e);
		}
	}

	public RemoteProjectInfo(File in)
		throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		super();

		// The stream is closed in the finally block even if parsing fails; the base directory is
		// set only on success.
		FileInputStream istream = new FileInputStream(in);

		try {
			load(istream);
			m_Root = new NodeEx(getRootNode());

			m_BaseDir = in.getParentFile();
		} finally{
			istream.close();
		}
	}

	public void setOffline(boolean offline) {
		m_Root.setAttribute("offline", "" + offline);
	}

	public void setRevision(String rev) {
		// A null or empty revision removes the attribute, so getRevision then returns null.
		if (rev != null && !"".equals(rev))
			m_Root.setAttribute("revision", rev);
		else m_Root.removeAttribute("revision");
	}

	public void setCoreUrl(URL url) {
		m_Root.setAttribute("core", url.toString());
	}

	public void setProjectID(ID id) {
		m_Root.setAttribute("id", id.toString());
	}

	public void setProjectName(String name) {
		m_Root.setAttribute("name", name);
	}

	public URL getCoreUrl() {
		try {
			// A missing or malformed attribute is logged and yields null.
			return new URL(m_Root.getAttribute("core"));
		}
		catch (MalformedURLException e) {
			Logger.log(e);
		}

		return null;
	}

	public ID getProjectID() {
		return new ID(m_Root.getAttribute("id"));
	}

	public String getProjectName() {
		return m_Root.getAttribute("name");
	}

	public String getRevision() {
		String rev = null;

		if (m_Root.hasAttribute("revision")) {
			rev = m_Root.getAttribute("revision");
			// An empty stored revision is removed and reported as null.
			if ("".equals(rev)) {
				rev = null;
				setRevision(null);
			}
		}
		return rev;
	}

	public boolean isOffline() {
		String offline = m_Root.getAttribute("offline");
		// A missing attribute, or any value other than "true", means online.
		if (offline != null && offline.equals("true"))
			return true;

		return false;
	}

	/**
	 * Errors are logged, not thrown, and the base directory is updated even when writing failed.
	 */
	public void save(File out) {
		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(out);
			save(fout);
		}
		catch (FileNotFoundException e) {
			Logger.log(e);
		}
		catch (IOException e) {
			Logger.log(e);
		}
		finally {
			if (fout != null) {
				try {
					fout.close();
				}
				catch (IOException e) { }
			}
		}

		m_BaseDir = out.getParentFile();
	}

	public Object getProjectObject() {
		return m_ProjectObject;
	}

	public void setProjectObject(Object projectObject) {
		m_ProjectObject = projectObject;
	}

	public RemoteProject getProject() throws CoreException {
		RemoteProjectManager man = RemoteProjectManager.getInstance();
		// An already known project is returned unchanged; only a newly opened one receives the
		// project object and the mapping directory.
		RemoteProject prj = man.getProject(getProjectID());

		try {
			if (prj == null) {
				prj = man.openProject(getCoreUrl(), getProjectID(), getRevision());

				prj.setProjectObject(getProjectObject());
				prj.setLocalProjectDir(m_BaseDir);

				try {
					prj.checkAndCreateResourceMapping();
				}
				catch (IOException e) {
					Logger.log(e);
				}
			}
		}
		catch( CoreException e ) {
			setFailed(true);
			throw e;
		}
		setFailed(false);
		return prj;
	}

	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean isFailed() {
		return m_FailedSet.contains(getCompareString());
	}

	public void setFailed(boolean failed) {
		if( failed ) {
			m_FailedSet.add(getCompareString());
		}
		else {
			m_FailedSet.remove(getCompareString());
		}
	}

	private String getCompareString() {
		String res = getProjectName() + getCoreUrl() + getProjectID() + (isOffline()?"1":"0");
		return res;
	}
	/**
	 * Recomputed from the current attributes, so changing them changes the hash of an instance
	 * already stored in a hash set.
	 */
	public int hashCode() {
		return getCompareString().hashCode();
	}
	public boolean equals(Object arg0 ) {
		boolean result = false;
		if( (arg0 != null) && (arg0 instanceof RemoteProjectInfo ) ) {
			RemoteProjectInfo info = (RemoteProjectInfo)arg0;
			result = this.getCompareString().equals( info.getCompareString());
		}
		return result;
	}
}
