/* Stand-in for Eclipse CDT's IHoverHelpInvocationContext. */
package org.eclipse.cdt.ui.text;

import org.eclipse.jface.text.IRegion;

public interface IHoverHelpInvocationContext extends ICHelpInvocationContext {
	IRegion getHoverRegion();
}
