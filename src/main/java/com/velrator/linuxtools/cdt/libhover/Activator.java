package com.velrator.linuxtools.cdt.libhover;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends Plugin {
	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.velrator.linuxtools.cdt.libhover"; //$NON-NLS-1$

	/**
	 * Writes an error with the plug-in's id to the plug-in's log.
	 *
	 * @param message the message
	 * @param e the cause, or null
	 */
	public static void logError(String message, Throwable e) {
		// Platform.getLog(Class) finds the log through the bundle that loaded this class, so it
		// needs the OSGi framework running.
		Platform.getLog(Activator.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
