/*
 * Checks Comparator.same for equal content of models and of single elements, Copier.copy, and
 * ModelCloner.clone. The clone must get new IDs while every element still points to the clone's
 * own root. The last test runs a ModelReplaceOperation that passes on all elements and only the
 * ps:name property. It then checks that the name property, the owner property and the description,
 * all fetched before perform, still name the model as their parent container.
 */
package com.ps.consul.eclipse.core.model.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.compare.Comparator;
import com.ps.consul.eclipse.core.model.operation.ModelReplaceOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Comparing, copying and cloning models on the client, and the replace operation's head edits.
 */
class ModelCopyTest
{
    /**
     * Reads a new instance on each call, so each test, and each side of a comparison, works on a
     * model of its own.
     */
    static IPVModel read() throws Exception
    {
        try (InputStream in = ModelCopyTest.class.getResourceAsStream("/models/car.xfm"))
        {
            return new FeatureModel(in);
        }
    }

    @Test
    void sameTellsEqualFromDifferentModels() throws Exception
    {
        IPVModel model = read();
        // Both the copy and a second reading count as the same as the original, so same compares
        // content and not identity.
        IPVModel copy = (IPVModel)Copier.copy(model);
        assertTrue(Comparator.getDefault().same(model, read()));
        assertTrue(Comparator.getDefault().same(model, copy));

        // Only the power value changes, to 99, so same must notice a changed property value. gps
        // is untouched and still compares as the same between the model and the copy.
        Element engine = new Element(copy.getElementWithID(new ID("engine")));
        Operations.setPropertyValue(engine, "power", "ps:integer", "99");
        assertFalse(Comparator.getDefault().same(model.getElementWithID(new ID("engine")), engine));
        assertTrue(Comparator.getDefault().same(model.getElementWithID(new ID("gps")), copy.getElementWithID(new ID("gps"))));
    }

    @Test
    void cloneHasNewIdsAndPointsInsideItself() throws Exception
    {
        IPVModel model = read();
        // The clone has a new model ID and the same number of elements, and it holds no element
        // with the old root ID car. Its root, found through getElementsRootID, is still named car,
        // and every other element has that root as its parent.
        IPVModel clone = (IPVModel)ModelCloner.clone(model);

        assertNotEquals(model.getID(), clone.getID());
        assertEquals(model.getElementList().size(), clone.getElementList().size());
        assertFalse(clone.hasElementWithID(new ID("car")));
        IPVElement root = clone.getElementWithID(clone.getElementsRootID());
        assertNotNull(root);
        assertEquals("car", root.getName());
        for (IPVElement element : clone.getElementList())
        {
            if (element != root)
                assertSame(root, ModelLogic.getParent(element), element.getName());
        }

        // The original keeps its own IDs.
        assertEquals(new ID("car"), model.getElementsRootID());
        assertSame(model.getElementWithID(new ID("car")), ModelLogic.getParent(model.getElementWithID(new ID("gps"))));
    }

    @Test
    void replaceOperationLeavesTheModelHeadAttached() throws Exception
    {
        IPVModel model = read();
        // The head parts are fetched before the operation so their parent containers can be
        // checked after it.
        IPVProperty name = model.getPropertyWithName("ps:name");
        IPVProperty owner = model.getPropertyWithName("owner");
        Object desc = model.getDescList().get(0);

        // Every element is passed on as a new Element built from itself, so the element set stays
        // as it was. Only ps:name is given among the properties.
        ModelReplaceOperation operation = new ModelReplaceOperation(model);
        for (IPVElement element : model.getElementList())
            operation.addElement(new Element(element));
        // ps:name is replaced; owner and the description are not seen, so they are removed.
        operation.addProperty(new Property((Property)name));
        operation.perform();

        assertSame(model, name.getParentContainer());
        assertSame(model, owner.getParentContainer());
        assertSame(model, ((com.ps.consul.eclipse.core.model.IPVDesc)desc).getParentContainer());
    }
}
