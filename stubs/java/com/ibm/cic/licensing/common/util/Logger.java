/*
 * Stand-in for the licensing host's own library, which no registry serves: only the members that
 * this plug-in calls.
 */
package com.ibm.cic.licensing.common.util;

/**
 * The host's trace log; this stand-in writes each line to standard error.
 */
public class Logger {
	
	public static void logNtrace(String message) {
		System.err.println(message);
	}

	private Logger() {}

}
