/*
 * Three tests, run in the order their @Order values give, share one plug-in and one opened variant
 * model. The first two use the asynchronous channel. One checks that models given only by ID are
 * still resolved during evaluation, and the other checks that a client module runs during a
 * transformation. The last test cancels a slow transformation and then closes the channel. It must
 * stay last, because once the channel is closed any later request over it fails.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.xml.ID;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The asynchronous update channel: the stand-in core offers it when CORESERVER_ASYNC=true (set
 * for this class by the build), calls back the client's server request handlers through it, and
 * delivers accepted results over it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AsyncChannelTest
{
    /**
     * Set once in start and shared by every test; PluginHost.stop in stop ends it.
     */
    static ConsulCorePlugin s_Plugin;
    static IPVVariantModel s_Vdm;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
        // The ordered tests all evaluate or transform this one variant model instance.
        s_Vdm = (IPVVariantModel)s_Plugin.getModelManager().openModel(Example.sample("car.vdm"));
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
    }

    @Test
    @Order(1)
    void modelsWithoutUrlAreFoundThroughTheRelatedModelsOfTheClient() throws Exception
    {
        // Guards the premise: without the asynchronous channel the tests below would only exercise
        // the plain path.
        assertTrue(Example.isAsynchronous(s_Plugin));
        Environment environment = new Environment(s_Vdm);
        // Only IDs go into the environment, with no URL property, so the core has to locate car_fm
        // and car_ccfm by asking the client.
        environment.addModel(new ID("car_fm"));
        environment.addModel(new ID("car_ccfm"));
        s_Plugin.getEvaluationManager().evaluate(s_Vdm, environment, EvaluateSettings.FORCE_NOCONCRETE, null);
        IVariantResult result = s_Plugin.getEvaluationManager().getLastResult(s_Vdm);
        // Although two models were added, only car_fm is reported among the feature model IDs.
        assertEquals(List.of(new ID("car_fm")), List.copyOf(result.getFeatureModelIDs()));
        assertTrue(result.hasElement(new ID("gps")));
        assertTrue(result.hasElement(new ID("base")));
    }

    @Test
    @Order(2)
    void clientModuleRunsInTheTransformation() throws Exception
    {
        ConfigSpace cs = TransformTest.configSpace(s_Vdm, "out-async");
        // The settings name the "Names" module configuration; the message check below shows that
        // example:namelist ran.
        s_Plugin.getTransformManager().transform(s_Vdm, cs, new TransformSettings("Names"), null);
        ITransformResult result = s_Plugin.getTransformManager().getLastResult(s_Vdm.getID());
        assertTrue(result.succeeded(), result.getMessage());
        assertTrue(result.getMessage().contains("example:namelist"), result.getMessage());
        // The module writes its file into the out-async folder that the config space was given
        // above.
        List<String> names = Files.readAllLines(new File(PluginHost.getWork(), "out-async/Car Variant-names.txt").toPath());
        // The four names are the same elements EvaluationTest expects as selected, in the order
        // the module wrote them.
        assertEquals(List.of("engine", "gps", "carsystem", "base"), names);
    }

    @Test
    @Order(3)
    void acceptedRequestIsCancelledDuringTheClientModuleAndTheChannelCloses() throws Exception
    {
        File modules = new File(PluginHost.getWork(), "slow.modules");
        // A module configuration "Slow" holding one namelist module with a delay of 3000, long
        // enough for the cancel to arrive while it works.
        Files.writeString(modules.toPath(), "<moduleconfigs><moduleconfig name=\"Slow\">"
            + "<module name=\"Slow names\" tname=\"example:namelist\"><parameter name=\"delay\" type=\"ps:integer\">3000</parameter>"
            + "</module></moduleconfig></moduleconfigs>");
        ConfigSpace cs = TransformTest.configSpace(s_Vdm, "out-cancel");
        // Points the config space's transformation lookup at this file, so that "Slow" is found
        // there.
        cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM, ConfigSpace.CS_LOOKUP_PROPTYPE_TRANSFORM, modules.getPath());
        ICoreManager core = s_Plugin.getLocalCoreManager();
        CoreResultListener listener = new CoreResultListener();
        s_Plugin.getTransformManager().transform(s_Vdm, cs, new TransformSettings("Slow"), listener);
        // The client module is in its work step by now; the cancel does not wait for it.
        Thread.sleep(1000);
        // The cancel must come back within 1000 ms, while the module still has roughly 2000 ms of
        // its delay left, so it cannot be waiting for the module to finish.
        long start = System.currentTimeMillis();
        core.requestCancel(listener);
        assertTrue(System.currentTimeMillis() - start < 1000);
        // synchronise rethrows the failure of the cancelled transformation as a CoreException.
        CoreException e = assertThrows(CoreException.class, listener::synchronise);
        assertEquals(0x11353, e.getStatus().getCode());

        ((CoreManager)core).closeAsynchronousChannel();
        // With the channel closed, a second cancel on the same listener fails instead of reaching
        // the core.
        CoreException closed = assertThrows(CoreException.class, () -> core.requestCancel(listener));
        assertEquals(261, closed.getStatus().getCode());
    }
}
