package com.ps.consul.eclipse.core.remote;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URL handler for Model URLs.
 * 
 * An instance of this class is needed to create URL objects with the 'pvrm'
 * protocol. It opens no connections.
 *  
 */
public class RemoteModelURLHandler extends URLStreamHandler {

	/**
	 * Returns null, so callers cannot use these URLs to open connections; they serve only as
	 * identifiers.
	 */
	@Override
	protected URLConnection openConnection(URL arg0) throws IOException {
		return null;
	}

}
