/*
 * Checks the hover that plugin.xml contributes against the glibc library that HoverExample
 * installs. It covers the HTML built for exact and regex entries, the cut of long include lists,
 * the cases that give no hover, error logging, the two hover windows and the rewriting of
 * hyperlink paths. One hover and one viewer are shared by all tests, so each test that asks for a
 * hover first puts its own document in the viewer.
 */
package com.velrator.linuxtools.cdt.libhover.editor.hovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.CHelpProviderManager;
import org.eclipse.cdt.internal.ui.text.CHelpBookDescriptor;
import org.eclipse.cdt.ui.text.ICHelpInvocationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velrator.linuxtools.cdt.libhover.Activator;

public class VelratorCDocHoverTest {
	/**
	 * Built once in startHost and shared by every test.
	 */
	private static VelratorCDocHover hover;
	private static TextViewer viewer;

	@BeforeClass
	public static void startHost() throws Exception {
		// start returns at once when the display already exists, so the platform, the colours and
		// the library are set up once per JVM.
		HoverExample.start();
		hover = HoverExample.createHover();
		viewer = HoverExample.createViewer(""); //$NON-NLS-1$
	}

	/**
	 * Puts the word after a tab so that offset 1 is its first character. For memcpy the stub's
	 * getHoverRegion walks back to 1, since the tab is not an identifier character, and forward to
	 * the '(' at 7, giving start 1 and length 6.
	 */
	private static String hoverOf(String word) {
		viewer.setDocument(new Document("\t" + word + "(x);\n")); //$NON-NLS-1$ //$NON-NLS-2$
		return HoverExample.hoverAt(hover, viewer, 1);
	}

	@Test
	public void exactNameShowsNamePrototypeDescriptionAndIncludes() {
		String html = hoverOf("memcpy"); //$NON-NLS-1$
		// The colours are the RGB values start puts in the registry: 255, 255, 225 is FFFFE1 in
		// hex.
		assertTrue(html, html.startsWith("<html><body text=#000000 bgcolor=#FFFFE1><font size=3><b>Name:</b> memcpy ")); //$NON-NLS-1$
		assertTrue(html, html.contains("void * memcpy (void *dest, const void *src, size_t n)")); //$NON-NLS-1$
		assertTrue(html, html.contains("Copies N bytes from SRC to DEST.")); //$NON-NLS-1$
		// memcpy has string.h as its only header, so the list holds one entry.
		assertTrue(html, html.endsWith("<b>Include Files:</b><br>string.h<br></font></body></html>")); //$NON-NLS-1$
	}

	@Test
	public void regexEntryCoversItsFamilyAndShowsTheTextAfterTheTag() {
		// atomic_fetch_xor has no entry of its own and is matched only through the regex at the
		// head of atomic_fetch_OP's description, whose alternatives include xor.
		String html = hoverOf("atomic_fetch_xor"); //$NON-NLS-1$
		assertTrue(html, html.contains("atomic_fetch_OP")); //$NON-NLS-1$
		assertTrue(html, html.contains("<br>Replaces the value of OBJ")); //$NON-NLS-1$
		// The tag and its pattern must be stripped from the shown description.
		assertFalse(html, html.contains("regex")); //$NON-NLS-1$
	}

	@Test
	public void includesAreCutAfterSix() {
		String html = hoverOf("open"); //$NON-NLS-1$
		// open has eight headers: the first six are listed, then an ellipsis takes the place of
		// the rest.
		assertTrue(html, html.contains("sys/types.h<br>sys/stat.h<br>fcntl.h<br>unistd.h<br>errno.h<br>stdio.h<br>...<br>")); //$NON-NLS-1$
		// stdlib.h is the seventh header, so it falls after the cut.
		assertFalse(html, html.contains("stdlib.h")); //$NON-NLS-1$
	}

	@Test
	public void blankUnknownAndDisabledBooksGiveNoHover() {
		// A space at offset 1 gives an empty region: neither the tab before it nor the space
		// itself is an identifier character.
		assertNull(hoverOf(" ")); //$NON-NLS-1$
		assertNull(hoverOf("nosuchname")); //$NON-NLS-1$
		// nand is not among the regex's alternatives, so the family entry does not cover it.
		assertNull(hoverOf("atomic_fetch_nand")); //$NON-NLS-1$
		// The stub manager keeps each project's descriptors and reuses them, so the descriptor
		// disabled here is the same object that later lookups return. glibc is the only installed
		// library, so books[0] is its book.
		CHelpBookDescriptor[] books = CHelpProviderManager.getDefault().getCHelpBookDescriptors(new ICHelpInvocationContext() {
			@Override
			public IProject getProject() {
				return null;
			}

			@Override
			public ITranslationUnit getTranslationUnit() {
				return null;
			}
		});
		books[0].setEnabled(false);
		try {
			assertNull(hoverOf("memcpy")); //$NON-NLS-1$
		} finally {
			// Re-enabling in finally keeps the shared descriptor usable by later tests even when
			// the assertion fails.
			books[0].setEnabled(true);
		}
	}

	@Test
	public void anErrorIsLoggedAndGivesNoHover() {
		List<IStatus> logged = new ArrayList<>();
		// Removed in finally, so that it collects only what this test logs.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			viewer.setDocument(new Document("memcpy")); //$NON-NLS-1$
			// Region 4 with length 10 runs past the end of the six-character document. The hover
			// must log exactly one error under the plug-in's ID and give null.
			assertNull(hover.getHoverInfo(viewer, new Region(4, 10)));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals(Activator.PLUGIN_ID, logged.get(0).getPlugin());
	}

	/**
	 * Searches the control tree depth-first, checking each control before its children, and
	 * returns the first control of the type, or null when there is none.
	 */
	private static <T extends Control> T find(Control control, Class<T> type) {
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Takes the control's window to be the first child shell of the parent. It pumps events for up
	 * to ten seconds until the browser's text contains memcpy, so it is only meant for memcpy
	 * hovers.
	 */
	private static Browser showIn(IInformationControl control, Shell parent, String html) {
		HoverExample.show(control, html, 20);
		Browser browser = find(parent.getShells()[0], Browser.class);
		long end = System.currentTimeMillis() + 10000;
		while (!browser.getText().contains("memcpy") && System.currentTimeMillis() < end) //$NON-NLS-1$
			HoverExample.display.readAndDispatch();
		return browser;
	}

	@Test
	public void hoverWindowShowsTheHtmlInABrowserWithoutScriptsOrMenu() {
		Shell parent = new Shell(HoverExample.display);
		IInformationControl control = hover.getHoverControlCreator().createInformationControl(parent);
		assertTrue(control instanceof LibhoverInformationControl);
		Browser browser = showIn(control, parent, hoverOf("memcpy")); //$NON-NLS-1$
		assertTrue(browser.getText(), browser.getText().contains("<b>Name:</b> memcpy")); //$NON-NLS-1$
		assertFalse(browser.getJavascriptEnabled());
		assertEquals(0, browser.getMenu().getItemCount());
		parent.dispose();
	}

	@Test
	public void focusedWindowHasAToolbarAndResizes() {
		Shell parent = new Shell(HoverExample.display);
		LibhoverInformationControl control = (LibhoverInformationControl) hover.getHoverControlCreator()
				.createInformationControl(parent);
		// A separate parent shell makes getShells()[0] find the focused window rather than the
		// hover window.
		Shell focusParent = new Shell(HoverExample.display);
		IInformationControl focused = control.getInformationPresenterControlCreator().createInformationControl(focusParent);
		Browser browser = showIn(focused, focusParent, hoverOf("memcpy")); //$NON-NLS-1$
		assertTrue(browser.getText(), browser.getText().contains("<b>Name:</b> memcpy")); //$NON-NLS-1$
		assertTrue(find(focusParent.getShells()[0], ToolBar.class) != null);
		assertTrue((focusParent.getShells()[0].getStyle() & SWT.RESIZE) != 0);
		parent.dispose();
		focusParent.dispose();
	}

	@Test
	public void hyperlinksGetTheirTagsAndPathsBack() throws Exception {
		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		// project_loc gets a fixed value so that its substitution is known. eclipse_home is read
		// back from the same manager to build the expected text.
		variables.addVariables(new IValueVariable[] { variables.newValueVariable("project_loc", null, true, "/work/demo") }); //$NON-NLS-1$ //$NON-NLS-2$
		String home = variables.performStringSubstitution("${eclipse_home}"); //$NON-NLS-1$
		// Escaped tags come back as real tags, ${eclipse_home}/doc becomes the home path followed
		// by ../internal/doc, and ${project_loc} is substituted as given.
		assertEquals("<b>x</b> " + home + "../internal/doc /work/demo/a.c", //$NON-NLS-1$ //$NON-NLS-2$
				VelratorCDocHover.handleHyperlink("&lt;b&gt;x&lt;/b&gt; ${eclipse_home}/doc ${project_loc}/a.c")); //$NON-NLS-1$
	}
}
