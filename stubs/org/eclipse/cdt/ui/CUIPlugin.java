/*
 * Stand-in for Eclipse CDT's UI plug-in. Without CDT's C model no editor input has a working copy,
 * so the working copy manager finds none.
 */
package org.eclipse.cdt.ui;

public class CUIPlugin {
	private static final CUIPlugin DEFAULT = new CUIPlugin();

	public static CUIPlugin getDefault() {
		return DEFAULT;
	}

	public IWorkingCopyManager getWorkingCopyManager() {
		return input -> null;
	}
}
