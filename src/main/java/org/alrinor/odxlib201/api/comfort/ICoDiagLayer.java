/*
 * Query API over one diagnostic layer, working on XMLBeans ODX types. It finds members by short
 * name and lists them, either unfiltered or filtered by a CoEnumVisibStatus. It resolves ODXLINK
 * and SNREF references to target elements. It walks dependencies through getObjectsUsedBy, which
 * throws CoReferenceCycleException on circular references. It also computes bit lengths of
 * parameter sets. ICoProvider.get(DIAGLAYER) hands out instances.
 */
package org.alrinor.odxlib201.api.comfort;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import odx201.BASEVARIANT;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.GLOBALNEGRESPONSE;
import odx201.INPUTPARAMS;
import odx201.ODXLINK;
import odx201.OUTPUTPARAMS;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.SNREF;
import odx201.TABLE;

import org.apache.xmlbeans.XmlObject;

/**
 * This interface provides access to a diagnostic layer element.
 * See also {@link DIAGLAYER}.
 *
 */

public interface ICoDiagLayer extends ICoObject {

	/**
	 * direction true gives the layers this layer imports, false the layers that import it;
	 * multistep follows the imports transitively.
	 */
	DIAGLAYER[] getDiagLayerByImport(boolean direction, boolean multistep);

	/**
	 * geerbte Oberklassen
	 * 
	 * @param direction true for the parents, false for the layers that inherit from this one
	 * @param multistep true for the transitive hull (transitive Hülle), false for the direct
	 *            neighbours only
	 */
	DIAGLAYER[] getDiagLayerByInheritance(boolean direction, boolean multistep);

	/**
	 * Return the {@link DIAGCOMM} of this diagnostic layer
	 * @param name Name to search for.
	 * @return The DIAGCOMM, or null if not found.
	 */
	public DIAGCOMM getDiagCommBySN(String name);
	
	/**
	 * return all Diagcommen, that are declared directly within this Layer
	 * @return {@link DIAGCOMM}[0] if no Diagcomms or other internal error
	 */
	public DIAGCOMM[] getDiagComm();

	/**
	 * Bitlänge laut EString
	 */
	public long getBitLength(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException;

	/**
	 * minimale Bitlänge inkl. Schälparam Wenn BITLENGTH nur in Schälparam
	 * angegeben, wird hier nix zurückgegeben
	 */
	public long getBitLengthMin(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException;

	/**
	 * maximale Bitlänge inkl. Schälparam Wenn BITLENGTH nur in Schälparam
	 * angegeben, wird hier nix zurückgegeben
	 */
	public long getBitLengthMax(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException;

	

	
	/**
	 * Unfiltered counterpart of getGlobalNegResponse(CoEnumVisibStatus).
	 */
	public GLOBALNEGRESPONSE[] getGlobalNegResponse();
	/**
	 * return all GlobalNegResponses with the given visibility status
	 * @return GLOBALNEGRESPONSE[0] if no globalNegResponses
	 */
	public GLOBALNEGRESPONSE[] getGlobalNegResponse(CoEnumVisibStatus visibStatus);
	
	/**
	 * Takes the other layer as an object. It throws CoInvalidParameterException when that argument
	 * is rejected.
	 */
	public GLOBALNEGRESPONSE[] getGlobalNegResponseOverwritten(DIAGLAYER parentLayer) throws CoInvalidParameterException;

	/**
	 * Same query as the DIAGLAYER overload, but the layer is given as a reference string.
	 */
	public GLOBALNEGRESPONSE[] getGlobalNegResponseOverwritten(String refToDiagLayer) throws CoInvalidParameterException;
	/**
	 * Returns the link target of the given element.
	 *
	 * @param targetElement The Odx element holding the link.
	 * @return The link target.
	 */
	public XmlObject getLinkTarget(XmlObject targetElement);
	
	
	/**
	 * Resolves an ODXLINK directly, whereas getLinkTarget takes the element that holds the link.
	 */
	public XmlObject getLinkTargetByOdxlink(ODXLINK odxlinkToTarget);

	
	/**
	 * Returns the link target of the SNREF as if SNREF was an ODXLINK.
	 *
	 * @param snref The SNREF to resolve.
	 * @return The link target.
	 */
	public XmlObject getLinkTargetBySnref(SNREF snref);  //returns an element.
	
	
	
	/**
	 * @param param the Param
	 * @return assigned dop or null
	 */
	DOPBASE getDopForParam(PARAM param);
	
	
	
	
	/**
	 * Return a set of objects used by the given Odx element.
	 *
	 * @param objectInQuestion The Odx element to get the used-by objects for.
	 *
	 * @throws CoInvalidParameterException Invalid parameter passed.
	 * @throws CoReferenceCycleException Thrown in case circular references were detected.
	 */
	Set<XmlObject> getObjectsUsedBy(XmlObject objectInQuestion) throws CoInvalidParameterException, CoReferenceCycleException ;
	
	/**
	 * Returns a list of all objects the given element refers to.
	 * 
	 * @param objectInQuestion The Odx element to get the used-by objects for.
	 * @throws CoInvalidParameterException
	 *             Invalid parameter passed.
	 * @throws CoReferenceCycleException
	 *             Thrown in case circular references were detected.
	 */
	List<XmlObject> getObjectsUsedByAsList(XmlObject objectInQuestion) throws CoInvalidParameterException, CoReferenceCycleException ;	
	
	/**
	 * Unfiltered list of diag variables. getDiagVariable(CoEnumVisibStatus) restricts it to one
	 * visibility status.
	 */
	DIAGVARIABLE[] getDiagVariable();
	
	/**
	 * Looks up one diag variable by short name.
	 */
	DIAGVARIABLE getDiagVariableBySN(String name);
	
	
	/**
	 * Filtered form of getDiagVariable(). The status argument picks which visibility class is
	 * returned.
	 */
	DIAGVARIABLE[] getDiagVariable(CoEnumVisibStatus status);
	
	

	/**
	 * Unfiltered list of DOPs. The status-filtered overload below does not keep order.
	 */
	DOPBASE[] getDopBase();
	
	/**
	 * does not keep order
	 */
	DOPBASE[] getDopBase(CoEnumVisibStatus visibStatus);
	
	
	/**
	 * Overloaded for the three parameter containers PARAMS, OUTPUTPARAMS and INPUTPARAMS. Each
	 * overload takes and returns an ArrayList of XmlObject.
	 */
	public ArrayList<XmlObject> getParams(PARAMS params, ArrayList<XmlObject> paramList);
	public ArrayList<XmlObject> getParams(OUTPUTPARAMS outputParams, ArrayList<XmlObject> paramList);
	public ArrayList<XmlObject> getParams(INPUTPARAMS inputParams, ArrayList<XmlObject> paramList);
	
	/**
	 * Returns the base variant related to this layer as an ODX object.
	 */
	BASEVARIANT getBaseVariant();

	/**
	 * Name-based DIAGCOMM lookup beside getDiagCommBySN, with the same argument and return types.
	 */
	DIAGCOMM getDiagComm(String name);
	
	/**
	 * Returns a DOP by short name.
	 */
	DOPBASE getDopBaseBySN(String shortname);
	
	/**
	 * Second DOP lookup by short name, with the same signature shape as getDopBaseBySN.
	 */
	DOPBASE getDop(String shortname);

	
	/**
	 * return all tables, that are declared directly within this Layer
	 * @return TABLE[0] if no table or other internal error
	 */
	public TABLE[] getTable();
	
	/**
	 * Returns a table by short name.
	 */
	public TABLE getTableBySN(String shortname);
	
	/**
	 * Filtered form of getTable(), restricted to one visibility status.
	 */
	public TABLE[] getTable(CoEnumVisibStatus visibStatus);
	
} // ICoDiagLayer
