/* Stand-in for Eclipse CDT's HTMLPrinter: only the escaping that this plug-in calls. */
package org.eclipse.cdt.internal.ui.text;

public class HTMLPrinter {
	public static String convertToHTMLContent(String content) {
		return content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
