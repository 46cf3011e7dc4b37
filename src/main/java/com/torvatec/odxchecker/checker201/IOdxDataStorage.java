/*
 * Gives rule executors shared access to a loaded ODX project: the archive entries the documents
 * came from, per-document lists of element kinds, diagnostic layers and their related layers,
 * element lookups by reference, and limit comparison by data type. IRuleExecutor.execute receives
 * it together with the document under check, so rules can draw on these lookups instead of walking
 * the tree again.
 */
package com.torvatec.odxchecker.checker201;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGDATADICTIONARYSPEC;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PHYSICALDATATYPE;

import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.alrinor.odxlib201.api.comfort.IF_InheritanceResolver;

public interface IOdxDataStorage {

	public abstract ICoProject getOdxProject();

	/**
	 * Maps an ODX document back to its archive entry; getZipEntries gives the whole set of such
	 * entries.
	 */
	public abstract ZipEntry getZipEntryByODX(ODX currOdx);

	public abstract Set<ZipEntry> getZipEntries();

	/**
	 * Each getXml...ByOdx method returns elements of one kind from the given document; only data
	 * object props come back typed, the rest as plain XmlObject.
	 */
	public abstract List<DATAOBJECTPROP> getXmlDataObjectPropByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlMuxByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlTableByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlRefElementsByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlDiagServiceByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlSingleEcuJobByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlEnvDataDescByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlUnitByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlParamsByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlStructureByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlImputParamByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlDtcDopByOdx(ODX currOdx);

	public abstract List<XmlObject> getXmlStateCheartByOdx(ODX currOdx);

	public abstract List<DIAGLAYER> getDiagLayerByOdx(ODX currOdx);

	/**
	 * Array form of the layers, next to the List returned by getDiagLayerByOdx.
	 */
	public abstract DIAGLAYER[] getDiagLayers(ODX currOdx);

	/**
	 * Compares two limit values held as strings, with the type telling how they are read;
	 * overloaded for DATATYPE and PHYSICALDATATYPE enumerations.
	 */
	public abstract int compareLimits(String value1, String value2,
			DATATYPE.Enum type);

	public abstract int compareLimits(String value1, String value2,
			PHYSICALDATATYPE.Enum type);

	public abstract DIAGLAYER getDiaglayerByInnerObject(XmlObject aRef);

	/**
	 * Returns the <code>DIAGLAYER</code> which contains the given object. The
	 * search goes upward in the hierarchy, if no layer is found.
	 * 
	 * @param refObj
	 *            A Reference to an odx-object, may be an reference.
	 * @return <code>DIAGLAYER</code> if this objects is contained in a layer.
	 *         Otherwise <code>null</code>.
	 */
	public abstract DIAGLAYER getContainingLayer(XmlObject refObj);

	/**
	 * @return A set of all failed rules.
	 */
	public abstract HashSet<String> getRulesFailed();

	/**
	 * Looks up one DOP of a dictionary spec by short name; the next method lists them all.
	 */
	public abstract DOPBASE getBaseDopFromDiagDataDictionarySpecBySn(
			DIAGDATADICTIONARYSPEC diagDataDictionarySpec, String shortName);

	public abstract List<DOPBASE> getListOfBaseDopsFromDiagDataDictionarySpec(
			DIAGDATADICTIONARYSPEC diagDataDictionarySpec);

	/**
	 * @param oxLink
	 *            Reference to an element.
	 * @return the odx-element.
	 */
	public abstract XmlObject getElementByID(ODXLINK oxLink);

	/**
	 * Overload taking any XmlObject as the reference instead of an ODXLINK.
	 */
	public abstract XmlObject getElementByID(XmlObject param);

	public abstract IF_InheritanceResolver getInheritanceResolver(
			DIAGLAYER baseLayer);

	public abstract File getPdxFile();

	public abstract DIAGLAYER[] getDiagLayersInvolved(DIAGLAYER baseLayer);

	public abstract DIAGLAYER[] getDiagLayersByParentHierarchy(
			DIAGLAYER baseLayer);

	public abstract List<String> getFilesToBeChecked();

	public abstract ODX[] getAllOdx();

}
