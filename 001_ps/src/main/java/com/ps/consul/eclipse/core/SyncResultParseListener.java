/*
 * Lets a caller block in synchronize() until finishedParse releases the shared semaphore, turning
 * the asynchronous parse-finished callback into a waiting call.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IResultParseListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;

public class SyncResultParseListener
	implements IResultParseListener
{

	/**
	 * Shared by both methods: finishedParse releases it and synchronize acquires it.
	 */
	Semaphore m_Semaphore = SemaphoreFactory.createSemaphore();

	public void finishedParse(IVariantResult result)
	{
		m_Semaphore.release();
	}
	
	public void synchronize()
	{
		m_Semaphore.acquire();
	}
	
}
