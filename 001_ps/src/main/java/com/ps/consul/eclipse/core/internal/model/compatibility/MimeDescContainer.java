package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.Locale;
import com.ps.consul.eclipse.core.internal.MimeDescAdapterManager;
import com.ps.consul.eclipse.core.model.IPVMimeDesc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picks description text from a list of mime descriptions by language and mime type.
 */
public class MimeDescContainer {

	private List<? extends IPVMimeDesc> m_MimeDescs = null;

	public MimeDescContainer(List<? extends IPVMimeDesc> mimedescs) {
		// A null list is treated as empty, so find returns null and get returns "".
		m_MimeDescs = (mimedescs == null) ? new ArrayList< IPVMimeDesc>() : mimedescs;
	}

	public String getText() {
		return get(Locale.getLanguage(), "text/plain"); //$NON-NLS-1$
	}

	public String getText(String lang) {
		return get(lang, "text/plain"); //$NON-NLS-1$
	}

	public String findText(String lang) {
		return find(lang, "text/plain"); //$NON-NLS-1$
	}

	public String get(String mimetype) {
		return get(Locale.getLanguage(), mimetype);
	}

	/*
	 * Retrieve a mimedesc by language and content-type.
	 * If no such mimedesc exists and language is not English
	 * then try finding an English version.
	 * Results in finding some version of the description even if
	 * not in the requested language.
	 */
	public String get(String lang, String mimetype) {
		// For lang "de" the lookup order is "de", then no language, then "en", then any language.
		// get never returns null, because findAny returns "" when nothing matches.
		String res = ""; //$NON-NLS-1$
	
		// first search for string in requested language
		res = find(lang, mimetype);
		if ( res == null ) {
			// second search for string with no language
			res = find("", mimetype); //$NON-NLS-1$
			// if not found try English if we didn't already search it above
			if (res == null && 
					!java.util.Locale.ENGLISH.getLanguage().equals(lang) ) {
				res = find(java.util.Locale.ENGLISH.getLanguage(), mimetype);
			}
			// last try the first one we find...
			if (res == null)
				res = findAny(mimetype);
		}
		return res;
	}

	// Try to find a description with specified language and mime type
	public String find(String lang, String mimetype) {
		String text = null;

		// A null lang matches only entries with no language or an empty one.
		lang = (lang == null) ? "" : lang; //$NON-NLS-1$

		//  The first UTF-8 match is taken; otherwise the last match wins
		List<? extends IPVMimeDesc> mimedescs = m_MimeDescs;
		for ( Iterator< ? extends IPVMimeDesc> idx=mimedescs.iterator(); idx.hasNext(); ) {
			IPVMimeDesc mimedesc=idx.next();

			// A null mimetype matches nothing here, because equalsIgnoreCase(null) is false.
			if (!mimedesc.getMimeType().equalsIgnoreCase(mimetype))
				continue;

			// An entry without a language compares as "".
			String language = (mimedesc.hasLang()) ? mimedesc.getLang() : "";  //$NON-NLS-1$

			if (!language.equalsIgnoreCase(lang))
				continue;

			// Every match is adapted, not just the one finally returned.
			text = MimeDescAdapterManager.getInstance().adaptDescription(mimedesc.getContent(), mimedesc.getMimeType(),
					mimedesc.getModelContainer());

			String encoding = (mimedesc.hasEncoding()) ? mimedesc.getEncoding() : ""; //$NON-NLS-1$

			if (encoding.equalsIgnoreCase("utf-8")) //$NON-NLS-1$
				break;
		}
		return text;
	}

	// Search for any description based on mimetype without correct language
	private String findAny(String mimetype) {
		String text = null;

		// Unlike find, a null mimetype becomes "" and so matches entries with an empty mime type.
		mimetype = ( mimetype == null ) ? "" : mimetype; //$NON-NLS-1$

		//  The first UTF-8 match is taken; otherwise the last match wins
		List<? extends IPVMimeDesc> mimedescs = m_MimeDescs;
		for ( Iterator< ? extends IPVMimeDesc> idx=mimedescs.iterator(); idx.hasNext(); ) {
			IPVMimeDesc mimedesc=idx.next();

			if (!mimedesc.getMimeType().equalsIgnoreCase(mimetype))
				continue;

			text = MimeDescAdapterManager.getInstance().adaptDescription(mimedesc.getContent(), mimedesc.getMimeType(),
					mimedesc.getModelContainer());

			String encoding = (mimedesc.hasEncoding()) ? mimedesc.getEncoding() : ""; //$NON-NLS-1$

			if (encoding.equalsIgnoreCase("utf-8")) //$NON-NLS-1$
				break;
		}
		return (text == null) ? ("") : (text); //$NON-NLS-1$
	}
	
}
