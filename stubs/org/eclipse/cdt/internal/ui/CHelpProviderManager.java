/*
 * Stand-in for Eclipse CDT's CHelpProviderManager. CDT's other help providers are not here, so
 * getFunctionInfo finds nothing; the help books are those of the installed libhover libraries.
 */
package org.eclipse.cdt.internal.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.internal.ui.text.CHelpBookDescriptor;
import org.eclipse.cdt.ui.IFunctionSummary;
import org.eclipse.cdt.ui.text.ICHelpInvocationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHover;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHoverLibrary;

public class CHelpProviderManager {
	private static final CHelpProviderManager DEFAULT = new CHelpProviderManager();
	/** Each project's settings: its help books by title. */
	private final Map<IProject, Map<String, CHelpBookDescriptor>> settings = new HashMap<>();

	public static CHelpProviderManager getDefault() {
		return DEFAULT;
	}

	public IFunctionSummary getFunctionInfo(ICHelpInvocationContext context, String name) {
		return null;
	}

	public CHelpBookDescriptor[] getCHelpBookDescriptors(ICHelpInvocationContext context) {
		Map<String, CHelpBookDescriptor> books = settings.computeIfAbsent(context.getProject(), p -> new LinkedHashMap<>());
		for (LibHoverLibrary library : LibHover.getLibraries())
			books.computeIfAbsent(library.getName(), title -> new CHelpBookDescriptor(() -> title));
		return books.values().toArray(new CHelpBookDescriptor[0]);
	}
}
