/*
 * Client transformation module that collects element names in init and writes them in work, one
 * per line. init must run before work: it fills the name list from every given model, builds the
 * target file from the output and variant variables, and reads the optional delay parameter. work
 * sleeps for the delay, then writes the file, and reports I/O failure or interruption as an error
 * status instead of throwing.
 */
package com.ps.consul.example;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.transform.ClientTransformModule;
import com.ps.consul.eclipse.core.transform.ClientTransformStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A client transformation module of the example: it writes the names of the variant's elements
 * into "<variant>-names.txt" in the output directory. The parameter "delay" makes its work take
 * that many milliseconds longer.
 */
public class NameListModule extends ClientTransformModule
{
    /**
     * Names of all elements of all models, in model order, with duplicates kept.
     */
    private final List<String> m_Names = new ArrayList<String>();
    private File m_File;
    private long m_Delay = 0;

    @Override
    public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String, String> variables,
        Map<String, String> parameter)
    {
        for (IPVModel model : models)
        {
            for (IPVElement element : model.getElementList())
            {
                m_Names.add(element.getName());
            }
        }
        // For output /tmp/out and variant v1, the file is /tmp/out/v1-names.txt.
        m_File = new File(variables.get("output"), variables.get("variant") + "-names.txt"); //$NON-NLS-1$ //$NON-NLS-2$
        if (parameter.containsKey("delay")) //$NON-NLS-1$
        {
            // A non-numeric delay throws NumberFormatException out of init.
            m_Delay = Long.parseLong(parameter.get("delay")); //$NON-NLS-1$
        }
        return super.init(vdm, models, variables, parameter);
    }

    @Override
    public ClientTransformStatus work()
    {
        try
        {
            Thread.sleep(m_Delay);
            // Writes UTF-8 and replaces an existing file; the output folder must already exist, or
            // an IOException becomes the error status.
            Files.write(m_File.toPath(), m_Names);
            System.out.println("Client module example:namelist wrote " + m_File + ": " + m_Names); //$NON-NLS-1$ //$NON-NLS-2$
            return ClientTransformStatus.STATUS_OK;
        }
        catch (IOException | InterruptedException e)
        {
            return new ClientTransformStatus(ClientTransformStatus.ERROR, e.toString());
        }
    }
}
