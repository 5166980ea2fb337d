/*
 * Starts the plug-in and a separate core through PluginHost, registers that core's URL as a known
 * core, and drives RemoteProjectManager against it. The round trip depends on the order of its
 * steps: the version is taken before the model is deleted, so the version read back through a
 * RemoteProjectInfo mirror file still holds the model. A second test checks that opening an
 * unknown project ID fails.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteProject;
import com.ps.consul.eclipse.core.remote.RemoteProjectInfo;
import com.ps.consul.eclipse.core.remote.RemoteProjectListItem;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Projects kept on the stand-in core: create, fill, version, branch, mirror, close, delete.
 */
class RemoteProjectTest
{
    static ConsulCorePlugin s_Plugin;
    static PluginHost.Core s_Server;
    static URL CORE;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
        // With -t 60 the server ends after 60 seconds without requests, and -s puts its project
        // store in test-projects under the work folder; without -i it does not end when its
        // sessions close.
        s_Server = PluginHost.startCore("-t", "60", "-s", new File(PluginHost.getWork(), "test-projects").getPath());
        CORE = s_Server.getUrl();
        s_Plugin.addKnownCore(new CoreServerDesc(CORE, "project server"));
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
        // The plug-in stops first, while the server is still up to take its disconnect.
        s_Server.close();
    }

    @Test
    void projectRoundTrip() throws Exception
    {
        RemoteProjectManager manager = RemoteProjectManager.getInstance();
        ID pid = manager.createProject(CORE, "Test Project", "for the test").getID();
        RemoteProject project = manager.openProject(CORE, pid);
        // A null parent places the folder at the project root, as the path checked below shows.
        RemoteEntry folder = project.createFolder("models", null);
        RemoteEntry entry = project.createModel("Remote Car", ModelConstants.FM_TYPE, folder);
        assertNotNull(entry);
        ID mid = entry.getID();
        assertEquals("Test Project/models/Remote Car", entry.getPathString());
        assertEquals("Test Project", project.getRootEntry().getPathString());
        // Opens the remote model through the ordinary model manager by the entry's URL, and closes
        // it again before the entry is deleted.
        IPVModel model = s_Plugin.getModelManager().openModel(entry.getModelUrl());
        assertEquals("Remote Car", model.getName());
        s_Plugin.getModelManager().closeModel(model);

        manager.createProjectVersion("v1", project, null);
        manager.createProjectBranch("b1", "b1.0", project, null);
        RemoteProjectListItem item = manager.getProjectListItem(CORE, pid);
        assertEquals("Test Project", item.getName());
        assertEquals("for the test", item.getDescription());
        assertEquals("version", item.getRevisionType("v1"));
        assertEquals("branch", item.getRevisionType("b1"));
        assertTrue(item.hasRevision("b1.0"));
        // After createProjectBranch, the open project reports the branch as its revision type.
        assertEquals(RemoteProjectManager.BRANCH, manager.getRevisionType(project));

        // Later changes of HEAD do not reach the version.
        project.delete(entry);
        // The deletion shows in the open project at once, while v1 keeps the entry, as the mirror
        // below confirms.
        assertNull(project.getEntry(mid));
        manager.closeProject(project);
        assertFalse(manager.hasProject(pid));

        File mirror = new File(PluginHost.getWork(), "test-remote");
        mirror.mkdirs();
        // The info file names the core, the project and revision v1; loading it opens that
        // version, and the model file checked below then exists in the mirror folder.
        RemoteProjectInfo info = new RemoteProjectInfo();
        info.setCoreUrl(CORE);
        info.setProjectID(pid);
        info.setProjectName("Test Project");
        info.setRevision("v1");
        File infoFile = new File(mirror, RemoteProjectInfo.REMOTE_PROEJCT_INFO_FILENAME);
        info.save(infoFile);
        RemoteProject version = new RemoteProjectInfo(infoFile).getProject();
        assertEquals("v1", version.getRevision());
        assertEquals(RemoteProjectManager.VERSION, manager.getRevisionType(version));
        assertNotNull(version.getEntry(mid));
        assertTrue(new File(mirror, "models/Remote Car.xfm").isFile());

        manager.deleteProject(CORE, pid);
        assertFalse(manager.hasProject(pid));
        // After deletion the project is gone both from the manager and from the core's project
        // list.
        assertNull(manager.getProjectListItem(CORE, pid));
    }

    @Test
    void unknownProjectCannotBeOpened() throws Exception
    {
        // Opening fails with a CoreException whose status code is compared with a fixed value.
        CoreException e = assertThrows(CoreException.class,
            () -> RemoteProjectManager.getInstance().openProject(CORE, new ID("no-such-project")));
        assertEquals(0x11620, e.getStatus().getCode());
    }
}
