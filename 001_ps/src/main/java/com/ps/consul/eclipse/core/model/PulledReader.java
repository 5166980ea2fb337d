/*
 * Builds model objects from XML by pulling events from an XmlPullParser and filling objects that a
 * ModelFactory creates. read() looks at the first tag, creates the matching object and hands it to
 * one of the overloaded read(parser, X) methods. Each overload sets fields from the attributes in
 * the model namespace, then walks the child elements: it recurses into further overloads and
 * passes anything it does not recognize to readUnknownTag. Every overload starts with the parser
 * on its element's START_TAG and returns with it on the matching END_TAG, so a caller only has to
 * call next() afterwards. readModel() wraps read() and prepares a freshly read model, and each
 * reader handles a single read() call.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.PooledModelString;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.object.PooledString;
import com.ps.xml.ID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds one parser, one factory and possibly one owned stream for a single read; after read()
 * returns, the instance only yields null.
 */
public class PulledReader {

	/**
	 * Set by every constructor and cleared by read(), so null marks a reader that has already been
	 * used.
	 */
	private XmlPullParser m_Parser = null;
	/**
	 * Never null after construction, because setFactory replaces a null argument with the shared
	 * ModelFactory instance.
	 */
	private ModelFactory m_Factory = null;
	/**
	 * Set only by the InputStream constructor and stays null when a ready parser is passed in;
	 * read() dereferences it only when m_CloseStream is true.
	 */
	private InputStream m_Stream = null;
	/**
	 * True only for streams this class opened itself from a File. read() closes such a stream and
	 * resets the flag, while a stream handed in by a caller stays open and stays the caller's to
	 * close.
	 */
	private boolean m_CloseStream = false;

	/**
	 * The stream opened here is closed when read() finishes.
	 */
	public PulledReader(File file, ModelFactory factory) throws FileNotFoundException, XmlPullParserException {
		// Java requires this() to come first, so the close flag can only be set after the
		// delegated constructor has built the parser on the new stream.
		this(new FileInputStream(file), factory);
		m_CloseStream = true;
	}

	public PulledReader(InputStream stream, ModelFactory factory) throws XmlPullParserException {
		// Namespace awareness is needed because every tag and attribute check below compares
		// namespaces; without it getNamespace returns an empty string, nothing would match, and
		// read() would return null.
		XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance();
		pFactory.setNamespaceAware(true);
		XmlPullParser parser = pFactory.newPullParser();
		// A null encoding lets the parser detect the encoding from the stream itself, for example
		// from the XML declaration.
		parser.setInput(stream, null);
		m_Parser = parser;
		m_Stream = stream;
		setFactory(factory);
	}

	/**
	 * The caller's parser is used from its current position, and read() begins with nextTag from
	 * there. No stream is recorded and the close flag stays false, so read() never closes anything
	 * for this reader.
	 */
	public PulledReader(XmlPullParser parser, ModelFactory factory) {
		m_Parser = parser;
		setFactory(factory);
	}

	/**
	 * A null factory argument selects ModelFactory.getInstance(), so the read overloads can call
	 * m_Factory without a null check.
	 */
	private void setFactory(ModelFactory factory) {
		if (factory == null)
			m_Factory = ModelFactory.getInstance();
		else
			m_Factory = factory;
	}

	private IPVModel getModelContainer() {
		return null;
	}

	/**
	 * One-shot: the parser is dropped in the finally block, so a second call returns null. Returns
	 * null when the first tag is outside the model namespace or has an unrecognized name. On any
	 * exception null is returned, not the partly filled object.
	 */
	public IPVIdentifiable read() {
		// Stays null on every path where the first tag is not one of the recognized names in the
		// model namespace.
		IPVIdentifiable object = null;
		try {
			// A null parser means read() already ran, so later calls skip parsing and return null.
			if (m_Parser != null) {
				XmlPullParser parser = m_Parser;
				// nextTag skips whitespace-only text and fails on any other content; that failure
				// lands in the catch block and yields null.
				int event = parser.nextTag();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					String ns = parser.getNamespace();
					// A tag with a known local name but a different namespace, or none, falls
					// through every branch and yields null.
					if ("http://www.pure-systems.com/consul/model".equals(ns)) {
						if (name.equals("consulmodel")) {
							object = m_Factory.newConsulModel();
							read(parser, (ConsulModel) object);
						} else
							if (name.equals("restset")) {
								object = m_Factory.newRestSet();
								read(parser, (RestSet) object);
							} else
								if (name.equals("restriction")) {
									object = m_Factory.newRestriction();
									read(parser, (Restriction) object);
								} else
									if (name.equals("element")) {
										// The class attribute is looked up in the tag's own
										// namespace. For the value ps:reference a reference
										// element is requested, and if the factory returns null a
										// plain element is used instead. Both kinds go through the
										// Element overload, which also stores the class attribute
										// as the klass field.
										String klass = parser.getAttributeValue(ns, "class");
										if ("ps:reference".equals(klass))
											object = m_Factory.newElementReference();
										if (object == null) {
											object = m_Factory.newElement();
										}
										read(parser, (Element) object);
									} else
										if (name.equals("mimedesc")) {
											// A top-level mimedesc tag is read as a VName, using
											// the text-content reader.
											object = m_Factory.newVName();
											read(parser, (VName) object);
										} else
											if (name.equals("relations")) {
												object = m_Factory.newRelations();
												read(parser, (Relations) object);
											} else
												if (name.equals("relation")) {
													object = m_Factory.newRelation();
													read(parser, (Relation) object);
												} else
													if (name.equals("target")) {
														object = m_Factory.newTarget();
														read(parser, (Target) object);
													} else
														if (name.equals("property")) {
															object = m_Factory.newProperty();
															read(parser, (Property) object);
														} else
															if (name.equals("constant")) {
																object = m_Factory.newConstant();
																read(parser, (Constant) object);
															} else
																if (name.equals("calculate")) {
																	object = m_Factory.newCalculate();
																	read(parser, (Calculate) object);
																} else
																	if (name.equals("script")) {
																		object = m_Factory.newScript();
																		read(parser, (Script) object);
																	} else
																		if (name.equals("mimedesc")) {
																			object = m_Factory.newDesc();
																			read(parser, (Desc) object);
																		}
					}
				}
			}
		} catch (Exception e) {
			// on a parse error nothing is returned, so no partial object passes as read
			object = null;
		} finally {
			// Dropping the parser here makes the reader one-shot whether parsing succeeded,
			// matched nothing or threw.
			m_Parser = null;
			// Only streams opened from a File are closed here. The flag is cleared afterwards so
			// the stream is closed once at most.
			if (m_CloseStream) {
				try {
					m_Stream.close();
				} catch (IOException e) {
					// nothing more can be done with a stream that fails to close
				}
				m_CloseStream = false;
			}
		}
		return object;
	}

	/**
	 * Returns null when read() gives null or any object that is not a ConsulModel, for example
	 * when the root tag is a lone element or restset.
	 */
	public IPVModel readModel() throws CoreException {
		ConsulModel object = null;
		IPVIdentifiable model = read();
		if (model instanceof ConsulModel) {
			object = (ConsulModel) model;
			// Only a model in state INVALID is initialized and finished; any other state is
			// returned as it was read.
			if (object.getState() == ConsulModel.INVALID) {
				try {
					// initialize runs before finish. A ModelException from either call is rethrown
					// as a CoreException that carries its message, so the caller gets either an
					// exception or the model returned from this branch.
					object.initialize();
					object.finish();
				} catch (ModelException e) {
					throw CoreManager.makeCoreException(69922, e.getMessage());
				}
			}
		}
		return object;
	}

	// skips the current element including all nested content
	protected void readUnknownTag(XmlPullParser parser) throws Exception {
		// The depth counter starts at 1 because the parser stands on the START_TAG being skipped,
		// and text leaves it unchanged. For <a><b/>x</a>: START b gives 2, END b gives 1, the text
		// x keeps 1, END a gives 0 and the loop stops with the parser on </a>. This is the same
		// end position every read overload leaves.
		int state = 1;
		int event = parser.next();
		while (true) {
			if (event == XmlPullParser.END_TAG)
				state--;
			else
				if (event == XmlPullParser.START_TAG)
					state++;
			if (state == 0)
				break;
			else
				event = parser.next();
		}
	}

	/**
	 * Reads a consulmodel element: the id, version and type attributes, then the head (properties
	 * and desc), restrictions (restset items) and elements children. Each known container is
	 * walked in an inner loop that ends on that container's own END_TAG, and the enclosing loop's
	 * trailing next() then steps past it.
	 */
	protected void read(XmlPullParser parser, ConsulModel object) throws Exception {
		int count = parser.getAttributeCount();
		// Only attributes in the model namespace count. With namespace processing on, an
		// unprefixed attribute has an empty namespace and is ignored, so the document must carry a
		// prefix bound to the model namespace; the same holds in every overload below.
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				// An attribute name not listed here is ignored. A repeated name cannot occur,
				// because the parser rejects duplicate attributes as malformed.
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("version"))
						object.setVersion(PooledString.pool(value));
					else
						if (name.equals("type"))
							object.setType(PooledString.pool(value));
			}
		}
		int event;
		// Skips text such as indentation until the first child START_TAG or the element's own
		// END_TAG. An empty element like <x/> gives END_TAG at once, and the loop below never
		// runs.
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		// At the top of each pass, event holds the current event. Every START_TAG branch leaves
		// the parser on that child's END_TAG, so the next() at the bottom moves on to the
		// following sibling, to text, or to this element's END_TAG.
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("head")) {
						// head is handled inline, with no object of its own. Its children are read
						// with the same skip-then-loop pattern, one nesting level deeper.
						event = parser.next();
						while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
							event = parser.next();
						}
						while (event != XmlPullParser.END_TAG) {
							if (event == XmlPullParser.START_TAG) {
								String name1 = parser.getName();
								String ns1 = parser.getNamespace();
								if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
									if (name1.equals("properties")) {
										event = parser.next();
										while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
											event = parser.next();
										}
										while (event != XmlPullParser.END_TAG) {
											if (event == XmlPullParser.START_TAG) {
												String name2 = parser.getName();
												String ns2 = parser.getNamespace();
												if ("http://www.pure-systems.com/consul/model".equals(ns2)) {
													if (name2.equals("property")) {
														Property objectItem = null;
														// Each property is created by the factory and filled
														// by recursion before it is added to the model. An
														// exception during its read aborts the whole read(),
														// which then returns null.
														objectItem = m_Factory.newProperty();
														read(parser, objectItem);
														object.addProperty(objectItem);
													} else
														readUnknownTag(parser);

												} else
													readUnknownTag(parser);
											}
											// Steps past the END_TAG of the property or skipped
											// tag just handled. The loop ends on the END_TAG of
											// properties.
											event = parser.next();
										}
									} else
										if (name1.equals("desc")) {
											event = parser.next();
											while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
												event = parser.next();
											}
											while (event != XmlPullParser.END_TAG) {
												if (event == XmlPullParser.START_TAG) {
													String name2 = parser.getName();
													String ns2 = parser.getNamespace();
													if ("http://www.pure-systems.com/consul/model".equals(ns2)) {
														if (name2.equals("mimedesc")) {
															Desc objectItem = null;
															objectItem = m_Factory.newDesc();
															read(parser, objectItem);
															// Description entries under head are added in
															// document order, as the parser meets them.
															object.addDesc(objectItem);
														} else
															readUnknownTag(parser);

													} else
														readUnknownTag(parser);
												}
												event = parser.next();
											}
										} else
											readUnknownTag(parser);

								} else
									readUnknownTag(parser);
							}
							// Steps past the END_TAG of the head child just handled, whether
							// properties, desc or a skipped tag.
							event = parser.next();
						}
					} else
						if (name.equals("restrictions")) {
							// restrictions itself carries no attributes that are read; only its
							// restset children matter.
							event = parser.next();
							while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
								event = parser.next();
							}
							while (event != XmlPullParser.END_TAG) {
								if (event == XmlPullParser.START_TAG) {
									String name1 = parser.getName();
									String ns1 = parser.getNamespace();
									if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
										if (name1.equals("restset")) {
											RestSet objectItem = null;
											objectItem = m_Factory.newRestSet();
											read(parser, objectItem);
											object.addRestSet(objectItem);
										} else
											readUnknownTag(parser);

									} else
										readUnknownTag(parser);
								}
								event = parser.next();
							}
						} else
							if (name.equals("elements")) {
								// The rootid attribute sits on the elements container itself, so
								// it is read while the parser still stands on that START_TAG,
								// before the parser moves into the children.
								int elementscount = parser.getAttributeCount();
								for (int i = 0; i < elementscount; i++) {
									String name3 = parser.getAttributeName(i);
									String value = parser.getAttributeValue(i);
									String ns3 = parser.getAttributeNamespace(i);
									if ("http://www.pure-systems.com/consul/model".equals(ns3))
										if (name3.equals("rootid"))
											object.setElementsRootID(new ID(value));
								}
								event = parser.next();
								while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
									event = parser.next();
								}
								while (event != XmlPullParser.END_TAG) {
									if (event == XmlPullParser.START_TAG) {
										String name5 = parser.getName();
										String ns5 = parser.getNamespace();
										if ("http://www.pure-systems.com/consul/model".equals(ns5)) {
											if (name5.equals("element")) {
												Element objectItem = null;
												// ns is the namespace of the enclosing elements tag,
												// which in this branch equals the model namespace.
												// The reference-or-plain choice works as in read().
												String klass = parser.getAttributeValue(ns, "class");
												if ("ps:reference".equals(klass))
													objectItem = m_Factory.newElementReference();
												if (objectItem == null) {
													objectItem = m_Factory.newElement();
												}
												read(parser, objectItem);
												// Elements are added in document order, each already
												// fully read, including its nested relations and
												// properties.
												object.addElement(objectItem);
											} else
												readUnknownTag(parser);

										} else
											readUnknownTag(parser);
									}
									event = parser.next();
								}
							} else
								readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Advances past the END_TAG of head, restrictions, elements or a skipped tag.
			event = parser.next();
		}
	}

	/**
	 * Reads a restset: the id, restriction and constraint attributes, then the restriction
	 * children in order; any other child is skipped whole.
	 */
	protected void read(XmlPullParser parser, RestSet object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			// Boolean.valueOf yields true only for the text true in any letter case, so values
			// such as 1 or yes become false.
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("constraint"))
							object.setConstraint(Boolean.valueOf(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("restriction")) {
						Restriction objectItem = null;
						objectItem = m_Factory.newRestriction();
						// The nested restriction is read by the Restriction overload and is then
						// added to this restset.
						read(parser, objectItem);
						object.addRestriction(objectItem);
					} else
						readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			event = parser.next();
		}
	}

	/**
	 * Reads a restriction: any number of script children plus properties and desc containers, in
	 * any order. Repeated containers each add their items to the same lists.
	 */
	protected void read(XmlPullParser parser, Restriction object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("name"))
							object.setName(value);
			}
		}
		int event;
		// Skips the whitespace between the restriction's start tag and its first child.
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("script")) {
						Script objectItem = null;
						objectItem = m_Factory.newScript();
						read(parser, objectItem);
						object.addScript(objectItem);
					} else
						if (name.equals("properties")) {
							// The properties container has no object of its own; only its property
							// children reach the restriction.
							event = parser.next();
							while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
								event = parser.next();
							}
							while (event != XmlPullParser.END_TAG) {
								if (event == XmlPullParser.START_TAG) {
									String name1 = parser.getName();
									String ns1 = parser.getNamespace();
									if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
										if (name1.equals("property")) {
											Property objectItem = null;
											objectItem = m_Factory.newProperty();
											read(parser, objectItem);
											object.addProperty(objectItem);
										} else
											readUnknownTag(parser);

									} else
										readUnknownTag(parser);
								}
								event = parser.next();
							}
						} else
							if (name.equals("desc")) {
								// Inside desc only mimedesc tags become Desc objects; any other
								// child is passed whole to readUnknownTag.
								event = parser.next();
								while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
									event = parser.next();
								}
								while (event != XmlPullParser.END_TAG) {
									if (event == XmlPullParser.START_TAG) {
										String name1 = parser.getName();
										String ns1 = parser.getNamespace();
										if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
											if (name1.equals("mimedesc")) {
												Desc objectItem = null;
												objectItem = m_Factory.newDesc();
												read(parser, objectItem);
												object.addDesc(objectItem);
											} else
												readUnknownTag(parser);

										} else
											readUnknownTag(parser);
									}
									event = parser.next();
								}
							} else
								readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Moves past the END_TAG of the script, container or skipped child just handled.
			event = parser.next();
		}
	}

	/**
	 * Reads an element: seven attributes, then relations children and properties, vname and desc
	 * containers. vname and desc both hold mimedesc tags but fill different lists, VName and Desc,
	 * and only the container name tells them apart.
	 */
	protected void read(XmlPullParser parser, Element object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				// name is stored as given, while type, class and default go through
				// PooledString.pool.
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("name"))
							object.setName(value);
						else
							if (name.equals("type"))
								object.setType(PooledString.pool(value));
							else
								if (name.equals("class"))
									object.setKlass(PooledString.pool(value));
								else
									if (name.equals("default"))
										object.setDefault(PooledString.pool(value));
									else
										if (name.equals("constraint"))
											object.setConstraintID(new ID(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("relations")) {
						Relations objectItem = null;
						objectItem = m_Factory.newRelations();
						// Each relations child becomes its own Relations object, so an element can
						// hold several, for example one per class.
						read(parser, objectItem);
						object.addRelations(objectItem);
					} else
						if (name.equals("properties")) {
							event = parser.next();
							while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
								event = parser.next();
							}
							while (event != XmlPullParser.END_TAG) {
								if (event == XmlPullParser.START_TAG) {
									String name1 = parser.getName();
									String ns1 = parser.getNamespace();
									if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
										if (name1.equals("property")) {
											Property objectItem = null;
											objectItem = m_Factory.newProperty();
											read(parser, objectItem);
											object.addProperty(objectItem);
										} else
											readUnknownTag(parser);

									} else
										readUnknownTag(parser);
								}
								event = parser.next();
							}
						} else
							if (name.equals("vname")) {
								// A mimedesc inside vname becomes a VName; the same tag inside
								// desc becomes a Desc.
								event = parser.next();
								while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
									event = parser.next();
								}
								while (event != XmlPullParser.END_TAG) {
									if (event == XmlPullParser.START_TAG) {
										String name1 = parser.getName();
										String ns1 = parser.getNamespace();
										if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
											if (name1.equals("mimedesc")) {
												VName objectItem = null;
												objectItem = m_Factory.newVName();
												read(parser, objectItem);
												object.addVName(objectItem);
											} else
												readUnknownTag(parser);

										} else
											readUnknownTag(parser);
									}
									event = parser.next();
								}
							} else
								if (name.equals("desc")) {
									event = parser.next();
									while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
										event = parser.next();
									}
									while (event != XmlPullParser.END_TAG) {
										if (event == XmlPullParser.START_TAG) {
											String name1 = parser.getName();
											String ns1 = parser.getNamespace();
											if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
												if (name1.equals("mimedesc")) {
													Desc objectItem = null;
													objectItem = m_Factory.newDesc();
													read(parser, objectItem);
													object.addDesc(objectItem);
												} else
													readUnknownTag(parser);

											} else
												readUnknownTag(parser);
										}
										event = parser.next();
									}
								} else
									readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Steps past the END_TAG of the relations, container or skipped child.
			event = parser.next();
		}
	}

	/**
	 * Reads a text-only mimedesc into a VName: the attributes, then at most one text value.
	 */
	protected void read(XmlPullParser parser, VName object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("mimetype"))
							object.setMimeType(PooledString.pool(value));
						else
							if (name.equals("lang"))
								object.setLang(PooledString.pool(value));
							else
								if (name.equals("encoding"))
									object.setEncoding(PooledString.pool(value));
			}
		}
		int event;
		// Scans to the first TEXT or END_TAG; an empty tag leaves the content unset. Only the
		// first TEXT event is stored, and the events after it are skipped up to the next END_TAG.
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		if (event == XmlPullParser.TEXT) {
			String content = parser.getText();
			object.setContent(content);
			// Moves on to the next END_TAG, which for plain text content is this element's own end
			// tag.
			event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
		}
	}

	/**
	 * Reads a relations container: the id and class attributes, then the relation children in
	 * order.
	 */
	protected void read(XmlPullParser parser, Relations object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("class"))
						object.setKlass(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("relation")) {
						Relation objectItem = null;
						objectItem = m_Factory.newRelation();
						// Each relation is read fully, including its targets, before it is
						// appended.
						read(parser, objectItem);
						object.addRelation(objectItem);
					} else
						readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			event = parser.next();
		}
	}

	/**
	 * Reads a relation: the attributes, then target children and properties and desc containers,
	 * in any order.
	 */
	protected void read(XmlPullParser parser, Relation object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				// name is stored as given, while type and range go through PooledString.pool.
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("name"))
							object.setName(value);
						else
							if (name.equals("type"))
								object.setType(PooledString.pool(value));
							else
								if (name.equals("range"))
									object.setRange(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("target")) {
						Target objectItem = null;
						objectItem = m_Factory.newTarget();
						// A target holds only text, so this call returns on the target's END_TAG
						// with the content set, if there was any.
						read(parser, objectItem);
						object.addTarget(objectItem);
					} else
						if (name.equals("properties")) {
							event = parser.next();
							while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
								event = parser.next();
							}
							while (event != XmlPullParser.END_TAG) {
								if (event == XmlPullParser.START_TAG) {
									String name1 = parser.getName();
									String ns1 = parser.getNamespace();
									if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
										if (name1.equals("property")) {
											Property objectItem = null;
											objectItem = m_Factory.newProperty();
											read(parser, objectItem);
											object.addProperty(objectItem);
										} else
											readUnknownTag(parser);

									} else
										readUnknownTag(parser);
								}
								event = parser.next();
							}
						} else
							if (name.equals("desc")) {
								event = parser.next();
								while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
									event = parser.next();
								}
								while (event != XmlPullParser.END_TAG) {
									if (event == XmlPullParser.START_TAG) {
										String name1 = parser.getName();
										String ns1 = parser.getNamespace();
										if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
											if (name1.equals("mimedesc")) {
												Desc objectItem = null;
												objectItem = m_Factory.newDesc();
												read(parser, objectItem);
												object.addDesc(objectItem);
											} else
												readUnknownTag(parser);

										} else
											readUnknownTag(parser);
									}
									event = parser.next();
								}
							} else
								readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Steps past the END_TAG of the target, container or skipped child.
			event = parser.next();
		}
	}

	/**
	 * Reads a target: the id and restriction attributes, then its text content, using the same
	 * first-text rule as the VName reader.
	 */
	protected void read(XmlPullParser parser, Target object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		if (event == XmlPullParser.TEXT) {
			String content = parser.getText();
			object.setContent(content);
			event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
		}
	}

	/**
	 * Reads a property: up to nine attributes, then constant and calculate children and a desc
	 * container.
	 */
	protected void read(XmlPullParser parser, Property object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			// invisible, inheritable, fixed and readonly go through Boolean.valueOf, so only the
			// text true in any case gives true, and anything else, including an empty value, gives
			// false. Unlike the element overload, name is pooled here.
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("type"))
							object.setType(PooledString.pool(value));
						else
							if (name.equals("invisible"))
								object.setInvisible(Boolean.valueOf(value));
							else
								if (name.equals("inheritable"))
									object.setInheritable(Boolean.valueOf(value));
								else
									if (name.equals("fixed"))
										object.setFixed(Boolean.valueOf(value));
									else
										if (name.equals("readonly"))
											object.setReadonly(Boolean.valueOf(value));
										else
											if (name.equals("container"))
												object.setContainer(PooledString.pool(value));
											else
												if (name.equals("name"))
													object.setName(PooledString.pool(value));
												else
													if (name.equals("range"))
														object.setRange(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("constant")) {
						Constant objectItem = null;
						objectItem = m_Factory.newConstant();
						read(parser, objectItem);
						// Constant and calculate children are kept in separate lists, each in
						// document order.
						object.addConstant(objectItem);
					} else
						if (name.equals("calculate")) {
							Calculate objectItem = null;
							objectItem = m_Factory.newCalculate();
							read(parser, objectItem);
							object.addCalculate(objectItem);
						} else
							if (name.equals("desc")) {
								event = parser.next();
								while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
									event = parser.next();
								}
								while (event != XmlPullParser.END_TAG) {
									if (event == XmlPullParser.START_TAG) {
										String name1 = parser.getName();
										String ns1 = parser.getNamespace();
										if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
											if (name1.equals("mimedesc")) {
												Desc objectItem = null;
												objectItem = m_Factory.newDesc();
												read(parser, objectItem);
												object.addDesc(objectItem);
											} else
												readUnknownTag(parser);

										} else
											readUnknownTag(parser);
									}
									event = parser.next();
								}
							} else
								readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Moves past the END_TAG of the constant, calculate, container or skipped child.
			event = parser.next();
		}
	}

	/**
	 * Reads a constant: the id, restriction and type attributes, then the first text value as its
	 * content.
	 */
	protected void read(XmlPullParser parser, Constant object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("type"))
							object.setType(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		if (event == XmlPullParser.TEXT) {
			String content = parser.getText();
			// The text is stored as returned by the parser, with no pooling, unlike the type
			// attribute.
			object.setContent(content);
			event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
		}
	}

	/**
	 * Reads a calculate: the id, restriction and type attributes, then script children and a desc
	 * container.
	 */
	protected void read(XmlPullParser parser, Calculate object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("type"))
							object.setType(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if ("http://www.pure-systems.com/consul/model".equals(ns)) {
					if (name.equals("script")) {
						Script objectItem = null;
						objectItem = m_Factory.newScript();
						read(parser, objectItem);
						// Scripts are appended in document order, each with its content already
						// set.
						object.addScript(objectItem);
					} else
						if (name.equals("desc")) {
							event = parser.next();
							while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
								event = parser.next();
							}
							while (event != XmlPullParser.END_TAG) {
								if (event == XmlPullParser.START_TAG) {
									String name1 = parser.getName();
									String ns1 = parser.getNamespace();
									if ("http://www.pure-systems.com/consul/model".equals(ns1)) {
										if (name1.equals("mimedesc")) {
											Desc objectItem = null;
											objectItem = m_Factory.newDesc();
											read(parser, objectItem);
											object.addDesc(objectItem);
										} else
											readUnknownTag(parser);

									} else
										readUnknownTag(parser);
								}
								event = parser.next();
							}
						} else
							readUnknownTag(parser);

				} else
					readUnknownTag(parser);
			}
			// Steps past the END_TAG of the script, desc container or skipped child.
			event = parser.next();
		}
	}

	/**
	 * Reads a script: the id, restriction, language and type attributes, then its first text
	 * value.
	 */
	protected void read(XmlPullParser parser, Script object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("language"))
							object.setLanguage(PooledString.pool(value));
						else
							if (name.equals("type"))
								object.setType(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		if (event == XmlPullParser.TEXT) {
			String content = parser.getText();
			// Unlike the other text readers, the content goes through PooledModelString.pool,
			// together with the value from getModelContainer(), before it is stored.
			object.setContent(PooledModelString.pool(getModelContainer(), content));
			event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
		}
	}

	/**
	 * Reads a mimedesc into a Desc with the same attributes and first-text rule as the VName
	 * reader. The two differ only in the object type the factory creates.
	 */
	protected void read(XmlPullParser parser, Desc object) throws Exception {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			String ns = parser.getAttributeNamespace(i);
			if ("http://www.pure-systems.com/consul/model".equals(ns)) {
				if (name.equals("id"))
					object.setID(new ID(value));
				else
					if (name.equals("restriction"))
						object.setRestrictionID(new ID(value));
					else
						if (name.equals("mimetype"))
							object.setMimeType(PooledString.pool(value));
						else
							if (name.equals("lang"))
								object.setLang(PooledString.pool(value));
							else
								if (name.equals("encoding"))
									object.setEncoding(PooledString.pool(value));
			}
		}
		int event;
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG) {
			event = parser.next();
		}
		if (event == XmlPullParser.TEXT) {
			String content = parser.getText();
			// The text is stored as returned; an empty tag leaves the content unset, and the loop
			// below then has nothing to skip.
			object.setContent(content);
			event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				event = parser.next();
			}
		}
	}

}
