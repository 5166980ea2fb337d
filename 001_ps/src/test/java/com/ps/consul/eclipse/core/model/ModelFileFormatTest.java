/*
 * Reads the hand-written car feature model from the test resources with both the DOM-based
 * FeatureModel constructor and PulledReader, and holds both results to the same checks in
 * checkCarModel. Further tests give PulledReader a truncated file and a file with elements of a
 * foreign namespace. Others write a model whose name holds XML special characters through
 * PulledWriter and through toXMLString, and read it back. The last two carry an element and a
 * relation container through ConsulTransferData's clipboard format and back.
 */
package com.ps.consul.eclipse.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulTransferData;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Reads one hand-written feature model file with both readers of the model format.
 */
class ModelFileFormatTest
{
    /**
     * Opens a file under /models on the class path. getResourceAsStream returns null when the file
     * is not there.
     */
    static InputStream open(String name)
    {
        return ModelFileFormatTest.class.getResourceAsStream("/models/" + name);
    }

    @Test
    void domReaderReadsTheModelFile() throws Exception
    {
        try (InputStream in = open("car.xfm"))
        {
            checkCarModel(new FeatureModel(in));
        }
    }

    @Test
    void pulledReaderReadsTheModelFile() throws Exception
    {
        try (InputStream in = open("car.xfm"))
        {
            checkCarModel(new PulledReader(in, null).readModel());
        }
    }

    @Test
    void pulledReaderGivesNoModelForATruncatedFile() throws Exception
    {
        byte[] text;
        try (InputStream in = open("car.xfm"))
        {
            text = in.readAllBytes();
        }
        // Keeping half the bytes cuts the XML off in the middle. The pulled reader must then give
        // null rather than throw.
        byte[] truncated = Arrays.copyOf(text, text.length / 2);
        assertNull(new PulledReader(new ByteArrayInputStream(truncated), null).readModel());
    }

    @Test
    void pulledReaderSkipsElementsOfOtherNamespaces() throws Exception
    {
        String text;
        try (InputStream in = open("car.xfm"))
        {
            text = new String(in.readAllBytes(), "UTF-8");
        }
        // The note element has a namespace of its own. It is put once before the head and once
        // before the properties block that starts with engine_power, so the reader meets it at two
        // depths. The second replace matches only if the resource keeps that exact newline and
        // indentation.
        String note = "<x:note xmlns:x=\"urn:example:notes\"/>";
        text = text.replace("<cm:head>", note + "<cm:head>").replace("<cm:properties>\n        <cm:property cm:id=\"engine_power\"",
            note + "<cm:properties>\n        <cm:property cm:id=\"engine_power\"");
        checkCarModel(new PulledReader(new ByteArrayInputStream(text.getBytes("UTF-8")), null).readModel());
    }

    /**
     * Shared by the three reader tests, so both readers must build the same tree from the same
     * file. The property value is compared as text.
     */
    static void checkCarModel(IPVModel model)
    {
        assertNotNull(model);
        assertEquals("car_fm", model.getID().toString());
        assertEquals("ps:fm", model.getType());
        assertEquals(3, model.getElementList().size());

        IPVElement car = model.getElementWithID(new ID("car"));
        IPVElement engine = model.getElementWithID(new ID("engine"));
        IPVElement gps = model.getElementWithID(new ID("gps"));
        assertEquals("car", car.getName());
        assertEquals("engine", engine.getName());
        assertEquals("ps:optional", gps.getType());
        assertEquals(car, ModelLogic.getParent(engine));
        assertEquals(car, ModelLogic.getParent(gps));
        assertEquals("150", ModelLogic.getPropertyValue(engine, "power"));
    }

    /**
     * Contains &, <, > and double quotes, each of which must be escaped in XML. The name comes
     * back unchanged only if writing and reading agree on escaping.
     */
    static final String TRICKY = "Fish & Chips <Deluxe> \"special\"";

    @Test
    void pulledWriterOutputReadsBackUnchanged() throws Exception
    {
        // write returns true on success. The read-back model is compared by name and by element
        // count, not element by element.
        IPVModel model = ModelCreator.createModel(TRICKY, ModelConstants.FM_TYPE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new PulledWriter(out).write(model));

        IPVModel read = new PulledReader(new ByteArrayInputStream(out.toByteArray()), null).readModel();
        assertNotNull(read);
        assertEquals(TRICKY, read.getName());
        assertEquals(model.getElementList().size(), read.getElementList().size());
    }

    @Test
    void xmlStringReadsBackWithBothReaders() throws Exception
    {
        // toXMLString appends the model's XML to the buffer. The same bytes go to both readers,
        // which must agree on the name and the root element's ID.
        IPVModel model = ModelCreator.createModel(TRICKY, ModelConstants.FM_TYPE);
        StringBuffer buffer = new StringBuffer();
        model.toXMLString(buffer);
        byte[] text = buffer.toString().getBytes("UTF-8");

        assertEquals(TRICKY, new FeatureModel(new ByteArrayInputStream(text)).getName());
        IPVModel pulled = new PulledReader(new ByteArrayInputStream(text), null).readModel();
        assertNotNull(pulled);
        assertEquals(TRICKY, pulled.getName());
        assertEquals(model.getElementsRootID(), pulled.getElementsRootID());
    }

    @Test
    void clipboardPastesWhatWasCopied() throws Exception
    {
        IPVModel model;
        try (InputStream in = open("car.xfm"))
        {
            model = new FeatureModel(in);
        }
        IPVElement engine = model.getElementWithID(new ID("engine"));
        // toXML gives bytes that canHandle accepts. fromXML on a new instance then yields one
        // Element with the copied name and the property value.
        byte[] data = new ConsulTransferData(engine).toXML();
        assertTrue(ConsulTransferData.canHandle(data));

        ConsulTransferData pasted = new ConsulTransferData();
        pasted.fromXML(data);
        Object[] objects = pasted.getObjects();
        assertEquals(1, objects.length);
        Element copy = (Element)objects[0];
        assertEquals("engine", copy.getName());
        assertEquals("150", ModelLogic.getPropertyValue(copy, "power"));
    }

    @Test
    void clipboardKeepsEveryEntryOfACopiedContainer() throws Exception
    {
        Relations relations = new Relations(new ID(), "ps:children");
        relations.addRelation(new Relation(new ID(), null, null, "ps:mandatory", null));
        relations.addRelation(new Relation(new ID(), null, null, "ps:optional", null));

        ConsulTransferData whole = new ConsulTransferData();
        // A container copied as a whole comes back with both of its relations.
        whole.fromXML(new ConsulTransferData(relations).toXML());
        assertEquals(2, ((IPVRelations)whole.getObjects()[0]).getRelationList().size());

        // A lone relation is carried in a container of its own and comes back unwrapped.
        ConsulTransferData lone = new ConsulTransferData();
        lone.fromXML(new ConsulTransferData(relations.getRelationList().get(1)).toXML());
        assertEquals("ps:optional", ((IPVRelation)lone.getObjects()[0]).getType());
    }
}
