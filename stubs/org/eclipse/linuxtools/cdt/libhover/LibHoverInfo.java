/* Stand-in for Eclipse Linux Tools' LibHoverInfo: a library's functions by name. */
package org.eclipse.linuxtools.cdt.libhover;

import java.util.TreeMap;

public class LibHoverInfo {
	public TreeMap<String, FunctionInfo> functions = new TreeMap<>();
}
