/* Stand-in for Eclipse CDT's ICHelpBook: a help book, known by its title. */
package org.eclipse.cdt.ui;

public interface ICHelpBook {
	String getTitle();
}
