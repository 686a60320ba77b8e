/* Stand-in for Eclipse CDT's ICProject. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {
	IProject getProject();
}
