/*
 * Tests that evaluate the car.vdm sample. They share one plug-in, its evaluation manager and the
 * opened model. getLastResult returns the manager's cached result for the model, and an evaluation
 * that is not forced can be answered from that cache without going to the core. Counter tells a
 * real request apart from a cached answer. The tests are not ordered, so any test that counts
 * requests forces its first evaluation rather than relying on what the cache holds.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Evaluating the sample variant description model through the plug-in and the stand-in core.
 */
class EvaluationTest
{
    /**
     * All three fields are set in start and shared by every test.
     */
    static ConsulCorePlugin s_Plugin;
    static IEvaluationManager s_Evaluation;
    static IPVVariantModel s_Vdm;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
        s_Evaluation = s_Plugin.getEvaluationManager();
        s_Vdm = (IPVVariantModel)s_Plugin.getModelManager().openModel(Example.sample("car.vdm"));
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
    }

    /** Counts the evaluations that really go to the core. */
    static class Counter implements IModelEvaluateListener
    {
        final List<IVariantResult> m_Results = new ArrayList<IVariantResult>();
        int m_Sent = 0;

        public void preModelEvaluate(IPVVariantModel vdm)
        {
            m_Sent++;
        }

        public void postModelEvaluate(IPVVariantModel vdm, IVariantResult result)
        {
            m_Results.add(result);
        }
    }

    @Test
    void variantIsComputedFromTheSelectionsAndCached() throws Exception
    {
        Counter counter = new Counter();
        s_Evaluation.addEvaluationListener(s_Vdm, counter);
        ConfigSpace cs = s_Plugin.getVDMManager().getConfigSpace(s_Vdm);
        // FORCE_NOCONCRETE forces a fresh evaluation whatever the cache holds, so m_Sent is
        // exactly 1 even if another test evaluated this model earlier.
        s_Evaluation.evaluate(s_Vdm, cs, EvaluateSettings.FORCE_NOCONCRETE, null);
        IVariantResult result = s_Evaluation.getLastResult(s_Vdm);

        assertTrue(result.getSuccess());
        for (String selected : new String[] { "engine", "gps", "carsystem", "base" })
            assertTrue(result.hasElement(new ID(selected)), selected);
        for (String other : new String[] { "sound", "navigation" })
            assertFalse(result.hasElement(new ID(other)), other);
        // Property values come back as strings, such as "150" for engine_power.
        assertEquals("150", result.getValueForProperty("engine", "engine_power"));
        assertEquals("base.c", result.getValueForProperty("base", "base_output"));
        assertEquals(List.of(new ID("car_fm")), new ArrayList<ID>(result.getFeatureModelIDs()));
        assertEquals(1, counter.m_Sent);
        // The listener receives the same object that getLastResult returns.
        assertSame(result, counter.m_Results.get(0));

        // Nothing changed: the second evaluation is answered from the cache.
        s_Evaluation.evaluate(s_Vdm, cs, null, null);
        // m_Sent stays at 1 and the cached result object is returned unchanged.
        assertEquals(1, counter.m_Sent);
        assertSame(result, s_Evaluation.getLastResult(s_Vdm));
        // Removed so that evaluations in other tests do not reach this counter.
        s_Evaluation.removeEvaluationListener(s_Vdm, counter);
    }

    @Test
    void environmentOfTheVdmManagerIsEvaluatedWithAListener() throws Exception
    {
        List<IPVModel> fms = s_Plugin.getVDMManager().getFeatureModels(s_Vdm);
        List<IPVModel> ccfms = s_Plugin.getVDMManager().getFamilyModels(s_Vdm);
        assertEquals("Car", fms.get(0).getName());
        assertEquals("Car Family", ccfms.get(0).getName());
        assertNotNull(s_Plugin.getVDMManager().getVariantEnvironment(s_Vdm));

        // The VDM manager's environment lists the feature and family models found above.
        Environment environment = s_Plugin.getVDMManager().getEnvironment(s_Vdm);
        CoreResultListener listener = new CoreResultListener();
        EvaluateSettings settings = new EvaluateSettings();
        settings.setForceEvaluation(true);
        // Concrete models are only returned when asked for; the checks below rely on them.
        settings.setReturnConcreteModels(true);
        s_Evaluation.evaluate(s_Vdm, environment, settings, listener);
        // Waits until the listener has the result; only then is getLastResult certain to hold it.
        listener.synchronise();
        IVariantResult result = s_Evaluation.getLastResult(s_Vdm);
        assertTrue(result.hasConcreteModels());
        IPVModel[] concrete = result.getResultModel().getConcreteModels();
        // Two concrete models come back, and the first of them holds two elements.
        assertEquals(2, concrete.length);
        assertEquals(2, concrete[0].getElementList().size());
    }

    @Test
    void evaluationAnsweredFromTheCacheLeavesTheEnvironment() throws Exception
    {
        Environment environment = s_Plugin.getVDMManager().getEnvironment(s_Vdm);
        // An independent copy is taken first, so a change to the environment by either call would
        // show up in the comparison.
        Set<ID> models = Set.copyOf(environment.getModels());
        s_Evaluation.evaluate(s_Vdm, environment, EvaluateSettings.FORCE_NOCONCRETE, null);
        // Not forced, so this call can be answered from the cache; afterwards the environment must
        // still have the same models and car_fm's rank.
        s_Evaluation.evaluate(s_Vdm, environment, EvaluateSettings.NOFORCE_NOCONCRETE, null);
        assertEquals(models, environment.getModels());
        assertEquals("1", environment.getProperty(new ID("car_fm"), Environment.PROPERTY_RANK));
    }

    @Test
    void rankOfTheConfigSpaceReachesTheRequest() throws Exception
    {
        Environment environment = s_Plugin.getVDMManager().getConfigSpace(s_Vdm).createEnvironment(s_Vdm);
        // createEnvironment gives car_ccfm rank "2" and car_fm rank "1".
        assertEquals("2", environment.getProperty(new ID("car_ccfm"), Environment.PROPERTY_RANK));
        assertEquals("1", environment.getProperty(new ID("car_fm"), Environment.PROPERTY_RANK));
    }

    @Test
    void missingModelFailsTheEvaluation() throws Exception
    {
        Environment environment = new Environment(s_Vdm);
        environment.addModel(new ID("lost_fm"));
        // lost_fm is given an explicit URL, pointing at the lost.xfm sample.
        environment.addProperty(new ID("lost_fm"), Environment.PROPERTY_URL, Example.sample("lost.xfm").toString());
        EvaluateSettings settings = new EvaluateSettings();
        settings.setForceEvaluation(true);
        CoreException e = assertThrows(CoreException.class,
            () -> s_Evaluation.evaluate(s_Vdm, environment, settings, null));
        // The same code that ModelJobsTest expects when a model file is missing.
        assertEquals(0x05002, e.getStatus().getCode());
        // The failed evaluation leaves no last result for the model.
        assertNull(s_Evaluation.getLastResult(s_Vdm));
    }

    @Test
    void propertiesGoThroughTheEvaluationManager() throws Exception
    {
        assertEquals("true", s_Evaluation.getProperties(s_Plugin.getLocalCoreManager(), new String[] { "evaluation core" })[0]);
        // The value is set through a null core manager; reading it back from the local core shows
        // where the setting went.
        s_Evaluation.setProperties(null, new String[] { "evaluation mode" }, new String[] { "plain" });
        assertEquals("plain", s_Evaluation.getProperties(s_Plugin.getLocalCoreManager(), new String[] { "evaluation mode" })[0]);
    }
}
