/*
 * Reads one feature model from a test resource once for the whole class and checks against it the
 * static tree queries of ModelLogic, its value providers, the attribute providers, the model rank
 * taken from a config space and the condition hasher. Every test shares the static s_Model that
 * read sets, so no test may change it. The helpers element and names keep the assertions short:
 * one turns a string into an ID lookup, the other turns a list of model items into their names so
 * it can be compared with List.of.
 */
package com.ps.consul.eclipse.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ps.consul.eclipse.core.model.ConditionHasher;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementLevelProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementModelNameValueProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ModelRankProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries and attribute value providers on a model read from a file, without a core. (Visible
 * names and descriptions go through the plug-in's registry: the example's tests cover them.)
 */
class ModelQueriesTest
{
    /**
     * Set once by read before the first test and only read after that, so the tests can run in any
     * order.
     */
    static IPVModel s_Model;

    /**
     * JUnit runs this static method once before any test. The try-with-resources closes the stream
     * after FeatureModel has read it, and getResourceAsStream returns null if the resource is not
     * on the class path.
     */
    @BeforeAll
    static void read() throws Exception
    {
        try (InputStream in = ModelQueriesTest.class.getResourceAsStream("/models/vehicle.xfm"))
        {
            s_Model = new FeatureModel(in);
        }
    }

    /**
     * Wraps the string in an ID and asks the shared model for the element with that ID. Every ID
     * used through it is one the resource must hold.
     */
    static IPVElement element(String id)
    {
        return s_Model.getElementWithID(new ID(id));
    }

    /**
     * Keeps the order of the input, so the result can be compared with List.of. Any item that is
     * not an IPVElement is cast to IPVProperty.
     */
    static List<String> names(List<? extends Object> items)
    {
        List<String> names = new ArrayList<String>();
        for (Object item : items)
            names.add(item instanceof IPVElement ? ((IPVElement)item).getName() : ((IPVProperty)item).getName());
        return names;
    }

    @Test
    void treeQueries()
    {
        // diesel sits under engine, and the root vehicle has no parent at all.
        assertSame(element("engine"), ModelLogic.getParent(element("diesel")));
        assertNull(ModelLogic.getParent(element("vehicle")));
        // The children come back in the model's own order, not sorted.
        assertEquals(List.of("engine", "radio", "seats"), names(ModelLogic.getOrderedChildren(element("vehicle"))));
        // Positions count from 1 among siblings: diesel is the second child of engine, and seats
        // is the third child of vehicle.
        assertEquals(2, ModelLogic.getElementPosition(element("diesel")));
        assertEquals(3, ModelLogic.getElementPosition(element("seats")));
        // The level is the dotted path of positions below the root. The second argument is put in
        // front when it is not 0: engine is 1 and diesel 2 gives "1.2", and with 4 it gives
        // "4.1.2". The root itself gets the empty string.
        assertEquals("1.2", ModelLogic.getElementLevel(element("diesel"), 0));
        assertEquals("4.1.2", ModelLogic.getElementLevel(element("diesel"), 4));
        assertEquals("", ModelLogic.getElementLevel(element("vehicle"), 0));
        // The parent chain of a constant has three entries: the element first, then the property,
        // then the constant.
        IPVProperty color = element("engine").getPropertyWithName("color");
        Object[] chain = ModelLogic.getParentList(color.getFirstConstant());
        assertEquals(3, chain.length);
        assertSame(element("engine"), chain[0]);
        assertSame(color, chain[1]);
    }

    @Test
    void inheritedAttributesAndRelationTargets()
    {
        // The nearest ancestor hides farther ones; vehicle's color is not inheritable anyway.
        assertEquals(List.of("color", "brand"), names(ModelLogic.getInheritedAttributes(element("diesel"))));
        // petrol inherits the color of its nearest ancestor, engine, whose first constant is
        // black. For seats there is nothing to inherit, and the result is null rather than an
        // empty property.
        assertEquals("black", ModelLogic.inheritsAttribute(element("petrol"), "color").getFirstConstant().getValue());
        assertNull(ModelLogic.inheritsAttribute(element("seats"), "color"));

        // The targets of radio's requires relations come back in file order. The first resolves to
        // engine and the second to petrol, and the target text of the second carries vehicle_fm as
        // its model part. Using "*" as the relation type returns the same two targets here.
        List<IPVTarget> targets = ModelLogic.getRelationTargets(element("radio"), "ps:dependencies", "ps:requires");
        assertEquals(2, targets.size());
        assertSame(element("engine"), TargetResolver.resolveLocal(s_Model, targets.get(0)));
        assertSame(element("petrol"), TargetResolver.resolveLocal(s_Model, targets.get(1)));
        assertEquals("vehicle_fm", TargetResolver.getModelPart(targets.get(1).getTarget()));
        assertEquals(2, ModelLogic.getRelationTargets(element("radio"), "ps:dependencies", "*").size());
    }

    @Test
    void elementValueProviders()
    {
        IPVElement diesel = element("diesel");
        // For diesel the ID and unique name providers agree, and so do the class and type
        // providers. The parent providers answer for engine, and an argument that is not an
        // element gives null instead of an exception.
        assertEquals("diesel", ModelLogic.ELEMENT_ID_PROVIDER.getValue(diesel));
        assertEquals("diesel", ModelLogic.ELEMENT_UNIQUE_NAME_PROVIDER.getValue(diesel));
        assertEquals("ps:feature", ModelLogic.ELEMENT_CLASS_PROVIDER.getValue(diesel));
        assertEquals("ps:feature", ModelLogic.ELEMENT_TYPE_PROVIDER.getValue(diesel));
        assertEquals("engine", ModelLogic.ELEMENT_PARENT_ID_PROVIDER.getValue(diesel));
        assertEquals("engine", ModelLogic.ELEMENT_PARENT_UNIQUE_NAME_PROVIDER.getValue(diesel));
        assertEquals("ps:feature", ModelLogic.ELEMENT_PARENT_TYPE_PROVIDER.getValue(diesel));
        assertNull(ModelLogic.ELEMENT_PARENT_ID_PROVIDER.getValue("not an element"));
        // Gives the name of the model that holds the element.
        assertEquals("Vehicles", ElementModelNameValueProvider.getInstance().getValue(diesel));

        // Before init, the provider numbers like getElementLevel with prefix 0. After init with a
        // list of models, the model's position in that list, counted from 1, becomes the prefix:
        // s_Model is second, so diesel becomes "2.1.2".
        ElementLevelProvider level = new ElementLevelProvider();
        assertEquals("1.2", level.getValue(diesel));
        level.init(new IPVModel[] { new FeatureModel(), s_Model }, null, null);
        assertEquals("2.1.2", level.getValue(diesel));
    }

    @Test
    void variationTypeAndRangeFollowTheChildrenRelation()
    {
        // diesel reports alternative and seats optional. The root vehicle reports mandatory.
        VariationTypeProvider variation = new VariationTypeProvider();
        assertEquals("ps:alternative", variation.getValue(element("diesel")));
        assertEquals("ps:optional", variation.getValue(element("seats")));
        assertEquals("ps:mandatory", variation.getValue(element("vehicle")));
        // The range strings follow the same relations: petrol, an alternative like diesel, gives
        // [1,1], radio gives [0,n] and engine gives [n,n].
        assertEquals("[1,1]", ModelLogic.FEATURE_RANGE_PROVIDER.getValue(element("petrol")));
        assertEquals("[0,n]", ModelLogic.FEATURE_RANGE_PROVIDER.getValue(element("radio")));
        assertEquals("[n,n]", ModelLogic.FEATURE_RANGE_PROVIDER.getValue(element("engine")));
    }

    @Test
    void modelRankComesFromTheConfigSpace() throws Exception
    {
        // The config space is bound to a file that is never read or written here. Adding the used
        // model returns the reference ID through which its properties are set later.
        ConfigSpace cs = new ConfigSpace(new java.io.File("unused.config"), true);
        ID ref = cs.addUsedModel(s_Model.getID(), "ps:fm", new URL("file:/models/vehicle.xfm"));
        // With no rank property set the rank is 1. After the rank property is set to 3 under its
        // name and type, a new provider reports 3.
        assertEquals("1", new ModelRankProvider(cs).getValue(s_Model));
        cs.setModelProperty(ref, ConfigSpace.CS_MODELELEM_PROPNAME_RANK, ConfigSpace.CS_MODELELEM_PROPTYPE_RANK, "3");
        assertEquals("3", new ModelRankProvider(cs).getValue(s_Model));
    }

    @Test
    void conditionHasherFindsItemsByRestrictionAndConstraint()
    {
        // The hasher maps the IDs of restrictions and constraints to the item that holds them, so
        // radio_rs and radio_cs both lead back to radio. An unknown ID gives null, and getInstance
        // returns the same hasher again for the same model.
        ConditionHasher hasher = ConditionHasher.getInstance(s_Model);
        assertSame(element("radio"), hasher.getItem(new ID("radio_rs")));
        assertSame(element("radio"), hasher.getElement(new ID("radio_cs")));
        assertNull(hasher.getItem(new ID("nothing")));
        assertSame(hasher, ConditionHasher.getInstance(s_Model));
    }
}
