package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IResultParseListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsing is lazy and runs once: the state moves from STATE_NOT_PARSED to STATE_PARSING to
 * STATE_PARSED. The XML node is kept only until the parse has notified its listeners.
 */
public class VariantResult implements IVariantResult
{

	private static int STATE_NOT_PARSED = 0;

	private static int STATE_PARSING = 1;

	private static int STATE_PARSED = 2;

	private int m_State = STATE_NOT_PARSED;

	private Node m_XMLResult = null;

	private boolean m_Success = false;

	// contains the hashmap for get values. The key is
	// "element-idref"/"property-idref" and the value is a list
	// with the values
	private HashMap<String, List<String>> m_ValueMap = null;

	// contains a set of consul element ids that have at least
	// one value. This means properties are also included
	private HashSet<String> m_ElementSet = null;

	// failedest: a set with restriction idref's that has failed
	private Set<String> m_FailedRestSet = null;

	// if rest has been verified a set is stored here
	private Set<String> m_SucceededRestSet = null;

	// a list of result parse listeners
	private final ListenerList<IResultParseListener> m_Listeners = new ListenerList<IResultParseListener>();

	// the VDM ticket representing the state of the VDM at the time this VariantResult has been
	// created
	private final Set<String> m_VDMTickets = new HashSet<String>();

	// the list of FM tickets
	private final Set<String> m_FMTickets = new HashSet<String>();

	// the list of CCFM tickets
	private final Set<String> m_CCFMTickets = new HashSet<String>();

	// the ID of the VDM.
	private ID m_VdmID = null;

	// a set with FM-ids that are related with this result
	private Set<ID> m_FMSet = null;

	// a set with CCFM-ids that are related with this result
	private Set<ID> m_CCFMSet = null;
	
	// the result model - may be null
	VariantResultModel m_ResultModel = null;

	/**
	 * fires the result parse finish event
	 */
	protected void fireResultParseFinish()
	{
		// Each listener runs in its own try block, so an exception is logged and the remaining
		// listeners are still notified.
		List<IResultParseListener> list = m_Listeners
				.getListenerList();
		for (IResultParseListener item : list) {

			try {
				item.finishedParse(this);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		// Listeners are dropped after one notification, and the XML node is released because the
		// parsed maps now hold everything the queries need.
		m_Listeners.clear();
		m_XMLResult = null;
	}

	/**
	 * adds a parse listener
	 * @param listener
	 */
	protected void addResultParseListener(IResultParseListener listener)
	{
		// The check and the add happen under the lock, so a listener cannot be added after the
		// state becomes parsed and then never be called.
		synchronized (this) {
			if (m_State != STATE_PARSED) {
				m_Listeners.add(listener);
				listener = null;
			}
		}
		// If the result is already parsed, the listener is called at once on the caller's thread,
		// outside the lock.
		if (listener != null) {
			listener.finishedParse(this);
		}
	}

	/**
	 * a variant result
	 * 
	 * @param result
	 *            the result as XML document
	 * @param vdmid
	 *            the id of the vdm
	 * @param variant
	 *            the name of the variant
	 */
	public VariantResult(Node result, ID vdmid, String variant)
	{
		m_VdmID = vdmid;
		// init must run before the ticket loops, because it creates and fills the FM and CCFM sets
		// read below. Before init they are null.
		init(result, variant);
		// The tickets record the model state at construction; isUpToDate compares fresh tickets
		// against these.
		m_VDMTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(vdmid));
		
		Set<ID> fmids = getFeatureModelIDs();
		for (ID fmid : fmids) {
			m_FMTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(fmid));
		}
		
		Set<ID> ccfmids = getFamilyModelIDs();
		for (ID ccfmid : ccfmids) {
			m_CCFMTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(ccfmid));
		}
		
	}
	
	public VariantResult(Node result, IPVVariantModel model)
	{
		this(result, model.getID(), model.getName());
	}

	/**
	 * @return the VDM-ID
	 */
	public ID getVdmID()
	{
		return m_VdmID;
	}

	/**
	 * @return the set of FMID's related with this Variant-Result
	 */
	public Set<ID> getFeatureModelIDs()
	{
		return m_FMSet;
	}

	/**
	 * @return the set of CCFMID's related with this Variant-Result
	 */
	public Set<ID> getFamilyModelIDs()
	{
		return m_CCFMSet;
	}

	/**
	 * the init method
	 * 
	 * @param result
	 *            the result
	 */
	private void init(Node result, String vdmname)
	{
		m_ValueMap = new HashMap<String, List<String>>();
		m_ElementSet = new HashSet<String>();
		m_FailedRestSet = new HashSet<String>();
		m_SucceededRestSet = new HashSet<String>();

		m_FMSet = new HashSet<ID>();
		m_CCFMSet = new HashSet<ID>();
		m_XMLResult = result;

		// Either the evaluate element or a node containing it may be passed.
		if (m_XMLResult != null && !m_XMLResult.getNodeName().equals("evaluate")) {
			m_XMLResult = NodeEx.find(m_XMLResult, "evaluate");
		}

		if (m_XMLResult != null) {
			String res = NodeEx.getAttribute(m_XMLResult, "result");
			m_Success = res.equals("success");
			fillIDs(m_FMSet, NodeEx.find(m_XMLResult, "fml", 2));
			fillIDs(m_CCFMSet, NodeEx.find(m_XMLResult, "cml", 2));

			// A result model is built only when the evaluate node contains a variant element;
			// otherwise m_ResultModel stays null.
			initResultModel(m_XMLResult, vdmname);
		}
	}
	
	private void initResultModel(Node xmlResult, String vdmname)
	{
		// is there a result model - if so build it
		Node variant = NodeEx.find(xmlResult, "variant", 2);
		if (variant != null) {
			m_ResultModel = new VariantResultModel(getVdmID(),variant);
			m_ResultModel.setVariantName(vdmname);
		}
	}

	/**
	 * protected constructor
	 */
	protected VariantResult()
	{
	}

	/**
	 * fills the member maps with the maps of the passed result.
	 * 
	 * @param valueMap
	 *            the value map
	 * @param elementSet
	 *            the element set
	 * @param source
	 *            the source result
	 */
	protected void fillMaps(Map<String, List<String>> valueMap, Set<String> elementSet,
			VariantResult source)
	{
		// Only map entries are copied; the value lists are the same objects as in the source, so
		// adding to one adds to both.
		valueMap.putAll(source.m_ValueMap);
		elementSet.addAll(source.m_ElementSet);
	}

	/**
	 * 
	 * @return the success
	 */
	public boolean getSuccess()
	{
		return m_Success;
	}

	/**
	 * Returns false as soon as any VDM, FM or CCFM ticket differs from the snapshot taken at
	 * construction.
	 */
	public boolean isUpToDate()
	{

		Set<String> vdmTickets = new HashSet<String>();
		Set<String> fmTickets = new HashSet<String>();
		Set<String> ccfmTickets = new HashSet<String>();
		
		// Have we really got a vdm-id
		if (m_VdmID != null) {
			vdmTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(m_VdmID));
		} else {
			// If not, build a ticket from a list of ZERO elements 
			vdmTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).buildTicketList());
		}

		Set<ID> fmids = getFeatureModelIDs();
		for (ID fmid : fmids) {
			fmTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(fmid));
		}

		Set<ID> ccfmids = getFamilyModelIDs();
		for (ID ccfmid : ccfmids) {
			ccfmTickets.add(((ModelManager)ConsulCorePlugin.getDefault().getModelManager()).getTicket(ccfmid));
		}

		if (vdmTickets.equals(m_VDMTickets) && fmTickets.equals(m_FMTickets) && ccfmTickets.equals(m_CCFMTickets))
			return true;

		return false;
	}
	
	public boolean hasConcreteModels()
	{
		if (hasResultModel() && getResultModel().hasConcreteModels())
			return true;
		return false;
	}
	

	/**
	 * checks if a element was used/touched in the evaluation process. If false
	 * is returned the element was not used at all
	 * 
	 * @param id
	 *            the ConSuk element-ID
	 * @return true the result has been used in the evaluation process
	 */
	public boolean hasElement(ID id)
	{
		return hasElement(id.toString());
	}

	/**
	 * checks if a element with given idref was used/touched in the evaluation
	 * process. If false is returned the element was not used at all
	 * 
	 * @param id
	 *            the id of the resolved matched target to be checked
	 * @return true the result has been used in the evaluation process
	 */
	public boolean hasElement(String id)
	{
		// Every query parses first, and may block while another thread is parsing.
		parseResult();
		return m_ElementSet.contains(id);
	}

	/**
	 * retrieves the result status of a given restriction-ID
	 * 
	 * @param restID
	 *            the restriction-ID of interest
	 * @return 1 succeeded, 2 failed, 0 restriction has been ignored or is
	 *         undefined
	 */
	public int getRestrictionResult(ID restID)
	{
		parseResult();
		int res = 0;
		String idstr = restID.toString();
		// Success is checked first, so an ID listed as both succeeded and failed reports 1.
		if (m_SucceededRestSet.contains(idstr)) {
			res = 1;
		} else if (m_FailedRestSet.contains(idstr)) {
			res = 2;
		}
		return res;
	}

	/**
	 * returns the value for the property of the element
	 * 
	 * @param eid
	 *            the id of the element
	 * @param pid
	 *            the id of the property
	 * @return the value
	 */
	public String getValueForProperty(String eid, String pid)
	{
		parseResult();
		StringBuffer res = new StringBuffer();
		// Values are keyed "eid/pid". For example, stored values "a" and "b" give "a;b", and no
		// values give "".
		List<String> list = m_ValueMap.get(eid + "/" + pid);
		if (list != null && !list.isEmpty()) {
			Iterator<String> idx = list.iterator();
			while (idx.hasNext()) {
				String s = idx.next();
				res.append(s);
				if (idx.hasNext()) {
					res.append(getSeparator());
				}
			}
		}
		return res.toString();
	}

	/**
	 * checks if there are values for the property/element idref combination
	 * 
	 * @param eid
	 *            element idref
	 * @param pid
	 *            property id ref
	 * @return true there is a value
	 */
	public boolean hasValueForProperty(String eid, String pid)
	{
		parseResult();
		// A stored list always holds at least one value, since addValue creates it together with
		// its first value.
		if (m_ValueMap.get(eid + "/" + pid) != null) {
			return true;
		}
		return false;
	}

	public boolean hasValueForProperty(ID eid, ID pid)
	{
		return hasValueForProperty(eid.toString(), pid.toString());
	}

	/**
	 * calculates the value for this combination of element id and property id.
	 * An empty string is returned if there is no value. if there are more than
	 * one result values, the value is concatenated with the separator.
	 * 
	 * @param eid
	 *            the id of the element
	 * @param pid
	 *            the pid of the property
	 * @return the concatenated value or an empty string
	 */
	public String getValueForProperty(ID eid, ID pid)
	{
		return getValueForProperty(eid.toString(), pid.toString());
	}

	/**
	 * calculates the list of values for this combination of element id and
	 * property id.
	 * 
	 * @param eid
	 *            the id of the element
	 * @param pid
	 *            the pid of the property
	 * @return a collection with the values or an empty collection
	 */
	public Collection<String> getValueListForProperty(ID eid, ID pid)
	{
		return getValueListForProperty(eid.toString(), pid.toString());
	}

	/**
	 * calculates the list of values for this combination of element id and
	 * property id.
	 * 
	 * @param eid
	 *            the id of the element
	 * @param pid
	 *            the pid of the property
	 * @return a collection with the values or an empty collection
	 */
	public Collection<String> getValueListForProperty(String eid, String pid)
	{
		parseResult();
		Collection<String> res = m_ValueMap.get(eid + "/" + pid);
		// When values exist, the stored list itself is returned, so changes made by the caller
		// alter this result.
		return (res != null) ? res : new ArrayList<String>();
	}

	/**
	 * parses the XML-result
	 */
	protected void parseResult()
	{
		SyncResultParseListener l = null;
		boolean doparse = false;
		// Only the caller that finds the state not parsed runs the parse, on its own thread.
		// Callers arriving during a parse register a SyncResultParseListener and wait in
		// synchronize().
		synchronized (this) {
			if (m_State == STATE_NOT_PARSED) {
				m_State = STATE_PARSING;
				doparse = true;
			} else if (m_State == STATE_PARSING) {
				l = new SyncResultParseListener();
				addResultParseListener(l);
			}
		}
		if (doparse) {
			parseResult(m_XMLResult);
			fireResultParseFinish();
		}
		if (l != null) {
			l.synchronize();
		}
	}

	/**
	 * parses the XML-result asynchronously
	 */
	public void asyncParseResult(IResultParseListener listener)
	{
		// A parser thread is started only from the not-parsed state. The listener is still
		// registered when a parse is running, or called at once when parsing is done.
		synchronized (this) {
			if (m_State == STATE_NOT_PARSED) {
				m_State = STATE_PARSING;
				ParserThread thread = new ParserThread();
				thread.start();
			}
		}
		addResultParseListener(listener);
	}

	/**
	 * internal thread for async parse
	 * 
	 */
	private class ParserThread extends Thread
	{
		@Override
		public void run()
		{
			parseResult(m_XMLResult);
			fireResultParseFinish();
		}
	}

	/**
	 * parses the given evaluate node
	 * 
	 * @param result
	 */
	private void parseResult(Node result)
	{
		if (result != null && result.getNodeName().equals("evaluate")) {
			Node enode = NodeEx.find(result, "cil", 2);
			parseResultList(enode);
			fillIDStrs(m_FailedRestSet, NodeEx.find(result, "frl", 1));
			fillIDStrs(m_SucceededRestSet, NodeEx.find(result, "srl", 1));
		}
		// The state becomes parsed even when the node is null or not "evaluate", so invalid input
		// yields empty answers instead of another parse attempt.
		synchronized (this) {
			m_State = STATE_PARSED;
		}
	}

	/**
	 * fills the set with values from the node content. The values are
	 * space-separated.
	 * 
	 * @param set
	 *            the set to be filled
	 * @param n
	 *            the node
	 */
	private void fillIDStrs(Set<String> set, Node n)
	{
		String content = (n != null) ? NodeEx.getContent(n) : null;
		if (content != null && !"".equals(content)) {
			// Each space-separated token is reduced to its element part before it is stored.
			String[] ids = content.split(" ");
			for (int i = 0; i < ids.length; i++) {
				set.add(TargetResolver.getElementPart(ids[i]));
			}
		}
	}

	/**
	 * fills the set with ID's
	 * 
	 * @param set
	 *            the set with IDs to be filled
	 * @param n
	 *            the node with the id content
	 */
	private void fillIDs(Set<ID> set, Node n)
	{
		String content = (n != null) ? NodeEx.getContent(n) : null;
		if (content != null && !"".equals(content)) {
			String[] ids = content.split(" ");
			for (int i = 0; i < ids.length; i++) {
				// Splitting on single spaces yields empty tokens for repeated spaces, e.g. "a  b"
				// gives "a", "", "b". These are skipped.
				if (ids[i] != null && !"".equals(ids[i])) {
					set.add(new ID(ids[i]));
				}
			}
		}
	}

	/**
	 * parses the result list from XML.
	 * 
	 * @param enode
	 *            the XML-node
	 */
	private void parseResultList(Node enode)
	{

		if (enode != null) {

			NodeList elist = enode.getChildNodes();

			// Only "element" and "value" children are used; any other child node is ignored.
			for (int i = 0; i < elist.getLength(); i++) {
				Node n = elist.item(i);
				if (n.getNodeName().equals("element")) {
					String target = NodeEx.getAttribute(n, "idref");
					target = TargetResolver.getElementPart(target);
					addElement(target);
				} else if (n.getNodeName().equals("value")) {
					String target = NodeEx.getAttribute(n, "idref");
					target = TargetResolver.getElementPart(target);
					String eid = NodeEx.getAttribute(n, "eid");
					eid = TargetResolver.getElementPart(eid);
					String value = NodeEx.getContent(n);
					// The value's idref is passed as the property part and its eid as the element
					// part.
					addValue(eid, target, value);
				}
			}
		}
	}

	/**
	 * adds an element idref
	 * 
	 * @param id
	 */
	protected void addElement(String id)
	{
		m_ElementSet.add(id);
	}

	/**
	 * adds a value to the store with the key eid/pid
	 * 
	 * @param eid
	 *            the element part 
	 * @param pid
	 *            the property part
	 * @param value
	 *            the value
	 */
	protected void addValue(String eid, String pid, String value)
	{
		// The property ID is added to the element set, so hasElement also returns true for
		// properties that have values.
		addElement(pid);
		List<String> list = m_ValueMap.get(eid + "/" + pid);
		if (list == null) {
			list = new ArrayList<String>();
			m_ValueMap.put(eid + "/" + pid, list);
		}
		// Duplicate values are kept in the order they occur in the XML.
		list.add(value);
	}

	/**
	 * the separator character for multiple values
	 * 
	 * @return the separator
	 */
	private String getSeparator()
	{
		return ";";
	}

	/**
	 * returns the result model - may be null
	 * @return the model - may be null - then use hasResultModel()
	 */
	public VariantResultModel getResultModel()
	{
		return m_ResultModel;
	}
	
	/**
	 * returns true if there is a result model
	 * @return true result model exists or false null
	 */
	public boolean hasResultModel()
	{
		if (m_ResultModel!=null) return true;
		return false;
	}

}
