/*
 * Answers a "getrelatedurls" XML request by reading its url and mask attributes, asking
 * ModelFinder for the related model URLs and returning them as a "urls" element with one "url"
 * child per result. request returns null when the node is null, invalid or has another name, when
 * the url attribute is missing or cannot be parsed, or when the result document cannot be created.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IServerRequestHandler;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

public class GetRelatedURLsServerRequestHandler implements IServerRequestHandler {
	private final static String GETURLS_NODE = "getrelatedurls"; //$NON-NLS-1$
	private final static String URL_ATTR = "url"; //$NON-NLS-1$
	private final static String MASK_ATTR = "mask"; //$NON-NLS-1$
	private final static String URLS_NODE = "urls"; //$NON-NLS-1$
	private final static String URL_NODE = "url"; //$NON-NLS-1$
	
	/* Return null if it was't possible to find the URLs*/
	public Node request(Node request) {
		Node res = null;
		if (request != null) {
			NodeEx requestEx = new NodeEx(request);
			if (requestEx.isValid() && GETURLS_NODE.equals(requestEx.getName())) {
				URL url = getUrl(requestEx);
				int mask = getMask(requestEx);
				if (url != null) {
					URL[] urls = ModelFinder.getRelatedModels(url, mask);
					res = buildResult(urls);
				}
			}
		}
		return res;
	}

	/**
	 * Returns an empty "urls" element for an empty array, and null if the document cannot be
	 * created.
	 */
	private Node buildResult(final URL[] urls) {
		Node res = null;
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			res = doc.createNode(URLS_NODE);
			for (int i = 0; i < urls.length; i++) {
				URL url = urls[i];
				Node node = doc.createNode(URL_NODE);
				NodeEx.setContent(node, url.toString());
				res.appendChild(node);
			}
		}
		catch (ParserConfigurationException e) {
			
		}
		return res;
	}

	/**
	 * The URL is parsed with RemoteModelURLHandler as its stream handler; any parse failure is
	 * swallowed and yields null.
	 */
	private URL getUrl(NodeEx nodeEx) {
		URL url = null;
		if (nodeEx.hasAttribute(URL_ATTR)) {
			String urlStr = nodeEx.getAttribute(URL_ATTR);
			try {
				url = new URL(null, urlStr, new RemoteModelURLHandler());	
			}
			catch (Exception e) {
				
			}
		}
		return url;
	}

	/**
	 * Reads the attribute as binary digits, most significant first, where any character other than
	 * '0' sets its bit: "101" has length 3, so i=0 sets 1<<2=4 and i=2 sets 1<<0=1, giving 5. A
	 * missing attribute gives 0.
	 */
	private int getMask(NodeEx nodeEx) {
		int mask = 0;
		if (nodeEx.hasAttribute(MASK_ATTR)) {
			String maskStr = nodeEx.getAttribute(MASK_ATTR);
			int length = maskStr.length();
			for (int i = 0; i < length; i++) {
				char c = maskStr.charAt(i);
				if (c != '0') {
					mask |= 1 << (length - (i+1));
				}
			}
		} 
		return mask;
	}
}
