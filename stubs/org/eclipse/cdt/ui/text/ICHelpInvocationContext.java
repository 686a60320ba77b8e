/* Stand-in for Eclipse CDT's ICHelpInvocationContext. */
package org.eclipse.cdt.ui.text;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;

public interface ICHelpInvocationContext {
	IProject getProject();

	ITranslationUnit getTranslationUnit();
}
