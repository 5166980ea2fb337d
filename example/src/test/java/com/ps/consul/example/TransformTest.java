/*
 * Starts the plug-in once and opens the sample car.vdm, which all tests share, then runs
 * transformations through the plug-in's transform manager and reads the last result it records per
 * model ID. Each test gives its config space its own output folder under the work folder, so tests
 * run in any order never see each other's files. The cases are a full transform with listener
 * events, the missing TransformationSupport extension, settings flags passed on, transforming an
 * evaluated result model, and refusing an output folder that holds the input.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ITransformManager;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.ModuleList;
import com.ps.consul.eclipse.core.transform.IModelTransformListener;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.xml.ID;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Transforming the sample variant description model through the plug-in and the stand-in core.
 */
class TransformTest
{
    static ConsulCorePlugin s_Plugin;
    static ITransformManager s_Transform;
    static IPVVariantModel s_Vdm;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
        s_Transform = s_Plugin.getTransformManager();
        s_Vdm = (IPVVariantModel)s_Plugin.getModelManager().openModel(Example.sample("car.vdm"));
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
    }

    /** A fresh output directory for one test, set in a fresh copy of the config space. */
    static ConfigSpace configSpace(String output) throws Exception
    {
        return configSpace(s_Vdm, output);
    }

    /**
     * Builds the model's config space through FileModelLookup, deletes the files directly in the
     * output folder and points the output property at it. The folder itself is kept, and nested
     * folders that still hold files survive, since File.delete fails on them.
     */
    static ConfigSpace configSpace(IPVVariantModel vdm, String output) throws Exception
    {
        ConfigSpace cs = new FileModelLookup().getConfigSpace(vdm, null);
        File dir = new File(PluginHost.getWork(), output);
        if (dir.isDirectory())
            for (File file : dir.listFiles())
                file.delete();
        cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_OUTPUT, ConfigSpace.CS_LOOKUP_PROPTYPE_OUTPUT, dir.getPath());
        return cs;
    }

    /**
     * Records each callback as text: pre then the model ID, or post then the ID and whether the
     * result succeeded.
     */
    static class Events implements IModelTransformListener
    {
        final List<String> m_Events = new ArrayList<String>();

        public void preModelTranform(ID vdmID)
        {
            m_Events.add("pre " + vdmID);
        }

        public void postModelTranform(ID vdmID, ITransformResult result)
        {
            m_Events.add("post " + vdmID + " " + result.succeeded());
        }
    }

    @Test
    void transformWritesTheVariantIntoTheOutputDirectory() throws Exception
    {
        assertNotNull(ModuleList.get().getModule("ps:resultwriter"));
        Events events = new Events();
        // Registered for this model's ID only and removed right after, so transforms in other
        // tests add no events to it.
        s_Transform.addTransformationListener(s_Vdm.getID(), events);
        ConfigSpace cs = configSpace("out-core");
        s_Transform.transform(s_Vdm, cs, new TransformSettings("Default"), null);
        s_Transform.removeTransformationListener(s_Vdm.getID(), events);

        ITransformResult result = s_Transform.getLastResult(s_Vdm.getID());
        assertTrue(result.succeeded(), result.getMessage());
        // For the sample model with ID car_vdm, a successful run gives exactly two events in
        // order: pre car_vdm, then post car_vdm true.
        assertEquals(List.of("pre car_vdm", "post car_vdm true"), events.m_Events);
        File written = new File(PluginHost.getWork(), "out-core/Car Variant.xml");
        String text = Files.readString(written.toPath());
        // The output must hold the gps element and not the sound element.
        assertTrue(text.contains("cm:id=\"gps\""), text);
        assertFalse(text.contains("cm:id=\"sound\""), text);
    }

    @Test
    void transformationIsNotSupportedWithoutAnExtensionSayingSo()
    {
        // Neither the plug-in nor the example declares TransformationSupport.
        assertFalse(s_Transform.transformSupported());
    }

    @Test
    void settingsFlagsReachTheRequest() throws Exception
    {
        ConfigSpace cs = configSpace("out-flags");
        TransformSettings settings = new TransformSettings("Default");
        // Each pair is a flag name and its value; the checks below find them echoed in the result
        // details as name=value.
        settings.setTransformAttributes(new String[][] { { "cleanup", "false" }, { "create", "false" },
            { "recover", "true" }, { "ignore_transmod_errors", "true" } });
        // configSpace has just emptied the folder, so this delete removes the folder itself; with
        // create false, the transform must then fail on the missing folder.
        new File(PluginHost.getWork(), "out-flags").delete();
        s_Transform.transform(s_Vdm, cs, settings, null);
        ITransformResult result = s_Transform.getLastResult(s_Vdm.getID());
        // Without create the missing output directory is not made.
        assertFalse(result.succeeded());
        assertTrue(result.getMessage().contains("does not exist"), result.getMessage());
        assertTrue(result.getDetails().contains("recover=true"), result.getDetails());
        assertTrue(result.getDetails().contains("ignore_transmod_errors=true"), result.getDetails());
        assertTrue(result.getDetails().contains("create=false"), result.getDetails());
    }

    @Test
    void existingResultModelIsTransformed() throws Exception
    {
        // Evaluates with FORCE_CONCRETE first so that a result model exists; that model and the
        // local core are then handed to the transform directly.
        s_Plugin.getEvaluationManager().evaluate(s_Vdm, s_Plugin.getVDMManager().getConfigSpace(s_Vdm),
            EvaluateSettings.FORCE_CONCRETE, null);
        IVariantResult evaluated = s_Plugin.getEvaluationManager().getLastResult(s_Vdm);
        ConfigSpace cs = configSpace("out-result");
        s_Transform.transform(s_Plugin.getLocalCoreManager(), evaluated.getResultModel(), cs,
            new TransformSettings("Default"), null);
        ITransformResult result = s_Transform.getLastResult(s_Vdm.getID());
        assertTrue(result.succeeded(), result.getMessage());
        // The same result object is recorded under both the variant model's ID and the result
        // model's ID.
        assertSame(result, s_Transform.getLastResult(evaluated.getResultModel().getID()));
        assertTrue(new File(PluginHost.getWork(), "out-result/Car Variant.xml").isFile());
    }

    @Test
    void outputHoldingTheInputIsRefusedBeforeCleanup() throws Exception
    {
        ConfigSpace cs = configSpace("out-checked");
        File input = new File(PluginHost.getWork(), "out-checked/sources");
        // The input folder lies inside the output folder and clearing the output is switched on.
        // The transform must throw rather than clear, with its status code compared to a fixed
        // value and a message that mentions the input.
        cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_INPUT, ConfigSpace.CS_LOOKUP_PROPTYPE_INPUT, input.getPath());
        cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_CLEARDIR, "ps:string", "true");
        CoreException e = assertThrows(CoreException.class,
            () -> s_Transform.transform(s_Vdm, cs, new TransformSettings("Default"), null));
        assertEquals(0x106, e.getStatus().getCode());
        assertTrue(e.getMessage().contains("input"), e.getMessage());
    }
}
