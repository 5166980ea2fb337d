package com.ps.consul.eclipse.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.xml.ID;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Reads one hand-written feature model file with both readers of the model format.
 */
class ModelFileFormatTest
{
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
}
