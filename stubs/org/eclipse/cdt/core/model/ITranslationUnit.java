/* Stand-in for Eclipse CDT's ITranslationUnit. */
package org.eclipse.cdt.core.model;

public interface ITranslationUnit {
	ICProject getCProject();
}
