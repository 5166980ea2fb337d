/*
 * Tests of model handling through the plug-in and the core, sharing one plug-in and model manager.
 * Files are prepared in the PluginHost work folder. work deletes its file so that a test starts
 * with none, and workCopy copies a sample so the original is never changed. Opening a model that
 * is already open returns the same instance, and closing one that is not open fails. Other tests
 * cover creating, saving and reopening, saving under a new URL, exporting, importing, failed
 * opens, problems reported while opening, and the name and description providers.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Models through the plug-in and the stand-in core: open, create, save, reopen, infos, export,
 * delete.
 */
class ModelJobsTest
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

    /**
     * Returns the URL of a file that is absent, deleting any copy left behind; the result of
     * delete is ignored, so a file that never existed is fine.
     */
    static URL work(String name)
    {
        File file = new File(PluginHost.getWork(), name);
        file.delete();
        try
        {
            return file.toURI().toURL();
        }
        catch (java.net.MalformedURLException e)
        {
            // A file URI that cannot become a URL is rethrown unchecked, so callers need not
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Copies a sample file to the given path in the work folder and returns the copy's URL. */
    static URL workCopy(String sample, String path) throws Exception
    {
        File copy = new File(PluginHost.getWork(), path);
        // Creates parent folders for nested paths such as "my bikes/bike line.xfm".
        copy.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test copy again over a copy that an earlier test or run changed;
        // ModelEditTest uses this too.
        Files.copy(new File(PluginHost.getSamples(), sample).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.toURI().toURL();
    }

    @Test
    void openedModelsAreSharedAndFoundById() throws Exception
    {
        IPVModel model = s_Manager.openModel(Example.sample("car.ccfm"), ModelConstants.CCFM_TYPE);
        assertEquals("Car Family", model.getName());
        assertEquals(3, model.getElementList().size());
        // Opening by ID returns the instance that is already open, not a second one.
        assertSame(model, s_Manager.openModel(model.getID()));

        // The infos come back in the order of the URLs, without the tests opening those models.
        ModelInfo[] infos = s_Manager.getModelInfos(new URL[] { Example.sample("car.xfm"), Example.sample("car.vdm") });
        assertEquals(2, infos.length);
        assertEquals("Car", infos[0].getName());
        assertEquals("ps:vdm", infos[1].getType());

        IPVModel vdm = s_Manager.openModel(Example.sample("car.vdm"));
        // car_fm is resolved from the variant model's references.
        IPVModel fm = s_Manager.openReferencedModel(vdm, new ID("car_fm"));
        assertEquals("Car", fm.getName());
        s_Manager.closeModel(vdm);
        s_Manager.closeModel(model);
        // The family model was opened twice (by URL, then by ID) and closed once; after
        // closeModels, closing it again fails.
        s_Manager.closeModels();
        CoreException e = assertThrows(CoreException.class, () -> s_Manager.closeModel(model));
        assertEquals(4098, e.getStatus().getCode());
        assertTrue(e.getMessage().endsWith(" is not open and cannot be closed."), e.getMessage());
    }

    @Test
    void refusedOpenOfTheWrongTypeIsNotCounted() throws Exception
    {
        URL url = Example.sample("car.xfm");
        IPVModel model = s_Manager.openModel(url);
        // Opening the feature model as a family model is refused.
        CoreException e = assertThrows(CoreException.class, () -> s_Manager.openModel(url, ModelConstants.CCFM_TYPE));
        assertEquals(4096, e.getStatus().getCode());
        s_Manager.closeModel(model);
        // A single close succeeds and the second fails, showing the refused open above added no
        // extra open.
        assertEquals(4098, assertThrows(CoreException.class, () -> s_Manager.closeModel(model)).getStatus().getCode());
    }

    @Test
    void modelSavedUnderANewUrlIsReopenedThere() throws Exception
    {
        URL url = work("original.xfm");
        s_Manager.createModel(url, "Bike", ModelConstants.FM_TYPE);
        IPVModel model = s_Manager.openModel(url);
        // Serialized before saveModelAs and compared with the reopened copy, so the copy must hold
        // exactly the same content.
        String content = ModelCreator.serializeModel(model);
        URL copy = work("saved as.xfm");
        s_Manager.saveModelAs(model, copy, null);
        s_Manager.closeModel(model);

        IPVModel reopened = s_Manager.openModel(copy);
        assertEquals(content, ModelCreator.serializeModel(reopened));
        s_Manager.closeModel(reopened);
    }

    @Test
    void modelInAFolderWithASpaceIsExported() throws Exception
    {
        // Both the folder and the file name contain a space.
        assertEquals("Car", s_Manager.exportModel(workCopy("car.xfm", "my bikes/bike line.xfm")).getName());
    }

    @Test
    void variantModelWithoutConfigSpaceGivesTheLookupError() throws Exception
    {
        // The copy sits alone in its folder, so the VDM manager finds no config space for it.
        IPVVariantModel vdm = (IPVVariantModel)s_Manager.openModel(workCopy("car.vdm", "no config space/alone.vdm"));
        CoreException e = assertThrows(CoreException.class, () -> s_Plugin.getVDMManager().getConfigSpace(vdm));
        assertEquals(0x1601, e.getStatus().getCode());
        s_Manager.closeModel(vdm);
    }

    @Test
    void createdModelIsSavedAndReopened() throws Exception
    {
        URL url = work("created.xfm");
        s_Manager.createModel(url, "New Car", ModelConstants.FM_TYPE);
        assertTrue(new File(url.toURI()).isFile());

        IPVModel model = s_Manager.openModel(url);
        assertEquals("New Car", model.getName());
        // The root ID is kept as a string and must be the same after the save and reopen.
        String root = model.getElementsRootID().toString();
        s_Manager.saveModel(model, null);
        s_Manager.closeModel(model);

        IPVModel reopened = s_Manager.openModel(url);
        assertEquals("New Car", reopened.getName());
        assertEquals(root, reopened.getElementsRootID().toString());
        s_Manager.closeModel(reopened);

        IPVModel exported = s_Manager.exportModel(url);
        assertEquals("New Car", exported.getName());

        // deleteModel removes the file itself.
        s_Manager.deleteModel(url);
        assertFalse(new File(url.toURI()).exists());
    }

    @Test
    void familyAndVariantModelsAreCreatedAndModelsImported() throws Exception
    {
        // Each pair holds a file name and a model type; the model is named after its type, for
        // example "New " followed by the CCFM type string.
        String[][] kinds = { { "created.ccfm", ModelConstants.CCFM_TYPE }, { "created.vdm", ModelConstants.VDM_TYPE } };
        for (String[] kind : kinds)
        {
            URL url = work(kind[0]);
            s_Manager.createModel(url, "New " + kind[1], kind[1]);
            IPVModel model = s_Manager.openModel(url, kind[1]);
            assertEquals("New " + kind[1], model.getName());
            s_Manager.closeModel(model);
        }

        URL copy = work("imported.xfm");
        // The sample is imported into a new work file, which then opens with the sample's name and
        // four elements.
        s_Manager.importModel(Example.sample("car.xfm"), copy, null);
        IPVModel imported = s_Manager.openModel(copy);
        assertEquals("Car", imported.getName());
        assertEquals(4, imported.getElementList().size());
        s_Manager.closeModel(imported);
    }

    @Test
    void openingAMissingFileFails() throws Exception
    {
        // work has just deleted the file, so the open must fail.
        CoreException e = assertThrows(CoreException.class, () -> s_Manager.openModel(work("missing.xfm")));
        assertEquals(0x05002, e.getStatus().getCode());
        // The error message names the missing file.
        assertTrue(e.getMessage().contains("missing.xfm"), e.getMessage());
    }

    @Test
    void danglingTargetIsReportedAsAProblem() throws Exception
    {
        // The listener reads each problem as it comes, while the model is still being opened.
        Example.Problems problems = new Example.Problems()
        {
            public synchronized void handleProblem(IProblem[] found)
            {
                super.handleProblem(found);
                // found[0] assumes each call delivers at least one problem.
                found[0].getMessage();
            }
        };
        // Added just before the open and removed right after, so only this model's problems are
        // collected.
        s_Plugin.getLocalCoreManager().addProblemListener(problems);
        IPVModel broken = s_Manager.openModel(Example.sample("broken.xfm"));
        s_Plugin.getLocalCoreManager().removeProblemListener(problems);

        assertEquals(1, problems.m_Problems.size());
        IProblem problem = problems.m_Problems.get(0);
        assertEquals("error", problem.getSeverity());
        assertEquals("nofeature", problem.getCode());
        assertEquals("The feature <broken_fm/airbag> does not exist.", problem.getMessage());
        // The problem is attached to the car element, whose target does not exist.
        assertEquals(new ID("car"), problem.getElementID());
        s_Manager.closeModel(broken);
    }

    @Test
    void visibleNamesAndDescriptionsComeThroughTheRegistry() throws Exception
    {
        IPVModel model = s_Manager.openModel(Example.sample("car.xfm"));
        IPVElement car = model.getElementWithID(new ID("car"));
        assertEquals("The Car", ModelLogic.ELEMENT_VISIBLE_NAME_PROVIDER.getValue(car));
        assertEquals("A car with options", ModelLogic.ELEMENT_DESCRIPTION_PROVIDER.getValue(car));
        // The parent visible name provider, given gps, returns the visible name of its parent car.
        assertEquals("The Car", ModelLogic.ELEMENT_PARENT_VISIBLE_NAME_PROVIDER.getValue(model.getElementWithID(new ID("gps"))));
        s_Manager.closeModel(model);
    }
}
