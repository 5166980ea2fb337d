/*
 * Turns a selection of model objects, plus the restriction sets they refer to, into XML bytes
 * under a pvclipboard root, and reads such bytes back. addObject records each object and runs
 * ConsulTransferDataRestSetVisitor to gather referenced restriction sets into a map keyed by ID,
 * so a shared set is kept once. toXML writes each identifiable object in a pvobject element,
 * wrapping a lone restriction or relation in a one-entry container, then writes each set in a
 * pvrestset element. fromXML reverses this, and canHandle checks for the exact opening tag.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConsulTransferData
{
    //==========================================================================
    private static final String CLIPBOARDTAGNAME = "pvclipboard"; //$NON-NLS-1$
    /**
     * canHandle compares raw bytes with this exact text, so any change in spacing or attributes
     * stops recognition of data written with the old text.
     */
    private static final String OPENTAG = "<" + CLIPBOARDTAGNAME //$NON-NLS-1$
        + " xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\"" //$NON-NLS-1$ //$NON-NLS-2$
        + " version=\"1.0\">\n"; //$NON-NLS-1$
    private static final String CLOSETAG = "</" + CLIPBOARDTAGNAME + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String OBJECT = "pvobject"; //$NON-NLS-1$
    private static final String OPENOBJECT = "<" + OBJECT + ">\n"; //$NON-NLS-1$//$NON-NLS-2$
    private static final String CLOSEOBJECT = "</" + OBJECT + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String RESTSET = "pvrestset"; //$NON-NLS-1$
    private static final String OPENRESTSET = "<" + RESTSET + ">\n"; //$NON-NLS-1$//$NON-NLS-2$
    private static final String CLOSERESTSET = "</" + RESTSET + ">\n"; //$NON-NLS-1$//$NON-NLS-2$
    
    //--------------------------------------------------------------------------
    private List<Object> m_Objects = new ArrayList<Object>();
    /**
     * Keyed by set ID, so a set reached from several objects is written once.
     */
    private Map<ID, IPVRestSet> m_RestSets = new HashMap<ID, IPVRestSet>();
    
    //--------------------------------------------------------------------------
    public ConsulTransferData(Object[] elements)
    {
        // A null array fails here, while null elements are stored and later skipped by toXML.
        for (Object object : elements)
        {
            addObject(object);
        }
    }

    //--------------------------------------------------------------------------
    public ConsulTransferData(Object element)
    {
        addObject(element);
    }

    //--------------------------------------------------------------------------
    public ConsulTransferData()
    {
    }

    //--------------------------------------------------------------------------
	public void addObject(Object obj)
    {
        // The visitor writes straight into m_RestSets.
        ConsulTransferDataRestSetVisitor vis =
            new ConsulTransferDataRestSetVisitor(m_RestSets);
        
        m_Objects.add(obj);
        // Non-restrictable objects are kept but contribute no restriction sets.
        if (obj instanceof IPVRestrictable)
        {
            vis.accept((IPVRestrictable)obj);
        }
    }
    
    //--------------------------------------------------------------------------
	public byte[] toXML()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // getBytes uses the platform default charset, and canHandle decodes with the same
            // default.
            out.write(OPENTAG.getBytes());

            for (Object object : m_Objects)
            {
                // Objects that are not IPVIdentifiable stay in m_Objects but are not written.
                if (object instanceof IPVIdentifiable)
                {
                    out.write(OPENOBJECT.getBytes());
                    // A restriction or relation is written inside a one-entry container, which
                    // removeContainerObjects unwraps on reading.
                    object = convertContainerObjects(object);
                    ((IPVIdentifiable) object).toXMLStream(out);
                    out.write(CLOSEOBJECT.getBytes());
                }
            }

            // The sets come out in HashMap order, which is unrelated to the order objects were
            // added.
            for (IPVRestSet rs : m_RestSets.values())
            {
                out.write(OPENRESTSET.getBytes());
                rs.toXMLStream(out);
                out.write(CLOSERESTSET.getBytes());
            }

            out.write(CLOSETAG.getBytes());

            // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the
            // bytes written.
            out.close();
        }
        catch (IOException e)
        {
            Logger.log(e); // must not
        }
        
        return out.toByteArray();
    }

    //--------------------------------------------------------------------------
    private Object convertContainerObjects
        (Object object)
    {
        if (object instanceof IPVRestriction)
        {
            //Unwrap the data and put it inside a container.
            RestSet restSet = new RestSet(
                (IPVRestSet) ((IPVRestriction) object).getParentContainer());
            
            // The container is built from the parent, its list is emptied, and a copy of this
            // restriction alone is added, so it holds one entry.
            restSet.getRestrictionList().clear();
            restSet.addRestriction(new Restriction((IPVRestriction)object));
            
            object = restSet;
        }
        else if (object instanceof IPVRelation)
        {
            //Unwrap the data and put it inside a container.
            Relations relations = new Relations(
                (IPVRelations)((IPVRelation)object).getParentContainer());
            
            // Same single-entry wrapping as for restrictions, here for one relation inside its
            // Relations container.
            relations.getRelationList().clear();
            relations.addRelation(new Relation((IPVRelation)object));
            object = relations;
        }
        
        return object;
    }
    
    //--------------------------------------------------------------------------
	public void fromXML
		(byte[] data)
    {
        try
        {
            XmlPullParser parser = setupParser(data);
            // If the first tag is not pvclipboard, nothing is read and no error is logged.
            int event = parser.nextTag();
            if (event == XmlPullParser.START_TAG
                && parser.getName().equals(CLIPBOARDTAGNAME))
            {
                //ok, the right tag.
                event = parser.nextTag();
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    // The wrapper element's name decides which collection gets the item, and items
                    // under other names are dropped.
                    if (event == XmlPullParser.START_TAG)
                    {
                        //op-tag of pv element.
                        String name = parser.getName();
                        //read the subtree as data element.
                        PulledReader reader = new PulledReader(parser, null);
                        // A null item adds nothing to either collection.
                        IPVIdentifiable item = reader.read();
                        if (item != null)
                        {
                            //Put the item in the correct collection depending
                            //on the type.
                            if (OBJECT.equals(name))
                            {
                                // A container read from a pvobject with a single entry comes back
                                // as that entry. This mirrors convertContainerObjects.
                                m_Objects.add(removeContainerObjects(item));
                            }
                            else if (RESTSET.equals(name))
                            {
                                //Add to the restriction sets.
                                m_RestSets.put(item.getID(), (IPVRestSet) item);
                            }
                        }
                    }

                    // next rather than nextTag steps over text and end tags until the document
                    // ends.
                    event = parser.next();
                }
            }
        }
        catch (XmlPullParserException e)
        {
            // Items read before the error stay in the collections, so a broken stream gives
            // partial contents.
            Logger.log(e);
        }
        catch (IOException e)
        {
            Logger.log(e);
        }
    }
    
    //--------------------------------------------------------------------------
	private XmlPullParser setupParser
		(byte[] data)
			throws XmlPullParserException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        
        XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance();
        // Namespace awareness lets the cm prefix declared in the root tag resolve.
        pFactory.setNamespaceAware(true);
        
        XmlPullParser parser = pFactory.newPullParser();
        // A null encoding lets the parser detect the encoding from the XML declaration or fall
        // back to its default.
        parser.setInput(in, null);
        
        return parser;
    }

    //--------------------------------------------------------------------------
	private IPVIdentifiable removeContainerObjects
		(IPVIdentifiable item)
    {
        // Only one-entry containers are unwrapped. A pvobject holding a RestSet with one
        // restriction returns that restriction, while one with two returns the RestSet.
        if (item instanceof IPVRestSet && ((IPVRestSet)item).getRestrictionList().size() == 1)
        {
            item = ((IPVRestSet)item).getFirstRestriction();
        }
        else if (item instanceof IPVRelations && ((IPVRelations)item).getRelationList().size() == 1)
        {
            item = ((IPVRelations)item).getFirstRelation();
        }
        
        return item;
    }

    //--------------------------------------------------------------------------
	public Object[] getObjects()
    {
        // Returns a new array, whereas getRestSets returns the live map.
        return m_Objects.toArray();
    }

    //--------------------------------------------------------------------------
	public Map<ID, IPVRestSet> getRestSets()
    {
        return m_RestSets;
    }

    //--------------------------------------------------------------------------
	public static boolean canHandle
		(byte[] data)
    {
        // Reads at most OPENTAG.length bytes, so shorter input yields a shorter string that cannot
        // match. An empty array gives "" and false.
        String header = 
            new String(data, 0, Math.min(OPENTAG.length(), data.length));
        
        return header.equals(OPENTAG);
    }
    
    //--------------------------------------------------------------------------
}
