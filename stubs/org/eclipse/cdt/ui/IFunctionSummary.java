/* Stand-in for Eclipse CDT's IFunctionSummary. */
package org.eclipse.cdt.ui;

public interface IFunctionSummary {
	interface IFunctionPrototypeSummary {
		String getName();

		String getReturnType();

		String getArguments();

		String getPrototypeString(boolean namefirst);
	}

	String getName();

	String getNamespace();

	String getDescription();

	IFunctionPrototypeSummary getPrototype();

	IRequiredInclude[] getIncludes();
}
