/*
 * Gives access to a TABLE's rows, either as a key lookup that returns null on no match or as a
 * full row array.
 */
package org.alrinor.odxlib201.api.comfort;

import odx201.TABLEROW;

/**
 * This interface provides access to an Odx element of type "TABLE".
 *
 */

public interface ICoTable extends ICoObject {

    /**
     * Returns the table row with the given key.
     * 
     * @param key
     *            The key value.
     * 
     * @return The table row or null if none found.
     */
    public TABLEROW getTableRowByKey(String key);
    
    /**
     * Returns the table's rows as an array.
     */
    public TABLEROW[] getTableRow();
} // ICoTable
