/*
 * Abstract base for project items, giving subclasses an overridable getCoProject accessor.
 */
package org.alrinor.odxlib201.api.comfort.impl;

/** base class of items belonging to a project
 */
public abstract class ProjectItem  {

	private CoProject project = null; 

	protected CoProject getCoProject() {
		return project;
	}

}
