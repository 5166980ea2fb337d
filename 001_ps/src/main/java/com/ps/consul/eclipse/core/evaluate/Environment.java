/*
 * Collects what an evaluation needs for one variant definition model and writes it as an
 * environment element in a DOM tree. It holds global name/value properties, model entries keyed by
 * model ID, and an optional module configuration. Each entry carries its own properties and can
 * also hold the model itself for inline output. Callers build it through the constructors and the
 * add and set methods, and nothing is written until toXML runs. The per-model property methods
 * look the entry up by ID and do nothing, or return null or an empty list, when it is absent.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.ConfigSpaceBase;
import com.ps.consul.eclipse.core.project.ModuleConfig;
import com.ps.object.MappedList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Environment
{
	/**
	 * The name of the modelconfig.
	 */
	public static String PROPERTY_NAME       = "name";

	/**
	 * The URL the element must be downloaded.
	 */
	public static String PROPERTY_URL        = "url";
	
	/**
	 * The CVE-Type
	 */
	public static String PROPERTY_TYPE       = "type";

	/**
	 * The state of the Model/Element (concrete or abstract).
	 */
	public static String PROPERTY_STATE      = "state";

	/**
	 * The inputpath of the module for processing. 
	 */
	public static String PROPERTY_INPUT      = "input";

	/**
	 * The outputpath for generating.
	 */
	public static String PROPERTY_OUTPUT     = "output";
	
	/**
	 * The module for processing the Model. It overwrites the kind (name) on Module-Level.
	 */
	public static String PROPERTY_MODULE     = "module";

	/**
	 * The rank for processing the Model/Element. It is available on different levels and
	 * could be overwritten on different levels. 
	 */
	public static String PROPERTY_RANK       = "rank";

	/**
	 * The modulebase of the module for processing.
	 */
	public static String PROPERTY_MODULEBASE = "modulebase";

	/**
	 * The configspace of files for processing.
	 */
	public static String PROPERTY_CONFIGSPACE = "configspace";

	/**
	 * The project name.
	 */
	public static String PROPERTY_PROJECT    = "project";

	/**
	 * The workspace name.
	 */
	public static String PROPERTY_WORKSPACE    = "workspace";

	/**
	 * The variant name.
	 */
	public static String PROPERTY_VARIANT    = "variant";

	/**
	 * The path where global variant definition-files can be found.
	 */
	public static String PROPERTY_VARIANTS_PATH = "variantspath";

	/**
	 * Element and attribute names used only by the XML output of the two toXML methods.
	 */
	private static final String ATTRIBUTE_NAME  = "name";
	private static final String NODE_PROPERTY   = "property";

	private static final String ATTRIBUTE_MID   = "mid";
	private static final String NODE_MODEL      = "model";
	private static final String NODE_ENVIRONMENT= "environment";

	/**
	 * A model entry of the environment with its properties.
	 */
	private class Model
	{
		/**
		 * An entry built from a null ID keeps it, and toXML then writes no mid attribute for it.
		 */
		private ID                          m_ModelID    = null;
		private final MappedList<String,String> m_Properties = new MappedList<String,String>();
		private IPVModel                    m_Model      = null;
		
		public Model(ID mid)
		{
			m_ModelID = mid;
		}
		
		/**
		 * Sets type and state from the model but no URL, because addModel(IPVModel) decides
		 * afterwards whether to add a URL or inline the model.
		 */
		public Model(IPVModel model)
		{
			m_ModelID = model.getID();
			this.addProperty(PROPERTY_TYPE, model.getType());
			this.addProperty(PROPERTY_STATE, ConfigSpaceBase.CS_MODELELEM_TYPE_USED);
		}
		
		/**
		 * Model info always yields a URL property from getModelURL, so that call must return a
		 * non-null URL here.
		 */
		public Model(ModelInfo model)
		{
			m_ModelID = model.getID();
			this.addProperty(PROPERTY_URL, model.getModelURL().toString());
			this.addProperty(PROPERTY_TYPE, model.getType());
			this.addProperty(PROPERTY_STATE, ConfigSpace.CS_MODELELEM_TYPE_USED);
		}
		
		public IPVModel getInlinedModel()
		{
			return m_Model;
		}
		
		/**
		 * Removing the URL keeps an entry from carrying both a download location and an inlined
		 * copy; a URL added later through addProperty is still kept.
		 */
		public void setInlinedModel(IPVModel model)
		{
			m_Model = model;
			remProperty(PROPERTY_URL);
		}
		
		public ID getModel()
		{
			return m_ModelID;
		}
		
		public void addProperty(String name, String value)
		{
			m_Properties.put(name, value);
		}
		
		public String getProperty(String name)
		{
			return m_Properties.get(name);
		}
		
		/**
		 * Returns a fresh list, so callers may change it without touching the entry's own
		 * properties.
		 */
		public List<String> getProperties()
		{
			ArrayList<String> properties = new ArrayList<String>(m_Properties);
			return properties;
		}
		
		public void remProperty(String name)
		{
			m_Properties.removeKey(name);
		}
		
		/**
		 * Writes a model element with its mid attribute, then one property child per non-null
		 * value, then the inlined model's XML nested inside, in that order. A Document parent gets
		 * the element appended directly, which a DOM document accepts only while it has no root
		 * element yet.
		 */
		public void toXML(Node parent)
		{
			Node model = null;
			//model in environment
			if ( parent instanceof Document )
			{
				model = ((Document)parent).createElement(NODE_MODEL);
				parent.appendChild(model);
			}
			else
			{
				model = NodeEx.createChildNode(parent, NODE_MODEL);
			}
			if (getModel() != null)
			{
				NodeEx.setAttribute(model, ATTRIBUTE_MID, getModel().toString());
			}
			for (String name : m_Properties.keySet())
			{
				String value = m_Properties.get(name);
				if (value != null)
				{
					Node property = NodeEx.createChildNode(model, NODE_PROPERTY);
					NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
					if (value != null)
						NodeEx.setContent(property, value);
				}
			}
			if (getInlinedModel() != null)
			{
				getInlinedModel().toXML(model);
			}
		}
	}
	
	/**
	 * m_VDM is written as the mid attribute of the environment element, and m_Models maps each
	 * model ID to its entry.
	 */
	private ID                   m_VDM          = null;
	private final MappedList<String,String>   m_Properties   = new MappedList<String,String>();
	private final MappedList<ID,Model> m_Models = new MappedList<ID,Model>();
	private ModuleConfig         m_ModuleConfig = null;

	public Environment(ID vdmID)
	{
		m_VDM = vdmID;
	}
	
	/**
	 * The variant definition model also becomes a model entry: it gets a URL if its manager knows
	 * one and is inlined otherwise.
	 */
	public Environment(IPVVariantModel vdm)
	{
		m_VDM = vdm.getID();
		addModel(vdm);
	}

	public Environment(ModelInfo vdm)
	{
		m_VDM = vdm.getID();
		addModel(vdm);
	}

	public ID getVDM()
	{
		return m_VDM;
	}
	
	public void addProperty(String name, String value)
	{
		m_Properties.put(name, value);
	}
	
	public String getProperty(String name)
	{
		return m_Properties.get(name);
	}
	
	public List<String> getProperties()
	{
		ArrayList<String> properties = new ArrayList<String>(m_Properties);
		return properties;
	}
	
	public void remProperty(String name)
	{
		m_Properties.removeKey(name);
	}
	
	/**
	 * Registers a bare entry with no properties, whose mid attribute is still written.
	 */
	public void addModel(ID mid)
	{
		Model model = new Model(mid);
		m_Models.put(mid, model);
	}
	
	public void addModel(IPVModel model)
	{
		Model emodel = new Model(model);
		m_Models.put(model.getID(), emodel);
		// When there is no manager, or the manager has no URL for this ID, the model is inlined so
		// that toXML still emits its content.
		URL url = model.getManager() == null ? null : model.getManager().getModelUrl(model.getID());
		if (url != null)
		{
			emodel.addProperty(PROPERTY_URL, url.toString());
		}
		else
		{
			emodel.setInlinedModel(model);
		}
	}
	
	public void addModel(ModelInfo model)
	{
		Model mmodel = new Model(model);
		m_Models.put(model.getID(), mmodel);
	}
	
	/**
	 * Unlike addModel, this always inlines the model, even when a URL for it is known.
	 */
	public void setModel(IPVModel model)
	{
		Model emodel = new Model(model);
		m_Models.put(model.getID(), emodel);
		emodel.setInlinedModel(model);
	}
	
	public Set<ID> getModels()
	{
		return m_Models.keySet();
	}
	
	/**
	 * An unknown mid is ignored silently, so the model must be added before its properties.
	 */
	public void addProperty(ID mid, String name, String value)
	{
		Model model = m_Models.get(mid);
		if (model != null)
		{
			model.addProperty(name, value);
		}
	}
	
	public String getProperty(ID mid, String name)
	{
		String value = null;
		Model model = m_Models.get(mid);
		if (model != null)
		{
			value = model.getProperty(name);
		}
		return value;
	}
	
	public List<String> getProperties(ID mid)
	{
		List<String> properties = new ArrayList<String>();
		Model model = m_Models.get(mid);
		if (model != null)
		{
			properties.addAll(model.getProperties());
		}
		return properties;
	}
	
	public void remProperty(ID mid, String name)
	{
		Model model = m_Models.get(mid);
		if (model != null)
		{
			model.remProperty(name);
		}
	}

	/**
	 * config must not be null. Its input and output paths are copied into the global properties
	 * only when it overrides global settings.
	 */
	public void setModuleConfig( ModuleConfig config )
	{
		m_ModuleConfig = config;
		if (config.overrideGlobal())
		{
			addProperty(PROPERTY_INPUT, config.getInputPath());
			addProperty(PROPERTY_OUTPUT, config.getOutputPath());
		}
	}
	
	public ModuleConfig getModuleConfig()
	{
		return m_ModuleConfig;
	}

	/**
	 * Emits the environment element with mid, the global properties, each model entry and finally
	 * the module configuration. For example, addProperty("input", "src") yields a property child
	 * named input whose content is src.
	 */
	public void toXML(Node parent)
	{
		Node environment = null;
		Document doc = null;
		if ( parent instanceof Document )
		{
			environment = ((Document)parent).createElement(NODE_ENVIRONMENT);
			parent.appendChild(environment);
			doc = (Document)parent;
		}
		else
		{
			environment = NodeEx.createChildNode(parent, NODE_ENVIRONMENT);
			// The owner document is kept because the module configuration builds its node from a
			// document, and that node must belong to the same document before it can be appended.
			doc = environment.getOwnerDocument();
		}
		if (getVDM() != null)
		{
			NodeEx.setAttribute(environment, ATTRIBUTE_MID, getVDM().toString());
		}
		for (String name : m_Properties.keySet())
		{
			String value = m_Properties.get(name);
			// A property whose value is null produces no element at all.
			if (value != null)
			{
				Node property = NodeEx.createChildNode(environment, NODE_PROPERTY);
				NodeEx.setAttribute(property, ATTRIBUTE_NAME, name);
				if (value != null)
					NodeEx.setContent(property, value);
			}
		}
		//models in environment
		for (Model m: m_Models)
		{
			if ( m != null)
				m.toXML(environment);
		}
		if ( m_ModuleConfig != null )
		{
			Node mn = m_ModuleConfig.toXML(doc);
			environment.appendChild(mn);
		}
	}
}
