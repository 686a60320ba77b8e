/*
 * Builds the HTML shown when hovering over a C identifier in a CDT editor, for display in
 * LibhoverInformationControl. getHoverInfo takes the trimmed text of the hovered region and first
 * asks the registered CDT help providers for a function summary. If none answers, it searches each
 * libhover library whose name matches an enabled help book. A library lookup tries an exact name
 * first, then a regular expression stored between <regex> and </regex> at the front of each
 * function description. The name, prototype, description and includes are assembled into HTML and
 * wrapped with the workbench information colors. handleHyperlink then unescapes angle brackets and
 * expands the eclipse_home and project_loc variables.
 */
package com.velrator.linuxtools.cdt.libhover.editor.hovers;

import com.velrator.linuxtools.cdt.libhover.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.CHelpProviderManager;
import org.eclipse.cdt.internal.ui.editor.CEditorMessages;
import org.eclipse.cdt.internal.ui.text.CHelpBookDescriptor;
import org.eclipse.cdt.internal.ui.text.HTMLPrinter;
import org.eclipse.cdt.internal.ui.text.c.hover.AbstractCEditorTextHover;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.IFunctionSummary;
import org.eclipse.cdt.ui.IRequiredInclude;
import org.eclipse.cdt.ui.text.ICHelpInvocationContext;
import org.eclipse.cdt.ui.text.IHoverHelpInvocationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.linuxtools.cdt.libhover.FunctionInfo;
import org.eclipse.linuxtools.cdt.libhover.LibHoverInfo;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHover;
import org.eclipse.linuxtools.internal.cdt.libhover.LibHoverLibrary;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

public class VelratorCDocHover extends AbstractCEditorTextHover {
	private static final String INFORMATION_BACKGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_BACKGROUND"; //$NON-NLS-1$
	private static final String INFORMATION_FOREGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_FOREGROUND"; //$NON-NLS-1$
	// <regex> ....</regex> tag pair marks a regular expression at the start of
	// a function description
	// Following tags are used to trim the regular expression while showing in GUI
	private static final String REGEX_START_TAG = "<regex>";
	private static final String REGEX_END_TAG = "</regex>";
	/**
	 * Variable reference resolved through the string variable manager. In the page it is replaced
	 * by the resolved directory followed by ../internal.
	 */
	private static final String ECLIPSE_HOME = "${eclipse_home}";
	private static final String PROJ_DIR_PATH = "${project_loc}";
	private static final String INTERNAL = "internal";
	/**
	 * HTML font size applied to the whole body in setInitialHtml.
	 */
	private static final String FONT_SIZE = "3";

	/**
	 * Adapts a libhover FunctionInfo to CDT's IFunctionSummary. getFunctionSummary fills in only
	 * name, returnType, prototype, summary and the includes. nameSpace therefore stays null and
	 * prototypeHasBrackets stays false, so getPrototypeString always adds its own parentheses.
	 */
	private static class FunctionSummary implements IFunctionSummary, Comparable<FunctionSummary> {
		private String name;
		private String nameSpace;
		private String returnType;
		private String prototype;
		private String summary;
		private boolean prototypeHasBrackets;

		private class RequiredInclude implements IRequiredInclude {

			private final String include;

			public RequiredInclude(String file) {
				include = file;
			}

			@Override
			public String getIncludeName() {
				return include;
			}

			@Override
			public boolean isStandard() {
				// Every include is reported as a standard header, whatever its name.
				return true;
			}

		}

		/**
		 * Ordering is by name alone, so two summaries with the same name compare as equal.
		 */
		@Override
		public int compareTo(FunctionSummary other) {
			return this.getName().compareTo(other.getName());
		}

		private final ArrayList<RequiredInclude> requiredIncludes = new ArrayList<RequiredInclude>();

		private void addIncludeName(String iname) {
			requiredIncludes.add(new RequiredInclude(iname));
		}

		public class FunctionPrototypeSummary implements IFunctionPrototypeSummary {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getReturnType() {
				return returnType;
			}

			@Override
			public String getArguments() {
				return prototype;
			}

			@Override
			public String getPrototypeString(boolean namefirst) {
				// Example with name f, prototype int x and return type void: namefirst gives f
				// (int x) void, otherwise void f (int x).
				if (namefirst) {
					if (prototypeHasBrackets())
						return name + " " + prototype + " " + returnType;

					return name + " (" + prototype + ") " + returnType;
				}
				if (prototypeHasBrackets())
					return returnType + " " + name + " " + prototype;
				return returnType + " " + name + " (" + prototype + ")";
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getNamespace() {
			return nameSpace;
		}

		@Override
		public String getDescription() {
			return summary;
		}

		/**
		 * Returns true if the prototype string has (); properly placed around the
		 * prototype.
		 */
		public boolean prototypeHasBrackets() {
			return prototypeHasBrackets;
		}

		@Override
		public IFunctionPrototypeSummary getPrototype() {
			return new FunctionPrototypeSummary();
		}

		@Override
		public IRequiredInclude[] getIncludes() {
			// Builds a fresh array on each call from the stored list, in list order. An empty list
			// gives a zero-length array.
			IRequiredInclude includes[] = new IRequiredInclude[requiredIncludes.size()];
			for (int i = 0; i < requiredIncludes.size(); i++) {
				includes[i] = requiredIncludes.get(i);
			}
			return includes;
		}
	}

	private static String toHexString(Color color) {
		RGB rgb = color.getRGB();
		// Each channel becomes two hex digits, so RGB 255,10,0 gives #FF0A00. setInitialHtml uses
		// the result as a body attribute value.
		return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue).toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		// Controls from this creator show the status hint. When the hover is expanded into its
		// presenter, they hand over to DetailedHoverControlCreator, which gives the control a
		// toolbar.
		return new HoverControlCreator();
	}

	protected class DetailedHoverControlCreator implements IInformationControlCreator {
		@Override
		public IInformationControl createInformationControl(Shell parent) {
			ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
			LibhoverInformationControl helpCtrl = new LibhoverInformationControl(parent, tbm);
			// update(true) forces the toolbar to be built, even though no actions are added to it
			// here.
			tbm.update(true);

			return helpCtrl;
		}
	}

	protected class HoverControlCreator implements IInformationControlCreator {
		public HoverControlCreator() {
		}

		@Override
		public IInformationControl createInformationControl(Shell parent) {
			// The affordance string from the base hover class is shown in the status field of the
			// compact popup.
			return new LibhoverInformationControl(parent, getTooltipAffordanceString()) {
				/*
				 * @see org.eclipse.jface.text.AbstractInformationControl#getInformationPresenterControlCreator()
				 */
				@Override
				public IInformationControlCreator getInformationPresenterControlCreator() {
					return new DetailedHoverControlCreator();
				}
			};
		}
	}

	@Override
	public String getHoverInfo(ITextViewer viewer, IRegion region) {

		String expression = null;
		// Without an editor there is no editor input from which to resolve a translation unit, so
		// no hover is produced.
		if (getEditor() == null) {
			return null;
		}

		try {
			IDocument document = viewer.getDocument();
			if (document == null) {
				return null;
			}

			// An out-of-range region makes document.get throw. The catch below turns that into no
			// hover.
			expression = document.get(region.getOffset(), region.getLength());

			// Trim whitespace from expression
			expression = expression.trim();

			// A region that contains only whitespace gives no hover.
			if (expression.isEmpty())
				return null;

			StringBuilder buffer = new StringBuilder();

			// context for help provider
			ICHelpInvocationContext context = new IHoverHelpInvocationContext() {

				@Override
				public IProject getProject() {
					// Resolved on each call from the editor's current input via the CDT working
					// copy manager. When no working copy exists, the project is null.
					ITranslationUnit unit = getTranslationUnit();
					if (unit != null)
						return unit.getCProject().getProject();

					return null;
				}

				@Override
				public ITranslationUnit getTranslationUnit() {
					IEditorInput editorInput = getEditor().getEditorInput();
					return CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(editorInput);
				}

				@Override
				public IRegion getHoverRegion() {
					return region;
				}

			};

			// Check for CDT extension
			IFunctionSummary fs = CHelpProviderManager.getDefault().getFunctionInfo(context, expression);

			// Summaries from providers registered with CDT take precedence. The libhover libraries
			// are searched only when no provider knows the name.
			if (fs == null) {
				fs = getFunctionInfo(expression, context);
			}

			if (fs != null) {

				// Function name
				buffer.append(CEditorMessages.DefaultCEditorTextHover_html_name);
				buffer.append(HTMLPrinter.convertToHTMLContent(fs.getName()));
				buffer.append(" ");

				// Prototype
				IFunctionSummary.IFunctionPrototypeSummary prototype = fs.getPrototype();
				// The break is added only when the localized prototype label lacks one, so the
				// prototype starts on a new line either way.
				if (!CEditorMessages.DefaultCEditorTextHover_html_prototype.contains("<br>")) {
					buffer.append("<br>");
				}
				if (prototype != null) {
					buffer.append(CEditorMessages.DefaultCEditorTextHover_html_prototype);
					buffer.append(HTMLPrinter.convertToHTMLContent(prototype.getPrototypeString(false)));
				}

				// Description
				String description = fs.getDescription();
				if (description != null) {
					buffer.append(CEditorMessages.DefaultCEditorTextHover_html_description);
					// Display everything after </regex> tag while showing in Editor Hover
					if (description.contains(REGEX_END_TAG)) {
						// Text after </regex> is kept, so <regex>foo.*</regex>Does X shows Does X.
						// If the split yields anything other than two parts, the description shows
						// empty. For example, <regex>x</regex> with nothing after it yields one
						// part.
						String[] descriptionParts = description.split(REGEX_END_TAG);
						description = descriptionParts.length == 2 ? descriptionParts[1] : "";
					}
					buffer.append(description);
				}

				// Includes (list is cut off after six entries)
				IRequiredInclude incs[] = fs.getIncludes();
				if (incs != null && incs.length > 0) {
					buffer.append(CEditorMessages.DefaultCEditorTextHover_html_includes);
					if (!CEditorMessages.DefaultCEditorTextHover_html_includes.contains("<br>")) {
						buffer.append("<br>");
					}
					int count = 0;
					for (IRequiredInclude inc : incs) {
						buffer.append(inc.getIncludeName());
						buffer.append("<br>");
						// The test uses the value before the increment, so it first becomes true
						// on the sixth include. At most six names are written, and ... is appended
						// after the sixth.
						if (count++ > 4) {
							buffer.append("...<br>");
							break;
						}
					}
				}
			}

			if (buffer.length() > 0) {
				// The fragment is wrapped before handleHyperlink runs, so bracket unescaping and
				// variable expansion apply to the whole page.
				buffer = setInitialHtml(buffer.toString());
				return handleHyperlink(buffer.toString());
			}

			return null;
		}

		catch (Exception e) {
			// Any exception, such as a bad region or a provider failure, is logged and yields no
			// hover instead of an error in the editor.
			Activator.logError(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * Produces <html><body text=FG bgcolor=BG><font size=3>input</font></body></html>. The colors
	 * are #RRGGBB strings from toHexString, matching the background set on the popup controls.
	 */
	private StringBuilder setInitialHtml(String input) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<html>");
		strBuilder.append("<body");
		strBuilder.append(
				" text=" + toHexString(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY)));
		strBuilder.append(
				" bgcolor=" + toHexString(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY))
						+ ">");
		strBuilder.append("<font size=" + FONT_SIZE + ">");
		strBuilder.append(input);
		strBuilder.append("</font>");
		strBuilder.append("</body>");
		strBuilder.append("</html>");
		return strBuilder;
	}

	/*
	 * Text in library html files is surrounded by opening and closing hyperlink
	 * tags These tags are used to get the html file path and other details.But for
	 * display purposes these tags again have to be replaced with "<, >". Where
	 * "&lt" & "&gt" were replaced by " < " , " > " previously This function
	 * replaces the pair of tags back to "< .. >" while displaying
	 * 
	 * @param content
	 * 
	 * @return replaced content
	 */
	public static String handleHyperlink(String content) {

		String newContent = content;
		// Every &lt; and &gt; anywhere in the page becomes a raw bracket, so the browser parses
		// the enclosed text as markup. For example, &lt;a href=x&gt; becomes a working link.
		if (content.contains("&lt;")) {
			newContent = content.replace("&lt;", "<");
		}
		if (newContent.contains("&gt;")) {
			newContent = newContent.replace("&gt;", ">");
		}
		try {
			// Get string variable value
			IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
			// Replace ECLIPSE_HOME with actual path
			newContent = replaceEclipseHome(variableManager, newContent);
			// Replace PROJ_DIR_PATH with actual path
			newContent = replaceProjDirPath(variableManager, newContent);
		} catch (CoreException e) {
			// If a variable cannot be resolved, substitution stops and the content from the last
			// successful step is returned. A failed project_loc lookup therefore still keeps the
			// eclipse_home replacement.
			Activator.logError(e.getMessage(), e);
		}

		return newContent;
	}

	private static String replaceEclipseHome(IStringVariableManager variableManager, String htmlContent)
			throws CoreException {
		// The variable reference is resolved on its own. The false flag asks the manager not to
		// report undefined variables.
		String e2studioHome = variableManager.performStringSubstitution(ECLIPSE_HOME, false);
		// Example: a resolved home of /opt/ide/ gives /opt/ide/../internal, a directory named
		// internal beside the installation directory.
		String internalRoot = e2studioHome + ".." + File.separator + INTERNAL;
		return htmlContent.replace(ECLIPSE_HOME, internalRoot);
	}

	private static String replaceProjDirPath(IStringVariableManager variableManager, String htmlContent)
			throws CoreException {
		// Every literal ${project_loc} in the page is replaced by the location the manager
		// resolves.
		String projDirPath = variableManager.performStringSubstitution(PROJ_DIR_PATH, false);
		return htmlContent.replace(PROJ_DIR_PATH, projDirPath);
	}

	/**
	 * Looks up a function summary in the enabled libhover libraries.
	 * 
	 * @param expression function name
	 * @return IFunctionSummary
	 */
	private IFunctionSummary getFunctionInfo(final String expression, ICHelpInvocationContext context) {
		IFunctionSummary fs = null;
		// Libraries are visited in the collection's iteration order. The outer loop stops after
		// the first library that leaves fs non-null.
		Collection<LibHoverLibrary> libHoverLibraryCollection = LibHover.getLibraries();
		// every registered library
		for (Iterator<LibHoverLibrary> iterator = libHoverLibraryCollection.iterator(); iterator.hasNext()
				&& fs == null;) {
			LibHoverLibrary libHoverLibrary = iterator.next();
			LibHoverInfo hoverInfo = libHoverLibrary.getHoverInfo();
			// check if configured in library settings
			CHelpBookDescriptor[] cHelpBookDescriptors = CHelpProviderManager.getDefault()
					.getCHelpBookDescriptors(context);
			// A library is searched when an enabled help book's title equals the library name
			// ignoring case, so a book titled libc matches a library named LIBC.
			for (CHelpBookDescriptor descriptor : cHelpBookDescriptors)
				if (descriptor.isEnabled()) {
					// library matches configured library.
					if (descriptor.getCHelpBook().getTitle().equalsIgnoreCase(libHoverLibrary.getName())) {
						// get the function info
						fs = getFunctionSummary(hoverInfo, expression);
					}
				}
		}

		return fs;
	}

	/*
	 * Function returns Function summary for a function
	 */
	private IFunctionSummary getFunctionSummary(LibHoverInfo libHoverInfo, String name) {
		// Lookup tries the exact name first, then the regex patterns. A null result means this
		// library does not describe the name.
		FunctionInfo functionInfo = getFunctionInfoDBRegex(libHoverInfo, name);

		if (functionInfo == null)
			return null;

		FunctionSummary f = new FunctionSummary();
		f.returnType = functionInfo.getReturnType();
		f.prototype = functionInfo.getPrototype();
		f.summary = functionInfo.getDescription();
		f.name = functionInfo.getName();
		// get function header file , multiple header files can exist , so it could be
		// a list
		ArrayList<String> headers = functionInfo.getHeaders();
		// Each header of the function becomes one RequiredInclude, in the same order.
		for (int i = 0; i < headers.size(); i++)
			f.addIncludeName(headers.get(i));
		return f;
	}

	/*
	 * Returns FunctionInfo for a function if the regular expression of itself or
	 * any other function matches the input-expression
	 * 
	 * @return FunctionInfo
	 */
	private FunctionInfo getFunctionInfoDBRegex(LibHoverInfo libHoverInfo, String name) {
		// The map is looked up by function name, so an exact match needs only one get call.
		TreeMap<String, FunctionInfo> functions = libHoverInfo.functions;
		// direct lookup
		FunctionInfo functionInfo = functions.get(name);
		if (null != functionInfo) {
			return functionInfo;
		}
		// try in regex style match
		for (FunctionInfo function : functions.values()) {
			String description = function.getDescription();
			if (description == null) {
				continue;
			}
			if (description.contains(REGEX_END_TAG)) {
				// from <regex></regex> tag remove first tag
				String regex = description.split(REGEX_END_TAG)[0].split(REGEX_START_TAG)[1];
				// String.matches requires the whole name to match, not just part of it. The first
				// function in key order whose pattern matches wins.
				if (name.matches(regex)) {
					return function;
				}
			}
		}

		// Reached only when neither lookup matched, so the value returned here is null.
		return functionInfo;
	}
}
