/*
 * Resolves, for one ODX diagnostic layer element, which diag-comms, diag-variables, tables, DOP
 * bases and global negative responses are visible by short name, and computes bit lengths and
 * reference closures for its parameters. refresh() rebuilds every cache: local definitions first,
 * then objects reached through reference links, then each direct parent's visible objects,
 * ECU-SHARED-DATA parents before the rest, with the first object claiming a short name winning.
 * Inherited objects are read from the parents' own caches, so a parent must be refreshed before
 * its children. Getters hand out these cached lists, and compareTo orders layers by kind.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import com.torvatec.odxchecker.checker201.IOdxDataStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import odx201.BASEVARIANT;
import odx201.BASICSTRUCTURE;
import odx201.CASE;
import odx201.CODEDCONST;
import odx201.DATAOBJECTPROP;
import odx201.DETERMINENUMBEROFITEMS;
import odx201.DIAGCODEDTYPE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DIAGVARIABLE;
import odx201.DIAGVARIABLES;
import odx201.DOPBASE;
import odx201.DTCDOP;
import odx201.DYNAMIC;
import odx201.DYNAMICENDMARKERFIELD;
import odx201.DYNAMICLENGTHFIELD;
import odx201.ECUSHAREDDATA;
import odx201.ECUVARIANT;
import odx201.ENDOFPDUFIELD;
import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.FIELD;
import odx201.FUNCTIONALGROUP;
import odx201.GLOBALNEGRESPONSE;
import odx201.HIERARCHYELEMENT;
import odx201.INPUTPARAM;
import odx201.INPUTPARAMS;
import odx201.LEADINGLENGTHINFOTYPE;
import odx201.LENGTHKEY;
import odx201.MATCHINGREQUESTPARAM;
import odx201.MINMAXLENGTHTYPE;
import odx201.MUX;
import odx201.NOTINHERITEDDIAGCOMM;
import odx201.NOTINHERITEDVARIABLE;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.OUTPUTPARAMS;
import odx201.PARAM;
import odx201.PARAMLENGTHINFOTYPE;
import odx201.PARAMS;
import odx201.PARENTREF;
import odx201.PARENTREFS;
import odx201.PHYSCONST;
import odx201.POSITIONABLEPARAM;
import odx201.PROTOCOL;
import odx201.REQUEST;
import odx201.RESERVED;
import odx201.RESPONSE;
import odx201.ROWFRAGMENT;
import odx201.SINGLEECUJOB;
import odx201.SNREF;
import odx201.STANDARDLENGTHTYPE;
import odx201.STATICFIELD;
import odx201.STRUCTURE;
import odx201.SYSTEM;
import odx201.TABLE;
import odx201.TABLEENTRY;
import odx201.TABLEKEY;
import odx201.TABLEROW;
import odx201.TABLESTRUCT;
import odx201.UNIT;
import odx201.VALUE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.CoEnumDiagLayerTypes;
import org.alrinor.odxlib201.api.comfort.CoEnumVisibStatus;
import org.alrinor.odxlib201.api.comfort.CoInvalidOdxDataException;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;
import org.alrinor.odxlib201.api.comfort.CoReferenceCycleException;
import org.alrinor.odxlib201.api.comfort.ICoDiagLayer;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.alrinor.odxlib201.api.comfort.IF_InheritanceResolver;

/**
 * Comfort implementation of IF_InheritanceResolver.
 */
public class CoDiagLayer implements IF_InheritanceResolver, Comparable<Object> {
	/**
	 * Gives access to the owning project, which every link resolution and every lookup of another
	 * layer's wrapper goes through.
	 */
	protected ProjectOdxItem projectItem;
	/**
	 * The wrapped layer element; all caches below are derived from its content in refresh().
	 */
	protected DIAGLAYER xelement;
	/**
	 * Direct parents from PARENT-REFS, filled on first use by
	 * getDiagLayerByInheritanceGeneralization; an empty set means not yet computed, so a layer
	 * without parents re-reads its references on every call.
	 */
	HashSet<DIAGLAYER> cache_directParents = new HashSet<DIAGLAYER>();
	/**
	 * Transitive parents, filled on the first multistep call from each direct parent's own
	 * transitive set; being a HashSet, a parent reached through several paths appears once.
	 */
	HashSet<DIAGLAYER> cache_allParents = new HashSet<DIAGLAYER>();
	/**
	 * Maps each direct parent to the PARENT-REF that named it, filled in the same loop as
	 * cache_directParents; inheritDiagLayerObjects reads the not-inherited lists from here.
	 */
	private HashMap<DIAGLAYER, PARENTREF> cache_ParentRefsByParent = new HashMap<DIAGLAYER, PARENTREF>();
	/**
	 * Each object kind keeps seven caches: defined holds objects declared in this layer, imported
	 * those reached through reference links, inherited those taken over from parents, notinherited
	 * the parent objects a PARENT-REF excludes, snvisible every visible object in the order added,
	 * BySN the visible object per short name, and ignored the parent objects whose short name was
	 * already held by a different object.
	 */
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_defined = new ArrayList<DIAGVARIABLE>();
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_imported = new ArrayList<DIAGVARIABLE>();
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_inherited = new ArrayList<DIAGVARIABLE>();
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_notinherited = new ArrayList<DIAGVARIABLE>();
	/**
	 * The visible list and the BySN map are filled together; the list can hold two local objects
	 * with one short name while the map keeps only the one added later.
	 */
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_snvisible_lazy = new ArrayList<DIAGVARIABLE>();
	private HashMap<String, DIAGVARIABLE> cache_DiagVariableBySN_snvisible_lazy = new HashMap<String, DIAGVARIABLE>();
	private ArrayList<DIAGVARIABLE> cache_DiagVariable_ignored = new ArrayList<DIAGVARIABLE>();
	/**
	 * Diag-comm caches, following the same seven-part pattern as the variable caches.
	 */
	private ArrayList<DIAGCOMM> cache_DiagComm_defined = new ArrayList<DIAGCOMM>();
	private ArrayList<DIAGCOMM> cache_DiagComm_imported = new ArrayList<DIAGCOMM>();
	private ArrayList<DIAGCOMM> cache_DiagComm_inherited = new ArrayList<DIAGCOMM>();
	private ArrayList<DIAGCOMM> cache_DiagComm_notinherited = new ArrayList<DIAGCOMM>();
	private ArrayList<DIAGCOMM> cache_DiagComm_snvisible_lazy = new ArrayList<DIAGCOMM>();
	private HashMap<String, DIAGCOMM> cache_DiagCommBySN_snvisible_lazy = new HashMap<String, DIAGCOMM>();
	private ArrayList<DIAGCOMM> cache_DiagComm_ignored = new ArrayList<DIAGCOMM>();
	private ArrayList<TABLE> cache_Table_defined = new ArrayList<TABLE>();
	private ArrayList<TABLE> cache_Table_imported = new ArrayList<TABLE>();
	private ArrayList<TABLE> cache_Table_inherited = new ArrayList<TABLE>();
	private ArrayList<TABLE> cache_Table_notinherited = new ArrayList<TABLE>();
	private ArrayList<TABLE> cache_Table_snvisible_lazy = new ArrayList<TABLE>();
	private HashMap<String, TABLE> cache_TableBySN_snvisible_lazy = new HashMap<String, TABLE>();
	private ArrayList<TABLE> cache_Table_ignored = new ArrayList<TABLE>();
	/**
	 * DOP caches share one short-name space across every DOP kind gathered in refresh(), from
	 * DATA-OBJECT-PROPs to END-OF-PDU-FIELDs.
	 */
	private ArrayList<DOPBASE> cache_DopBase_defined = new ArrayList<DOPBASE>();
	private ArrayList<DOPBASE> cache_DopBase_imported = new ArrayList<DOPBASE>();
	private ArrayList<DOPBASE> cache_DopBase_inherited = new ArrayList<DOPBASE>();
	private ArrayList<DOPBASE> cache_DopBase_notinherited = new ArrayList<DOPBASE>();
	private ArrayList<DOPBASE> cache_DopBase_snvisible_lazy = new ArrayList<DOPBASE>();
	private HashMap<String, DOPBASE> cache_DopBaseBySN_snvisible_lazy = new HashMap<String, DOPBASE>();
	private ArrayList<DOPBASE> cache_DopBase_ignored = new ArrayList<DOPBASE>();
	/**
	 * Global negative response caches, resolved by the same visibility rules as the other kinds.
	 */
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_defined = new ArrayList<GLOBALNEGRESPONSE>();
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_imported = new ArrayList<GLOBALNEGRESPONSE>();
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_inherited = new ArrayList<GLOBALNEGRESPONSE>();
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_notinherited = new ArrayList<GLOBALNEGRESPONSE>();
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_snvisible_lazy = new ArrayList<GLOBALNEGRESPONSE>();
	private HashMap<String, GLOBALNEGRESPONSE> cache_GNegRespBySN_snvisible_lazy = new HashMap<String, GLOBALNEGRESPONSE>();
	private ArrayList<GLOBALNEGRESPONSE> cache_GNegResp_ignored = new ArrayList<GLOBALNEGRESPONSE>();

	/**
	 * This instance will try to implement the IF_InheritanceResolver interface
	 * using its own implementation of getDiagCom..., getTable... and so on.
	 * 
	 * @param pi
	 *            The ProjectItem that contains the DiagLayer.
	 * @param xmlObject
	 *            The DiagLayer.
	 */
	protected CoDiagLayer(ProjectOdxItem pi, DIAGLAYER xmlObject) {
		// Only stores the references; every cache stays empty until refresh() runs, so getters
		// called before it return empty arrays and short-name lookups return null.
		this.projectItem = pi;
		this.xelement = xmlObject;
	}

	/**
	 * Rebuilds all caches from the current element content. The order of steps matters: local
	 * objects are entered before imported and inherited ones so they win short-name clashes in the
	 * lists, and parents are merged last because inheritDiagLayerObjects needs the parent-ref map
	 * that getDiagLayerByInheritance fills.
	 */
	protected void refresh() {
		// Selected and checked marks are reset together with the caches on every rebuild.
		selectedObjects.clear();
		checkedObjects.clear();

		// Clearing the parent caches makes the getDiagLayerByInheritance call further down re-read
		// PARENT-REFS instead of reusing results computed before.
		this.cache_directParents.clear();
		this.cache_allParents.clear();
		this.cache_ParentRefsByParent.clear();

		// Every list is emptied before refilling; without this a second refresh would append every
		// object a second time.
		this.cache_DiagVariable_defined.clear();
		this.cache_DiagVariable_imported.clear();
		this.cache_DiagVariable_inherited.clear();
		this.cache_DiagVariable_notinherited.clear();
		this.cache_DiagVariable_snvisible_lazy.clear();
		this.cache_DiagVariableBySN_snvisible_lazy.clear();
		this.cache_DiagVariable_ignored.clear();
		this.cache_DiagComm_defined.clear();
		this.cache_DiagComm_imported.clear();
		this.cache_DiagComm_inherited.clear();
		this.cache_DiagComm_notinherited.clear();
		this.cache_DiagComm_snvisible_lazy.clear();
		this.cache_DiagCommBySN_snvisible_lazy.clear();
		this.cache_DiagComm_ignored.clear();
		this.cache_Table_defined.clear();
		this.cache_Table_imported.clear();
		this.cache_Table_inherited.clear();
		this.cache_Table_notinherited.clear();
		this.cache_Table_snvisible_lazy.clear();
		this.cache_TableBySN_snvisible_lazy.clear();
		this.cache_Table_ignored.clear();
		this.cache_DopBase_defined.clear();
		this.cache_DopBase_imported.clear();
		this.cache_DopBase_inherited.clear();
		this.cache_DopBase_notinherited.clear();
		this.cache_DopBase_snvisible_lazy.clear();
		this.cache_DopBaseBySN_snvisible_lazy.clear();
		this.cache_DopBase_ignored.clear();
		this.cache_GNegResp_defined.clear();
		this.cache_GNegResp_imported.clear();
		this.cache_GNegResp_inherited.clear();
		this.cache_GNegResp_snvisible_lazy.clear();
		this.cache_GNegRespBySN_snvisible_lazy.clear();
		this.cache_GNegResp_ignored.clear();

		// DiagComms + Messages
		if (this.xelement.isSetDIAGCOMMS()) {
			for (DIAGCOMM dc : this.xelement.getDIAGCOMMS().getDIAGSERVICEList()) {
				this.cache_DiagCommBySN_snvisible_lazy.put(dc.getSHORTNAME(), dc);
				this.cache_DiagComm_defined.add(dc);
				this.cache_DiagComm_snvisible_lazy.add(dc);
			}
			for (DIAGCOMM dc : this.xelement.getDIAGCOMMS().getSINGLEECUJOBList()) {
				this.cache_DiagCommBySN_snvisible_lazy.put(dc.getSHORTNAME(), dc);
				this.cache_DiagComm_defined.add(dc);
				this.cache_DiagComm_snvisible_lazy.add(dc);
			}
			// DIAG-COMM-REFs count as imported; a link resolving to nothing or to a non-DIAGCOMM
			// element is dropped without error. The map put is unconditional, so an imported
			// object replaces a local one of the same short name in the map.
			for (ODXLINK dclink : this.xelement.getDIAGCOMMS().getDIAGCOMMREFList()) {
				XmlObject target = this.getLinkTargetByOdxlink(dclink);
				if (target != null) {
					if (target instanceof DIAGCOMM) {
						DIAGCOMM dc = (DIAGCOMM) target;
						this.cache_DiagCommBySN_snvisible_lazy.put(dc.getSHORTNAME(), dc);
						this.cache_DiagComm_imported.add(dc);
						this.cache_DiagComm_snvisible_lazy.add(dc);
					}
				}
			}
		}
		// DiagVariables
		if (!(this.xelement instanceof PROTOCOL)) {
			DIAGVARIABLES dvars = null;
			// DIAG-VARIABLES is found by element name through a cursor rather than a typed
			// accessor; the cursor is released right after, whether or not the child exists.
			XmlCursor c = this.xelement.newCursor();
			if (c.toChild(new QName("DIAG-VARIABLES"))) {
				dvars = (DIAGVARIABLES) c.getObject();
			}
			c.dispose();
			if (dvars != null) {
				for (DIAGVARIABLE dvar : dvars.getDIAGVARIABLEList()) {
					this.cache_DiagVariableBySN_snvisible_lazy.put(dvar.getSHORTNAME(), dvar);
					this.cache_DiagVariable_defined.add(dvar);
					this.cache_DiagVariable_snvisible_lazy.add(dvar);
				}
				for (ODXLINK dvarlink : dvars.getDIAGVARIABLEREFList()) {
					XmlObject target = this.getLinkTargetByOdxlink(dvarlink);
					if (target != null) {
						if (target instanceof DIAGVARIABLE) {
							DIAGVARIABLE dvar = (DIAGVARIABLE) target;
							this.cache_DiagVariableBySN_snvisible_lazy.put(dvar.getSHORTNAME(), dvar);
							this.cache_DiagVariable_imported.add(dvar);
							this.cache_DiagVariable_snvisible_lazy.add(dvar);
						}
					}
				}
			}
		}
		// Tables come only from this layer's data dictionary; no reference list is read for them
		// here.
		if (this.xelement.isSetDIAGDATADICTIONARYSPEC()) {
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetTABLES()) {
				for (TABLE table : this.xelement.getDIAGDATADICTIONARYSPEC().getTABLES().getTABLEList()) {
					this.cache_TableBySN_snvisible_lazy.put(table.getSHORTNAME(), table);
					this.cache_Table_defined.add(table);
					this.cache_Table_snvisible_lazy.add(table);
				}
			}
		}
		// All DOP kinds are gathered into one list in a fixed order: data object props, DTC DOPs,
		// env datas, env data descs, structures, muxes, static fields, dynamic length fields,
		// dynamic end marker fields, end-of-PDU fields. With equal short names across kinds the
		// later kind owns the map entry, e.g. a STRUCTURE named X replaces a DATA-OBJECT-PROP
		// named X.
		ArrayList<DOPBASE> dobaseArray = new ArrayList<DOPBASE>();
		if (this.xelement.isSetDIAGDATADICTIONARYSPEC()) {
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetDATAOBJECTPROPS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getDATAOBJECTPROPS().getDATAOBJECTPROPList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetDTCDOPS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getDTCDOPS().getDTCDOPList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetENVDATAS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getENVDATAS().getENVDATAList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetENVDATADESCS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getENVDATADESCS().getENVDATADESCList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetSTRUCTURES()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getSTRUCTURES().getSTRUCTUREList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetMUXS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getMUXS().getMUXList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetSTATICFIELDS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getSTATICFIELDS().getSTATICFIELDList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetDYNAMICLENGTHFIELDS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getDYNAMICLENGTHFIELDS().getDYNAMICLENGTHFIELDList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetDYNAMICENDMARKERFIELDS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getDYNAMICENDMARKERFIELDS().getDYNAMICENDMARKERFIELDList());
			}
			if (this.xelement.getDIAGDATADICTIONARYSPEC().isSetENDOFPDUFIELDS()) {
				dobaseArray.addAll(this.xelement.getDIAGDATADICTIONARYSPEC().getENDOFPDUFIELDS().getENDOFPDUFIELDList());
			}
			for (DOPBASE dop : dobaseArray) {
				this.cache_DopBaseBySN_snvisible_lazy.put(dop.getSHORTNAME(), dop);
				this.cache_DopBase_defined.add(dop);
				this.cache_DopBase_snvisible_lazy.add(dop);
			}
		}

		// Only local global negative responses are entered here; inherited ones are added by
		// inheritDiagLayerObjects.
		if (this.xelement.isSetGLOBALNEGRESPONSES()) {
			for (GLOBALNEGRESPONSE gnr : this.xelement.getGLOBALNEGRESPONSES().getGLOBALNEGRESPONSEList()) {
				this.cache_GNegRespBySN_snvisible_lazy.put(gnr.getSHORTNAME(), gnr);
				this.cache_GNegResp_defined.add(gnr);
				this.cache_GNegResp_snvisible_lazy.add(gnr);
			}
		}
		// Now, define the visibility of inherited layer.
		// ECU-SHARED-DATA parents are inherited before all other parents.
		DIAGLAYER[] dlInherit = this.getDiagLayerByInheritance(true, false);
		// The first pass takes ECU-SHARED-DATA parents so their objects claim short names before
		// those of other parents; the second pass handles the rest. Within one pass the order
		// follows HashSet iteration.
		for (DIAGLAYER dl : dlInherit) {
			if ((dl instanceof ECUSHAREDDATA)) {
				this.inheritDiagLayerObjects(dl);
			}
		}
		for (DIAGLAYER dl : dlInherit) {
			if (!(dl instanceof ECUSHAREDDATA)) {
				this.inheritDiagLayerObjects(dl);
			}
		}
	}

	/**
	 * Merges one direct parent's visible objects into this layer. Per kind, a parent object whose
	 * short name the PARENT-REF excludes is skipped, one with a free short name becomes inherited
	 * and visible, and one whose short name is held by a different object goes to ignored.
	 * Example: the parent shows A and B, the PARENT-REF excludes A, this layer defines its own B:
	 * A is listed as not inherited, the parent's B as ignored, and nothing is inherited.
	 */
	private void inheritDiagLayerObjects(DIAGLAYER dl) {
		// The parent's wrapper supplies its already built visible lists; the PARENT-REF comes from
		// the map filled while finding parents, so dl must be a direct parent.
		CoDiagLayer cdl = this.projectItem.getCoProject().getCoDiagLayerByElement(dl);
		PARENTREF pref = this.cache_ParentRefsByParent.get(dl);
		HashSet<String> notinheritedSN = new HashSet<String>();

		notinheritedSN.clear();
		// Excluded short names are collected first; the excluded parent object itself is recorded
		// only when the parent can resolve that short name.
		if (pref.isSetNOTINHERITEDDIAGCOMMS()) {
			for (NOTINHERITEDDIAGCOMM niref : pref.getNOTINHERITEDDIAGCOMMS().getNOTINHERITEDDIAGCOMMList()) {
				String notInheritSN = niref.getDIAGCOMMSNREF().getSHORTNAME();
				notinheritedSN.add(notInheritSN);
				DIAGCOMM niobj = cdl.getDiagCommBySN(notInheritSN);
				if (niobj != null) {
					this.cache_DiagComm_notinherited.add(niobj);
				}
			}
		}
		for (DIAGCOMM iobj : cdl.getDiagCommList(CoEnumVisibStatus.SNREF_VISIBLE)) {
			final String sn = iobj.getSHORTNAME();
			if (!notinheritedSN.contains(sn)) {
				if (!this.cache_DiagCommBySN_snvisible_lazy.containsKey(sn)) {
					this.cache_DiagCommBySN_snvisible_lazy.put(sn, iobj);
					this.cache_DiagComm_inherited.add(iobj);
					this.cache_DiagComm_snvisible_lazy.add(iobj);
				} else {
					// Identity, not equality: the same object reached through two parents is
					// neither added twice nor reported as ignored.
					if (iobj != this.cache_DiagCommBySN_snvisible_lazy.get(sn)) {
						this.cache_DiagComm_ignored.add(iobj);
					}
				}
			}
		}
		// The set is reset per kind so that exclusions of one kind never hide objects of another
		// kind.
		notinheritedSN.clear();
		if (pref.isSetNOTINHERITEDVARIABLES()) {
			for (NOTINHERITEDVARIABLE niref : pref.getNOTINHERITEDVARIABLES().getNOTINHERITEDVARIABLEList()) {
				String notInheritSN = niref.getDIAGVARIABLESNREF().getSHORTNAME();
				notinheritedSN.add(notInheritSN);
				DIAGVARIABLE niobj = cdl.getDiagVariableBySN(notInheritSN);
				if (niobj != null) {
					this.cache_DiagVariable_notinherited.add(niobj);
				}
			}
		}
		for (DIAGVARIABLE iobj : cdl.getDiagVariableList(CoEnumVisibStatus.SNREF_VISIBLE)) {
			final String sn = iobj.getSHORTNAME();
			if (!notinheritedSN.contains(sn)) {
				if (!this.cache_DiagVariableBySN_snvisible_lazy.containsKey(sn)) {
					this.cache_DiagVariableBySN_snvisible_lazy.put(sn, iobj);
					this.cache_DiagVariable_inherited.add(iobj);
					this.cache_DiagVariable_snvisible_lazy.add(iobj);
				} else {
					if (iobj != this.cache_DiagVariableBySN_snvisible_lazy.get(sn)) {
						this.cache_DiagVariable_ignored.add(iobj);
					}
				}
			}
		}
		// Tables and DOPs get no exclusion list here, so the emptied set lets every one of them
		// through to the short-name check.
		notinheritedSN.clear();
		for (TABLE iobj : cdl.getTableList(CoEnumVisibStatus.SNREF_VISIBLE)) {
			final String sn = iobj.getSHORTNAME();
			if (!notinheritedSN.contains(sn)) {
				if (!this.cache_TableBySN_snvisible_lazy.containsKey(sn)) {
					this.cache_TableBySN_snvisible_lazy.put(sn, iobj);
					this.cache_Table_inherited.add(iobj);
					this.cache_Table_snvisible_lazy.add(iobj);
				} else {
					if (iobj != this.cache_TableBySN_snvisible_lazy.get(sn)) {
						this.cache_Table_ignored.add(iobj);
					}
				}
			}
		}
		// DOPs follow the same first-come rule: the parent handled first claims each free short
		// name.
		for (DOPBASE iobj : cdl.getDopBaseList(CoEnumVisibStatus.SNREF_VISIBLE)) {
			final String sn = iobj.getSHORTNAME();
			if (!notinheritedSN.contains(sn)) {
				if (!this.cache_DopBaseBySN_snvisible_lazy.containsKey(sn)) {
					this.cache_DopBaseBySN_snvisible_lazy.put(sn, iobj);
					this.cache_DopBase_inherited.add(iobj);
					this.cache_DopBase_snvisible_lazy.add(iobj);
				} else {
					if (iobj != this.cache_DopBaseBySN_snvisible_lazy.get(sn)) {
						this.cache_DopBase_ignored.add(iobj);
					}
				}
			}
		}
		notinheritedSN.clear();
		// Global negative responses follow the same rule with an empty exclusion set.
		for (GLOBALNEGRESPONSE iobj : cdl.getGlobalNegResponseList(CoEnumVisibStatus.SNREF_VISIBLE)) {
			final String sn = iobj.getSHORTNAME();
			if (!notinheritedSN.contains(sn)) {
				if (!this.cache_GNegRespBySN_snvisible_lazy.containsKey(sn)) {
					this.cache_GNegRespBySN_snvisible_lazy.put(sn, iobj);
					this.cache_GNegResp_inherited.add(iobj);
					this.cache_GNegResp_snvisible_lazy.add(iobj);
				} else {
					if (iobj != this.cache_GNegRespBySN_snvisible_lazy.get(sn)) {
						this.cache_GNegResp_ignored.add(iobj);
					}
				}
			}
		}
	}

	// ##############################################
	// Section for DIAGLAYER-COMMs
	// ##############################################

	/**
	 * @return The list of DiagComms that are visible from outside the
	 *         DiagLayer. It only returns the DiagComms that are defined in or
	 *         directly inherited in the layer or one of the layers inherited by
	 *         that layer.
	 */
	@Override
	public DIAGCOMM[] getDiagComm() {
		// Defaults to the full set of objects visible by short name.
		return getDiagComm(CoEnumVisibStatus.SNREF_VISIBLE);
	}

	public DIAGCOMM[] getDiagComm(CoEnumVisibStatus status) {
		// The array is a fresh copy, so callers may change it without touching the cache.
		ArrayList<DIAGCOMM> al = getDiagCommList(status);
		return al.toArray(new DIAGCOMM[al.size()]);
	}

	/**
	 * Returns the live cache list itself, not a copy; a caller that changes it changes this
	 * layer's state until the next refresh. A status other than the six handled gives null.
	 */
	protected ArrayList<DIAGCOMM> getDiagCommList(CoEnumVisibStatus status) {
		if (status == CoEnumVisibStatus.INSIDE_DEFINED) {
			return this.cache_DiagComm_defined;
		} else if (status == CoEnumVisibStatus.IMPORTED) {
			return this.cache_DiagComm_imported;
		} else if (status == CoEnumVisibStatus.INHERITED) {
			return this.cache_DiagComm_inherited;
		} else if (status == CoEnumVisibStatus.INHERITED_AND_IGNORED) {
			return this.cache_DiagComm_ignored;
		} else if (status == CoEnumVisibStatus.NOT_INHERITED) {
			return this.cache_DiagComm_notinherited;
		} else if (status == CoEnumVisibStatus.SNREF_VISIBLE) {
			return this.cache_DiagComm_snvisible_lazy;
		}
		return null;
	}

	/**
	 * @param sn
	 *            Shortname of the DiagComm.
	 * @return If no Diagcomm with this short name is visible from the outside,
	 *         null is returned.
	 */
	@Override
	public DIAGCOMM getDiagCommBySN(String sn) {
		// Plain map lookup; no walk through parents is needed because refresh() already entered
		// inherited objects.
		return this.cache_DiagCommBySN_snvisible_lazy.get(sn);
	}

	/**
	 * @param sn
	 *            Shortname of the DiagComm.
	 * @return If no Diagcomm with this short name is visible from the outside,
	 *         null is returned.
	 */
	@Override
	public DIAGCOMM getDiagComm(String sn) {
		// Same lookup under the interface's other method name.
		return this.getDiagCommBySN(sn);
	}

	// ##############################################
	// Section for IF_InheritanceManager
	// ##############################################

	public ECUSHAREDDATA[] getDiagLayerByImportToHere(boolean multistep) {
		// Returns the ECU-SHARED-DATA layers named in this layer's IMPORT-REFS; targets of other
		// types are dropped. A layer that is not a HIERARCHYELEMENT, or has no IMPORT-REFS, gives
		// an empty array.
		if (!(this.xelement instanceof HIERARCHYELEMENT)) {
			return new ECUSHAREDDATA[0];
		}
		if (!((HIERARCHYELEMENT) this.xelement).isSetIMPORTREFS()) {
			return new ECUSHAREDDATA[0];
		}
		List<ODXLINK> irefs = ((HIERARCHYELEMENT) this.xelement).getIMPORTREFS().getIMPORTREFList();
		HashSet<ECUSHAREDDATA> importedLayers = new HashSet<ECUSHAREDDATA>();
		for (ODXLINK link : irefs) {
			XmlObject xo = this.projectItem.getCoProject().getLinkTarget(link);
			if (xo instanceof ECUSHAREDDATA) {
				importedLayers.add((ECUSHAREDDATA) xo);
			}
		}
		// With multistep, each imported layer's own imports are added too, recursively; a layer
		// reached twice appears once because of the HashSet.
		if (multistep) {
			// We need to clone this HashSet otherwise we have an problem with
			// ConcurrentModificationExceptions
			@SuppressWarnings("unchecked")
			HashSet<ECUSHAREDDATA> importedLayers2 = (HashSet<ECUSHAREDDATA>) importedLayers.clone();
			for (ECUSHAREDDATA esd : importedLayers2) {
				// The provider's wrapper is cast to CoDiagLayer to call this same method on the
				// imported layer.
				CoDiagLayer codl = (CoDiagLayer) this.projectItem.getCoProject().getICoProvider().get(esd);
				importedLayers.addAll(Arrays.asList(codl.getDiagLayerByImportToHere(multistep)));
			}
		}
		return importedLayers.toArray(new ECUSHAREDDATA[importedLayers.size()]);
	}

	/**
	 * Finds every project layer whose import list contains this layer by asking each one for its
	 * imports; the cost grows with the number of layers times their import depth.
	 */
	public DIAGLAYER[] getDiagLayerByImportFromHere(boolean multistep) {
		ArrayList<DIAGLAYER> diaglayer = new ArrayList<DIAGLAYER>();
		for (CoDiagLayer codl : this.projectItem.getCoProject().getCoDiagLayer()) {
			if (Arrays.asList(codl.getDiagLayerByImportToHere(multistep)).contains(this.xelement)) {
				diaglayer.add(codl.xelement);
			}
		}
		return diaglayer.toArray(new DIAGLAYER[diaglayer.size()]);
	}

	@Override
	public DIAGLAYER[] getDiagLayerByImport(boolean direction, boolean multistep) {
		if (direction) {
			return this.getDiagLayerByImportToHere(multistep);
		} else {
			return this.getDiagLayerByImportFromHere(multistep);
		}
	}

	/**
	 * Specialization is computed backwards: every project layer whose parent set contains this
	 * layer is returned, so the result depends on the parent caches of all other layers.
	 */
	private DIAGLAYER[] getDiagLayerByInheritanceSpecialization(boolean multistep) {
		ArrayList<DIAGLAYER> diaglayer = new ArrayList<DIAGLAYER>();
		for (CoDiagLayer codl : this.projectItem.getCoProject().getCoDiagLayer()) {
			if (Arrays.asList(codl.getDiagLayerByInheritance(true, multistep)).contains(this.xelement)) {
				diaglayer.add(codl.xelement);
			}
		}
		return diaglayer.toArray(new DIAGLAYER[diaglayer.size()]);
	}

	private DIAGLAYER[] getDiagLayerByInheritanceGeneralization(boolean multistep) {
		List<PARENTREF> refs = null;

		// ECU-SHARED-DATA layers are treated as having no parents.
		if (this.getDiagLayerType() == CoEnumDiagLayerTypes.ECU_SHARED_DATA) {
			return new DIAGLAYER[0];
		}
		XmlCursor c = this.xelement.newCursor();
		// PARENT-REFS are read by element name on every call, even when the cache below is already
		// filled; without the element the list is empty.
		if (c.toChild("PARENT-REFS")) {
			refs = ((PARENTREFS) c.getObject()).getPARENTREFList();
		} else {
			refs = new ArrayList<PARENTREF>();
		}
		c.dispose();
		// Direct parents are resolved once; links not resolving to a DIAGLAYER are dropped. Both
		// caches are built in the same loop, which the assertion relies on.
		if (this.cache_directParents.isEmpty()) {
			assert (this.cache_ParentRefsByParent.isEmpty());
			for (PARENTREF link : refs) {
				XmlObject xo = this.projectItem.getCoProject().getLinkTarget(link);
				if (xo instanceof DIAGLAYER) {
					this.cache_directParents.add((DIAGLAYER) xo);
					this.cache_ParentRefsByParent.put((DIAGLAYER) xo, link);
				}
			}
		}
		// Transitive parents are each direct parent plus that parent's own transitive set, fetched
		// through the provider. Example: this layer has parent B and B has parent P, so the result
		// is {B, P}.
		if (multistep) {
			if (this.cache_allParents.isEmpty()) {
				for (DIAGLAYER dl : this.cache_directParents) {
					this.cache_allParents.add(dl);
					DIAGLAYER[] layers = this.projectItem.getCoProject().provider.get(dl).getDiagLayerByInheritance(true, true);
					for (DIAGLAYER dl2 : layers) {
						this.cache_allParents.add(dl2);
					}
				}
			}
			// Both branches return new arrays, so the cached sets are not exposed; element order
			// follows HashSet iteration.
			return this.cache_allParents.toArray(new DIAGLAYER[this.cache_allParents.size()]);
		} else {
			return this.cache_directParents.toArray(new DIAGLAYER[this.cache_directParents.size()]);
		}
	}

	@Override
	public DIAGLAYER[] getDiagLayerByInheritance(boolean direction, boolean multistep) {
		// true returns the parents, false the layers that have this one as a parent.
		if (direction) {
			return getDiagLayerByInheritanceGeneralization(multistep);
		} else {
			return getDiagLayerByInheritanceSpecialization(multistep);
		}
	}

	// ##############################################
	// Section for DOPs
	// ##############################################

	/**
	 * @return The list of dop-bases that are visible from outside the
	 *         DiagLayer. It only returns the dop-base that are defined in or
	 *         directly inherited in the layer or one of the layers inherited by
	 *         that layer.
	 */
	@Override
	public DOPBASE[] getDopBase() {
		return getDopBase(CoEnumVisibStatus.SNREF_VISIBLE);
	}

	/**
	 * @return A list of DopBase.
	 */
	@Override
	public DOPBASE[] getDopBase(CoEnumVisibStatus status) {
		ArrayList<DOPBASE> al = getDopBaseList(status);
		return al.toArray(new DOPBASE[al.size()]);
	}

	/**
	 * @param sn_parentLayer
	 *            Short name of a DiagLayer that must be a direct parent of this
	 *            Layer.
	 * @return A list of all DopBases that can be overwritten by this DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given sn refers to no
	 *             DiagLayer or the DiagLayer is no parent of this layer.
	 */
	public DOPBASE[] getDopBaseOverwritten(String sn_parentLayer) throws CoInvalidParameterException {
		// The short name is looked up across the whole project, so a layer of that name that is
		// not a direct parent still ends in the exception of the overload.
		DIAGLAYER dl = this.projectItem.getCoProject().getDiagLayerBySN(sn_parentLayer);
		if (dl == null) {
			throw new CoInvalidParameterException("No DIAGLAYER exist with the given short name.");
		}
		return this.getDopBaseOverwritten(dl);
	}

	/**
	 * @param parentLayer
	 *            This DiagLayer must be a direct parent of this Layer.
	 * @return A list of all DopBases that can be overwritten by this DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given DIAGLAYER is no parent
	 *             of this layer.
	 */
	public DOPBASE[] getDopBaseOverwritten(DIAGLAYER parentLayer) throws CoInvalidParameterException {
		// Lists the parent's visible DOPs that this layer covers with a different object of the
		// same short name. Example: the parent shows A and B, this layer sees the parent's own A
		// and a local B: A is skipped as the same object, the parent's B is returned unless it is
		// in the not-inherited list, and parent DOPs without a match here are not returned.
		ArrayList<DOPBASE> al = new ArrayList<DOPBASE>();
		// Only direct parents qualify, compared by identity; the loop returns on the first match.
		for (DIAGLAYER dl : this.getDiagLayerByInheritance(true, false)) {
			if (dl == parentLayer) {
				ICoDiagLayer parentCodl = this.projectItem.getCoProject().provider.get(dl);
				for (DOPBASE parentObject : parentCodl.getDopBase()) {
					final String sn = parentObject.getSHORTNAME();
					final DOPBASE local = this.getDopBaseBySN(sn);
					if (local != null) {
						if (local == parentObject) {
							continue;
						} else {
							if (!this.cache_DopBase_notinherited.contains(parentObject)) {
								al.add(parentObject);
							}
						}
					}
				}
				return al.toArray(new DOPBASE[al.size()]);
			}
		}
		// Reached when the layer is not a direct parent, which holds for every argument on an
		// ECU-SHARED-DATA layer since it has no parents.
		throw new CoInvalidParameterException("The given DIAGLAYER isn't a direct parent.");
	}

	/**
	 * Same status dispatch as for diag-comms, returning the live DOP cache list or null for an
	 * unknown status.
	 */
	protected ArrayList<DOPBASE> getDopBaseList(CoEnumVisibStatus status) {
		if (status == CoEnumVisibStatus.INSIDE_DEFINED) {
			return this.cache_DopBase_defined;
		} else if (status == CoEnumVisibStatus.IMPORTED) {
			return this.cache_DopBase_imported;
		} else if (status == CoEnumVisibStatus.INHERITED) {
			return this.cache_DopBase_inherited;
		} else if (status == CoEnumVisibStatus.INHERITED_AND_IGNORED) {
			return this.cache_DopBase_ignored;
		} else if (status == CoEnumVisibStatus.NOT_INHERITED) {
			return this.cache_DopBase_notinherited;
		} else if (status == CoEnumVisibStatus.SNREF_VISIBLE) {
			return this.cache_DopBase_snvisible_lazy;
		}
		return null;
	}

	/**
	 * @param sn
	 *            Shortname of the Dop.
	 * @return If no Dop with this short name is visible from the outside, null
	 *         is returned.
	 */
	@Override
	public DOPBASE getDop(String sn) {
		return this.getDopBaseBySN(sn);
	}

	/**
	 * @param sn
	 *            Shortname of the Dop.
	 * @return If no Dop with this short name is visible from the outside, null
	 *         is returned.
	 */
	@Override
	public DOPBASE getDopBaseBySN(String sn) {
		// Covers every DOP kind through the shared short-name map.
		return this.cache_DopBaseBySN_snvisible_lazy.get(sn);
	}

	// ##############################################
	// Section for DiagVariables
	// ##############################################

	/**
	 * @return The list of DiagVariables that are visible from outside the
	 *         DiagLayer. It only returns the DiagVariables that are defined in
	 *         or directly inherited in the layer or one of the layers inherited
	 *         by that layer.
	 */
	@Override
	public DIAGVARIABLE[] getDiagVariable() {
		return getDiagVariable(CoEnumVisibStatus.SNREF_VISIBLE);
	}

	/**
	 * @return Returns a list of all visible DiagVariables with the given status.
	 */
	@Override
	public DIAGVARIABLE[] getDiagVariable(CoEnumVisibStatus status) {
		ArrayList<DIAGVARIABLE> al = getDiagVariableList(status);
		return al.toArray(new DIAGVARIABLE[al.size()]);
	}

	/**
	 * @param sn_parentLayer
	 *            Short name of a DiagLayer that must be a direct parent of this
	 *            Layer.
	 * @return A list of all DiagVariables that can be overwritten by this
	 *         DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given sn refers to no
	 *             DiagLayer or the DiagLayer is no parent of this layer.
	 */
	public DIAGVARIABLE[] getDiagVariableOverwritten(String sn_parentLayer) throws CoInvalidParameterException {
		// Resolves the parent by project-wide short name before the identity check in the overload
		// below.
		DIAGLAYER dl = this.projectItem.getCoProject().getDiagLayerBySN(sn_parentLayer);
		if (dl == null) {
			throw new CoInvalidParameterException("No DIAGLAYER exist with the given short name.");
		}
		return this.getDiagVariableOverwritten(dl);
	}

	/**
	 * @param parentLayer
	 *            This DiagLayer must be a direct parent of this Layer.
	 * @return A list of all DiagVariables that can be overwritten by this
	 *         DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given DIAGLAYER is no parent
	 *             of this layer.
	 */
	public DIAGVARIABLE[] getDiagVariableOverwritten(DIAGLAYER parentLayer) throws CoInvalidParameterException {
		// Same comparison as getDopBaseOverwritten, over diag variables; an excluded parent
		// variable is left out even when this layer defines its own variable of that name.
		final ArrayList<DIAGVARIABLE> al = new ArrayList<DIAGVARIABLE>();
		for (DIAGLAYER dl : this.getDiagLayerByInheritance(true, false)) {
			if (dl == parentLayer) {
				ICoDiagLayer parentCodl = this.projectItem.getCoProject().provider.get(dl);
				for (DIAGVARIABLE parentObject : parentCodl.getDiagVariable()) {
					final String sn = parentObject.getSHORTNAME();
					final DIAGVARIABLE local = this.getDiagVariableBySN(sn);
					if (local != null) {
						if (local == parentObject) {
							continue;
						} else {
							if (!this.cache_DiagVariable_notinherited.contains(parentObject)) {
								al.add(parentObject);
							}
						}
					}
				}
				return al.toArray(new DIAGVARIABLE[al.size()]);
			}
		}
		throw new CoInvalidParameterException("The given DIAGLAYER isn't a direct parent.");
	}

	/**
	 * Live variable cache list for the given status, or null for an unknown status.
	 */
	protected ArrayList<DIAGVARIABLE> getDiagVariableList(CoEnumVisibStatus status) {
		if (status == CoEnumVisibStatus.INSIDE_DEFINED) {
			return this.cache_DiagVariable_defined;
		} else if (status == CoEnumVisibStatus.IMPORTED) {
			return this.cache_DiagVariable_imported;
		} else if (status == CoEnumVisibStatus.INHERITED) {
			return this.cache_DiagVariable_inherited;
		} else if (status == CoEnumVisibStatus.INHERITED_AND_IGNORED) {
			return this.cache_DiagVariable_ignored;
		} else if (status == CoEnumVisibStatus.NOT_INHERITED) {
			return this.cache_DiagVariable_notinherited;
		} else if (status == CoEnumVisibStatus.SNREF_VISIBLE) {
			return this.cache_DiagVariable_snvisible_lazy;
		}
		return null;
	}

	/**
	 * @param sn
	 *            Shortname of the DiagVariable.
	 * @return If no Diagvariable with this short name is visible from the
	 *         outside, null is returned.
	 */
	@Override
	public DIAGVARIABLE getDiagVariableBySN(String sn) {
		return this.cache_DiagVariableBySN_snvisible_lazy.get(sn);
	}

	// ##############################################
	// Section for GLOBALNEGRESPONSES
	// ##############################################

	/**
	 * @return The list of GLOBALNEGRESPONSES that are visible from outside the
	 *         DiagLayer. It only returns the GLOBALNEGRESPONSES that are
	 *         defined in or directly inherited in the layer or one of the
	 *         layers inherited by that layer.
	 */
	@Override
	public GLOBALNEGRESPONSE[] getGlobalNegResponse() {
		return getGlobalNegResponse(CoEnumVisibStatus.SNREF_VISIBLE);
	}

	/**
	 * @return A list of GlobalNegResponses.
	 */
	@Override
	public GLOBALNEGRESPONSE[] getGlobalNegResponse(CoEnumVisibStatus status) {
		ArrayList<GLOBALNEGRESPONSE> al = getGlobalNegResponseList(status);
		return al.toArray(new GLOBALNEGRESPONSE[al.size()]);
	}

	/**
	 * @param sn_parentLayer
	 *            Short name of a DiagLayer that must be a direct parent of this
	 *            Layer.
	 * @return A list of all GlobalNegResponses that can be overwritten by this
	 *         DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given sn refers to no
	 *             DiagLayer or the DiagLayer is no parent of this layer.
	 */
	@Override
	public GLOBALNEGRESPONSE[] getGlobalNegResponseOverwritten(String sn_parentLayer) throws CoInvalidParameterException {
		// Resolves the parent by project-wide short name before the identity check in the overload
		// below.
		DIAGLAYER dl = this.projectItem.getCoProject().getDiagLayerBySN(sn_parentLayer);
		if (dl == null) {
			throw new CoInvalidParameterException("No DIAGLAYER exist with the given short name.");
		}
		return this.getGlobalNegResponseOverwritten(dl);
	}

	/**
	 * @param parentLayer
	 *            This DiagLayer must be a direct parent of this Layer.
	 * @return A list of all GlobalNegResponse that can be overwritten by this
	 *         DiagLayer.
	 * @throws CoInvalidParameterException
	 *             This exception is thrown if the given DIAGLAYER is no parent
	 *             of this layer.
	 */
	@Override
	public GLOBALNEGRESPONSE[] getGlobalNegResponseOverwritten(DIAGLAYER parentLayer) throws CoInvalidParameterException {
		// Same comparison as for diag variables, over global negative responses.
		final ArrayList<GLOBALNEGRESPONSE> al = new ArrayList<GLOBALNEGRESPONSE>();
		for (DIAGLAYER dl : this.getDiagLayerByInheritance(true, false)) {
			if (dl == parentLayer) {
				ICoDiagLayer parentCodl = this.projectItem.getCoProject().provider.get(dl);
				for (GLOBALNEGRESPONSE parentObject : parentCodl.getGlobalNegResponse()) {
					final String sn = parentObject.getSHORTNAME();
					final GLOBALNEGRESPONSE local = this.getGlobalNegResponseBySN(sn);
					if (local != null) {
						if (local == parentObject) {
							continue;
						} else {
							if (!this.cache_GNegResp_notinherited.contains(parentObject)) {
								al.add(parentObject);
							}
						}
					}
				}
				return al.toArray(new GLOBALNEGRESPONSE[al.size()]);
			}
		}
		throw new CoInvalidParameterException("The given DIAGLAYER isn't a direct parent.");
	}

	/**
	 * Live global negative response cache list for the given status, or null for an unknown
	 * status.
	 */
	protected ArrayList<GLOBALNEGRESPONSE> getGlobalNegResponseList(CoEnumVisibStatus status) {
		if (status == CoEnumVisibStatus.INSIDE_DEFINED) {
			return this.cache_GNegResp_defined;
		} else if (status == CoEnumVisibStatus.IMPORTED) {
			return this.cache_GNegResp_imported;
		} else if (status == CoEnumVisibStatus.INHERITED) {
			return this.cache_GNegResp_inherited;
		} else if (status == CoEnumVisibStatus.INHERITED_AND_IGNORED) {
			return this.cache_GNegResp_ignored;
		} else if (status == CoEnumVisibStatus.NOT_INHERITED) {
			return this.cache_GNegResp_notinherited;
		} else if (status == CoEnumVisibStatus.SNREF_VISIBLE) {
			return this.cache_GNegResp_snvisible_lazy;
		}
		return null;
	}

	/**
	 * @param sn
	 *            Shortname of the GlobalNegResponse.
	 * @return If no GlobalNegResponse with this short name is visible from the
	 *         outside, null is returned.
	 */
	public GLOBALNEGRESPONSE getGlobalNegResponseBySN(String sn) {
		return this.cache_GNegRespBySN_snvisible_lazy.get(sn);
	}

	// ##############################################
	// Section for general PARAM-CLASS
	// ##############################################

	@Override
	public XmlObject getLinkTarget(XmlObject link) {
		// Dispatches on the link element's local name: names ending in -REF go to the project's
		// ODXLINK resolution; PARAM-SNREF gives null; other names ending in -SNREF with a
		// SHORT-NAME attribute are looked up among this layer's visible objects. Example: a
		// DOP-SNREF with SHORT-NAME X returns getDopBaseBySN(X).
		XmlCursor cursor = link.newCursor();
		String refname = cursor.getName().getLocalPart();
		String shortname = cursor.getAttributeText(new QName("SHORT-NAME"));
		// The cursor is disposed as soon as the name and the attribute are read.
		cursor.dispose();
		// -REF is tested first; an -SNREF name ends in NREF, not -REF, so the two cases never
		// overlap.
		if (refname.endsWith("-REF")) {
			return this.projectItem.getCoProject().getLinkTarget(link);
		} else if (refname.equals("PARAM-SNREF")) {
			return null;
		} else if (refname.endsWith("-SNREF") && (shortname != null)) {
			return this.getLinkTargetBySnref_Step2(refname, shortname);
		}
		// Any other element name fails the assertion when assertions are enabled and otherwise
		// yields null.
		assert (false);
		return null;
	}

	@Override
	public XmlObject getLinkTargetByOdxlink(ODXLINK odxlink) {
		// With both DOCREF and DOCTYPE the target is looked up in that document; otherwise the
		// ID-REF is resolved under the anchor the project reports for the link element itself.
		if (odxlink.isSetDOCREF() && odxlink.isSetDOCTYPE()) {
			return this.projectItem.getCoProject().getLinkTargetByOdxlink(odxlink.getDOCTYPE(), odxlink.getDOCREF(), odxlink.getIDREF());
		}
		return this.projectItem.getCoProject().getLinkTargetByOdxlink(this.projectItem.getCoProject().getOdxAnchorOfElement(odxlink), odxlink.getIDREF());
	}

	@Override
	public DOPBASE getDopForParam(PARAM param) {
		// Only VALUE, SYSTEM, PHYS-CONST and LENGTH-KEY params are examined; any other PARAM gives
		// null. A DOP-REF is preferred over a DOP-SNREF, and a target that is not a DOPBASE also
		// yields null.
		IOdxDataStorage storage = projectItem.getCoProject().getStorage();
		ODXLINK odxLink = null;
		SNREF snref = null;

		if (param instanceof VALUE) {
			odxLink = ((VALUE) param).getDOPREF();
			snref = ((VALUE) param).getDOPSNREF();
		} else if (param instanceof SYSTEM) {
			odxLink = ((SYSTEM) param).getDOPREF();
			snref = ((SYSTEM) param).getDOPSNREF();
		} else if (param instanceof PHYSCONST) {
			odxLink = ((PHYSCONST) param).getDOPREF();
			snref = ((PHYSCONST) param).getDOPSNREF();
		} else if (param instanceof LENGTHKEY) {
			odxLink = ((LENGTHKEY) param).getDOPREF();
			snref = ((LENGTHKEY) param).getDOPSNREF();
		}

		XmlObject xmlObject = null;

		if (odxLink != null) {
			// DOP-REF targets are resolved through the storage's project, while DOP-SNREFs are
			// resolved against this layer's visible objects.
			xmlObject = storage.getOdxProject().getLinkTarget(odxLink);
		} else if (snref != null) {
			xmlObject = getLinkTargetBySnref(snref);
		}

		return xmlObject != null && xmlObject instanceof DOPBASE ? (DOPBASE) xmlObject : null;
	}

	@Override
	public XmlObject getLinkTargetBySnref(SNREF snref) {
		// The element name selects the kind of object to search and the SHORT-NAME attribute
		// selects the object.
		XmlCursor cursor = snref.newCursor();
		String refElementName = cursor.getName().getLocalPart();
		String sn = cursor.getAttributeText(new QName("SHORT-NAME"));
		cursor.dispose();
		return this.getLinkTargetBySnref_Step2(refElementName, sn);
	}

	/**
	 * Maps the SNREF kind to one short-name cache of this layer. The last six characters are cut
	 * off, so the name must end in -SNREF: DIAG-COMM-SNREF becomes DIAG-COMM. DOP, BASIC-STRUCTURE
	 * and ENV-DATA-DESC search DOPs; DIAG-COMM and the three dynamic-definition message kinds
	 * search diag-comms; DIAG-VARIABLE searches variables; SELECTION-TABLE searches tables; any
	 * other kind gives null.
	 */
	private XmlObject getLinkTargetBySnref_Step2(String refElementName, String sn) {
		// Strip the "-SNREF" suffix
		String prefix = refElementName.substring(0, refElementName.length() - 6);

		Object o = null;
		if (prefix.equals("PARAM")) {
			// PARAM is not resolved here; with assertions disabled it leaves null.
			assert (false);
		} else if (prefix.equals("DOP") || prefix.equals("BASIC-STRUCTURE") || prefix.equals("ENV-DATA-DESC")) {
			o = this.getDopBaseBySN(sn);
		} else if (prefix.equals("DIAG-COMM") || prefix.equals("CLEAR-DYN-DEF-MESSAGE") || prefix.equals("READ-DYN-DEF-MESSAGE")
				|| prefix.equals("DYN-DEF-MESSAGE")) {
			o = this.getDiagCommBySN(sn);
		} else if (prefix.equals("DIAG-VARIABLE")) {
			o = this.getDiagVariableBySN(sn);
		} else if (prefix.equals("SELECTION-TABLE")) {
			o = this.getTableBySN(sn);
		}
		return (XmlObject) o;
	}

	// ##############################################
	// Section for PROTOCOL
	// ##############################################

	public PROTOCOL[] getProtocolSupported() {
		// A PROTOCOL reports only itself; any other layer reports every PROTOCOL among its
		// transitive parents, each once.
		HashSet<PROTOCOL> al = new HashSet<PROTOCOL>();
		if (this.xelement instanceof PROTOCOL) {
			al.add((PROTOCOL) this.xelement);
		} else {
			for (DIAGLAYER dl : this.getDiagLayerByInheritance(true, true)) {
				if (dl instanceof PROTOCOL) {
					al.add((PROTOCOL) dl);
				}
			}
		}
		return al.toArray(new PROTOCOL[al.size()]);
	}

	protected ArrayList<TABLE> getTableList(CoEnumVisibStatus status) {
		if (status == CoEnumVisibStatus.INSIDE_DEFINED) {
			return this.cache_Table_defined;
		} else if (status == CoEnumVisibStatus.IMPORTED) {
			return this.cache_Table_imported;
		} else if (status == CoEnumVisibStatus.INHERITED) {
			return this.cache_Table_inherited;
		} else if (status == CoEnumVisibStatus.INHERITED_AND_IGNORED) {
			return this.cache_Table_ignored;
		} else if (status == CoEnumVisibStatus.NOT_INHERITED) {
			return this.cache_Table_notinherited;
		} else if (status == CoEnumVisibStatus.SNREF_VISIBLE) {
			return this.cache_Table_snvisible_lazy;
		}
		return null;
	}

	/**
	 * @return The list of TABLEs that are visible from outside the DiagLayer.
	 *         It only returns the TABLEs that are defined in or directly
	 *         inherited in the layer or one of the layers inherited by that
	 *         layer.
	 */
	@Override
	public TABLE[] getTable() {
		return this.getTable(CoEnumVisibStatus.SNREF_VISIBLE);
	}

	/**
	 * @return The list of TABLEs with the given visibility status.
	 */
	@Override
	public TABLE[] getTable(CoEnumVisibStatus status) {
		ArrayList<TABLE> al = getTableList(status);
		return al.toArray(new TABLE[al.size()]);
	}

	/**
	 * @param sn
	 *            Shortname of the Table.
	 * @return If no table with this short name is visible from the outside,
	 *         null is returned.
	 */
	@Override
	public TABLE getTableBySN(String sn) {
		return this.cache_TableBySN_snvisible_lazy.get(sn);
	}

	// ##############################################
	// Information for this layer
	// ##############################################

	protected CoEnumDiagLayerTypes getDiagLayerType() {
		// Maps the element class to the layer kind; an unknown class fails the assertion or
		// returns null.
		if (this.xelement instanceof ECUSHAREDDATA) {
			return CoEnumDiagLayerTypes.ECU_SHARED_DATA;
		}
		if (this.xelement instanceof ECUVARIANT) {
			return CoEnumDiagLayerTypes.ECU_VARIANT;
		}
		if (this.xelement instanceof BASEVARIANT) {
			return CoEnumDiagLayerTypes.BASE_VARIANT;
		}
		if (this.xelement instanceof FUNCTIONALGROUP) {
			return CoEnumDiagLayerTypes.FUNCTIONAL_GROUP;
		}
		if (this.xelement instanceof PROTOCOL) {
			return CoEnumDiagLayerTypes.PROTOCOL;
		}
		assert (false);
		return null;
	}

	/**
	 * XmlObjects marked as selected.
	 */
	private Set<XmlObject> selectedObjects = new HashSet<XmlObject>();

	/**
	 * XmlObjects marked as checked.
	 */
	private Set<XmlObject> checkedObjects = new HashSet<XmlObject>();

	/**
	 * Rank used by compareTo: ECU-SHARED-DATA 0, PROTOCOL 1, FUNCTIONAL-GROUP 2, BASE-VARIANT 3,
	 * ECU-VARIANT 4, and 9 for an unknown class. The ranks are small, so the subtraction in
	 * compareTo cannot overflow.
	 */
	private int getCompareValue() {
		if (this.xelement instanceof ECUSHAREDDATA) {
			return 0;
		}
		if (this.xelement instanceof ECUVARIANT) {
			return 4;
		}
		if (this.xelement instanceof BASEVARIANT) {
			return 3;
		}
		if (this.xelement instanceof FUNCTIONALGROUP) {
			return 2;
		}
		if (this.xelement instanceof PROTOCOL) {
			return 1;
		}
		assert (false);
		return 9;
	}

	/**
	 * Defines the ascending order shared->prot->funct->base variants->ecu
	 * variants
	 */
	@Override
	public int compareTo(Object cdl) {
		if (cdl instanceof CoDiagLayer) {
			// Example: an ECU variant against a protocol gives 4 - 1 = 3, so the ECU variant sorts
			// after it; two layers of the same kind compare equal. Any argument that is not a
			// CoDiagLayer gives 9.
			return this.getCompareValue() - ((CoDiagLayer) cdl).getCompareValue();
		}
		assert (false);
		return 9;
	}

	/**
	 * Bit range of one encoded item: minLength and maxLength, where a maxLength of -1 means no
	 * upper bound. Instances are mutable and several methods change returned objects in place, so
	 * one instance must not be shared between two results.
	 */
	private class LengthInfo {
		LengthInfo(long min, long max) {
			this.minLength = min;
			this.maxLength = max;
		}

		long minLength = -1;
		long maxLength = -1;
	}

	/**
	 * A DATA-OBJECT-PROP takes its length from its DIAG-CODED-TYPE.
	 */
	private LengthInfo get2BitLength(DATAOBJECTPROP dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		return this.get2BitLength(dop.getDIAGCODEDTYPE());
	}

	/**
	 * Covers every row's structure: rows come from TABLE-ROWs and TABLE-ROW-REFs, the smallest row
	 * minimum and the largest row maximum, an open one (-1) above all, are kept, and a min of -2
	 * marks that no row was measured yet. A table without rows gives (0,0). Example: rows of (8,8)
	 * and (16,24) bits give (8,24). Rows whose STRUCTURE-REF does not resolve to a BASIC-STRUCTURE
	 * are skipped, and a table whose rows are all skipped gives (0,0) as well.
	 */
	private LengthInfo get2BitLength(TABLE dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		long min = -2, max = 0;
		ICoProject proj = this.projectItem.getCoProject();
		ArrayList<TABLEROW> trows = new ArrayList<TABLEROW>();
		trows.addAll(dop.getTABLEROWList());
		for (ODXLINK trowref : dop.getTABLEROWREFList()) {
			XmlObject xo = proj.getLinkTarget(trowref);
			if (xo instanceof TABLEROW) {
				trows.add((TABLEROW) xo);
			}
		}
		if (trows.size() == 0) {
			return new LengthInfo(0, 0);
		}
		for (TABLEROW trow : trows) {
			XmlObject xo = proj.getLinkTarget(trow.getSTRUCTUREREF());
			if (!(xo instanceof BASICSTRUCTURE)) {
				continue;
			}
			LengthInfo li = this.get2BitLength((BASICSTRUCTURE) xo);
			if (min == -2) {
				min = li.minLength;
				max = li.maxLength;
			} else {
				if (li.minLength < min) {
					min = li.minLength;
				}
				if (max != -1 && (li.maxLength == -1 || li.maxLength > max)) {
					max = li.maxLength;
				}
			}
		}
		return new LengthInfo(min == -2 ? 0 : min, max);
	}

	/**
	 * Spans the switch key and the longest case. The key's range is shifted by its BYTE-POSITION*8
	 * plus BIT-POSITION; case structures, default case included, combine to min-of-min and
	 * max-of-max and are shifted by the mux BYTE-POSITION*8; each bound is then raised to the
	 * key's end if that is larger; an open case maximum (-1) stays open. Example: an 8-bit key at
	 * byte 0 gives (8,8); cases (16,16) and (24,32) with mux BYTE-POSITION 1 give (24,40), which
	 * stays.
	 */
	private LengthInfo get2BitLength(MUX dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		long offset = dop.getSWITCHKEY().getBYTEPOSITION() * 8;
		if (dop.getSWITCHKEY().isSetBITPOSITION()) {
			offset += dop.getSWITCHKEY().getBITPOSITION();
		}
		// An unresolved key DOP or case structure raises CoInvalidOdxDataException instead of
		// being skipped.
		XmlObject xo = this.projectItem.getCoProject().getLinkTarget(dop.getSWITCHKEY().getDATAOBJECTPROPREF());
		if (xo == null) {
			throw new CoInvalidOdxDataException("Target of odxlink not found.");
		}
		LengthInfo lengthOfKey = this.get2BitLength((DATAOBJECTPROP) xo);
		lengthOfKey.minLength += offset;
		lengthOfKey.maxLength += offset;
		ArrayList<LengthInfo> bitlength = new ArrayList<LengthInfo>();
		if (dop.isSetDEFAULTCASE() && dop.getDEFAULTCASE().isSetSTRUCTUREREF()) {
			xo = this.projectItem.getCoProject().getLinkTarget(dop.getDEFAULTCASE().getSTRUCTUREREF());
			if (xo == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}
			bitlength.add(this.get2BitLength((BASICSTRUCTURE) xo));
		}
		if (dop.isSetCASES()) {
			for (CASE cas : dop.getCASES().getCASEList()) {
				if (!cas.isSetSTRUCTUREREF()) {
					continue;
				}
				xo = this.projectItem.getCoProject().getLinkTarget(cas.getSTRUCTUREREF());
				if (xo == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				bitlength.add(this.get2BitLength((BASICSTRUCTURE) xo));
			}
		}
		// Without any case structure the mux measures as just the positioned key.
		if (bitlength.size() == 0) {
			return lengthOfKey;
		} else {
			// The first case's instance is reused as the accumulator; get2BitLength returns a
			// fresh object per call, so changing it touches nothing shared.
			LengthInfo retval = bitlength.get(0);
			for (LengthInfo li : bitlength) {
				if (li.minLength < retval.minLength) {
					retval.minLength = li.minLength;
				}
				if (retval.maxLength != -1 && (li.maxLength == -1 || li.maxLength > retval.maxLength)) {
					retval.maxLength = li.maxLength;
				}
			}
			retval.minLength += dop.getBYTEPOSITION() * 8;
			retval.maxLength += retval.maxLength == -1 ? 0 : dop.getBYTEPOSITION() * 8;
			if (lengthOfKey.minLength > retval.minLength) {
				retval.minLength = lengthOfKey.minLength;
			}
			if (retval.maxLength != -1 && lengthOfKey.maxLength > retval.maxLength) {
				retval.maxLength = lengthOfKey.maxLength;
			}
			return retval;
		}
	}

	/**
	 * Measures the field kinds. STATIC-FIELD uses ITEM-BYTE-SIZE*8*FIXED-NUMBER-OF-ITEMS for both
	 * bounds, e.g. 4 bytes times 3 items is 96 bits. DYNAMIC-END-MARKER-FIELD takes the end marker
	 * DOP's minimum with no upper bound. Any other FIELD subtype raises CoInvalidOdxDataException.
	 */
	private LengthInfo get2BitLength(FIELD dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		if (dop instanceof STATICFIELD) {
			STATICFIELD dopt = (STATICFIELD) dop;
			long minmax = dopt.getITEMBYTESIZE() * 8 * dopt.getFIXEDNUMBEROFITEMS();
			return new LengthInfo(minmax, minmax);
		} else if (dop instanceof DYNAMICENDMARKERFIELD) {
			XmlObject xo = this.projectItem.getCoProject().getLinkTarget(((DYNAMICENDMARKERFIELD) dop).getDATAOBJECTPROPREF());
			if (xo == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}
			long min = this.get2BitLength((DATAOBJECTPROP) xo).minLength;
			return new LengthInfo(min, -1);
		} else if (dop instanceof DYNAMICLENGTHFIELD) {
			DYNAMICLENGTHFIELD dopt = (DYNAMICLENGTHFIELD) dop;
			long min1 = dopt.getOFFSET() * 8;
			DETERMINENUMBEROFITEMS dnoi = dopt.getDETERMINENUMBEROFITEMS();
			long min2 = dnoi.getBYTEPOSITION() * 8;
			if (dnoi.isSetBITPOSITION()) {
				min2 += dnoi.getBITPOSITION();
			}
			XmlObject xo = this.projectItem.getCoProject().getLinkTarget(dnoi.getDATAOBJECTPROPREF());
			if (xo == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}
			min2 += this.get2BitLength((DATAOBJECTPROP) xo).minLength;
			return new LengthInfo((min1 > min2 ? min1 : min2), -1);
		} else if (dop instanceof ENDOFPDUFIELD) {
			ENDOFPDUFIELD dopt = (ENDOFPDUFIELD) dop;
			XmlObject xo = null;
			if (dopt.isSetBASICSTRUCTUREREF()) {
				xo = this.projectItem.getCoProject().getLinkTarget(dopt.getBASICSTRUCTUREREF());
			} else if (dopt.isSetENVDATADESCREF()) {
				xo = this.projectItem.getCoProject().getLinkTarget(dopt.getENVDATADESCREF());
			}
			if (xo == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}
			long min = 0, max = -1;
			if (dopt.isSetMINNUMBEROFITEMS()) {
				min = dopt.getMINNUMBEROFITEMS() * (xo instanceof ENVDATADESC ? this.get2BitLength((ENVDATADESC) xo) : this.get2BitLength((BASICSTRUCTURE) xo)).minLength;
			}
			if (dopt.isSetMAXNUMBEROFITEMS()) {
				max = (xo instanceof ENVDATADESC ? this.get2BitLength((ENVDATADESC) xo) : this.get2BitLength((BASICSTRUCTURE) xo)).maxLength;
				max = max == -1 ? -1 : dopt.getMAXNUMBEROFITEMS() * max;
			}
			return new LengthInfo(min, max);
		} else {
			throw new CoInvalidOdxDataException("Unknown FIELD type.");
		}
	}

	/**
	 * Measures the ENV-DATAs of a description, inline ones before referenced ones. Each ENV-DATA
	 * without ALL-VALUE widens the min/max range, which stays (0,0) when there is none; the
	 * ALL-VALUE entry, rounded up to whole bytes, becomes an offset added to both bounds, wherever
	 * it stands. Example: an ALL-VALUE entry of 13 bits rounds to 16 and shifts the range by 16.
	 * An open maximum (-1) of any entry leaves the maximum open.
	 */
	private LengthInfo get2BitLength(ENVDATADESC dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		long offsetMin = 0, offsetMax = 0;
		long min = -2, max = 0;
		List<ENVDATA> envDataList = new ArrayList<ENVDATA>(dop.getENVDATAS().getENVDATAList());
		for (ODXLINK envref : dop.getENVDATAS().getENVDATAREFList()) {
			XmlObject xo = this.projectItem.getCoProject().getLinkTarget(envref);
			if (xo instanceof ENVDATA) {
				envDataList.add((ENVDATA) xo);
			}
		}
		for (ENVDATA env : envDataList) {
			if (env.isSetALLVALUE()) {
				LengthInfo length = this.get2BitLength(env);
				// Rounds up to a byte boundary: 13 gives 13/8*8+8 = 16, while 16 stays 16.
				offsetMin = (length.minLength % 8) == 0 ? length.minLength : (length.minLength / 8) * 8 + 8;
				offsetMax = length.maxLength == -1 || (length.maxLength % 8) == 0 ? length.maxLength : (length.maxLength / 8) * 8 + 8;
				continue;
			}
			LengthInfo length = this.get2BitLength(env);
			if (min == -2) {
				min = length.minLength;
				max = length.maxLength;
			} else {
				if (length.minLength < min) {
					min = length.minLength;
				}
				if (max != -1 && (length.maxLength == -1 || length.maxLength > max)) {
					max = length.maxLength;
				}
			}
		}
		return new LengthInfo(offsetMin + (min == -2 ? 0 : min), offsetMax == -1 || max == -1 ? -1 : offsetMax + max);
	}

	/**
	 * LEADING-LENGTH-INFO-TYPE gives its BIT-LENGTH as minimum with no maximum;
	 * MIN-MAX-LENGTH-TYPE gives MIN-LENGTH*8 and MAX-LENGTH*8 or an open maximum, e.g. 2 and 10
	 * bytes give (16,80); PARAM-LENGTH-INFO-TYPE gives (0,-1); STANDARD-LENGTH-TYPE gives
	 * BIT-LENGTH for both bounds. Any other coded type raises CoInvalidOdxDataException.
	 */
	private LengthInfo get2BitLength(DIAGCODEDTYPE dct) throws CoInvalidParameterException, CoInvalidOdxDataException {
		if (dct instanceof LEADINGLENGTHINFOTYPE) {
			long min = ((LEADINGLENGTHINFOTYPE) dct).getBITLENGTH();
			return new LengthInfo(min, -1);
		} else if (dct instanceof MINMAXLENGTHTYPE) {
			MINMAXLENGTHTYPE dctt = (MINMAXLENGTHTYPE) dct;
			long min = dctt.getMINLENGTH() * 8;
			long max = dctt.isSetMAXLENGTH() ? dctt.getMAXLENGTH() * 8 : -1;
			return new LengthInfo(min, max);
		} else if (dct instanceof PARAMLENGTHINFOTYPE) {
			return new LengthInfo(0, -1);
		} else if (dct instanceof STANDARDLENGTHTYPE) {
			STANDARDLENGTHTYPE dctt = (STANDARDLENGTHTYPE) dct;
			long minmax = dctt.getBITLENGTH();
			return new LengthInfo(minmax, minmax);
		} else {
			throw new CoInvalidOdxDataException("Unknown DIAGCODEDTYPE.");
		}
	}

	/**
	 * A set BYTE-SIZE fixes both bounds and takes precedence over the params, e.g. BYTE-SIZE 3
	 * gives (24,24).
	 */
	private LengthInfo get2BitLength(BASICSTRUCTURE dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		if (dop.isSetBYTESIZE()) {
			long minmax = dop.getBYTESIZE() * 8;
			return new LengthInfo(minmax, minmax);
		} else {
			return this.get2BitLength(dop.getPARAMS());
		}
	}

	/**
	 * Computes where the params of one level end, takes the furthest end as the length and rounds
	 * it up to whole bytes. A param with BYTE-POSITION ends at its byte and bit position plus its
	 * own length and becomes the running end; a param without one starts at the running end plus
	 * its BIT-POSITION. An empty list gives (0,0).
	 */
	private LengthInfo get2BitLength(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException {
		ArrayList<LengthInfo> paramEndPositions = new ArrayList<LengthInfo>();
		LengthInfo lastParameterInfo = null;
		for (PARAM strucParam : params.getPARAMList()) {
			long bitOffset = 0;
			LengthInfo lengthInfo = this.get2BitLength(strucParam);
			if ((strucParam instanceof POSITIONABLEPARAM) && ((POSITIONABLEPARAM) strucParam).isSetBYTEPOSITION()) {
				bitOffset += ((POSITIONABLEPARAM) strucParam).getBYTEPOSITION() * 8;
				if (((POSITIONABLEPARAM) strucParam).isSetBITPOSITION()) {
					bitOffset += ((POSITIONABLEPARAM) strucParam).getBITPOSITION();
				}
				// The running end is the very object stored for this positioned param, so
				// advancing it below for following params without BYTE-POSITION also raises this
				// stored entry.
				lastParameterInfo = new LengthInfo(bitOffset + lengthInfo.minLength, lengthInfo.maxLength == -1 ? -1 : bitOffset + lengthInfo.maxLength);
				paramEndPositions.add(lastParameterInfo);
				continue;
			}
			// Parameters without byte position follow the previous parameter
			if (strucParam instanceof POSITIONABLEPARAM) {
				bitOffset += ((POSITIONABLEPARAM) strucParam).getBITPOSITION();
			}
			if (lastParameterInfo == null) {
				lastParameterInfo = new LengthInfo(0, 0);
			}
			// The end recorded here uses the running end unrounded; afterwards the running end is
			// rounded up to a byte boundary and advanced by this param. Example: an 8-bit param at
			// byte 1 ends at 16; a following 4-bit param with BIT-POSITION 0 records 20 and moves
			// the running end to 20; the largest end, 20, rounds up to a result of 24.
			paramEndPositions.add(new LengthInfo(lastParameterInfo.minLength + bitOffset + lengthInfo.minLength, lastParameterInfo.maxLength == -1
					|| lengthInfo.maxLength == -1 ? -1 : lastParameterInfo.maxLength + bitOffset + lengthInfo.maxLength));
			if ((lastParameterInfo.minLength % 8) > 0) {
				lastParameterInfo.minLength = (lastParameterInfo.minLength / 8) * 8 + 8;
			}
			if ((lastParameterInfo.maxLength % 8) > 0) {
				lastParameterInfo.maxLength = (lastParameterInfo.maxLength / 8) * 8 + 8;
			}
			lastParameterInfo.minLength += bitOffset + lengthInfo.minLength;
			lastParameterInfo.maxLength += bitOffset + lengthInfo.maxLength;
		}
		if (paramEndPositions.size() == 0) {
			return new LengthInfo(0, 0);
		}
		// Both bounds take the largest end over all params, since the level reaches as far as its
		// furthest param, and an open end (-1) outranks every other; the first entry is reused as
		// the accumulator.
		LengthInfo retval = paramEndPositions.get(0);
		for (LengthInfo li : paramEndPositions) {
			if (li.minLength > retval.minLength) {
				retval.minLength = li.minLength;
			}
			if (retval.maxLength != -1 && (li.maxLength == -1 || li.maxLength > retval.maxLength)) {
				retval.maxLength = li.maxLength;
			}
		}
		// Final rounding to whole bytes, e.g. an end of 20 bits becomes 24.
		if ((retval.minLength % 8) > 0) {
			retval.minLength = (retval.minLength / 8) * 8 + 8;
		}
		if ((retval.maxLength % 8) > 0) {
			retval.maxLength = (retval.maxLength / 8) * 8 + 8;
		}
		return retval;
	}

	/**
	 * A DTC-DOP takes its length from its DIAG-CODED-TYPE.
	 */
	private LengthInfo get2BitLength(DTCDOP dop) throws CoInvalidParameterException, CoInvalidOdxDataException {
		return this.get2BitLength(dop.getDIAGCODEDTYPE());
	}

	/**
	 * Measures one param by kind, without its position; get2BitLength(PARAMS) adds positions.
	 * Param kinds, or DOP kinds, not handled here fall through to the exception at the end.
	 */
	private LengthInfo get2BitLength(PARAM param) throws CoInvalidParameterException, CoInvalidOdxDataException {
		// VALUE params are measured through their DOP, whatever its kind; a VALUE without a
		// resolvable DOP is an error.
		if (param instanceof VALUE) {
			DOPBASE dop = this.getDopBaseOfParam(param);
			if (dop == null) {
				throw new CoInvalidOdxDataException("Parameter has no DOP.");
			}
			if (dop instanceof DATAOBJECTPROP) {
				return this.get2BitLength((DATAOBJECTPROP) dop);
			} else if (dop instanceof TABLE) {
				return this.get2BitLength((TABLE) dop);
			} else if (dop instanceof MUX) {
				return this.get2BitLength((MUX) dop);
			} else if (dop instanceof FIELD) {
				return this.get2BitLength((FIELD) dop);
			} else if (dop instanceof ENVDATADESC) {
				return this.get2BitLength((ENVDATADESC) dop);
			} else if (dop instanceof DTCDOP) {
				return this.get2BitLength((DTCDOP) dop);
			} else if (dop instanceof BASICSTRUCTURE) {
				return this.get2BitLength((BASICSTRUCTURE) dop);
			}
		} else if (param instanceof RESERVED) {
			long minmax = ((RESERVED) param).getBITLENGTH();
			return new LengthInfo(minmax, minmax);
		} else if (param instanceof CODEDCONST) {
			return this.get2BitLength(((CODEDCONST) param).getDIAGCODEDTYPE());
		} else if ((param instanceof SYSTEM) || (param instanceof PHYSCONST) || (param instanceof LENGTHKEY)) {
			DOPBASE dopbase = this.getDopBaseOfParam(param);
			if (dopbase instanceof DATAOBJECTPROP) {
				DATAOBJECTPROP dop = (DATAOBJECTPROP) this.getDopBaseOfParam(param);
				if (dop == null) {
					throw new CoInvalidOdxDataException("Parameter has no DOP.");
				}
				return this.get2BitLength(dop);
			} else if (dopbase instanceof MUX) {
				return this.get2BitLength((MUX) dopbase);
			}
		} else if (param instanceof MATCHINGREQUESTPARAM) {
			// MATCHING-REQUEST-PARAM gives BYTE-LENGTH*8 for both bounds.
			long minmax = ((MATCHINGREQUESTPARAM) param).getBYTELENGTH() * 8;
			return new LengthInfo(minmax, minmax);
		} else if (param instanceof TABLEKEY) {
			TABLEKEY paramt = (TABLEKEY) param;
			XmlObject xo = null;
			if (paramt.isSetTABLEREF()) {
				if (paramt.isSetTABLEREF()) {
					xo = this.projectItem.getCoProject().getLinkTarget(paramt.getTABLEREF());
				}
				if (xo == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				if (((TABLE) xo).isSetKEYDOPREF()) {
					xo = this.projectItem.getCoProject().getLinkTarget(((TABLE) xo).getKEYDOPREF());
					if (xo == null) {
						throw new CoInvalidOdxDataException("Target of odxlink not found.");
					}
					return this.get2BitLength((DATAOBJECTPROP) xo);
				} else {
					throw new CoInvalidOdxDataException("TABLE is used by a PARAM but has no KeyDOP.");
				}
			} else if (paramt.isSetTABLEROWREF()) {
				if (paramt.isSetTABLEROWREF()) {
					xo = this.projectItem.getCoProject().getLinkTarget(paramt.getTABLEROWREF());
				}
				if (xo == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				XmlCursor cursor = ((TABLEROW) xo).newCursor();
				cursor.toParent();
				xo = cursor.getObject();
				cursor.dispose();
				if (((TABLE) xo).isSetKEYDOPREF()) {
					xo = this.projectItem.getCoProject().getLinkTarget(((TABLE) xo).getKEYDOPREF());
					if (xo == null) {
						throw new CoInvalidOdxDataException("Target of odxlink not found.");
					}
					return this.get2BitLength((DATAOBJECTPROP) xo);
				} else {
					throw new CoInvalidOdxDataException("TABLE is used by a PARAM but has no KeyDOP.");
				}
			} else {
				throw new CoInvalidOdxDataException("TABLE-KEY parameter references neither a TABLE nor a TABLE-ROW.");
			}
		} else if (param instanceof TABLESTRUCT) {
			TABLESTRUCT tabstruct = (TABLESTRUCT) param;
			XmlObject xo = null;
			Object linkTarget = (TABLEKEY) getLinkTarget(tabstruct.getTABLEKEYREF());
			if (linkTarget == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}

			if (((TABLEKEY) linkTarget).isSetTABLEROWREF()) {
				if (((TABLEKEY) linkTarget).isSetTABLEROWREF()) {
					linkTarget = this.projectItem.getCoProject().getLinkTarget(((TABLEKEY) linkTarget).getTABLEROWREF());
				}
				if (linkTarget == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				TABLEROW trow = (TABLEROW) linkTarget;
				xo = this.projectItem.getCoProject().getLinkTarget(((TABLEROW) linkTarget).getSTRUCTUREREF());
				if (xo == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				return this.get2BitLength((BASICSTRUCTURE) xo);
			} else if (((TABLEKEY) linkTarget).isSetTABLEREF()) {
				if (((TABLEKEY) linkTarget).isSetTABLEREF()) {
					linkTarget = this.projectItem.getCoProject().getLinkTarget(((TABLEKEY) linkTarget).getTABLEREF());
				}
				if (linkTarget == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				return this.get2BitLength((TABLE) linkTarget);
			}
		} else if (param instanceof TABLEENTRY) {
			XmlObject xo = this.projectItem.getCoProject().getLinkTarget(((TABLEENTRY) param).getTABLEROWREF());
			if (xo == null) {
				throw new CoInvalidOdxDataException("Target of odxlink not found.");
			}
			LengthInfo keylength = null, struclength = null;
			if (((TABLEENTRY) param).getTARGET() != ROWFRAGMENT.KEY) {
				xo = this.projectItem.getCoProject().getLinkTarget(((TABLEROW) xo).getSTRUCTUREREF());
				if (!(xo instanceof BASICSTRUCTURE)) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				keylength = this.get2BitLength((BASICSTRUCTURE) xo);
			} else if (((TABLEENTRY) param).getTARGET() != ROWFRAGMENT.STRUCT) {
				XmlCursor cursor = ((TABLEROW) xo).newCursor();
				cursor.toParent();
				xo = cursor.getObject();
				cursor.dispose();
				if (!((TABLE) xo).isSetKEYDOPREF()) {
					throw new CoInvalidOdxDataException("TABLE is used by a PARAM but has no KeyDOP.");
				}
				xo = this.projectItem.getCoProject().getLinkTarget(((TABLE) xo).getKEYDOPREF());
				if (xo == null) {
					throw new CoInvalidOdxDataException("Target of odxlink not found.");
				}
				struclength = this.get2BitLength((DATAOBJECTPROP) xo);
			}
			if (keylength == null) {
				return struclength;
			} else if (struclength == null) {
				return keylength;
			} else {
				long min = (keylength.minLength % 8) == 0 ? keylength.minLength : (keylength.minLength / 8) * 8 + 8 + struclength.minLength;
				long max = (keylength.maxLength % 8) == 0 ? keylength.maxLength : (keylength.maxLength / 8) * 8 + 8 + struclength.maxLength;
				return new LengthInfo(min, max);
			}
		} else if (param instanceof DYNAMIC) {
			return new LengthInfo(0, -1);
		}
		throw new CoInvalidOdxDataException("Unknown PARAM type " + param.getClass().getName());
	}

	/**
	 * INPUT-PARAM and OUTPUT-PARAM name their DOP through DOP-BASE-REF, resolved project-wide with
	 * no SNREF form.
	 */
	private DOPBASE getDopBaseOfParam(INPUTPARAM param) {
		return (DOPBASE) this.projectItem.getCoProject().getLinkTarget(param.getDOPBASEREF());
	}

	private DOPBASE getDopBaseOfParam(OUTPUTPARAM param) {
		return (DOPBASE) this.projectItem.getCoProject().getLinkTarget(param.getDOPBASEREF());
	}

	/**
	 * Finds a param's DOP: a DOP-REF is resolved project-wide and preferred over a DOP-SNREF,
	 * which is looked up among this layer's visible DOPs; with neither, null. SYSTEM and
	 * LENGTH-KEY results are cast to DATA-OBJECT-PROP.
	 */
	private DOPBASE getDopBaseOfParam(PARAM param) throws CoInvalidParameterException {
		CoProject project = this.projectItem.getCoProject();
		if (param instanceof VALUE) {
			VALUE paramt = (VALUE) param;
			if (paramt.isSetDOPREF()) {
				return (DOPBASE) project.getLinkTarget(paramt.getDOPREF());
			} else if (paramt.isSetDOPSNREF()) {
				return this.getDopBaseBySN(paramt.getDOPSNREF().getSHORTNAME());
			} else {
				return null;
			}
		} else if (param instanceof SYSTEM) {
			SYSTEM paramt = (SYSTEM) param;
			if (paramt.isSetDOPREF()) {
				return (DATAOBJECTPROP) project.getLinkTarget(paramt.getDOPREF());
			} else if (paramt.isSetDOPSNREF()) {
				return (DATAOBJECTPROP) this.getDopBaseBySN(paramt.getDOPSNREF().getSHORTNAME());
			} else {
				return null;
			}
		} else if (param instanceof PHYSCONST) {
			PHYSCONST paramt = (PHYSCONST) param;
			if (paramt.isSetDOPREF()) {
				return (DOPBASE) project.getLinkTarget(paramt.getDOPREF());
			} else if (paramt.isSetDOPSNREF()) {
				return this.getDopBaseBySN(paramt.getDOPSNREF().getSHORTNAME());
			} else {
				return null;
			}
		} else if (param instanceof LENGTHKEY) {
			LENGTHKEY paramt = (LENGTHKEY) param;
			if (paramt.isSetDOPREF()) {
				return (DATAOBJECTPROP) project.getLinkTarget(paramt.getDOPREF());
			} else if (paramt.isSetDOPSNREF()) {
				return (DATAOBJECTPROP) this.getDopBaseBySN(paramt.getDOPSNREF().getSHORTNAME());
			} else {
				return null;
			}
		} else if (param instanceof TABLEKEY) {
			TABLEKEY paramt = (TABLEKEY) param;
			if (paramt.isSetTABLEREF()) {
				XmlObject xo = this.projectItem.getCoProject().getLinkTarget(paramt.getTABLEREF());
				if (xo != null) {
					if (((TABLE) xo).isSetKEYDOPREF()) {
						return (DATAOBJECTPROP) this.projectItem.getCoProject().getLinkTarget(((TABLE) xo).getKEYDOPREF());
					}
				}
			} else if (paramt.isSetTABLEROWREF()) {
				XmlObject xo = this.projectItem.getCoProject().getLinkTarget(paramt.getTABLEROWREF());
				if (xo != null) {
					XmlCursor cursor = ((TABLEROW) xo).newCursor();
					cursor.toParent();
					xo = cursor.getObject();
					cursor.dispose();
					return (DATAOBJECTPROP) this.projectItem.getCoProject().getLinkTarget(((TABLE) xo).getKEYDOPREF());
				}
			}
		} else if (param instanceof TABLESTRUCT) {
			TABLESTRUCT paramt = (TABLESTRUCT) param;
			TABLEKEY tabkeyParam = null;
			TABLEROW tabrow = null;
			tabkeyParam = (TABLEKEY) this.projectItem.getCoProject().getLinkTarget(paramt.getTABLEKEYREF());
			if (tabkeyParam.isSetTABLEROWREF()) {
				if (tabkeyParam.isSetTABLEROWREF()) {
					tabrow = (TABLEROW) this.projectItem.getCoProject().getLinkTarget(tabkeyParam.getTABLEROWREF());
				}
			}
			return null;
		}
		// Thrown for PARAM kinds that carry no DOP, such as RESERVED or CODED-CONST.
		throw new CoInvalidParameterException("The PARAM type doesn't have a DOP-BASE.");
	}

	/**
	 * @param params
	 *            A list of parameters that are located at the same level.
	 * @return The lenth of the given list in bits or -1 if different possible
	 *         lengths are possible.
	 * @throws CoInvalidOdxDataException
	 * @throws CoInvalidParameterException
	 */
	@Override
	public long getBitLength(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException {
		// Fixed length only when both bounds agree: (16,16) gives 16, while (16,-1) or (16,24)
		// gives -1.
		LengthInfo li = this.get2BitLength(params);
		if (li.minLength == li.maxLength) {
			return li.minLength;
		} else {
			return -1;
		}
	}

	/**
	 * @param params
	 *            A list of parameters that are located at the same level.
	 * @return The minimal bit-length of all variants that are possible for the
	 *         given parameters.
	 * @throws CoInvalidOdxDataException
	 * @throws CoInvalidParameterException
	 */
	@Override
	public long getBitLengthMin(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException {
		// The PARAMS walk has already rounded this bound up to whole bytes.
		return this.get2BitLength(params).minLength;
	}

	/**
	 * @param params
	 *            A list of parameters that are located at the same level.
	 * @return The maximal bit-length of all variants that are possible for the
	 *         given parameters. -1 if the length isn't fixed.
	 * @throws CoInvalidOdxDataException
	 * @throws CoInvalidParameterException
	 */
	@Override
	public long getBitLengthMax(PARAMS params) throws CoInvalidParameterException, CoInvalidOdxDataException {
		// Same walk as getBitLengthMin, taking the upper bound instead.
		return this.get2BitLength(params).maxLength;
	}

	/**
	 * @param param
	 *            A param element used to retrieve the maximal and minimal length
	 *            of the given param.
	 * @return The minimal bit-length (in case of min byte-size / max-length
	 *         this is used for the min) of the given parameter.
	 * @throws CoInvalidOdxDataException
	 * @throws CoInvalidParameterException
	 */
	public long getBitLengthMin(PARAM param) throws CoInvalidParameterException, CoInvalidOdxDataException {
		// Unlike the PARAMS overloads, the single-param result has no position offset and no byte
		// rounding, e.g. a 4-bit RESERVED param gives 4.
		return this.get2BitLength(param).minLength;
	}

	/**
	 * @param param
	 *            A param element used to retrieve the maximal and minimal length
	 *            of the given param.
	 * @return The maximal bit-length of the given parameter. -1 if the length
	 *         isn't fixed.
	 * @throws CoInvalidOdxDataException
	 * @throws CoInvalidParameterException
	 */
	public long getBitLengthMax(PARAM param) throws CoInvalidParameterException, CoInvalidOdxDataException {
		return this.get2BitLength(param).maxLength;
	}

	/**
	 * This call will check recursively for used objects by using the given
	 * object as start point from the given object. If for example a DOP is given
	 * all STRUCTUREs and DOPs used from the given one are returned.
	 * 
	 * @param object
	 *            Any object that has references to other objects, for example a
	 *            DIAGCOMM.
	 * @return The DIAGCOMM and all objects that are defined from the DIAGCOMM by
	 *         using all references recursively. If a cycle occurs in the
	 *         recursion an exception is thrown with a hint of the cycles.
	 * @throws CoReferenceCycleException
	 * @throws CoInvalidParameterException
	 */
	@Override
	public Set<XmlObject> getObjectsUsedBy(XmlObject object) throws CoInvalidParameterException, CoReferenceCycleException {
		// The local set shadows the field of the same name, so each call starts empty and leaves
		// the selected marks untouched.
		HashSet<XmlObject> selectedObjects = new HashSet<XmlObject>();
		int depth = 0;
		// The start object is both the first node and the cycle sentinel.
		this.getObjectsUsedByRecursive(object, object, depth, selectedObjects);
		return selectedObjects;
	}

	/**
	 * Depth-first, adding each object after its children. Because an object is marked only after
	 * its sub-elements, a loop that avoids the start object is not stopped by the contains check
	 * and ends at the depth limit instead.
	 */
	private void getObjectsUsedByRecursive(XmlObject object, XmlObject startpoint, int depth, HashSet<XmlObject> selectedObjects)
			throws CoInvalidParameterException, CoReferenceCycleException {
		if (selectedObjects.contains(object)) {
			return;
		}
		// Now call recursively all subelements and then add the current element
		for (XmlObject xo : this.getSubElements(object)) {
			// A reference back to the start is a cycle (code 1); when the depth exceeds 50 and the
			// object still has sub-elements, code 2 is raised.
			if (xo == startpoint) {
				throw new CoReferenceCycleException(1, "Cycle found while following the references path.");
			}
			if (depth > 50) {
				throw new CoReferenceCycleException(2, "References path too long.");
			}
			this.getObjectsUsedByRecursive(xo, startpoint, depth + 1, selectedObjects);
		}
		selectedObjects.add(object);
	}

	@SuppressWarnings("unchecked")
	public Set<XmlObject> getSubElements(XmlObject xo) throws CoInvalidParameterException {
		// Null selects a HashSet result, so duplicates collapse and no order is kept.
		return (Set<XmlObject>) this.getSubElements(xo, null);
	}

	/**
	 * This call will check recursively for used objects by using the given
	 * object as start point from the given object. If for example a DOP is given
	 * all STRUCTUREs and DOPs used from the given one are returned.
	 * 
	 * @param object
	 *            Any object that has references to other objects, for example a
	 *            DIAGCOMM.
	 * @return The DIAGCOMM and all objects that are defined from the DIAGCOMM by
	 *         using all references recursively. If a cycle occurs in the
	 *         recursion an exception is thrown with a hint of the cycles.
	 * @throws CoReferenceCycleException
	 * @throws CoInvalidParameterException
	 */
	@Override
	public List<XmlObject> getObjectsUsedByAsList(XmlObject object) throws CoInvalidParameterException, CoReferenceCycleException {
		// Same traversal in list form; objects appear in the order first reached, with the start
		// object first.
		List<XmlObject> selectedObjects = new ArrayList<XmlObject>();
		int depth = 0;
		this.getObjectsUsedByRecursiveAsList(object, object, depth, selectedObjects);
		return selectedObjects;
	}

	/**
	 * The object is added before its children, so any revisit stops at the contains check; a loop
	 * back to the start raises code 1. contains on a list is a linear scan.
	 */
	private void getObjectsUsedByRecursiveAsList(XmlObject object, XmlObject startpoint, int depth, List<XmlObject> selectedObjects)
			throws CoInvalidParameterException, CoReferenceCycleException {
		if (selectedObjects.contains(object)) {
			return;
		}
		selectedObjects.add(object);
		// Now call recursively all subelements
		for (XmlObject xo : this.getSubElementsAsList(object)) {
			if (xo == startpoint) {
				throw new CoReferenceCycleException(1, "Cycle found while following the references path.");
			}
			if (depth > 50) {
				throw new CoReferenceCycleException(2, "References path too long.");
			}
			this.getObjectsUsedByRecursiveAsList(xo, startpoint, depth + 1, selectedObjects);
		}
	}

	/**
	 * @param xo
	 *            A start point object.
	 * @return A list of objects referenced by this one and the XmlObjects which
	 *         define the meaning of this reference.
	 * @throws CoInvalidParameterException
	 */
	public ArrayList<XmlObject> getSubElementsAsList(XmlObject xo) throws CoInvalidParameterException {
		ArrayList<XmlObject> retList = new ArrayList<XmlObject>();
		// A list target keeps insertion order and may hold the same object more than once.
		return (ArrayList<XmlObject>) this.getSubElements(xo, retList);
	}

	/**
	 * Collects the objects one reference step away from xo, chosen by its kind; links that do not
	 * resolve are skipped, and a kind not listed adds nothing. A given retList is filled and
	 * returned, otherwise a new HashSet; a null xo gives a new empty HashSet.
	 */
	private Collection<XmlObject> getSubElements(XmlObject xo, ArrayList<XmlObject> retList) throws CoInvalidParameterException {
		CoProject project = this.projectItem.getCoProject();
		Collection<XmlObject> ret = null;
		if (retList == null) {
			ret = new HashSet<XmlObject>();
		} else {
			ret = retList;
		}
		if (xo == null) {
			return new HashSet<XmlObject>();
		}

		// A DIAG-SERVICE leads to its request and to its positive and negative responses.
		if (xo instanceof DIAGSERVICE) {
			DIAGSERVICE service = (DIAGSERVICE) xo;
			if (service.isSetREQUESTREF()) {
				REQUEST req = (REQUEST) project.getLinkTarget(service.getREQUESTREF());
				if (req != null) {
					ret.add(req);
				}
			}
			if (service.isSetPOSRESPONSEREFS()) {
				for (ODXLINK respref : service.getPOSRESPONSEREFS().getPOSRESPONSEREFList()) {
					RESPONSE resp = (RESPONSE) project.getLinkTarget(respref);
					if (resp != null) {
						ret.add(resp);
					}
				}
			}
			if (service.isSetNEGRESPONSEREFS()) {
				for (ODXLINK respref : service.getNEGRESPONSEREFS().getNEGRESPONSEREFList()) {
					RESPONSE resp = (RESPONSE) project.getLinkTarget(respref);
					if (resp != null) {
						ret.add(resp);
					}
				}
			}
		}

		else if (xo instanceof PARAMS) {
			ret.addAll(((PARAMS) xo).getPARAMList());
		}

		else if (xo instanceof REQUEST) {
			ret.addAll(((REQUEST) xo).getPARAMS().getPARAMList());
		}

		else if (xo instanceof RESPONSE) {
			ret.addAll(((RESPONSE) xo).getPARAMS().getPARAMList());
		}

		else if (xo instanceof SINGLEECUJOB) {
			// A single-ECU job leads to its input and output params, each of which later leads to
			// its DOP.
			SINGLEECUJOB job = (SINGLEECUJOB) xo;
			if (job.isSetINPUTPARAMS()) {
				ret.addAll(job.getINPUTPARAMS().getINPUTPARAMList());
			}
			if (job.isSetOUTPUTPARAMS()) {
				ret.addAll(job.getOUTPUTPARAMS().getOUTPUTPARAMList());
			}
		}

		else if (xo instanceof PARAM) {
			// TABLE-STRUCT leads through its TABLE-KEY to the referenced row's STRUCTURE, or to
			// the whole TABLE; links go through getLinkTarget so -SNREF forms resolve against this
			// layer.
			if (xo instanceof TABLESTRUCT) {
				TABLESTRUCT tabstruct = (TABLESTRUCT) xo;
				TABLEKEY param = null;
				param = (TABLEKEY) this.getLinkTarget(tabstruct.getTABLEKEYREF());
				if (param != null) {
					if (param.isSetTABLEROWREF()) {
						TABLEROW row = (TABLEROW) this.getLinkTarget(param.getTABLEROWREF());
						if (row != null) {
							STRUCTURE struc = (STRUCTURE) this.getLinkTarget(row.getSTRUCTUREREF());
							if (struc != null) {
								ret.add(struc);
							}
						}
					} else if (param.isSetTABLEREF()) {
						TABLE table = (TABLE) this.getLinkTarget(param.getTABLEREF());
						if (table != null) {
							ret.add(table);
						}
					}
				}
			} else if (xo instanceof TABLEKEY) {
				TABLEKEY param = (TABLEKEY) xo;
				if (param.isSetTABLEREF()) {
					TABLE table = (TABLE) this.getLinkTarget(param.getTABLEREF());
					if (table != null) {
						DATAOBJECTPROP dop = (DATAOBJECTPROP) this.getLinkTarget(table.getKEYDOPREF());
						if (dop != null) {
							ret.add(dop);
						}
					}
				} else if (param.isSetTABLEROWREF()) {
					TABLEROW tableRow = (TABLEROW) this.getLinkTarget(param.getTABLEROWREF());
					if (tableRow != null) {
						TABLE table = null;
						XmlCursor c = tableRow.newCursor();
						if (c.toParent()) {
							table = (TABLE) c.getObject();
						}
						c.dispose();

						if (table != null) {
							DATAOBJECTPROP dop = (DATAOBJECTPROP) this.getLinkTarget(table.getKEYDOPREF());
							if (dop != null) {
								ret.add(dop);
							}
						}
					}
				}
			} else if (xo instanceof TABLEENTRY) {
				// TABLE-ENTRY leads to the structure of its row.
				TABLEROW row = (TABLEROW) project.getLinkTarget(((TABLEENTRY) xo).getTABLEROWREF());
				if (row != null) {
					STRUCTURE linkTarget = (STRUCTURE) this.getLinkTarget(row.getSTRUCTUREREF());
					if (linkTarget != null) {
						ret.add(linkTarget);
					}
				}
			}

			else if ((xo instanceof VALUE) || (xo instanceof PHYSCONST) || (xo instanceof SYSTEM) || (xo instanceof LENGTHKEY)) {
				DOPBASE dop = this.getDopBaseOfParam((PARAM) xo);
				if (dop != null) {
					ret.add(dop);
				}
			}
		}

		else if (xo instanceof INPUTPARAM) {
			DOPBASE dop = this.getDopBaseOfParam((INPUTPARAM) xo);
			if (dop != null) {
				ret.add(dop);
			}
		}

		else if (xo instanceof OUTPUTPARAM) {
			DOPBASE dop = this.getDopBaseOfParam((OUTPUTPARAM) xo);
			if (dop != null) {
				ret.add(dop);
			}
		}

		else if (xo instanceof ENVDATA) {
			ret.addAll(((ENVDATA) xo).getPARAMS().getPARAMList());
		}

		else if (xo instanceof ENVDATADESC) {
			ENVDATADESC edd = (ENVDATADESC) xo;
			ret.addAll(edd.getENVDATAS().getENVDATAList());
			for (ODXLINK envref : edd.getENVDATAS().getENVDATAREFList()) {
				XmlObject env = project.getLinkTarget(envref);
				if (env instanceof ENVDATA) {
					ret.add(env);
				}
			}
		}

		else if (xo instanceof STRUCTURE) {
			STRUCTURE s = (STRUCTURE) xo;
			ret.addAll(s.getPARAMS().getPARAMList());
		}

		else if (xo instanceof MUX) {
			// A MUX leads to its switch-key DOP and to the structures of its default case and of
			// each case with a STRUCTURE-REF.
			MUX mux = (MUX) xo;
			DATAOBJECTPROP keyDop = (DATAOBJECTPROP) project.getLinkTarget(mux.getSWITCHKEY().getDATAOBJECTPROPREF());
			if (keyDop != null) {
				ret.add(keyDop);
			}
			if (mux.isSetDEFAULTCASE()) {
				STRUCTURE struc = (STRUCTURE) project.getLinkTarget(mux.getDEFAULTCASE().getSTRUCTUREREF());
				if (struc != null) {
					ret.add(struc);
				}
			}
			if (mux.isSetCASES()) {
				for (CASE c : mux.getCASES().getCASEList()) {
					if (c.isSetSTRUCTUREREF()) {
						STRUCTURE s = (STRUCTURE) project.getLinkTarget(c.getSTRUCTUREREF());
						if (s != null) {
							ret.add(s);
						}
					}
				}
			}
		}

		else if (xo instanceof FIELD) {
			// Dynamic fields add the DOP that marks the end or counts the items; every field adds
			// its item, a BASIC-STRUCTURE or else an ENV-DATA-DESC.
			if (xo instanceof DYNAMICENDMARKERFIELD) {
				DATAOBJECTPROP dop = (DATAOBJECTPROP) project.getLinkTarget(((DYNAMICENDMARKERFIELD) xo).getDATAOBJECTPROPREF());
				if (dop != null) {
					ret.add(dop);
				}
			} else if (xo instanceof DYNAMICLENGTHFIELD) {
				DATAOBJECTPROP dop = (DATAOBJECTPROP) project.getLinkTarget(((DYNAMICLENGTHFIELD) xo).getDETERMINENUMBEROFITEMS()
						.getDATAOBJECTPROPREF());
				if (dop != null) {
					ret.add(dop);
				}
			}
			if (((FIELD) xo).isSetBASICSTRUCTUREREF()) {
				BASICSTRUCTURE struc = (BASICSTRUCTURE) project.getLinkTarget(((FIELD) xo).getBASICSTRUCTUREREF());
				if (struc != null) {
					ret.add(struc);
				}
			} else if (((FIELD) xo).isSetENVDATADESCREF()) {
				ENVDATADESC struc = (ENVDATADESC) project.getLinkTarget(((FIELD) xo).getENVDATADESCREF());
				if (struc != null) {
					ret.add(struc);
				}
			}
		}

		else if (xo instanceof TABLE) {
			// A TABLE leads to its KEY-DOP and to the structure of every row, inline or
			// referenced.
			TABLE table = (TABLE) xo;
			if (table.isSetKEYDOPREF()) {
				DATAOBJECTPROP dop = (DATAOBJECTPROP) project.getLinkTarget(table.getKEYDOPREF());
				if (dop != null) {
					ret.add(dop);
				}
			}
			for (TABLEROW row : table.getTABLEROWList()) {
				STRUCTURE struc = (STRUCTURE) project.getLinkTarget(row.getSTRUCTUREREF());
				if (struc != null) {
					ret.add(struc);
				}
			}
			for (ODXLINK rowref : table.getTABLEROWREFList()) {
				TABLEROW row = (TABLEROW) project.getLinkTarget(rowref);
				if (row != null) {
					STRUCTURE struc = (STRUCTURE) project.getLinkTarget(row.getSTRUCTUREREF());
					if (struc != null) {
						ret.add(struc);
					}
				}
			}
		}

		else if (xo instanceof DATAOBJECTPROP) {
			// A DATA-OBJECT-PROP leads only to its UNIT.
			if (((DATAOBJECTPROP) xo).isSetUNITREF()) {
				UNIT unit = (UNIT) project.getLinkTarget(((DATAOBJECTPROP) xo).getUNITREF());
				if (unit != null) {
					ret.add(unit);
				}
			}
		}

		return ret;
	}

	@Override
	public ArrayList<XmlObject> getParams(INPUTPARAMS inputParams, ArrayList<XmlObject> paramList) {
		// Flattens input params depth-first: each param is appended, then, when its DOP-BASE-REF
		// names a STRUCTURE, that structure's params follow right after it. A null list starts a
		// new one; null params return the list unchanged. Example: inputs I1, whose structure
		// holds P1 and P2, and I2 give I1, P1, P2, I2.
		if (paramList == null) {
			paramList = new ArrayList<XmlObject>();
		}

		if (inputParams == null) {
			return paramList;
		}

		for (INPUTPARAM inputParam : inputParams.getINPUTPARAMList()) {
			paramList.add(inputParam);

			// getLinkTargetByOdxlink is used, so a link without DOCREF resolves in the document of
			// the link itself.
			DOPBASE dopBase = (DOPBASE) this.getLinkTargetByOdxlink(inputParam.getDOPBASEREF());
			if (dopBase instanceof STRUCTURE) {
				this.getParams(((STRUCTURE) dopBase).getPARAMS(), paramList);
			}
		}

		return paramList;
	}

	@Override
	public ArrayList<XmlObject> getParams(OUTPUTPARAMS outputParams, ArrayList<XmlObject> paramList) {
		// Same depth-first flattening for output params, with the same null handling.
		if (paramList == null) {
			paramList = new ArrayList<XmlObject>();
		}

		if (outputParams == null) {
			return paramList;
		}

		for (OUTPUTPARAM outputParam : outputParams.getOUTPUTPARAMList()) {
			paramList.add(outputParam);

			DOPBASE dopBase = (DOPBASE) this.getLinkTargetByOdxlink(outputParam.getDOPBASEREF());
			if (dopBase instanceof STRUCTURE) {
				this.getParams(((STRUCTURE) dopBase).getPARAMS(), paramList);
			}
		}

		return paramList;
	}

	@Override
	public ArrayList<XmlObject> getParams(PARAMS params, ArrayList<XmlObject> paramList) {
		// Same flattening for PARAMS: only VALUE params descend, into a STRUCTURE DOP found by
		// DOP-REF or DOP-SNREF.
		if (paramList == null) {
			paramList = new ArrayList<XmlObject>();
		}

		if (params == null) {
			return paramList;
		}

		for (PARAM param : params.getPARAMList()) {
			paramList.add(param);

			if (param instanceof VALUE) {
				DOPBASE dopBase;
				try {
					dopBase = this.getDopBaseOfParam(param);
				} catch (CoInvalidParameterException e) {
					continue;
				}
				if (dopBase instanceof STRUCTURE) {
					this.getParams(((STRUCTURE) dopBase).getPARAMS(), paramList);
				}
			}
		}

		return paramList;
	}

	@Override
	public BASEVARIANT getBaseVariant() {
		// A base variant returns itself; otherwise the first BASE-VARIANT among its transitive
		// parents, in HashSet iteration order, or null when there is none.
		if (this.xelement instanceof BASEVARIANT) {
			return (BASEVARIANT) this.xelement;
		}
		for (DIAGLAYER dl : this.getDiagLayerByInheritance(true, true)) {
			if (dl instanceof BASEVARIANT) {
				return (BASEVARIANT) dl;
			}
		}
		return null;
	}

}
