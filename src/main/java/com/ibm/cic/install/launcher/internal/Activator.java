package com.ibm.cic.install.launcher.internal;

/**
 * Names the plug-in for the statuses that it reports.
 */
public class Activator {
	
	public static String getPluginId() {
		return "com.ibm.cic.install.launcher"; //$NON-NLS-1$
	}

}
