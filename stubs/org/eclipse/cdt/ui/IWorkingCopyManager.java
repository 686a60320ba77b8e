/* Stand-in for Eclipse CDT's IWorkingCopyManager: the working copy of an editor's input. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.ui.IEditorInput;

public interface IWorkingCopyManager {
	ITranslationUnit getWorkingCopy(IEditorInput input);
}
