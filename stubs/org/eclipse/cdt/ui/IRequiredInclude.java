/* Stand-in for Eclipse CDT's IRequiredInclude. */
package org.eclipse.cdt.ui;

public interface IRequiredInclude {
	String getIncludeName();

	boolean isStandard();
}
