/*
 * Represents one node of a remote project tree: the project itself, a directory, a model or a
 * config space, told apart by the element type. String settings are read from the first constant
 * of named properties and written through a ModelOperation on the owning project. For models it
 * builds a 'pvrm' URI and URL from the core server's host and port, the project and entry IDs and
 * the project revision. File names and paths are derived from entry names and parent links.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

public class RemoteEntry extends Element {

    public RemoteEntry() {
    }
    
    public RemoteEntry(IPVElement copy) {
        super(copy);
    }

    @Override
    public ModelFactory getFactory() {
        return RemoteProjectFactory.getInstance();
    }
    
    public boolean isProject() {
        return this.getType().equals("ps:project");
    }
    
    public boolean isModel() {
        return this.getType().equals("psprj:model");
    }
           
    public boolean isDirectory() {
        return this.getType().equals("psprj:dir");
    }
   
    public boolean isConfigSpace() {
        return this.getType().equals("psprj:configspace");
    }

    /**
     * Returns "" when the property or its first constant is missing; getModuleConfig and
     * getModelType follow the same pattern.
     */
    public String getConfigSpaceConfig() {
        String result = "";
        IPVProperty property = this.getPropertyWithName("configspace");
        if(property!=null) {
            IPVConstant pc = property.getFirstConstant();
            if(pc!=null) {
                result = pc.getValue();
            }
        }
        return result;
    }

    
    /**
     * Edits the element that changeElement returns for this entry, not this object itself, and
     * then calls perform on the operation.
     */
    public void setConfigSpaceConfig(String config) throws CoreException {
        ModelOperation op = new ModelOperation(getProject());
        Element ce = op.changeElement(this);
        setPropertyConstant(ce,"configspace","ps:string",config);
        op.perform();
    }

    /**
     * A missing property is created as fixed with the given type, and a missing constant is added;
     * an existing property keeps its type, and only its first constant gets the new value.
     */
    private void setPropertyConstant(Element e, String name, String type, String value) {
        Property prop = (Property)e.getPropertyWithName(name);
        if(prop==null) {
            prop = new Property();
            prop.setName(name);
            prop.setType(type);
            prop.setFixed(true);
            e.addProperty(prop);
        }
        Constant cons = (Constant)prop.getFirstConstant();
        if(cons==null) {
            cons = new Constant();
            cons.setType(type);
            prop.addConstant(cons);
        }
        cons.setContent(value);        
    }
    
    public String getModuleConfig() {
        String result = "";
        IPVProperty property = this.getPropertyWithName("moduleconfig");
        if(property!=null) {
            IPVConstant pc = property.getFirstConstant();
            if(pc!=null) {
                result = pc.getValue();
            }
        }
        return result;
    }
    
    public void setModuleConfig(String config) throws CoreException {
        ModelOperation op = new ModelOperation(getProject());
        Element ce = op.changeElement(this);
        setPropertyConstant(ce,"moduleconfig","ps:string",config);
        op.perform();    
    }
    
    
    /**
     * Only config spaces give results: children in ModelLogic order that are models of type
     * "ps:vdm" add their URLs, which are null when no URI can be built; every other entry gets an
     * empty array.
     */
    public URL[] getVariantModelUrls() {
        Vector<URL> vec = new Vector<URL>();
        if(isConfigSpace()) {
            List<IPVElement> childs = ModelLogic.getOrderedChildren(this);
            Iterator<IPVElement> idx = childs.iterator();
            while(idx.hasNext()) {
                RemoteEntry re = (RemoteEntry)idx.next();
                if(re.isModel() && re.getModelType().equals("ps:vdm")) {
                    vec.add(re.getModelUrl());
                }
            }
        }
        return vec.toArray(new URL[vec.size()]);
    }
    
    
    public URI getModelUri() {
        URI uri = null;
        RemoteProject project = this.getProject();
        // Returns null unless this entry, its project, the project ID and the core URL are all
        // present; a URISyntaxException also leaves null.
        if(this.getID()!=null && project!=null && project.getID()!=null && project.getCoreUrl()!=null) {
            String scheme = "pvrm";
            String host = project.getCoreUrl().getHost();
            int port = project.getCoreUrl().getPort();
            ID pid = project.getID();
            ID id = this.getID();
            try {
                // Example: core host "core", port 8080, project ID p1, entry ID e7 and revision 3
                // give path "/p1/e7#3"; a core URL without an explicit port yields -1, which the
                // URI constructor treats as no port.
                String path = "/"+pid+"/"+id;
                if(this.getProject().getRevision()!=null) {
                    path += "#"+this.getProject().getRevision();
                }
                uri = new URI(scheme,null,host,port,path,null,null);
            } catch (URISyntaxException e) {
            }
        }
        return uri;
    }
    
    public URL getModelUrl() {
        URI uri = getModelUri();
        URL url = null;
        if(uri!=null) {
            try {
                // The handler is passed in directly, so the 'pvrm' protocol needs no globally
                // registered handler; null is returned without a URI or on MalformedURLException.
                url = new URL("pvrm",uri.getHost(),uri.getPort(),uri.getPath(),new RemoteModelURLHandler());
            } catch (MalformedURLException e) {
            }
        }
        return url;
    }
    
    public String getModelType() {
        String result = "";
        IPVProperty property = this.getPropertyWithName("type");
        if(property!=null) {
            IPVConstant pc = property.getFirstConstant();
            if(pc!=null) {
                result = pc.getValue();
            }
        }
        return result;
    }

    /**
     * Maps "ps:fm" to ".xfm", "ps:ccfm" to ".ccfm" and "ps:vdm" to ".vdm"; any other type gives
     * "".
     */
    public String getModelFilenameExtension() {
        String ext = "";
        String type = getModelType();
        if(type.equals("ps:fm")) ext=".xfm";
        else if(type.equals("ps:ccfm")) ext=".ccfm";
        if(type.equals("ps:vdm")) ext=".vdm";
        return ext;
    }    

    /**
     * A filename property with exactly one constant gives that value; if the property exists with
     * zero or several constants, the result stays "no name". Without the property, a model named
     * "Base" of type "ps:fm" gives "Base.xfm", and other entries get their plain name.
     */
    public String getFilename() {
        String name = "no name";
        IPVProperty prop = getPropertyWithName("filename");
        if(prop!=null) {
            List<IPVConstant> col = prop.getConstantList();
            if(col!=null && col.size()==1) {
                name = col.iterator().next().getValue();
            }
        } else if(isModel()) {
            name = getVName()+getModelFilenameExtension();
        } else {
            name = getVName();
        }
        return name;
    }
    
    public RemoteProject getProject() {
        return (RemoteProject)getModelContainer();
    }

    /**
     * Null when the entry has no project; otherwise the project's entry for the parent ID.
     */
    public RemoteEntry getParent() {
        RemoteEntry entry = null;
        if(getProject()!=null) {
            entry = getProject().getEntry(getParentID());
        }
        return entry;
    }
    
    /**
     * Both mapped-name getters give null when the entry belongs to no project.
     */
    public String getMappedResourceName() {
        String resourceName = null;
        if(getProject()!=null) {
            resourceName = getProject().getMappedResourceName(this);
        }
        return resourceName;
    }

    public String getMappedResourceRelativeName() {
        String resourceName = null;
        if(getProject()!=null) {
            resourceName = getProject().getMappedResourceRelativeName(this);
        }
        return resourceName;
    }

    /**
     * Climbs parent IDs up to the project's root entry, prepending each name and a "/", so root R,
     * directory D and this entry M give "R/D/M"; the root alone gives just its own name.
     */
    public String getPathString() {
        StringBuffer sbuf = new StringBuffer(this.getVName());
        RemoteProject rp = this.getProject();
        RemoteEntry re = this;
        while (re!=rp.getRootEntry()) {
            re = rp.getEntry(re.getParentID());
            sbuf.insert(0,"/");
            sbuf.insert(0,re.getVName());
        }
        return sbuf.toString();
    }

    public List<IPVElement> getChildren() {
        return ModelLogic.getOrderedChildren(this);
    }
    
}
