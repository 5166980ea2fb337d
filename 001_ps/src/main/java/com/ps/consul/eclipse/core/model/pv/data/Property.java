/*
 * Holds one model property: scalar attributes (ID, restriction ID, type, four flags, container,
 * name, range), an ordered list of Constant and Calculate values, and an ordered list of Desc
 * entries. Values and descs each live in a lazily created MappedList keyed by the child's ID
 * string, and every add, move and remove goes through those keys while setting or clearing the
 * child's parent link. The object is populated by a constructor, fromObject or fromXML, and
 * written back out by toXML, toXMLString or toXMLStream in the same element and attribute layout.
 * fromObject and fromXML snapshot the old state, clear, rebuild, and then pass the old snapshot to
 * the parent's refreshProperty.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalProperty;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Attribute state is kept in plain fields with "unset" markers (null, empty string or the empty
 * ID), and the has* methods decide which attributes are written to XML.
 */
public class Property extends InternalProperty
{
	/**
	 * Stored as a string; the empty ID's text marks "no ID", so hasID is false until setID, a
	 * constructor or fromXML assigns a real one.
	 */
	private String m_ID = ID.EMPTY.toString();
	/**
	 * Null means unset; getRestrictionID then answers ID.EMPTY rather than null, unlike getID.
	 */
	private String m_RestrictionID = null;
	/**
	 * Starts as the empty string so hasType is false, but setType(null) can store null, which
	 * getType then returns as is.
	 */
	private String m_Type = "";
	private boolean m_Invisible = false;
	private boolean m_Inheritable = false;
	private boolean m_Fixed = false;
	private boolean m_Readonly = false;
	/**
	 * Container, name and range use null for "unset"; their getters turn null into "" so callers
	 * never see null from them.
	 */
	private String m_Container = null;
	private String m_Name = null;
	private String m_Range = null;
	/**
	 * Lets read-only paths test for the value map without the allocation that
	 * internalGetIDValueMap would cause.
	 */
	private boolean internalHasIDValueMap(){
		if(m_IDValueMap != null)
			return true;
		else
			return false;
	}
	/**
	 * Creates the map on first use, so any mutating path (add, move, refresh) allocates it even
	 * when the property had no values.
	 */
	private MappedList<String,IPVValue> internalGetIDValueMap(){
		if(!internalHasIDValueMap()) {
			m_IDValueMap = new MappedList<>();
	 	}
		return m_IDValueMap;
	}
	/**
	 * Ordered list of values keyed by each value's ID string; one entry per key, because the add
	 * methods remove an existing key before putting.
	 */
	private MappedList<String,IPVValue> m_IDValueMap = null;
	private boolean internalHasIDDescMap(){
		if(m_IDDescMap != null)
			return true;
		else
			return false;
	}
	private MappedList<String,IPVDesc> internalGetIDDescMap(){
		if(!internalHasIDDescMap()) {
			m_IDDescMap = new MappedList<>();
	 	}
		return m_IDDescMap;
	}
	/**
	 * Same lazy, ID-keyed ordered list for the Desc children, kept separate from the values.
	 */
	private MappedList<String,IPVDesc> m_IDDescMap = null;
	/**
	 * Set by setParentContainer and dropped by dispose; used to reach the model, the object
	 * container ID, and the parent's refreshProperty callback.
	 */
	private IPVIdentifiable m_Parent = null;
	/**
	 * Lazily created by getCache and discarded by reset through clearCache, so anything stored
	 * there lasts only until the next reset.
	 */
	private Map<Object,Object> m_Cache = null;
	
	/**
	 * Constructor
	 */
	public Property()
	{
		super();
		// Unlike the field default, a property built this way always starts with a freshly
		// generated ID, so hasID is true.
		setID(new ID());
	}
	
	/**
	 * Constructor
	 * @param copy
	 */
	public Property( IPVProperty copy )
	{
		super();
		// A null ID on the source is kept as null here instead of being replaced; later hasID and
		// getID both reflect that.
		if(copy.getID() != null)
			m_ID = copy.getID().toString();
		else
			m_ID = null;
		if(copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString();
		else
			m_RestrictionID = null;
		// Direct field assignment skips the setters, so these strings are not pooled as setType
		// and setContainer would pool them.
		m_Type = copy.getType();
		m_Invisible = copy.isInvisible();
		m_Inheritable = copy.isInheritable();
		m_Fixed = copy.isFixed();
		m_Readonly = copy.isReadonly();
		m_Container = copy.getContainer();
		m_Name = copy.getName();
		m_Range = copy.getRange();
		{
			// Each value is cloned through the factory and then added, so the clone gets this
			// property as its parent; values that are neither constants nor calculates are not
			// copied.
			Iterator<IPVValue> iter = copy.getValueList().iterator();
			while(iter.hasNext()){
				IPVValue item = iter.next();
				if(item instanceof IPVConstant){
					Constant object = getFactory().newConstant((IPVConstant)item);
					addValue(object);
	 		}
				else
				if(item instanceof IPVCalculate){
					Calculate object = getFactory().newCalculate((IPVCalculate)item);
					addValue(object);
	 		}
	 	}
		}
		{
			Iterator<IPVDesc> iter = copy.getDescList().iterator();
			while(iter.hasNext()){
				IPVDesc item = iter.next();
					// Every desc is cloned without a type check, and addDesc then casts the clone
					// to Desc.
					Desc object = getFactory().newDesc(item);
					addDesc(object);
	 	}
		}
	}
	
	/**
	 * Constructor
	 * @param id
	 * @param restrictionid
	 * @param type
	 * @param invisible
	 * @param inheritable
	 * @param fixed
	 * @param readonly
	 * @param container
	 * @param name
	 * @param range
	 */
	public Property(ID id, ID restrictionid, String type, boolean invisible, boolean inheritable, boolean fixed, boolean readonly, String container, String name, String range)
	{
		super();
		// Only non-empty arguments are applied, so null, ID.EMPTY or "" leave the field at its
		// default, such as "unset" for restriction, container, name and range.
		if(id != null && !id.equals(ID.EMPTY))
			setID(id);
		if(restrictionid != null && !restrictionid.equals(ID.EMPTY))
			setRestrictionID(restrictionid);
		if(type != null && !type.equals(""))
			setType(type);
		// A false flag is skipped because the field already defaults to false; the result is the
		// same either way.
		if(invisible)
			setInvisible(invisible);
		if(inheritable)
			setInheritable(inheritable);
		if(fixed)
			setFixed(fixed);
		if(readonly)
			setReadonly(readonly);
		if(container != null && !container.equals(""))
			setContainer(container);
		if(name != null && !name.equals(""))
			setName(name);
		if(range != null && !range.equals(""))
			setRange(range);
		// Falls back to a generated ID, so new Property(null, ...) and new Property(ID.EMPTY, ...)
		// both end up with a fresh non-empty ID.
		if(!hasID())
			setID(new ID());
	}
	
	/**
	 * Constructor
	 * @param node
	 */
	public Property(Node node)
	{
		super();
		// fromXML clears first and, for a non-null node, assigns a generated ID when the node has
		// none.
		fromXML(node);
	}
	
	/**
	 * Builds a new ID object from the stored string on each call, and returns null only when the
	 * ID was set to null.
	 */
	public ID getID()
	{
		ID res = null;
		if(m_ID != null){
			res = new ID(m_ID);
	}
		return res;
	}
	
	/**
	 * Returns the previous ID, which can be null; passing null stores null instead of the empty
	 * marker, and hasID is false in both cases.
	 */
	public ID setID( ID id )
	{
		ID ret = getID();
		if(id != null)
			m_ID = id.toString();
		else
			m_ID = null;
		return ret;
	}
	/**
	 * False both for null and for the empty ID's text, so an ID that is "set" to ID.EMPTY still
	 * counts as absent.
	 */
	protected boolean hasID(){
		if(m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
			return true;
		else
			return false;
	}
	
	public ID getRestrictionID()
	{
		return (m_RestrictionID != null)?new ID(m_RestrictionID):ID.EMPTY;
	}
	
	/**
	 * Returns the old value, as ID.EMPTY when none was set; null clears the field, just like
	 * unsetRestrictionID.
	 */
	public ID setRestrictionID( ID restrictionid )
	{
		ID ret = getRestrictionID();
		if(restrictionid != null)
			m_RestrictionID = restrictionid.toString();
						else
			m_RestrictionID = null;
		return ret;
	}
	
	public boolean hasRestrictionID()
	{
		if(m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns what getRestrictionID gave before clearing, which is ID.EMPTY if nothing was set.
	 */
	public ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}
	
	public String getType()
	{
		return m_Type;
	}
	
	/**
	 * Non-null types are passed through PooledString.pool before storing; the return value is the
	 * raw previous field, possibly null.
	 */
	public String setType( String type )
	{
		String ret = getType();
		if(type != null)
			m_Type = PooledString.pool(type);
						else
			m_Type = null;
		return ret;
	}
	protected boolean hasType(){
		if(m_Type != null && !m_Type.equals(""))
			return true;
		else
			return false;
	}
	
	public boolean isInvisible()
	{
		return m_Invisible;
	}
	
	/**
	 * Each flag setter returns the previous value, so callers can restore it; toXML and the string
	 * writers emit a flag only when it is true.
	 */
	public boolean setInvisible( boolean invisible )
	{
		boolean ret = m_Invisible;
		m_Invisible = invisible;
		return ret;
	}
	
	public boolean isInheritable()
	{
		return m_Inheritable;
	}
	
	public boolean setInheritable( boolean inheritable )
	{
		boolean ret = m_Inheritable;
		m_Inheritable = inheritable;
		return ret;
	}
	
	public boolean isFixed()
	{
		return m_Fixed;
	}
	
	public boolean setFixed( boolean fixed )
	{
		boolean ret = m_Fixed;
		m_Fixed = fixed;
		return ret;
	}
	
	public boolean isReadonly()
	{
		return m_Readonly;
	}
	
	public boolean setReadonly( boolean readonly )
	{
		boolean ret = m_Readonly;
		m_Readonly = readonly;
		return ret;
	}
	
	public String getContainer()
	{
		return (m_Container != null)?m_Container:"";
	}
	
	/**
	 * Returns the old container as getContainer reports it, "" when unset, and pools any non-null
	 * new value.
	 */
	public String setContainer( String container )
	{
		String ret = getContainer();
		if(container != null)
			m_Container = PooledString.pool(container);
						else
			m_Container = null;
		return ret;
	}
	
	public boolean hasContainer()
	{
		if(m_Container != null && !m_Container.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * After unsetting, hasContainer is false and the container attribute is left out of every XML
	 * output.
	 */
	public String unsetContainer()
	{
		String ret = getContainer();
		m_Container = null;
		return ret;
	}
	
	public String getName()
	{
		return (m_Name != null)?m_Name:"";
	}
	
	public String setName( String name )
	{
		String ret = getName();
		if(name != null)
			m_Name = PooledString.pool(name);
						else
			m_Name = null;
		return ret;
	}
	
	public boolean hasName()
	{
		if(m_Name != null && !m_Name.equals(""))
			return true;
		else
			return false;
	}
	
	public String unsetName()
	{
		String ret = getName();
		m_Name = null;
		return ret;
	}
	
	public String getRange()
	{
		return (m_Range != null)?m_Range:"";
	}
	
	public String setRange( String range )
	{
		String ret = getRange();
		if(range != null)
			m_Range = PooledString.pool(range);
						else
			m_Range = null;
		return ret;
	}
	
	public boolean hasRange()
	{
		if(m_Range != null && !m_Range.equals(""))
			return true;
		else
			return false;
	}
	
	public String unsetRange()
	{
		String ret = getRange();
		m_Range = null;
		return ret;
	}
	
	private void internalAddValue(IPVValue item){
	}
	private void internalRemValue(IPVValue item){
	}
	/**
	 * Reconciles the map after a value object changed or was swapped. A null item removes old. An
	 * item whose ID is not yet a key either takes old's place (put next to old's key, then old
	 * removed) or is appended when old is missing or has the same ID. Example: old has ID a, item
	 * has ID b, so b is put with a as the preceding key, a is removed, and b keeps a's position.
	 * An ID that is already present only triggers the item's refresh.
	 */
	public void refreshValue(IPVValue item, IPVValue old){
		super.refreshValue(item, old);
		if(item == null){
			if(old != null)
				remValue(old);
		}
		else{
	 		String id = item.getID().toString(); 
			if(!internalGetIDValueMap().containsKey(id)){
		 		if(old != null && old.getID() != null && !old.getID().toString().equals(id)){
					// Old is still in the map at this point, so its key is available as the
					// anchor; removing it only after the put is what keeps the position.
					internalGetIDValueMap().put(old.getID().toString(), id, item);
					remValue(old);
			 	 } 
				else{
					internalGetIDValueMap().put(id, item);
			 	 }
				
		 	}
			internalRemValue(old);
			internalAddValue(item);
			// Only BaseIdentifiable children can be refreshed; other IPVValue implementations are
			// stored without that step.
			if(item instanceof BaseIdentifiable){
				((BaseIdentifiable)item).refresh();
		 	}
		 }
	}
	/**
	 * An entry already under this ID is removed before the put, so a re-added or same-ID value
	 * replaces the old one rather than creating a duplicate. Only Constant and Calculate instances
	 * get their parent set to this property; other value types are stored without a parent link.
	 */
	public IPVValue addValue(IPVValue item){
		String key = item.getID().toString();
		if(internalGetIDValueMap().containsKey(key)){
			internalGetIDValueMap().removeKey(key);
	 	}
		internalGetIDValueMap().put(key, item);
		if(item instanceof Constant){
			(((Constant)item)).setParentContainer(this);
	 	}
		else
		if(item instanceof Calculate){
			(((Calculate)item)).setParentContainer(this);
	 	}
		internalAddValue(item);
		return item;
	}
	/**
	 * Same as the one-argument add, but the put is given prev's key (null when prev is null) so
	 * the MappedList can place the item relative to prev.
	 */
	public IPVValue addValue(IPVValue item, IPVValue prev){
		String prevKey = ((prev!=null)?prev.getID().toString():null);
		String key = item.getID().toString();
		if(internalGetIDValueMap().containsKey(key)){
			internalGetIDValueMap().removeKey(key);
	 	}
		internalGetIDValueMap().put(prevKey, key, item);
		if(item instanceof Constant){
			(((Constant)item)).setParentContainer(this);
	 	}
		else
		if(item instanceof Calculate){
			(((Calculate)item)).setParentContainer(this);
	 	}
		internalAddValue(item);
		return item;
	}
	/**
	 * Repositions an existing value by removing its key and putting it again with prev's key as
	 * the anchor; parent links are not touched.
	 */
	public void moveValue(IPVValue item, IPVValue prev){
		String prevKey = ((prev!=null)?prev.getID().toString():null);
		String key = item.getID().toString();
		internalGetIDValueMap().removeKey(key);
		internalGetIDValueMap().put(prevKey, key, item);
	}
	/**
	 * Passes a null anchor, the same key that addValue(item, null) passes for a missing prev.
	 */
	public void moveupValue(IPVValue item){
		moveValue(item, null);
	}
	/**
	 * Returns the object stored under the item's ID, which may be a different instance than item,
	 * or null when the map was never created. The parent link is cleared on the passed item, not
	 * on the returned one.
	 */
	public IPVValue remValue(IPVValue item){
		IPVValue tmp = null;
		String id = item.getID().toString();
		if(internalHasIDValueMap()){
			tmp = internalGetIDValueMap().get(id);
			internalGetIDValueMap().removeKey(id);
	 	}
		internalRemValue(item);
		if(item instanceof Constant){
			(((Constant)item)).setParentContainer(null);
	 	}
		else
		if(item instanceof Calculate){
			(((Calculate)item)).setParentContainer(null);
	 	}
		return tmp;
	}
	/**
	 * Uses getValueList, which does not allocate the map, so calling this on a fresh property has
	 * no side effects.
	 */
	public boolean hasValueList() {
		if( getValueList().isEmpty()) {
			return false;
	 	}
		else {
			return true;
	 	}
	}
	/**
	 * Returns the backing MappedList itself, not a copy, so changes through the list bypass the
	 * parent handling in addValue and remValue; without a map it returns the immutable empty list.
	 */
	public List<IPVValue> getValueList() {
 		List<IPVValue> res = Collections.<IPVValue>emptyList();
		if(internalHasIDValueMap()){
	 		res = internalGetIDValueMap();
 		}
 		return res;
	}
	/**
	 * Null-safe: a null ID or a never-created map gives false without allocating anything.
	 */
	public boolean hasValueWithID(ID value) {
 		return (internalHasIDValueMap() && value != null)?internalGetIDValueMap().containsKey(value.toString()):false;
	}
	public IPVValue getValueWithID(ID value) {
 		IPVValue ret = null;
 		if(internalHasIDValueMap() && value != null){
 			ret = internalGetIDValueMap().get(value.toString()); 
 	} 
 		return ret;
	}
	/**
	 * The first value in map order, whether it is a constant or a calculate; null when there are
	 * none.
	 */
	public IPVValue getFirstValue() {
 		IPVValue item = null;
 		if(hasValueList()) {
	 		item = getValueList().get(0);
 	} 
 		return item;
	}
	public void refreshConstant(IPVConstant item, IPVConstant old) {
		super.refreshConstant(item, old);
	}
	/**
	 * The cast assumes the caller passes a Constant instance; any other IPVConstant implementation
	 * fails here with ClassCastException after it has already been added.
	 */
	public Constant addConstant(IPVConstant item, IPVValue prev){
		return (Constant)addValue(item, prev);
	}
	public Constant addConstant(IPVConstant item){
		return (Constant)addValue(item);
	}
	public void moveConstant(IPVConstant item, IPVValue prev){
		moveValue(item, prev);
	}
	public void moveupConstant(IPVConstant item){
		moveupValue(item);
	}
	public Constant remConstant(IPVConstant item){
		return (Constant)remValue(item);
	}
	public boolean hasConstantList() {
		if( getConstantList().isEmpty()) {
			return false;
	 	}
		else {
			return true;
	 	}
	}
	/**
	 * Builds a new filtered list on every call from the shared value map, so adding to the result
	 * does not change the property and order follows the value order.
	 */
	public List<IPVConstant> getConstantList() {
 		List<IPVConstant> ret = new SingletonList<>();
 		List<IPVValue> list = getValueList();
 		Iterator<IPVValue> idx = list.iterator();
 		while(idx.hasNext()){
 			IPVValue item = idx.next();
	 		if(item instanceof IPVConstant){
 				ret.add((IPVConstant)item);
 	 	}
 	}
 		return ret;
	}
	/**
	 * True only when the ID exists and the stored value is a constant; an ID that belongs to a
	 * calculate gives false.
	 */
	public boolean hasConstantWithID(ID value) {
 		if(hasValueWithID(value) && getValueWithID(value) instanceof IPVConstant){
 			return true;
 	} 
 		return false;
	}
	public IPVConstant getConstantWithID(ID value) {
 		IPVConstant ret = null;
 		if(hasConstantWithID(value)) {
 			ret = (IPVConstant)getValueWithID(value);
 	} 
 		return ret;
	}
	/**
	 * Builds the filtered list twice, once for the emptiness test and once for get(0); the result
	 * is the first constant in value order.
	 */
	public IPVConstant getFirstConstant() {
 		IPVConstant item = null;
 		if(!getConstantList().isEmpty()) {
	 		item = getConstantList().get(0);
 	} 
 		return item;
	}
	public void refreshCalculate(IPVCalculate item, IPVCalculate old) {
		super.refreshCalculate(item, old);
	}
	/**
	 * Like addConstant, the cast requires a Calculate instance; the value is stored in the same
	 * map as the constants.
	 */
	public Calculate addCalculate(IPVCalculate item, IPVValue prev){
		return (Calculate)addValue(item, prev);
	}
	public Calculate addCalculate(IPVCalculate item){
		return (Calculate)addValue(item);
	}
	public void moveCalculate(IPVCalculate item, IPVValue prev){
		moveValue(item, prev);
	}
	public void moveupCalculate(IPVCalculate item){
		moveupValue(item);
	}
	public Calculate remCalculate(IPVCalculate item){
		return (Calculate)remValue(item);
	}
	public boolean hasCalculateList() {
		if( getCalculateList().isEmpty()) {
			return false;
	 	}
		else {
			return true;
	 	}
	}
	/**
	 * Same filtering as getConstantList but for calculates; each call returns a new list.
	 */
	public List<IPVCalculate> getCalculateList() {
 		List<IPVCalculate> ret = new SingletonList<>();
 		List<IPVValue> list = getValueList();
 		Iterator<IPVValue> idx = list.iterator();
 		while(idx.hasNext()){
 			IPVValue item = idx.next();
	 		if(item instanceof IPVCalculate){
 				ret.add((IPVCalculate)item);
 	 	}
 	}
 		return ret;
	}
	/**
	 * True only when the ID exists and its stored value is a calculate, so a constant with that ID
	 * gives false.
	 */
	public boolean hasCalculateWithID(ID value) {
 		if(hasValueWithID(value) && getValueWithID(value) instanceof IPVCalculate){
 			return true;
 	} 
 		return false;
	}
	public IPVCalculate getCalculateWithID(ID value) {
 		IPVCalculate ret = null;
 		if(hasCalculateWithID(value)) {
 			ret = (IPVCalculate)getValueWithID(value);
 	} 
 		return ret;
	}
	public IPVCalculate getFirstCalculate() {
 		IPVCalculate item = null;
 		if(!getCalculateList().isEmpty()) {
	 		item = getCalculateList().get(0);
 	} 
 		return item;
	}
	private void internalAddDesc(IPVDesc item){
	}
	private void internalRemDesc(IPVDesc item){
	}
	/**
	 * Desc counterpart of refreshValue: a null item removes old, a new ID takes old's position
	 * through the anchored put before old is removed, and the item is then refreshed.
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old){
		super.refreshDesc(item, old);
		if(item == null){
			if(old != null)
				remDesc(old);
		}
		else{
	 		String id = item.getID().toString(); 
			if(!internalGetIDDescMap().containsKey(id)){
		 		if(old != null && old.getID() != null && !old.getID().toString().equals(id)){
					internalGetIDDescMap().put(old.getID().toString(), id, item);
					remDesc(old);
			 	 } 
				else{
					internalGetIDDescMap().put(id, item);
			 	 }
				
		 	}
			internalRemDesc(old);
			internalAddDesc(item);
			if(item instanceof BaseIdentifiable){
				((BaseIdentifiable)item).refresh();
		 	}
		 }
	}
	/**
	 * Unlike addValue, every item is cast to Desc to set its parent, so item must be a Desc
	 * instance; a same-ID entry is removed first so each ID stays unique.
	 */
	public Desc addDesc(IPVDesc item){
		String key = item.getID().toString();
		if(internalGetIDDescMap().containsKey(key)){
			internalGetIDDescMap().removeKey(key);
	 	}
		internalGetIDDescMap().put(key, item);
				((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}
	/**
	 * Anchors the new desc after prev's key (null if prev is null); the same Desc cast requirement
	 * applies.
	 */
	public Desc addDesc(IPVDesc item, IPVDesc prev){
		String prevKey = ((prev!=null)?prev.getID().toString():null);
		String key = item.getID().toString();
		if(internalGetIDDescMap().containsKey(key)){
			internalGetIDDescMap().removeKey(key);
	 	}
		internalGetIDDescMap().put(prevKey, key, item);
				((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}
	/**
	 * Removes and re-puts the desc under its own key with prev's key as the anchor; the parent
	 * link is left unchanged.
	 */
	public void moveDesc(IPVDesc item, IPVDesc prev){
		String prevKey = ((prev!=null)?prev.getID().toString():null);
		String key = item.getID().toString();
		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
	}
	public void moveupDesc(IPVDesc item){
		moveDesc(item, null);
	}
	/**
	 * Returns the stored entry cast to Desc, or null if the map was never created, and always
	 * clears the parent of the passed item, which must be a Desc.
	 */
	public Desc remDesc(IPVDesc item){
		Desc tmp = null;
		String id = item.getID().toString();
		if(internalHasIDDescMap()){
			tmp = (Desc)internalGetIDDescMap().get(id);
			internalGetIDDescMap().removeKey(id);
	 	}
		internalRemDesc(item);
				((Desc)item).setParentContainer(null);
		return tmp;
	}
	public boolean hasDescList() {
		if( getDescList().isEmpty()) {
			return false;
	 	}
		else {
			return true;
	 	}
	}
	/**
	 * Returns the live backing list when it exists, otherwise the immutable empty list, without
	 * allocating.
	 */
	public List<IPVDesc> getDescList() {
 		List<IPVDesc> res = Collections.<IPVDesc>emptyList();
		if(internalHasIDDescMap()){
	 		res = internalGetIDDescMap();
 		}
 		return res;
	}
	/**
	 * Null-safe lookup that never creates the desc map.
	 */
	public boolean hasDescWithID(ID value) {
 		return (internalHasIDDescMap() && value != null)?internalGetIDDescMap().containsKey(value.toString()):false;
	}
	public IPVDesc getDescWithID(ID value) {
 		IPVDesc ret = null;
 		if(internalHasIDDescMap() && value != null){
 			ret = internalGetIDDescMap().get(value.toString()); 
 	} 
 		return ret;
	}
	/**
	 * First desc in list order, or null when there are none.
	 */
	public IPVDesc getFirstDesc() {
 		IPVDesc item = null;
 		if(hasDescList()) {
	 		item = getDescList().get(0);
 	} 
 		return item;
	}
	
	/**
	 * Object factory
	 */
	public ModelFactory getFactory()
	{
		// Every copy and XML read creates its children through this shared factory instance.
		return ModelFactory.getInstance();
	}
	
	/**
	 * Clear the values.
	 */
	protected void clear()
	{
		// Resetting before wiping fields lets the children still be reached and reset and the
		// cache be dropped while the maps are intact.
		super.clear();
		reset();
		
		// Restores the field defaults, so hasID is false again until an ID is assigned.
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Type = "";
		m_Invisible = false;
		m_Inheritable = false;
		m_Fixed = false;
		m_Readonly = false;
		m_Container = null;
		m_Name = null;
		m_Range = null;
		// The maps are emptied but kept, so after a clear internalHasIDValueMap stays true and
		// getValueList returns the empty live map.
		if(internalHasIDValueMap()){
		 	internalGetIDValueMap().clear();
	 	}
		if(internalHasIDDescMap()){
		 	internalGetIDDescMap().clear();
	 	}
	}
	
	/**
	* Reset the attribute information
	*/
	public void reset()
	{
		// Resets the BaseIdentifiable children of both lists in order, then discards this
		// property's cache.
		super.reset();
		if(internalHasIDValueMap()) {
			Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = iter.next();
	   		if(item != null && item instanceof BaseIdentifiable){
					((BaseIdentifiable)item).reset();
			}
	 	}  
	}
		if(internalHasIDDescMap()) {
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = iter.next();
	   		if(item != null && item instanceof BaseIdentifiable){
					((BaseIdentifiable)item).reset();
			}
	 	}  
	}
		 // The cache is dropped after the children are reset, so a value cached during a child
		 // reset is also discarded.
		 clearCache();
	}
	
	/**
	* Forces to refresh itself.
	*/
	public void refresh()
	{
		// Propagates refresh to every BaseIdentifiable value and desc; setParentContainer calls
		// this on each reparenting.
		super.refresh();
		if(internalHasIDValueMap()) {
			Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = iter.next();
	   		if(item != null && item instanceof BaseIdentifiable){
					((BaseIdentifiable)item).refresh();
			}
	 	}  
	}
		if(internalHasIDDescMap()) {
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while(iter.hasNext()) {
				IPVIdentifiable item = iter.next();
	   		if(item != null && item instanceof BaseIdentifiable){
					((BaseIdentifiable)item).refresh();
			}
	 	}  
	}
	}
	
	/**
	* Disposes all its connections.
	*/
	public void dispose()
	{
		// Clearing resets the children and empties both lists; the parent link is dropped last.
		super.dispose();
		clear(); 
		m_Parent = null;
		
	}
	
	/**
	 * Clear the internal cache
	 */
	private synchronized void clearCache()
	{
		// Nulls the map as well as clearing it, so the next getCache creates a fresh HashMap.
		if( m_Cache != null ) {
			m_Cache.clear();
			m_Cache = null;
		}
	}
	
	/**
	 * Returns the internal cache
	 * @return the internal cache
	 */
	public synchronized Map<Object,Object> getCache()
	{
		// Lazily created and synchronized together with clearCache, so concurrent callers see one
		// map until the next reset.
		if( m_Cache == null ) {
			m_Cache = new HashMap<>();
		}
		return m_Cache;
	}
	
	/**
	 * @return the model container
	 */
	public IPVModel getModelContainer()
	{
		// Asks the parent for the model, so a property without a parent has no model and this
		// returns null.
		IPVModel model = (getParentContainer()!=null)?getParentContainer().getModelContainer():null;
		return model;
	}
	
	/**
	 * @return the parent container
	 */
	public IPVIdentifiable getParentContainer()
	{
		return m_Parent;
	}
	
	/**
	 * Sets the parent container
	 * @param parent the parent container
	 */
	protected void setParentContainer(IPVIdentifiable parent)
	{
		// Each reparenting triggers a full refresh of this property and its children, including
		// when the parent is set to null by a remove.
		m_Parent = parent;
		refresh();
	}
	
	/**
	 * Returns the ID of the "root" object container
	 */
	public ID getObjectContainerID()
	{
		// Walks up the chain: if the superclass has no container ID, the parent's is used, and so
		// on through BaseIdentifiable parents.
		ID ret = super.getObjectContainerID();
		if( ret == null ) {
			IPVIdentifiable parent = getParentContainer();
			if( parent != null && parent instanceof BaseIdentifiable) {
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
			}
		}
		return ret;
	}
	
	/**
	 * Copies the given object
	 */
	public void fromObject(IPVIdentifiable object)
	{
		// The parent and a factory copy of the current state are captured before clear, because
		// the parent's refreshProperty needs both this object and its previous form.
		IPVIdentifiable container = getParentContainer();
		Property old = getFactory().newProperty(this);
		clear();
		// The ID is copied from any IPVIdentifiable, but the other fields, the children and the
		// parent notification below run only for an IPVProperty source.
		if(object.getID() != null)
			m_ID = object.getID().toString();
		else
			m_ID = null;
		if(object instanceof IPVProperty){
			IPVProperty copy = (IPVProperty)object;
			if(copy.getRestrictionID() != null)
				m_RestrictionID = copy.getRestrictionID().toString();
			else
				m_RestrictionID = null;
			m_Type = copy.getType();
			m_Invisible = copy.isInvisible();
			m_Inheritable = copy.isInheritable();
			m_Fixed = copy.isFixed();
			m_Readonly = copy.isReadonly();
			m_Container = copy.getContainer();
			m_Name = copy.getName();
			m_Range = copy.getRange();
			{
				// Children are cloned and added one by one, so each clone is parented to this
				// property rather than shared with the source.
				Iterator<IPVValue> iter = copy.getValueList().iterator();
				while(iter.hasNext()){
					IPVValue item = iter.next();
					if(item instanceof IPVConstant){
						Constant object2 = getFactory().newConstant((IPVConstant)item);
						addValue(object2);
			 		}
					else
					if(item instanceof IPVCalculate){
						Calculate object2 = getFactory().newCalculate((IPVCalculate)item);
						addValue(object2);
			 		}
			 	}
			}
			{
				Iterator<IPVDesc> iter = copy.getDescList().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
						Desc object2 = getFactory().newDesc(item);
						addDesc(object2);
			 	}
			}
			// Only these four container types get the callback; with another parent or no parent,
			// nothing is notified.
			if(container != null){
				if(container instanceof ConsulModel)
					((ConsulModel)container).refreshProperty(this, old);
				else
				if(container instanceof Restriction)
					((Restriction)container).refreshProperty(this, old);
				else
				if(container instanceof Element)
					((Element)container).refreshProperty(this, old);
				else
				if(container instanceof Relation)
					((Relation)container).refreshProperty(this, old);
			}
		}
	}
	
	/**
	 * Generate the XML stream
	 * @param parent the parent node
	 */
	public void toXML(Node parent)
	{
	 	// Against a Document the element is created with a qualified name and appended as the
	 	// root; otherwise NodeEx creates it as a child with the same namespace and prefix.
	 	Node child = null;
		if(parent instanceof Document){
			child = ((Document)parent).createElementNS( "http://www.pure-systems.com/consul/model", "cm:property");
			parent.appendChild(child);
		}
		else{
			child = NodeEx.createChildNode(parent, "property", "http://www.pure-systems.com/consul/model", "cm");
	 	}
	 	
		// Attributes are written only when set: the has* checks skip empty strings and IDs, and
		// flags appear only when true, as "true".
		if(hasID()) NodeEx.setAttribute(child, "id", getID().toString());
		if(hasRestrictionID()) NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		if(hasType()) NodeEx.setAttribute(child, "type", getType().toString());
		if(isInvisible()) NodeEx.setAttribute(child, "invisible", Boolean.toString(isInvisible()));
		if(isInheritable()) NodeEx.setAttribute(child, "inheritable", Boolean.toString(isInheritable()));
		if(isFixed()) NodeEx.setAttribute(child, "fixed", Boolean.toString(isFixed()));
		if(isReadonly()) NodeEx.setAttribute(child, "readonly", Boolean.toString(isReadonly()));
		if(hasContainer()) NodeEx.setAttribute(child, "container", getContainer().toString());
		if(hasName()) NodeEx.setAttribute(child, "name", getName().toString());
		if(hasRange()) NodeEx.setAttribute(child, "range", getRange().toString());
		// Class Constant, Calculate Generation
		if(internalHasIDValueMap()) {
			// Values are serialized in list order, so constants and calculates interleave as they
			// were added or moved.
			Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
			IPVValue item = iter.next();
				item.toXML(child); 
	 		}
		}
		// The desc wrapper element is created only when at least one desc exists, and each desc
		// writes itself inside that wrapper.
		boolean createDescsContainer = false;
		// Desc Container Creation
		createDescsContainer = createDescsContainer || !getDescList().isEmpty(); 
		if(createDescsContainer){
			Node subchild = null;
			if(child instanceof Document){
				subchild = ((Document)child).createElementNS("http://www.pure-systems.com/consul/model", "cm:desc" );
				child.appendChild(subchild);
				}
			else{
				subchild = NodeEx.createChildNode( child, "desc", "http://www.pure-systems.com/consul/model", "cm" );
			}
 			if(internalHasIDDescMap()){
	 			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
					item.toXML(subchild);
 		 		}
	 	 	}
	 	}
		
	}
	/**
	 * Generate an XML buffer
	 * @param buffer the output buffer
	 */
	public void toXMLString(StringBuffer buffer)
	{
		// An empty buffer means this property is the outermost element, so only then is the cm
		// namespace declared on it. Example: for an empty buffer the output starts with the
		// cm:property tag carrying the xmlns:cm declaration; when appended after earlier text the
		// tag has no declaration.
		boolean empty = (buffer.length() == 0);
		buffer.append("<cm:property");
		if(empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model"); // class namespace
			buffer.append("\"");
			// Setting empty to false after the root declaration means the desc wrapper below never
			// repeats it.
			empty = false;			
	 	}
		if(hasID()){
			buffer.append( " cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
	 	}
		if(hasRestrictionID()){
			buffer.append( " cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
	 	}
		if(hasType()){
			buffer.append( " cm:type=\"");
			// Free-text attributes are escaped through XMLString; the ID and boolean attributes
			// are appended without escaping.
			XMLString.escape(getType().toString(), buffer);
			buffer.append("\"");
	 	}
		if(isInvisible()){
			buffer.append( " cm:invisible=\"");
			buffer.append(Boolean.toString(isInvisible()));
			buffer.append("\"");
	 	}
		if(isInheritable()){
			buffer.append( " cm:inheritable=\"");
			buffer.append(Boolean.toString(isInheritable()));
			buffer.append("\"");
	 	}
		if(isFixed()){
			buffer.append( " cm:fixed=\"");
			buffer.append(Boolean.toString(isFixed()));
			buffer.append("\"");
	 	}
		if(isReadonly()){
			buffer.append( " cm:readonly=\"");
			buffer.append(Boolean.toString(isReadonly()));
			buffer.append("\"");
	 	}
		if(hasContainer()){
			buffer.append( " cm:container=\"");
			XMLString.escape(getContainer().toString(), buffer);
			buffer.append("\"");
	 	}
		if(hasName()){
			buffer.append( " cm:name=\"");
			XMLString.escape(getName().toString(), buffer);
			buffer.append("\"");
	 	}
		if(hasRange()){
			buffer.append( " cm:range=\"");
			XMLString.escape(getRange().toString(), buffer);
			buffer.append("\"");
	 	}
		buffer.append(">");
		// Children append their own markup to the same buffer, which is no longer empty, so they
		// are written as nested elements.
		if(internalHasIDValueMap()) {
		 	Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVValue item = iter.next();
			 	item.toXMLString(buffer); 
			}
	 	}
		
	    boolean createDescsContainer = false;
		// Desc Container Creation
		createDescsContainer = createDescsContainer || !getDescList().isEmpty(); 
		// The wrapper is written only when descs exist, matching toXML, so a property without
		// descs has no desc element.
		if(createDescsContainer){
			buffer.append("<cm:desc");
			if(empty){
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model"); // class namespace
				buffer.append("\"");
				empty = false;
	 	 	}
			buffer.append(">");
			if(internalHasIDDescMap()){
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
	 			item.toXMLString(buffer);
	 		}
	 	}
			buffer.append("</cm:desc>\n");
	 	}
		
		buffer.append("</cm:property>\n");
	}
	/** 
	 * Generate an XML buffer
	 * @param buffer the output buffer
	 * @param encoding the encoding to use
	 * @exception UnsupportedEncodingException
	 */
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
	{
		// The XML declaration naming the encoding is written only for an empty buffer, just before
		// the root element.
		boolean empty = (buffer.length() == 0);
		if(empty){
			buffer.append("<?xml version=\"1.0\" encoding=\"");
	 	  	buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:property");
		if(empty){
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model"); // class namespace
			buffer.append("\"");
			empty = false;			
	 	}
		if(hasID()){
			buffer.append( " cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
	 	}
		if(hasRestrictionID()){
			buffer.append( " cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
	 	}
		if(hasType()){
			buffer.append( " cm:type=\"");
			// Encoding and decoding the text through the given charset replaces characters that
			// charset cannot represent before escaping; an unknown charset name throws
			// UnsupportedEncodingException.
			XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
	 	}
		if(isInvisible()){
			buffer.append( " cm:invisible=\"");
			buffer.append(Boolean.toString(isInvisible()));
			buffer.append("\"");
	 	}
		if(isInheritable()){
			buffer.append( " cm:inheritable=\"");
			buffer.append(Boolean.toString(isInheritable()));
			buffer.append("\"");
	 	}
		if(isFixed()){
			buffer.append( " cm:fixed=\"");
			buffer.append(Boolean.toString(isFixed()));
			buffer.append("\"");
	 	}
		if(isReadonly()){
			buffer.append( " cm:readonly=\"");
			buffer.append(Boolean.toString(isReadonly()));
			buffer.append("\"");
	 	}
		if(hasContainer()){
			buffer.append( " cm:container=\"");
			XMLString.escape(new String(getContainer().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
	 	}
		if(hasName()){
			buffer.append( " cm:name=\"");
			XMLString.escape(new String(getName().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
	 	}
		if(hasRange()){
			buffer.append( " cm:range=\"");
			XMLString.escape(new String(getRange().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
	 	}
		buffer.append(">");
		if(internalHasIDValueMap()) {
		 	Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVValue item = iter.next();
			 	// The encoding is passed on so nested values and descs use the same charset
			 	// handling.
			 	item.toXMLString(buffer, encoding); 
			}
	 	}
		
	    boolean createDescsContainer = false;
		// Desc Container Creation
		createDescsContainer = createDescsContainer || !getDescList().isEmpty(); 
		if(createDescsContainer){
			buffer.append("<cm:desc");
			if(empty){
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model"); // class namespace
				buffer.append("\"");
				empty = false;
	 	 	}
			buffer.append(">");
			if(internalHasIDDescMap()){
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
	 			item.toXMLString(buffer, encoding);
	 		}
	 	}
			buffer.append("</cm:desc>\n");
	 	}
		
		buffer.append("</cm:property>\n");
	}
	/**
	 * Generate an XML stream
	 * @param stream the output stream
	 */
	public void toXMLStream(OutputStream stream) throws IOException
	{
		// Because empty starts false, the namespace blocks guarded by it do not run, and the
		// element is written with the cm prefix and no xmlns declaration.
		boolean empty = false;
		// getBytes without arguments uses the platform default charset for every piece written by
		// this method.
		stream.write("<cm:property".getBytes());
		if(empty){
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes()); // xml namespace
			stream.write("\"".getBytes());
			empty = false;
	 	}
		if(hasID()){
			stream.write( " cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
	 	}
		if(hasRestrictionID()){
			stream.write( " cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
	 	}
		if(hasType()){
			stream.write( " cm:type=\"".getBytes());
			// Text attributes are escaped to a string first and then converted to bytes.
			stream.write(XMLString.escape(getType().toString()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(isInvisible()){
			stream.write( " cm:invisible=\"".getBytes());
			stream.write(Boolean.toString(isInvisible()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(isInheritable()){
			stream.write( " cm:inheritable=\"".getBytes());
			stream.write(Boolean.toString(isInheritable()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(isFixed()){
			stream.write( " cm:fixed=\"".getBytes());
			stream.write(Boolean.toString(isFixed()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(isReadonly()){
			stream.write( " cm:readonly=\"".getBytes());
			stream.write(Boolean.toString(isReadonly()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(hasContainer()){
			stream.write( " cm:container=\"".getBytes());
			stream.write(XMLString.escape(getContainer().toString()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(hasName()){
			stream.write( " cm:name=\"".getBytes());
			stream.write(XMLString.escape(getName().toString()).getBytes());
			stream.write("\"".getBytes());
	 	}
		if(hasRange()){
			stream.write( " cm:range=\"".getBytes());
			stream.write(XMLString.escape(getRange().toString()).getBytes());
			stream.write("\"".getBytes());
	 	}
		stream.write(">".getBytes());
		if(internalHasIDValueMap()) {
		 	Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVValue item = iter.next();
			 	item.toXMLStream(stream); 
			}
	 	}
		
		boolean createDescsContainer = false;
		// Desc Container Creation
		createDescsContainer = createDescsContainer || !getDescList().isEmpty(); 
		if(createDescsContainer){
			stream.write("<cm:desc".getBytes());
			if(empty){
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model".getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if(internalHasIDDescMap()){
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:desc>\n".getBytes() );
		}
		
		// Closes the element with a trailing newline, like the string writers.
		stream.write("</cm:property>\n".getBytes());	
	}
	/**
	 * Generate an XML stream
	 * @param stream the output stream
	 * @param encoding the encoding to use
	 */
	public void toXMLStream(OutputStream stream, String encoding) throws IOException
	{
		// empty is false from the start, so neither the XML declaration nor the namespace
		// declaration is written; only the charset used for the bytes differs from the
		// default-charset variant.
		boolean empty = false;
		if(empty){
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
	 	}
		// Every fragment, including the markup, is encoded with the given charset, so an
		// unsupported name fails with an IOException at the first write.
		stream.write("<cm:property".getBytes(encoding));
		if(empty){
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding)); // xml namespace
			stream.write("\"".getBytes(encoding));
			empty = false;
	 	}
		if(hasID()){
			stream.write( " cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(hasRestrictionID()){
			stream.write( " cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(hasType()){
			stream.write( " cm:type=\"".getBytes(encoding));
			stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(isInvisible()){
			stream.write( " cm:invisible=\"".getBytes(encoding));
			stream.write(Boolean.toString(isInvisible()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(isInheritable()){
			stream.write( " cm:inheritable=\"".getBytes(encoding));
			stream.write(Boolean.toString(isInheritable()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(isFixed()){
			stream.write( " cm:fixed=\"".getBytes(encoding));
			stream.write(Boolean.toString(isFixed()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(isReadonly()){
			stream.write( " cm:readonly=\"".getBytes(encoding));
			stream.write(Boolean.toString(isReadonly()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(hasContainer()){
			stream.write( " cm:container=\"".getBytes(encoding));
			stream.write(XMLString.escape(getContainer().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(hasName()){
			stream.write( " cm:name=\"".getBytes(encoding));
			stream.write(XMLString.escape(getName().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		if(hasRange()){
			stream.write( " cm:range=\"".getBytes(encoding));
			stream.write(XMLString.escape(getRange().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
	 	}
		stream.write(">".getBytes(encoding));
		if(internalHasIDValueMap()) {
		 	Iterator<IPVValue> iter = internalGetIDValueMap().iterator();
			while(iter.hasNext()) {
				IPVValue item = iter.next();
			 	// Children receive the same stream and encoding, so the whole subtree uses one
			 	// charset.
			 	item.toXMLStream(stream, encoding); 
			}
	 	}
		
		boolean createDescsContainer = false;
		// Desc Container Creation
		createDescsContainer = createDescsContainer || !getDescList().isEmpty(); 
		if(createDescsContainer){
			stream.write("<cm:desc".getBytes(encoding));
			if(empty){
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if(internalHasIDDescMap()){
				Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
				while(iter.hasNext()){
					IPVDesc item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:desc>\n".getBytes(encoding) );
		}
		
		stream.write("</cm:property>\n".getBytes(encoding));	
	}
	
	/**
	 * Reads an XML stream
	 * @param parent the parent node
	 */
	public void fromXML(Node parent)
	{
		// The parent and a factory copy of the current state are captured before clear so the
		// parent can compare old and new after the read.
		IPVIdentifiable container = getParentContainer();
		Property old = getFactory().newProperty(this);
		// Clearing first means a null node leaves a fully reset property with the empty ID, since
		// the fallback ID below runs only inside the non-null branch.
		clear();
		if(parent != null) {
			Node node = parent;
			if(parent instanceof Document){
				// A whole Document is accepted by reading its root element.
				node = ((Document)parent).getDocumentElement();
			 }
			NodeEx parentEx = new NodeEx(node);
			
			{
				// An empty attribute value counts as absent and leaves the cleared default in
				// place, so a missing ID, type or name stays unset.
				String value = parentEx.getAttribute("id");
				if(!"".equals(value)) setID(new ID(value));
				value = parentEx.getAttribute("restriction");
				if(!"".equals(value)) setRestrictionID(new ID(value));
				value = parentEx.getAttribute("type");
				if(!"".equals(value)) setType(PooledString.pool(value));
				value = parentEx.getAttribute("invisible");
				// Boolean.valueOf gives true only for "true" in any letter case; any other
				// non-empty text sets the flag to false.
				if(!"".equals(value)) setInvisible(Boolean.valueOf( value));
				value = parentEx.getAttribute("inheritable");
				if(!"".equals(value)) setInheritable(Boolean.valueOf( value));
				value = parentEx.getAttribute("fixed");
				if(!"".equals(value)) setFixed(Boolean.valueOf( value));
				value = parentEx.getAttribute("readonly");
				if(!"".equals(value)) setReadonly(Boolean.valueOf( value));
				value = parentEx.getAttribute("container");
				if(!"".equals(value)) setContainer(PooledString.pool(value));
				value = parentEx.getAttribute("name");
				if(!"".equals(value)) setName(PooledString.pool(value));
				value = parentEx.getAttribute("range");
				if(!"".equals(value)) setRange(PooledString.pool(value));
			}
			// Only direct children named constant, calculate or desc are read; any other child is
			// ignored.
			for( Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
				String nName = NodeEx.getName( n );
				if( nName.equals( "constant" )) {
					Constant object = getFactory().newConstant();
					object.fromXML(n);
					// Each child is fully read before it is added, so addConstant keys it by the
					// ID it read from XML.
					addConstant(object);
				}
				else
				if( nName.equals( "calculate" )) {
					Calculate object = getFactory().newCalculate();
					object.fromXML(n);
					addCalculate(object);
				}
			else
				if(nName.equals("desc")){
					// Inside a desc wrapper only mimedesc children become Desc objects, added in
					// document order.
					NodeEx nEx = new NodeEx(n);
					for( Node descChild = nEx.getNode().getFirstChild(); descChild != null; descChild = descChild.getNextSibling()) {
						String descChildName = NodeEx.getName( descChild );
						if( descChildName.equals( "mimedesc" )) {
							Desc object = getFactory().newDesc();
							object.fromXML(descChild);
							addDesc(object);
							}
						}
					}
	 			}
			// A node without an id attribute still gets a unique generated ID, so hasID is true
			// after any read of a non-null node.
			if(!hasID())
				setID(new ID());
	 }
		// The parent is notified after the rebuild with the snapshot taken before clear; parents
		// other than these four types get no callback.
		if(container != null){
			if(container instanceof ConsulModel)
				((ConsulModel)container).refreshProperty(this, old);
			else
			if(container instanceof Restriction)
				((Restriction)container).refreshProperty(this, old);
			else
			if(container instanceof Element)
				((Element)container).refreshProperty(this, old);
			else
			if(container instanceof Relation)
				((Relation)container).refreshProperty(this, old);
	 }
	}
}
