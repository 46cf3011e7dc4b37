/*
 * Wraps one parsed ODX document as a project item. The constructor records which of the five ODX
 * category children the root holds, then calls refresh, which indexes every ID and OID attribute
 * under the root to the element that carries it. Lookups by ID or OID read only those maps, so
 * they reflect the XML as it was at the last refresh. isIncompatibleChanged compares the stored
 * root and category element with the document's current ones by object identity. For a diag layer
 * container it also checks the project's diag layer list against the layers found in the document.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import odx201.DIAGLAYER;
import odx201.ODX;
import odx201.ODXCATEGORY;
import odx201.ODXDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.CoEnumOdxCategory;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;

public class ProjectOdxItem extends ProjectItem {
	/**
	 * Parent project; isIncompatibleChanged also uses it to list diag layers from both the
	 * document and the project.
	 */
	private CoProject project = null;
	private ODXDocument xdoc = null;
	private ODX xelement = null;
	/**
	 * These two stay null if none of the five category children is set on the root; getShortname
	 * and getID read categoryElement.
	 */
	private CoEnumOdxCategory odxCategory = null;
	private ODXCATEGORY categoryElement = null;
	// maps ID / OID attribute values to the elements owning them
	private Map<String, XmlObject> id_Map = new HashMap<String, XmlObject>();
	private Map<String, XmlObject> oid_Map= new HashMap<String, XmlObject>();
	
	private String fileName;

	/**
	 * The constructor of class ProjectOdxItem
	 * @param project
	 * 		the parent project
	 * @param odxdoc
	 * 		ODXDocument object
	 * @param fileName
	 * 		the file name of the document
	 * @throws CoInvalidParameterException
	 * 		odxdoc null, not allowed
	 */
	public ProjectOdxItem(CoProject project, ODXDocument odxdoc, String fileName) throws CoInvalidParameterException {
		// The root element is read from the document right away, so a null document is rejected
		// first.
		if (odxdoc == null) {
			throw new CoInvalidParameterException("parameter value null");
		}
		this.project = project;
		this.xdoc = odxdoc;
		this.xelement = xdoc.getODX();
		this.fileName = fileName;
		// The children are checked in a fixed order, and the first one that is set decides
		// odxCategory and categoryElement.
		if (xelement.isSetDIAGLAYERCONTAINER()) {
			this.odxCategory = CoEnumOdxCategory.DIAG_LAYER_CONTAINER;
			this.categoryElement = xelement.getDIAGLAYERCONTAINER();
		} else if (xelement.isSetCOMPARAMSPEC()) {
			this.odxCategory = CoEnumOdxCategory.COMPARAM_SPEC;
			this.categoryElement = xelement.getCOMPARAMSPEC();
		} else if (xelement.isSetFLASH()) {
			this.odxCategory = CoEnumOdxCategory.FLASH;
			this.categoryElement = xelement.getFLASH();
		} else if (xelement.isSetMULTIPLEECUJOBSPEC()) {
			this.odxCategory = CoEnumOdxCategory.MULTIPLE_ECU_JOB_SPEC;
			this.categoryElement = xelement.getMULTIPLEECUJOBSPEC();
		} else if (xelement.isSetVEHICLEINFOSPEC()) {
			this.odxCategory = CoEnumOdxCategory.VEHICLE_INFO_SPEC;
			this.categoryElement = xelement.getVEHICLEINFOSPEC();
		}
		// Fills the ID and OID maps so that lookups work directly after construction.
		refresh();
	}

	/**
	 * @return the parent CoProject object
	 */
	@Override
	protected CoProject getCoProject() {
		return this.project;
	}

	/**
	 * @return the ODXDocument object
	 */
	protected ODXDocument getOdxDocument() {
		return this.xdoc;
	}

	/**
	 * @return the ODX object having all ODX child elements.
	 */
	protected ODX getOdxNode() {
		return this.xelement;
	}

	/**
	 * @return the type of ODX category, e.g. DiagLayerContainer
	 */
	protected CoEnumOdxCategory getOdxCategory() {
		return this.odxCategory;
	}

	/**
	 * @return the ODXCATEGORY element, e.g. DIAGLAYERCONTAINER
	 */
	protected ODXCATEGORY getOdxCategoryElement() {
		return this.categoryElement;
	}

	/**
	 * The method is used to get the shortname of an instance of
	 * ProjectItem.
	 * @return
	 *      ProjectItem shortname
	 */
	protected String getShortname() {
		return this.categoryElement.getSHORTNAME();
	}

	/**
	 * The method is used to get the ID of an instance of ProjectItem.
	 * @return ID
	 */
	protected String getID() {
		return this.categoryElement.getID();
	}

	/**
	 * Method getElementByID
	 * @param id
	 * @return null, if id unknown in project
	 */
	protected XmlObject getElementByID(String id) {
		// Also returns null for an ID added to the XML after the last refresh.
		return this.id_Map.get(id);
	}
	
	/**
	 * Method getElementByOID
	 * @param oid
	 * @return null, if oid unknown in project
	 */
	protected XmlObject getElementByOID(String oid) {
		return this.oid_Map.get(oid);
	}


	/**
	 * Rebuilds the ID and OID maps from the current XML data.
	 */
	protected void refresh() {
		this.id_Map.clear();
		// The path selects every ID attribute on the root and its descendants. Each hit is an
		// attribute, so the cursor moves to its parent to reach the owning element. A repeated ID
		// value keeps the owner that was put last.
		XmlObject[] arrayXmlObject = this.xelement.selectPath("$this//@ID");
		for (XmlObject obj : arrayXmlObject) {
			XmlCursor c = obj.newCursor();
			String id = c.getTextValue();
			c.toParent();
			XmlObject idOwner = c.getObject();
			// Each cursor is disposed right after use to release it.
			c.dispose();
			id_Map.put(id, idOwner);
		}
		this.oid_Map.clear();
		arrayXmlObject = this.xelement.selectPath("$this//@OID");
		for (XmlObject obj : arrayXmlObject) {
			XmlCursor c = obj.newCursor();
			String oid = c.getTextValue();
			c.toParent();
			XmlObject idOwner = c.getObject();
			c.dispose();
			oid_Map.put(oid, idOwner);
		}
	}

	/**
	 * compares saved XML Element (Category element or category element child id)
	 * with current element in Xml data.
	 * @return true if ODXCATEGORY parent has changed or a diag layer was added or removed 
	 */
    protected boolean isIncompatibleChanged() {
        // Reads the root again from the document; a replaced root is a different object, so the
        // reference comparison reports it.
        ODX  newOdx  = this.getOdxDocument().getODX();
        if (this.getOdxNode() != newOdx) {
            return true;
        } else if (newOdx.isSetDIAGLAYERCONTAINER()) {
            if (this.getOdxCategoryElement()!= newOdx.getDIAGLAYERCONTAINER()) {
                return true;
            }
            // compare list of embedded diagLayers
            List<DIAGLAYER> diagLayerInOdxData =
                project.getDiagLayerListOfOdx(newOdx);
            List<DIAGLAYER> diagLayerInProject =
                project.getDiagLayerByProjectItem(this);                
            // Two containment passes make the comparison independent of order: any layer found in
            // one list but not in the other counts as an incompatible change.
            for (DIAGLAYER dl:  diagLayerInOdxData) {
                if (!(diagLayerInProject.contains(dl))) {
					return true;
				}
            }
            for (DIAGLAYER dl:  diagLayerInProject) {
                if (!(diagLayerInOdxData.contains(dl))) {
					return true;
				}
            }
        } else if (newOdx.isSetCOMPARAMSPEC()) {
            if (this.getOdxCategoryElement() != newOdx.getCOMPARAMSPEC()) {
                return true;
            }
        } else if (newOdx.isSetFLASH()) {
            if (this.getOdxCategoryElement() != newOdx.getFLASH()) {
                return true;
            }
        } else if (newOdx.isSetMULTIPLEECUJOBSPEC()) {
            if (this.getOdxCategoryElement() != newOdx.getMULTIPLEECUJOBSPEC()) {
                return true;
            }
        } else if (newOdx.isSetVEHICLEINFOSPEC()) {
            if (this.getOdxCategoryElement() != newOdx.getVEHICLEINFOSPEC()) {
                return true;
            }
        } else {
            // With assertions disabled, a root with no category child falls through and the method
            // returns false.
            assert false;
        }
        return false;
	}

	
	/**
	 * @return the filename saved during construction
	 */
	public String getFileName() {
		return fileName;
	}


}
