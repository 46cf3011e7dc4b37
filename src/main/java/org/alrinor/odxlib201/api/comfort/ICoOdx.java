package org.alrinor.odxlib201.api.comfort;

import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * This class provides basic methods for handling any ODX content.
 *
 */
public interface ICoOdx extends ICoObject {
  /**
   * Creates and returns a copy of this object.
   *
   * @param odxObject The wrapped ODX element.
   * @return A copy of the node.
   */
  XmlObject getCopy(XmlObject odxObject);
  
  
  /**
   * Returns a raw (syntactic representation) object by its ID.
   *
   * @param id The ID.
   * @return A raw object.
   */
  XmlObject getObjectByID(String id);

  
  /**
   * Returns a raw (syntactic representation) object by its OID.
   *
   * @param oid the OID.
   * @return A raw object.
   */
  XmlObject getObjectByOID(String oid);

  
  /**
   * Returns a list containing all elements with odxlink that links to the executing
   * <code>ODX</code> object
   *
   * @return A list of ODX elements
   */
  ODX[] getODXReferencingToHere();
  
  /**                    
   * Returns an array containing all elements with odxlink that are linked from the executing
   * <code>ODX</code> object
   *
   * @return A list of ODX elements
   */
  ODX[] getODXReferencedFromHere();  
} // ICoOdx
