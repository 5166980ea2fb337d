/*
 * Keeps one VDMLoader per variant model, keyed by model ID, and keeps it in step with the model's
 * lifecycle and edits. The first query for a model creates and loads its loader through
 * openEnvironmentLinks, which also registers a change listener on that model. A listener on the
 * plugin's model manager drops the loader when a variant model's last open reference closes. The
 * change listener updates or removes instance links in the loader as instantiation link elements
 * are added or removed. dispose releases every loader and both listeners. No other method may be
 * used after dispose, because the map is then null.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IVDMManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * This class is used for connecting PVModels with PVVariantModels
 * 
 */
public class VDMModelManager implements IVDMManager
{
	/**
	 * Taken from the plugin when the object is created. The constructor registers m_Listener on
	 * it, and dispose removes it again.
	 */
	IModelManager m_Man = ConsulCorePlugin.getDefault().getModelManager();
    
	IModelOpenCloseListener m_Listener = new IModelOpenCloseListener() 
	{
		public void openModel(IPVModel model, URL location, int openCount) { }

		public void closeModel(IPVModel model, int openCount) 
		{
			// An openCount of 1 is taken as the last open reference being closed. Other counts and
			// non-variant models are ignored.
			if (openCount == 1 && model instanceof IPVVariantModel)
				closeVariantModel( model);
		}
		
	};
	
    /**
     * Registered on each loaded variant model. It acts only on elements of class ps:vdmlink with
     * type ps:instantiation.
     */
    class UpdateInstanceListener implements IModelChangeListener
	{
		public void startChanging(IPVModel model) { }

		public void preModelChanged(IPVModel model, final ModelChangedEvent msg) 
		{
			// element is about to be removed
			if (msg.getType() == 261)
			{
				// the instance link has been removed
				IPVElement 		removed = model.getElementWithID( msg.getElementID());
				// The removed element is read in the pre-change callback, while the model still
				// returns it for its ID.
				if (isInstanceConnectElement( removed))
				{
					// The loader is null if this model was never opened through this manager.
					// getLinkElement then returns null and nothing is removed.
					VDMLoader loader = m_VariantModelMap.get( model.getID());
					IPVElement link = getLinkElement( loader, removed);
					if (link != null)
						loader.removeInstance( link, removed.getName());
				}
			}
		}

		public void postModelChanged(IPVModel model, ModelChangedEvent msg) 
		{
			// element has been added
			if (msg.getType() == 260)
			{
				// the instance link has been added
				IPVElement 		added = model.getElementWithID( msg.getElementID());
				if (isInstanceConnectElement( added))
				{
					VDMLoader loader = m_VariantModelMap.get( model.getID());
					IPVElement link = getLinkElement( loader, added);
					if (link != null)
					{
						final VDMLoader 	loaderTo = loader;
						final IPVElement	linkTo = link;
						// The loader update is deferred to the SWT display thread and runs after
						// this notification has returned. Failures there are only logged.
						Display.getDefault().asyncExec( new Runnable()
						{
							public void run()
							{
								try
								{
									// The cast assumes the added instantiation element is a
									// variant element.
									loaderTo.updateInstanceLink( linkTo, (IPVVariantElement)added);
								} catch (CoreException ce)
								{
									Logger.log( ce);
								}
							}
						});
					}
				}
			}
		}

		public void finishedChanging(IPVModel model) { }
		
		private boolean isInstanceConnectElement( IPVElement elem)
		{
			if (elem != null && 
				 elem.getKlass().equals( "ps:vdmlink") &&
				 elem.getType().equals( "ps:instantiation"))
				return true;
			return false;
		}
		
		private IPVElement getLinkElement( VDMLoader loader, IPVElement elem)
		{
			IPVElement result = null;
			
			// The ps:instanceparent value is split by TargetResolver into a model part and an
			// element part. The model is looked up through the loader, so the reference resolves
			// only to models that loader knows.
			String idRef = ModelLogic.getPropertyValue( elem, "ps:instanceparent");
			if (idRef != null && loader != null)
			{
				ID	mid = new ID( TargetResolver.getModelPart( idRef));
				ID	eid = new ID( TargetResolver.getElementPart( idRef));
				IPVModel imodel = loader.getModel( mid);
				if (imodel != null)
					result = imodel.getElementWithID( eid);
			}
			
			return result;
		}
	}

	IModelChangeListener m_InstanceLinkUpdater = new UpdateInstanceListener();
    
    public VDMModelManager()
    {
		m_Man.addOpenCloseListener( m_Listener);
    }

    /**
     * Although declared after the constructor, this field is initialised before the constructor
     * body runs, like every field initializer.
     */
    private Map<ID, VDMLoader>	m_VariantModelMap = new HashMap<ID, VDMLoader>();
 	
	public void dispose()
	{
		for (VDMLoader item : m_VariantModelMap.values())
		{
			item.getVariantModel().removeChangeListener( m_InstanceLinkUpdater);
			item.destroy();
		}
		m_VariantModelMap.clear();
		m_VariantModelMap = null;
		
		m_Man.removeOpenCloseListener( m_Listener);
	}
	
    protected void openEnvironmentLinks(IPVVariantModel variantModel) throws CoreException
    {
		// A second call for the same ID reuses the existing loader. load runs before the loader is
		// stored, so if it throws, nothing is cached and no listener is added.
		if (m_VariantModelMap.containsKey( variantModel.getID()) == false)
		{
			VDMLoader loader = new VDMLoader( variantModel);
			loader.load();
			m_VariantModelMap.put( variantModel.getID(), loader);			
			
			variantModel.addChangeListener( m_InstanceLinkUpdater);
		}		
    }
    
    protected synchronized void closeVariantModel(IPVModel model)
    {
        // The entry is removed from the map, so a later query for the same model builds and loads
        // a new loader.
        VDMLoader ci = m_VariantModelMap.remove( model.getID());
        if (ci != null)
        {
        	ci.getVariantModel().removeChangeListener( m_InstanceLinkUpdater);
            ci.destroy();
        }
    }
 
    public synchronized IPVModel openInputModel(IPVVariantModel model, ID mid) throws CoreException
    {
		openEnvironmentLinks(model);
		VDMLoader vci = m_VariantModelMap.get(model.getID());
		// Returns whatever the loader gives for mid, which may be null.
		return vci.getModel(mid);
    }
    
    public synchronized List<IPVModel> getModels(IPVVariantModel vdm) throws CoreException
    {
        List<IPVModel> list = new ArrayList<IPVModel>();
        // Feature models come first, then family models. Each helper opens the links if that has
        // not happened yet.
        list.addAll(getFeatureModels(vdm));
        list.addAll(getFamilyModels(vdm));
        return list;
    }

    public synchronized List<IPVModel> getFamilyModels(IPVVariantModel model) throws CoreException
    {
        openEnvironmentLinks( model);
        VDMLoader vci = m_VariantModelMap.get( model.getID());
        return vci.getFamilyModels();
    }

    public synchronized List<IPVModel> getFeatureModels(IPVVariantModel model) throws CoreException
    {
        openEnvironmentLinks( model);
        VDMLoader vci = m_VariantModelMap.get( model.getID());
        return vci.getFeatureModels();
    }
    
    public synchronized boolean hasLinks(IPVVariantModel model) throws CoreException
    {
        openEnvironmentLinks( model);
        VDMLoader vci = m_VariantModelMap.get( model.getID());
        return vci.hasLinks();    	
    }
    
    public synchronized ConfigSpace getConfigSpace(IPVVariantModel model) throws CoreException
    {
        openEnvironmentLinks( model);
        VDMLoader vci = m_VariantModelMap.get( model.getID());
        return vci.getConfigSpace();
    }
    
    /**
     * Unlike the overload that takes a model, this never loads anything: it returns null for a
     * model that has not been opened yet.
     */
    public synchronized ConfigSpace getConfigSpace( ID vdmID)
    {
    	VDMLoader loader = m_VariantModelMap.get( vdmID);
    	ConfigSpace result = null;
		if (loader != null)
			result = loader.getConfigSpace();
		return result;
    }
    
	public synchronized Environment getEnvironment(IPVVariantModel model) throws CoreException
	{
        openEnvironmentLinks( model);
        VDMLoader vci = m_VariantModelMap.get( model.getID());
		return vci.createEnvironment();
	}

	public synchronized IVariantModelEnvironment getVariantEnvironment(IPVVariantModel model) throws CoreException
	{
        openEnvironmentLinks( model);
		return m_VariantModelMap.get( model.getID());
	}
	
	/**
	 * Never loads; it returns null for an ID with no open loader.
	 */
	public synchronized IVariantModelEnvironment getVariantEnvironment( ID vdmID)
	{
		return m_VariantModelMap.get( vdmID);
	}
}
