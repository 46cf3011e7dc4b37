/*
 * Maps a DIAGLAYER element to its CoDiagLayer wrapper through the owning CoProject, matching by
 * identity and returning null for unregistered elements.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import odx201.DIAGLAYER;

import org.alrinor.odxlib201.api.comfort.ICoDiagLayer;
import org.alrinor.odxlib201.api.comfort.ICoProvider;

/**
 * Provider for obtaining co-objects from data objects.
 */
public class CoProvider implements ICoProvider
{
	CoProject project = null;

	public CoProvider(CoProject project)
	{
		this.project = project;
	}

	@Override
	public ICoDiagLayer get(DIAGLAYER diagLayer)
	{
		return project.getCoDiagLayerByElement(diagLayer);
	}

}
