package org.alrinor.odxlib201.api.comfort;

import odx201.DOCREVISION;
import odx201.TEAMMEMBER;

/**
 * This interface provides access to "admin data" of an ODX element.
 *
 */

public interface ICoAdminData extends ICoObject {
  /**
   * Adds a new timestamp for a document revision.
   *
   * @param revisionLabel The new revision label.
   * @param state The new revision state.
   * @param date The new revision date.
   * @param tool The new revision tool.
   * @param desc The optional new revision description.
   * @param author The optional team member of the new revision.
   */
  void addDocRevision(String revisionLabel, 
                             String state, 
                             String date, 
                             String tool, 
                             String desc, 
                             TEAMMEMBER author);

  /**
   * Returns the latest document revision document.
   *
   * @return the latest document revision, or null for empty admin data.
   */
  DOCREVISION getDocRevision();
} // ICoAdminData
