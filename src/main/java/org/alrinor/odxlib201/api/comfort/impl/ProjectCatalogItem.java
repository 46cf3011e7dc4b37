/*
 * Holds one ODX catalog document for a CoProject: the constructor keeps the document and its
 * CATALOG root, and refresh builds an index from each ID attribute value to the element carrying
 * it, which getElementByID reads. Until refresh runs, lookups return null.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.util.HashMap;
import java.util.Map;

import odx201.cc.CATALOG;
import odx201.cc.CATALOGDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;

public class ProjectCatalogItem extends ProjectItem {

	private CoProject project = null; 
	private CATALOGDocument xdoc = null;
	private CATALOG xelement = null;

	/**
	 * ID value to owning element; a duplicate ID keeps the element found last.
	 */
	private Map<String, XmlObject> id_Map = new HashMap<String, XmlObject>();
	
	public ProjectCatalogItem(CoProject project, CATALOGDocument ODXDoc) throws CoInvalidParameterException {
		super();
		// Only the document is checked; project may be null.
		if (ODXDoc == null) throw new CoInvalidParameterException("parameter value null");		
		this.project =  project;
		this.xdoc = ODXDoc;
		this.xelement = xdoc.getCATALOG();
	}
	
	/**
	 * Answers from this class's own project field, not the base class's.
	 */
	@Override
	protected CoProject getCoProject() {
		return project;
	}
		
	protected CATALOGDocument getCatalogDocument() {
		return xdoc;
	}
	
	protected CATALOG getCatalogNode() {
		return xelement;
	}
	
	protected XmlObject getElementByID(String id) {
		return id_Map.get(id);
	}
	
	protected void refresh() {
		id_Map.clear();
		XmlCursor c;
		// $this//@ID selects ID attributes on the root and all descendants; the cursor then steps
		// from each attribute to its owning element.
		for (XmlObject id_node : xelement.selectPath("$this//@ID")) {
			c = id_node.newCursor();
			String id = c.getTextValue();
			c.toParent();
			XmlObject owner = c.getObject();
			c.dispose();
			id_Map.put(id, owner);
		}
	}
}
