/*
 * Entry point of the comfort API for a set of ODX documents. Factory.newInstance wraps an
 * IOdxDataStorage in a CoProject. addOdx and addCatalog fill the project. It is then queried for
 * diagnostic layers, link targets and objects by ID or OID. getCatalog returns null while the
 * project is incomplete, and checkCompleteness reports that state. getICoProvider yields per-layer
 * ICoDiagLayer wrappers, and fireOdxChanged receives a changed ODXDocument.
 */
package org.alrinor.odxlib201.api.comfort;

import com.torvatec.odxchecker.checker201.IOdxDataStorage;

import odx201.DIAGLAYER;
import odx201.ODX;
import odx201.ODXDocument;
import odx201.cc.CATALOG;
import odx201.cc.CATALOGDocument;

import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.impl.CoProject;
import org.alrinor.odxlib201.api.comfort.impl.ProjectOdxItem;

/**
 * This interface provides access to the predefined diagnostic layers of an ECM.
 *
 */
public interface ICoProject {

  /**
   * Factory for instances of this interface.
   *
   */
  class Factory {
    /**
     * Creates a new CoProject bound to the given storage on every call. No instance is cached or
     * shared.
     */
    public static ICoProject newInstance(final IOdxDataStorage odxDocs) {
      return new CoProject(odxDocs);
    } // newInstance()
  } // class Factory
  
  /**
   * Adds an ODX document to the project.
   *
   * @param pdoc The ODX document.
   * @param filepath The path of the file.
   * @throws CoInvalidParameterException Invalid parameters.
   */
  void addOdx(odx201.ODXDocument pdoc, String filepath) throws CoInvalidParameterException;
  
  /**
   * Check the project's completeness.
   *
   * @return whether the project is complete.
   */
  boolean checkCompleteness();
  
  /**
   * Returns all ODX categories held in this project.
   *
   * @return all ODX categories held in this project.
   */
  ODX[] getOdx();

  /**
   * Adds a catalog to the project.
   *
   * @param catalog The catalog document.
   */
  void addCatalog(CATALOGDocument catalog) throws CoInvalidParameterException;
  
  /**
   * Returns the catalog of the project.
   *
   * @return the catalog of the project, or null for an incomplete project.
   */
  CATALOG getCatalog();
  

  /**
   * Return a diagnostic layer by the given short name.
   *
   * @param name The diagnostic layer short name to search (not <i>null</i>).
   * @return The diagnostic layer, <i>null</i> if not found.
   */
  DIAGLAYER getDiagLayerBySN(String name);

  /**
   * Returns the diagnostic layers of the project.
   *
   * @return the diagnostic layers of the project; an empty list if no such layer could be find.
   */
  DIAGLAYER[] getDiagLayer();
  
   /**
   * Returns the link target of the ODXLINK.
   *
   * @param odxlinkHolder The element holding the odxLink.
   * @return The link target.
   *
   */
  XmlObject getLinkTarget(XmlObject odxlinkHolder);
  
  
  /**
   * Project-wide lookup of a raw ODX object by its ID.
   */
  XmlObject getObjectByID(String id);

  /**
   * Project-wide lookup of a raw ODX object by its OID.
   */
  XmlObject getObjectByOID(String oid);

  /**
   * Returns the diagnostic layer that the given element belongs to.
   */
  DIAGLAYER getDiagLayerAnchorOfElement(XmlObject element);

  /**
   * Supplies the provider that wraps this project's DIAGLAYER objects as ICoDiagLayer.
   */
  ICoProvider getICoProvider();

  /**
   * Maps an ODX root back to the project's ProjectOdxItem entry.
   */
  ProjectOdxItem getProjectItemByODX(ODX odx);




  /**
   * Returns an array of ODX roots, with the same return type as getOdx().
   */
  ODX[] getAllOdx();

  /**
   * Takes the ODXDocument whose content has changed.
   */
  void fireOdxChanged(ODXDocument odxDocs);
} // ICoProject
