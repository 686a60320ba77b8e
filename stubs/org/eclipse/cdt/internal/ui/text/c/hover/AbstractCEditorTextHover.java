/* Stand-in for Eclipse CDT's AbstractCEditorTextHover: the C editor hover base, with the members this plug-in calls. */
package org.eclipse.cdt.internal.ui.text.c.hover;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;

public abstract class AbstractCEditorTextHover implements ITextHover, ITextHoverExtension {
	private IEditorPart editor;

	public void setEditor(IEditorPart editor) {
		this.editor = editor;
	}

	protected IEditorPart getEditor() {
		return editor;
	}

	/** Returns the C identifier around the offset, empty where there is none. */
	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument document = textViewer.getDocument();
		try {
			int start = offset;
			while (start > 0 && isIdentifierPart(document.getChar(start - 1)))
				start--;
			int end = offset;
			while (end < document.getLength() && isIdentifierPart(document.getChar(end)))
				end++;
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}

	private static boolean isIdentifierPart(char c) {
		return c == '_' || Character.isLetterOrDigit(c);
	}

	protected String getTooltipAffordanceString() {
		return "Press 'F2' for focus"; //$NON-NLS-1$
	}
}
