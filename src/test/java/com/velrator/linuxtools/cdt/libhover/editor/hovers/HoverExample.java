package com.velrator.linuxtools.cdt.libhover.editor.hovers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.atomos.Atomos;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.linuxtools.cdt.libhover.FunctionInfo;
import org.eclipse.linuxtools.cdt.libhover.LibHoverInfo;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHover;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHoverLibrary;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;

/**
 * Does the Eclipse/CDT host's part, and no more: starts the OSGi platform, sets the theme's
 * information colours, installs one libhover library and creates the hover that plugin.xml
 * contributes. Its main prints the hover of each word given and shows the hover and F2 windows.
 */
public class HoverExample {
	static final String LIBRARY = "glibc"; //$NON-NLS-1$
	static Display display;

	/**
	 * Synchronized, and it returns early once display is set, so the tests and main can both call
	 * it and set up only once per JVM. If starting the framework throws, display stays null and
	 * the next call tries again.
	 */
	static synchronized void start() throws Exception {
		if (display != null)
			return;
		// The instance and configuration areas lie under target, relative to the working
		// directory.
		Atomos.newAtomos().newFramework(Map.of("osgi.instance.area", new File("target/instance").toURI().toString(), //$NON-NLS-1$ //$NON-NLS-2$
				"osgi.configuration.area", new File("target/configuration").toURI().toString())).start(); //$NON-NLS-1$ //$NON-NLS-2$
		// The Display must exist before the colour registry is fetched, because JFace builds that
		// registry for the current display.
		display = new Display();
		ColorRegistry colors = JFaceResources.getColorRegistry();
		// RGB(255, 255, 225) is #FFFFE1 and (0, 0, 0) is #000000. These are the bgcolor and text
		// values the tests expect at the start of the hover HTML.
		colors.put("org.eclipse.ui.workbench.INFORMATION_BACKGROUND", new RGB(255, 255, 225)); //$NON-NLS-1$
		colors.put("org.eclipse.ui.workbench.INFORMATION_FOREGROUND", new RGB(0, 0, 0)); //$NON-NLS-1$
		LibHoverInfo info = new LibHoverInfo();
		add(info, "memcpy", "void *", "void *dest, const void *src, size_t n", "Copies N bytes from SRC to DEST.", "string.h"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-5$
		// The tests expect this regex entry to match atomic_fetch_xor but not atomic_fetch_nand,
		// and the tag itself not to appear in the hover.
		add(info, "atomic_fetch_OP", "C", "volatile A *obj, M arg", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<regex>atomic_fetch_(add|sub|or|xor|and)</regex>Replaces the value of OBJ with the result of OP on it and ARG.", "stdatomic.h"); //$NON-NLS-2$
		// There are ten headers so that the tests can see the list cut after six.
		add(info, "open", "int", "const char *path, int flags, ...", "Opens PATH.", "sys/types.h", "sys/stat.h", "fcntl.h", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"unistd.h", "errno.h", "stdio.h", "stdlib.h", "string.h"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		add(info, "strlen", "size_t", "const char *s", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"&lt;b&gt;Counts&lt;/b&gt; the bytes of S, see &lt;a href=\"file:${eclipse_home}/doc/strlen.html\"&gt;strlen&lt;/a&gt;.", "string.h"); //$NON-NLS-2$
		LibHover.addLibrary(new LibHoverLibrary(LIBRARY, info));
	}

	private static void add(LibHoverInfo info, String name, String returnType, String prototype, String description,
			String... headers) {
		FunctionInfo function = new FunctionInfo(name);
		function.setReturnType(returnType);
		function.setPrototype(prototype);
		function.setDescription(description);
		for (String header : headers)
			function.addHeader(header);
		// Putting by name replaces any earlier function with the same name.
		info.functions.put(name, function);
	}

	/** Creates the hover that plugin.xml contributes to CDT's text hovers, for an editor. */
	static VelratorCDocHover createHover() throws Exception {
		// Takes the first hover element of plugin.xml from the classpath root. A missing file or
		// element throws here instead of returning null.
		Element hover = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(HoverExample.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("hover").item(0); //$NON-NLS-1$ //$NON-NLS-2$
		VelratorCDocHover textHover = (VelratorCDocHover) Class.forName(hover.getAttribute("class")).getConstructor() //$NON-NLS-1$
				.newInstance();
		// Every call on this editor returns null. A method with a primitive result would make the
		// proxy throw NullPointerException.
		textHover.setEditor((IEditorPart) Proxy.newProxyInstance(HoverExample.class.getClassLoader(),
				new Class<?>[] { IEditorPart.class }, (proxy, method, methodArgs) -> null));
		return textHover;
	}

	static TextViewer createViewer(String text) {
		TextViewer viewer = new TextViewer(new Shell(display), SWT.NONE);
		viewer.setDocument(new Document(text));
		return viewer;
	}

	/** The hover of the word at the offset, as the editor asks for it. */
	static String hoverAt(VelratorCDocHover hover, TextViewer viewer, int offset) {
		return hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, offset));
	}

	/** Shows the HTML in a hover control, as the editor's hover manager does. */
	static void show(IInformationControl control, String html, int x) {
		((IInformationControlExtension2) control).setInput(html);
		// The size is fixed at 420 wide. With x at 20 and 460, two windows sit side by side with a
		// 20-pixel gap (20 + 420 + 20 = 460).
		control.setSize(420, 300);
		control.setLocation(new Point(x, 40));
		control.setVisible(true);
	}

	public static void main(String[] args) throws Exception {
		start();
		VelratorCDocHover hover = createHover();
		StringBuilder text = new StringBuilder("int main(void)\n{\n"); //$NON-NLS-1$
		int[] offsets = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			// The +1 skips the tab so that the offset lands on the word's first character. The
			// header is 17 characters long, so the first word starts at 18.
			offsets[i] = text.length() + 1;
			text.append('\t').append(args[i]).append("();\n"); //$NON-NLS-1$
		}
		TextViewer viewer = createViewer(text.append("}\n").toString()); //$NON-NLS-1$
		String first = null;
		for (int i = 0; i < args.length; i++) {
			String html = hoverAt(hover, viewer, offsets[i]);
			System.out.println(args[i] + ": " + (html == null ? "no hover" : html)); //$NON-NLS-1$ //$NON-NLS-2$
			// Keeps the first hover that is not null, and only that one is shown.
			first = first == null ? html : first;
		}
		if (first != null) {
			Shell shell = viewer.getControl().getShell();
			LibhoverInformationControl control = (LibhoverInformationControl) hover.getHoverControlCreator()
					.createInformationControl(shell);
			show(control, first, 20);
			show(control.getInformationPresenterControlCreator().createInformationControl(shell), first, 460);
			// Dispatches events for 5 seconds so that the windows paint, sleeping 20 ms whenever
			// no event is waiting.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					Thread.sleep(20);
		}
		// System.exit ends the JVM without stopping the framework or disposing the display.
		System.exit(0);
	}
}
