/* Stand-in for Eclipse CDT's CEditorMessages: the hover's four labels. */
package org.eclipse.cdt.internal.ui.editor;

public final class CEditorMessages {
	public static String DefaultCEditorTextHover_html_name = "<b>Name:</b> ";
	public static String DefaultCEditorTextHover_html_prototype = "<b>Prototype:</b> ";
	public static String DefaultCEditorTextHover_html_description = "<br><br><b>Description:</b><br>";
	public static String DefaultCEditorTextHover_html_includes = "<br><br><b>Include Files:</b><br>";
}
