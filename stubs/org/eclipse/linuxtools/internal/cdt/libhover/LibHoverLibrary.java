/* Stand-in for Eclipse Linux Tools' LibHoverLibrary: a named library and its documentation. */
package org.eclipse.linuxtools.internal.cdt.libhover;

import org.eclipse.linuxtools.cdt.libhover.LibHoverInfo;

public class LibHoverLibrary {
	private final String name;
	private final LibHoverInfo hoverInfo;

	public LibHoverLibrary(String name, LibHoverInfo hoverInfo) {
		this.name = name;
		this.hoverInfo = hoverInfo;
	}

	public String getName() {
		return name;
	}

	public LibHoverInfo getHoverInfo() {
		return hoverInfo;
	}
}
