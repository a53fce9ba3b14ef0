/*
 * Holds the localized message templates used by the parser and InstallInfoUtils; Eclipse NLS fills
 * each public static String field from the same-named entry of the messages properties bundle in
 * this package when the class loads.
 */
package com.ibm.cic.install.info.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the bundle; NLS resolves it to messages.properties beside this class, plus
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.install.info.internal.messages"; //$NON-NLS-1$

	public static String InstallInfoParser_parseError;
	public static String InstallInfoParser_unexpectedVersion;
	public static String InstallInfoParser_unexpectedCharacterData;
	public static String InstallInfoParser_unexpectedElement;
	public static String InstallInfoParser_unexpectedAttribute;
	public static String InstallInfoParser_illegalValueForAttribute;
	public static String InstallInfoParser_missingRequiredAttribute;
	public static String InstallInfoUtils_missingCicAppDataLocation;
	public static String InstallInfoUtils_missingImLocation;
	public static String InstallInfoUtils_missingImPackage;
	public static String InstallInfoUtils_missingImLauncherPath;
	public static String InstallInfoUtils_missingImLauncher;
	public static String InstallInfoUtils_noInstallLocation;
	public static String InstallInfoUtils_missingInstallLocation;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}

}
