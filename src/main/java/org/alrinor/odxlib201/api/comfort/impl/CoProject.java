/*
 * Keeps the loaded ODX documents of one project, each wrapped in a ProjectOdxItem, along with a
 * sorted list of CoDiagLayer wrappers, an optional catalog and the data storage it was built with.
 * The wrappers cover the diagnostic layers of diagnostic-layer-container documents. addOdx
 * registers a document and its layers after checking that shortnames are unique. removeOdx drops a
 * document and every layer that points back to it, and refresh rebuilds items that report
 * incompatible changes. getLinkTarget resolves a reference by choosing the target document from
 * its DOCTYPE and DOCREF or from the referencing element's own root ODX node, then asking that
 * item for the element by ID.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import com.torvatec.odxchecker.checker201.IOdxDataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import odx201.COMPARAMREF;
import odx201.DIAGLAYER;
import odx201.DIAGLAYERCONTAINER;
import odx201.DOCTYPE;
import odx201.DYNENDDOPREF;
import odx201.LINKCOMPARAMREF;
import odx201.ODX;
import odx201.ODXDocument;
import odx201.ODXLINK;
import odx201.PARENTREF;
import odx201.RELATEDDIAGCOMMREF;
import odx201.cc.CATALOG;
import odx201.cc.CATALOGDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.alrinor.odxlib201.api.comfort.CoEnumOdxCategory;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.alrinor.odxlib201.api.comfort.ICoProvider;

public class CoProject implements ICoProject
{
    /**
     * Created with this project during field initialisation; the provider looks wrappers up
     * through getCoDiagLayerByElement, so it always sees the current diagLayers list.
     */
    ICoProvider provider = new CoProvider(this);

    /**
     * Set only by addCatalog, which replaces any earlier catalog.
     */
    private ProjectCatalogItem projectIndex = null; // this might be null
    /**
     * Kept in insertion order; lookups by shortname, ID or OID return the first match in this
     * order.
     */
    private ArrayList<ProjectOdxItem> projectitems = new ArrayList<ProjectOdxItem>(); // all odx
    // documents
    private ArrayList<CoDiagLayer> diagLayers = new ArrayList<CoDiagLayer>(); // all
    // diagnostic layers

    private IOdxDataStorage storage;

    public CoProject(IOdxDataStorage storage)
    {
        this.storage = storage;
    }

    @Override
    public ODX[] getOdx()
    {
        ArrayList<ODX> al = new ArrayList<ODX>(projectitems.size());
        for(ProjectOdxItem item: projectitems)
        {
            // The filter list is fetched again for each item. A null or empty list means no
            // filter; otherwise only items whose file name is in the list are returned. Example:
            // the list ["a.odx"] with items a.odx and b.odx returns just a.odx's ODX node.
            List<String> filesToBeChecked = storage.getFilesToBeChecked();
            if(filesToBeChecked != null && !filesToBeChecked.isEmpty())
            {
                if(filesToBeChecked.contains(item.getFileName()))
                {
                    al.add(item.getOdxNode());
                }
            }
            else
            {
                al.add(item.getOdxNode());
            }
        }
        return (al.toArray(new ODX[al.size()]));
    }

    @Override
    public ODX[] getAllOdx()
    {
        // Unlike getOdx, ignores the storage's file filter.
        ArrayList<ODX> al = new ArrayList<ODX>(projectitems.size());
        for (ProjectOdxItem item: projectitems)
            al.add(item.getOdxNode());
        return (al.toArray(new ODX[al.size()]));
    }

    /**
     * Listener method called when an ODX document has changed.
     */
    @Override
    public void fireOdxChanged(ODXDocument odx)
    {
        // just refresh (update ArrayLists and refresh soft links)
        refresh();
    }

    /**
     * Refresh caches and hashtables of elements.
     * 
     */
    protected void refresh()
    {
        // refresh each document; iterate over a copy since items may be recreated
        for (ProjectOdxItem pi: new ArrayList<ProjectOdxItem>(projectitems))
        {
            // removeOdx followed by addOdx rebuilds the ProjectOdxItem and its CoDiagLayer
            // wrappers from the same document and file name; the re-added item goes to the end of
            // projectitems.
            if (pi.isIncompatibleChanged())
            {
                // recreate ProjectOdxItem
                ODXDocument document = pi.getOdxDocument();
                this.removeOdx(document);
                try
                {
                    this.addOdx(document, pi.getFileName());
                }
                catch (CoInvalidParameterException e)
                {
                    // A failed re-add is only printed, so the document stays out of the project
                    // while the loop continues.
                    e.printStackTrace();
                }

            }
            pi.refresh();
        }

        // ... and diaglayers
        for (CoDiagLayer cdl: diagLayers)
        {
            // Runs after the item loop, over the layer list as left by any removals and re-adds.
            cdl.refresh();
        }
    }

    /**
     * removes an odx document from project and adjusts CoDiagLayer ArrayList
     */
    public void removeOdx(ODXDocument odxdoc)
    {
        ProjectOdxItem projectItem = null;
        for (ProjectOdxItem pi: projectitems)
        {
            // Matches the ODXDocument instance by reference, not by content.
            if (odxdoc == pi.getOdxDocument())
            {
                // Removing inside the for-each is followed at once by break, which avoids the
                // ConcurrentModificationException the next iteration would raise.
                projectitems.remove(pi);
                projectItem = pi;
                break;
            }
        }

        // Checked only with assertions enabled; otherwise an unknown document leaves projectItem
        // null and the loop below compares the layers against null.
        assert projectItem != null;

        // remove CoDiagLayers of removed ODX
        Iterator<CoDiagLayer> it = diagLayers.iterator();
        while (it.hasNext())
        {
            CoDiagLayer dl = it.next();
            if (projectItem == dl.projectItem)
            {
                // Iterator.remove deletes while iterating; every wrapper whose projectItem is the
                // removed instance goes.
                it.remove();
            }
        }
    }

    /**
     * Returns the wrapped DIAGLAYER elements, not the wrappers, in diagLayers' sorted order; only
     * the exact ProjectOdxItem instance matches.
     */
    protected ArrayList<DIAGLAYER> getDiagLayerByProjectItem(ProjectOdxItem pi)
    {
        ArrayList<DIAGLAYER> diagLayersTmp = new ArrayList<DIAGLAYER>();
        for (CoDiagLayer cdl: diagLayers)
        {
            if (cdl.projectItem == pi)
            {
                diagLayersTmp.add(cdl.xelement);
            }
        }

        return diagLayersTmp;
    }

    // ##############################################
    // ###### Public checking methods
    // ##############################################

    /**
     * A project without a catalog (index.xml) is incomplete.
     */
    @Override
    public boolean checkCompleteness()
    {
        return projectIndex != null;
    }

    // ##############################################
    // ###### Public add- and remove-methods
    // ##############################################

    @Override
    public void addOdx(ODXDocument odxdoc, String fileName) throws CoInvalidParameterException
    {
        // The item is built before any check so its category and shortname can be read from it.
        ProjectOdxItem newItem = new ProjectOdxItem(this, odxdoc, fileName);

        // check for multiple instances with identical category and shortname
        CoEnumOdxCategory category = newItem.getOdxCategory();
        String sn = newItem.getShortname();
        for (ProjectOdxItem pi: this.projectitems)
        {
            // Uniqueness holds per category: documents may share a shortname if their categories
            // differ, and getProjectItemBySN, which ignores category, then returns the first
            // registered.
            if ((pi.getOdxCategory() == category) && (pi.getShortname().equals(sn)))
            {
                throw new CoInvalidParameterException(
                        "multiple instances with identical category and shortname not allowed");
            }
        }
        // The item is registered before its layers are checked, so a duplicate layer shortname
        // below throws with the item already in projectitems and the layers added earlier in the
        // loop kept.
        projectitems.add(newItem);

        // and add CoDiagLayers of added project item
        if (newItem.getOdxCategory() == org.alrinor.odxlib201.api.comfort.CoEnumOdxCategory.DIAG_LAYER_CONTAINER)
        {
            for (DIAGLAYER dl: getDiagLayerListOfOdx(newItem.getOdxNode()))
            {
                // The search covers diagLayers, which already holds this document's earlier
                // layers, so duplicates within one document are caught as well as duplicates
                // across documents.
                if (this.getDiagLayerBySN(dl.getSHORTNAME()) != null)
                {
                    throw new CoInvalidParameterException(
                            "multiple diagnostic layers with identical shortname not allowed");
                }

                // create CoDiagLayer
                diagLayers.add(new CoDiagLayer(newItem, dl));
            }
            // Sorted by CoDiagLayer's natural ordering after each container is added; getDiagLayer
            // and the shortname lookups follow this order.
            Collections.sort(diagLayers);
        }
    }

    /**
     * returns ArrayList of DIAGLAYER objects, containing all DIAGLAYER elements of a certain ODX
     * document
     * 
     * @param odx
     * @return
     */
    protected ArrayList<DIAGLAYER> getDiagLayerListOfOdx(ODX odx)
    {
        ArrayList<DIAGLAYER> diagLayers = new ArrayList<DIAGLAYER>();
        DIAGLAYERCONTAINER dlc = odx.getDIAGLAYERCONTAINER();
        // A document without a DIAGLAYERCONTAINER yields an empty list; dlc is read above, but
        // only this check decides whether anything is collected.
        if (!odx.isSetDIAGLAYERCONTAINER())
        {
            return diagLayers;
        }
        // Layers are appended by kind in a fixed order: ECU shared data, protocols, functional
        // groups, base variants, ECU variants.
        if (dlc.isSetECUSHAREDDATAS())
        {
            diagLayers.addAll(dlc.getECUSHAREDDATAS().getECUSHAREDDATAList());
        }
        if (dlc.isSetPROTOCOLS())
        {
            diagLayers.addAll(dlc.getPROTOCOLS().getPROTOCOLList());
        }
        if (dlc.isSetFUNCTIONALGROUPS())
        {
            diagLayers.addAll(dlc.getFUNCTIONALGROUPS().getFUNCTIONALGROUPList());
        }
        if (dlc.isSetBASEVARIANTS())
        {
            diagLayers.addAll(dlc.getBASEVARIANTS().getBASEVARIANTList());
        }
        if (dlc.isSetECUVARIANTS())
        {
            diagLayers.addAll(dlc.getECUVARIANTS().getECUVARIANTList());
        }

        return diagLayers;
    }

    // ##############################################
    // ###### Public getter methods
    // ##############################################

    @Override
    public DIAGLAYER getDiagLayerBySN(String sn)
    {
        // Linear search over all wrappers: sn must not be null because equals is called on it, and
        // an unknown shortname gives null.
        for (DIAGLAYER dl: getDiagLayer())
        {
            if (sn.equals(dl.getSHORTNAME()))
            {
                return dl;
            }
        }

        return null;
    }

    @Override
    public DIAGLAYER[] getDiagLayer()
    {
        // Builds a new array on each call, so callers cannot change diagLayers through it, though
        // the DIAGLAYER elements are shared.
        ArrayList<DIAGLAYER> al = new ArrayList<DIAGLAYER>(diagLayers.size());
        for (CoDiagLayer cdl: diagLayers)
            al.add(cdl.xelement);
        return (al.toArray(new DIAGLAYER[al.size()]));
    }

    @Override
    public ICoProvider getICoProvider()
    {
        return provider;
    }

    @Override
    public void addCatalog(CATALOGDocument index) throws CoInvalidParameterException
    {
        // Replaces any previously added catalog; a project holds one at most.
        this.projectIndex = new ProjectCatalogItem(this, index);
    }

    @Override
    public CATALOG getCatalog()
    {
        if (projectIndex == null)
        {
            return null;
        }
        else
        {
            return projectIndex.getCatalogNode();
        }
    }

    protected ProjectOdxItem getProjectItemBySN(String sn)
    {
        for (ProjectOdxItem pi: projectitems)
        {
            // First match in insertion order, regardless of category.
            if (pi.getShortname().equals(sn))
            {
                return pi;
            }
        }

        return null;
    }

    protected CoDiagLayer getCoDiagLayerBySN(String sn)
    {
        for (CoDiagLayer codl: diagLayers)
        {
            // sn must not be null; getLinkTargetByOdxlink uses this for LAYER references.
            if (sn.equals(codl.xelement.getSHORTNAME()))
            {
                return codl;
            }
        }

        return null;
    }

    protected CoDiagLayer getCoDiagLayerByElement(DIAGLAYER dl)
    {
        for (CoDiagLayer codl: diagLayers)
        {
            // Identity match against the wrapped element; CoProvider finds wrappers this way.
            if (codl.xelement == dl)
            {
                return codl;
            }
        }

        return null;
    }

    protected ArrayList<CoDiagLayer> getCoDiagLayer()
    {
        // Returns the live list, so callers that modify it change the project's layers directly.
        return diagLayers;
    }

    // ##############################################
    // ###### Referencing related methods
    // ##############################################

    @Override
    public XmlObject getLinkTarget(XmlObject idLink)
    {
        // depending on type of idLink return correct target!
        if (idLink instanceof COMPARAMREF)
        {
            // COMPARAMREF and LINKCOMPARAMREF are always resolved through DOCTYPE and DOCREF, with
            // no fallback to the local document.
            COMPARAMREF ref = (COMPARAMREF) idLink;
            return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());

        }
        else if (idLink instanceof LINKCOMPARAMREF)
        {
            LINKCOMPARAMREF ref = (LINKCOMPARAMREF) idLink;
            return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());

        }
        else if (idLink instanceof PARENTREF)
        {
            PARENTREF ref = (PARENTREF) idLink;
            // With both DOCREF and DOCTYPE set, the target document is looked up by shortname; if
            // either is missing, the reference points into the document that contains it.
            if (ref.isSetDOCREF() && ref.isSetDOCTYPE())
            {
                return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());
            }
            else
            {
                return getLinkTargetByOdxlink(getOdxAnchorOfElement(idLink), ref.getIDREF());
            }

        }
        else if (idLink instanceof ODXLINK)
        {
            ODXLINK ref = (ODXLINK) idLink;
            if (ref.isSetDOCREF() && ref.isSetDOCTYPE())
            {
                return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());
            }
            else
            {
                return getLinkTargetByOdxlink(getOdxAnchorOfElement(idLink), ref.getIDREF());
            }

        }
        else if (idLink instanceof DYNENDDOPREF)
        {
            DYNENDDOPREF ref = (DYNENDDOPREF) idLink;
            if (ref.isSetDOCREF() && ref.isSetDOCTYPE())
            {
                return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());
            }
            else
            {
                return getLinkTargetByOdxlink(getOdxAnchorOfElement(idLink), ref.getIDREF());
            }

        }
        else if (idLink instanceof RELATEDDIAGCOMMREF)
        {
            RELATEDDIAGCOMMREF ref = (RELATEDDIAGCOMMREF) idLink;
            if (ref.isSetDOCREF() && ref.isSetDOCTYPE())
            {
                return getLinkTargetByOdxlink(ref.getDOCTYPE(), ref.getDOCREF(), ref.getIDREF());
            }
            else
            {
                return getLinkTargetByOdxlink(getOdxAnchorOfElement(idLink), ref.getIDREF());
            }

        }
        else
        {
            // Any other XmlObject is not one of the handled reference types and yields null.
            return null;
        }
    }

    public ODX getOdxAnchorOfElement(XmlObject element)
    {
        // the root element of the element's document is the ODX element
        XmlCursor c = element.newCursor();
        // toStartDoc then toFirstChild lands on the document's root element; the cast throws
        // ClassCastException if that root is not an ODX element.
        c.toStartDoc();
        c.toFirstChild();
        ODX odx = (ODX) c.getObject();
        // Releases the cursor once the object has been taken from it.
        c.dispose();
        return odx;
    }

    /**
     * find the outermost DIAGLAYER ancestor of the element
     * 
     * @param element
     * @return
     */
    @Override
    public DIAGLAYER getDiagLayerAnchorOfElement(XmlObject element)
    {
        DIAGLAYER dl = null;

        XmlCursor c = element.newCursor();

        // toParent starts at the parent, so the element itself is never returned; each DIAGLAYER
        // ancestor overwrites dl, leaving the outermost one, or null if there is none.
        while (c.toParent())
        {
            XmlObject xo = c.getObject();
            if (xo instanceof DIAGLAYER)
            {
                dl = (DIAGLAYER) c.getObject();
            }
        }
        c.dispose();
        return dl;
    }

    public XmlObject getLinkTargetByOdxlink(DOCTYPE.Enum doctype, String docref, String id)
    {
        // depending on type get neccessary odx document by type and shortname
        ProjectOdxItem pi = null;
        // A LAYER reference names a diagnostic layer, so the layer's owning document is searched;
        // any other doctype names a document by shortname. Example: DOCTYPE LAYER with DOCREF "X"
        // finds the wrapper with shortname X and looks up id in its whole document.
        if (doctype == DOCTYPE.LAYER)
        {
            CoDiagLayer codl = getCoDiagLayerBySN(docref);
            if (codl != null)
            {
                pi = codl.projectItem;
            }
        }
        else
        {
            pi = getProjectItemBySN(docref);
        }

        if (pi == null)
        {
            // An unknown DOCREF yields null rather than an exception.
            return null;
        }
        else
        {
            return pi.getElementByID(id);
        }
    }

    protected XmlObject getLinkTargetByOdxlink(ODX odx, String id)
    {
        // get neccessary odx document by its ODX node
        ProjectOdxItem pi = null;

        // Precondition: odx belongs to a registered item; otherwise pi is null and the next line
        // throws NullPointerException.
        pi = getProjectItemByODX(odx);

        return pi.getElementByID(id);
    }

    @Override
    public ProjectOdxItem getProjectItemByODX(ODX odx)
    {
        for (ProjectOdxItem pi: projectitems)
        {
            // Identity comparison against each item's root ODX node.
            if (pi.getOdxNode() == odx)
            {
                return pi;
            }
        }

        return null;
    }

    @Override
    public XmlObject getObjectByID(String id)
    {
        for (ProjectOdxItem item: projectitems)
        {
            // Items are tried in insertion order and the first hit wins; the matching item is
            // queried twice.
            if ((item.getElementByID(id)) != null)
            {
                return item.getElementByID(id);
            }
        }
        return null;
    }

    @Override
    public XmlObject getObjectByOID(String oid)
    {
        for (ProjectOdxItem item: projectitems)
        {
            // Same first-hit search as getObjectByID, by OID.
            if ((item.getElementByOID(oid)) != null)
            {
                return item.getElementByOID(oid);
            }
        }
        return null;
    }

    public IOdxDataStorage getStorage()
    {
        return storage;
    }

}
