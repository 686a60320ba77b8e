/* Stand-in for Eclipse CDT's CHelpBookDescriptor: a help book and whether the project's settings enable it. */
package org.eclipse.cdt.internal.ui.text;

import org.eclipse.cdt.ui.ICHelpBook;

public class CHelpBookDescriptor {
	private final ICHelpBook book;
	private boolean enabled = true;

	public CHelpBookDescriptor(ICHelpBook book) {
		this.book = book;
	}

	public ICHelpBook getCHelpBook() {
		return book;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
