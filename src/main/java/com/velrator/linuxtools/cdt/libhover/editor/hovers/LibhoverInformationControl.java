/*
 * Provides a hover popup that renders its input as HTML in an SWT Browser widget, with JavaScript
 * turned off and the workbench information colors applied. Both constructors call create(), which
 * has AbstractInformationControl invoke createContent to build a margin-free grid composite that
 * holds the browser. setInput loads input.toString() as the page text. hasContents always reports
 * true, so the popup is shown for any input. A link click is intercepted: navigation to anything
 * other than about:blank is cancelled, and the URL is passed to the workbench open-browser command
 * on the UI thread.
 */
package com.velrator.linuxtools.cdt.libhover.editor.hovers;

import com.velrator.linuxtools.cdt.libhover.Activator;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class LibhoverInformationControl extends AbstractInformationControl implements IInformationControlExtension2 {
	private static final String INFORMATION_BACKGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_BACKGROUND"; //$NON-NLS-1$
	private static final String INFORMATION_FOREGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_FOREGROUND"; //$NON-NLS-1$
	/**
	 * Parameterized command id. openURL fills %s with String.format, so a url u gives
	 * openBrowser(url=u), and ICommandService.deserialize parses that string back into a command
	 * with its parameter.
	 */
	private static final String OPEN_BROWSER_COMMAND = "org.eclipse.ui.browser.openBrowser(url=%s)"; //$NON-NLS-1$
	/**
	 * Assigned in createHtmlViewer while create() runs, so it is set before any caller can reach
	 * setInput.
	 */
	private Browser htmlViewer;
	public LibhoverInformationControl(Shell parentShell, String statusFieldText) {
		super(parentShell, statusFieldText);
		// create() must come after super so the base class has its shell. It ends by calling
		// createContent, which assigns htmlViewer.
		create();
	}
	public LibhoverInformationControl(Shell parentShell, ToolBarManager toolBarManager) {
		super(parentShell, toolBarManager);
		create();
	}
	@Override
	public boolean hasContents()
	{
	    return true;
	}
	@Override
	public void setInput(Object input)
	{
	    // Input must be non-null. Its toString output replaces the whole page that was shown
	    // before.
	    htmlViewer.setText(input.toString());
	}
	@Override
	protected void createContent(Composite parent)
	{
	    Composite contentComp = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout();
	    // Zero margins and spacing let the browser cover the entire popup, with no strip of
	    // composite background around it.
	    gridLayout.marginWidth = 0;
	    gridLayout.marginHeight = 0;
	    gridLayout.verticalSpacing = 0;
	    contentComp.setLayout(gridLayout);
	    contentComp.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
	    createHtmlViewer(contentComp);
	} 
	protected void createHtmlViewer(Composite parent)
	{
	    htmlViewer = new Browser(parent, SWT.NONE);
	    htmlViewer.setJavascriptEnabled(false);
	    // Disable the context menu
	    Menu contextMenu = new Menu(getShell(), SWT.NONE);
	    // An empty menu replaces the browser's native context menu, so a right-click shows
	    // nothing.
	    htmlViewer.setMenu(contextMenu);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL,
	                    true, true);
	    htmlViewer.setLayoutData(gd);
	    htmlViewer.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
	    htmlViewer.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
	    // Open clicked links in the workbench browser instead of inside the hover
	    htmlViewer.addLocationListener(new LocationListener() {
	        @Override
	        public void changing(LocationEvent event)
	        {
	            // about:blank is let through so that loading content via setText is not cancelled.
	            // Any other target is treated as a link the user clicked.
	            if(event!= null && event.location != null && !"about:blank".equalsIgnoreCase(event.location)) { //$NON-NLS-1$
	                openURL(event.location);
	                // Keep the hover itself from navigating
	                event.doit = false;
	            }
	        }

	        @Override
	        public void changed(LocationEvent event)
	        {
	            // Nothing
	        }
	    });
	}
	private static void openURL(final String url)
	{
	    // syncExec runs the workbench lookups on the UI thread and blocks the caller until they
	    // finish.
	    Display.getDefault().syncExec(new Runnable() {
	        public void run()
	        {
	            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	            if(window != null) {
	                IWorkbenchPage page = window.getActivePage();
	                if(page != null) {
	                    IWorkbenchPart part = page.getActivePart();
	                    if(part != null && part.getSite() != null) {
	                        ICommandService commandService = part.getSite().getService(ICommandService.class);
	                        IHandlerService handlerService = part.getSite().getService(IHandlerService.class);
	                         // If either service is unavailable, the link is dropped without any
	                         // message.
	                         if(commandService == null || handlerService == null) {
	                            return;
	                         }
	                        try {
	                            handlerService.executeCommand(
	                                            commandService.deserialize(String.format(
	                                                            OPEN_BROWSER_COMMAND, url)),
	                                            new Event());
	                        }
	                        catch(Exception e) {
	                            // A failure to deserialize or execute the command is logged rather
	                            // than propagated, so the click simply has no effect.
	                            Activator.logError(e.getMessage(), e);
	                        }
	                    }
	                }
	            }
	        }
	    });
	}
}
