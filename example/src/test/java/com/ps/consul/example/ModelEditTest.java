/*
 * Tests that edit models through operations sent to the core, where the local model only changes
 * through the updates the core returns. Each test opens its own model. Edits that are saved use
 * copies in the work folder, and the refused command uses the read-only sample. Undo and redo
 * messages are built with Modeling and applied through updateModel, and the model's undo and redo
 * counts follow each step.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.ModelReplaceOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.xml.ID;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Editing models through the core: the edits come back as updates, are saved, undone and redone.
 */
class ModelEditTest
{
    /**
     * Both fields are set in start and shared by every test.
     */
    static ConsulCorePlugin s_Plugin;
    static IModelManager s_Manager;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
        s_Manager = s_Plugin.getModelManager();
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
    }

    @Test
    void operationIsAppliedSavedAndReadBack() throws Exception
    {
        // Edits go to a work copy, so saving never changes the sample that other tests open.
        URL url = ModelJobsTest.workCopy("car.xfm", "car.xfm");
        IPVModel model = s_Manager.openModel(url);
        ModelOperation operation = new ModelOperation(model);
        Element radio = Operations.makeElement(ModelConstants.FEATURE_CLASS, ModelConstants.OPTIONAL_TYPE);
        radio.setName("radio");
        // The new optional feature is added as a child of car.
        operation.addElement(radio, model.getElementWithID(new ID("car")), ModelConstants.CHILDREN_TYPE);
        // changeElement yields the element's entry in the operation, and the new power value is
        // set on that entry.
        Operations.setPropertyValue(operation.changeElement(new ID("engine")), "power", "ps:integer", "220");
        operation.removeElement(model.getElementWithID(new ID("sound")));
        RestSet restset = Operations.makeRestriction("hasFeature('gps')", ModelConstants.PROLOG_LANGUAGE_TYPE);
        operation.addRestSet(restset);
        // Changing the content of the ps:name property renames the model.
        Property name = operation.changeProperty(model.getPropertyWithName("ps:name"));
        ((Constant)name.getFirstConstant()).setContent("Edited Car");
        // perform sends every collected change as one step, which is why the undo count below is
        // 1.
        operation.perform();

        // The local model changed only through the updates the core sent back.
        assertEquals("Edited Car", model.getName());
        // Four elements: one is added (radio) and one is removed (sound).
        assertEquals(4, model.getElementList().size());
        assertNull(model.getElementWithID(new ID("sound")));
        assertEquals("car", ((IPVElement)ModelLogic.getParent(model.getElementWithID(radio.getID()))).getName());
        assertNotNull(model.getRestSetWithID(restset.getID()));
        assertEquals(1, model.getUndoCount());

        // Saving, closing and reopening from the same URL proves the changes reached the file, not
        // just the open model.
        s_Manager.saveModel(model, null);
        s_Manager.closeModel(model);
        IPVModel reopened = s_Manager.openModel(url);
        assertEquals("Edited Car", reopened.getName());
        assertEquals("220", ModelLogic.getPropertyValue(reopened.getElementWithID(new ID("engine")), "power"));
        // The ID given to radio in the operation survives the save.
        assertEquals("radio", reopened.getElementWithID(radio.getID()).getName());
        assertNull(reopened.getElementWithID(new ID("sound")));
        s_Manager.closeModel(reopened);
    }

    @Test
    void undoAndRedoTakeTheModelBackAndForth() throws Exception
    {
        IPVModel model = s_Manager.openModel(ModelJobsTest.workCopy("car.ccfm", "car.ccfm"));
        ModelReplaceOperation replace = new ModelReplaceOperation(model);
        // Everything the replace operation does not see is removed: here the navigation
        // component and the restriction set.
        for (String eid : new String[] { "carsystem", "base" })
            replace.addElement(new Element(model.getElementWithID(new ID(eid))));
        // Copying every property keeps the model's properties; leaving one out would remove it.
        for (Object property : model.getPropertyList())
            replace.addProperty(new Property((Property)property));
        // The whole replace counts as a single undo step.
        replace.perform();
        assertNull(model.getElementWithID(new ID("navigation")));
        assertTrue(model.getRestSetList().isEmpty());
        assertEquals(1, model.getUndoCount());

        Document doc = Modeling.createDocument();
        // An undo message for one step brings back the navigation component and the restriction
        // set, and moves that step into the redo count.
        s_Manager.updateModel(model, Modeling.createUndoMsg(doc, model.getID(), 1));
        assertNotNull(model.getElementWithID(new ID("navigation")));
        assertEquals(1, model.getRestSetList().size());
        assertEquals(0, model.getUndoCount());
        assertEquals(1, model.getRedoCount());

        // Redoing the one step removes navigation again and returns the counts to 1 and 0.
        s_Manager.updateModel(model, Modeling.createRedoMsg(doc, model.getID(), 1));
        assertNull(model.getElementWithID(new ID("navigation")));
        assertEquals(1, model.getUndoCount());
        assertEquals(0, model.getRedoCount());
        s_Manager.closeModel(model);
    }

    @Test
    void fineGrainedCommandsAreRefusedByName() throws Exception
    {
        IPVModel model = s_Manager.openModel(Example.sample("car.xfm"));
        Document doc = Modeling.createDocument();
        // A command list for this model holding only a newname command.
        org.w3c.dom.Node cmdlist = Modeling.createCmdList(doc, model.getID());
        cmdlist.appendChild(Modeling.createNewNameMsg(doc, "other"));
        CoreException e = assertThrows(CoreException.class, () -> s_Manager.updateModel(model, cmdlist));
        // The refusal names the command in its message.
        assertTrue(e.getMessage().contains("newname"), e.getMessage());
        // The refused command leaves the model name unchanged.
        assertEquals("Car", model.getName());
        s_Manager.closeModel(model);
    }
}
