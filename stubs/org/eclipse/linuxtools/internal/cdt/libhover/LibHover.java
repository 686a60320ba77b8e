/* Stand-in for Eclipse Linux Tools' LibHover: the installed libhover libraries. */
package org.eclipse.linuxtools.internal.cdt.libhover;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LibHover {
	private static final Map<String, LibHoverLibrary> libraries = new LinkedHashMap<>();

	public static void addLibrary(LibHoverLibrary library) {
		libraries.put(library.getName(), library);
	}

	public static Collection<LibHoverLibrary> getLibraries() {
		return libraries.values();
	}
}
