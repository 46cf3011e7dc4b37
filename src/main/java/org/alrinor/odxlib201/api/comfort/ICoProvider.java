/*
 * Maps a DIAGLAYER to its ICoDiagLayer comfort wrapper.
 */
package org.alrinor.odxlib201.api.comfort;

import odx201.DIAGLAYER;

/**
 * Provides the comfort wrapper of a diagnostic layer.
 */
public interface ICoProvider {
	
	ICoDiagLayer get(DIAGLAYER diagLayer); 
	
}
