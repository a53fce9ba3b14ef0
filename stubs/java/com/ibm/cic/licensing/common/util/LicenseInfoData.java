/*
 * Stand-in for the licensing host's own library, which no registry serves: only the members that
 * this plug-in calls.
 */
package com.ibm.cic.licensing.common.util;

/**
 * The licence data the host hands over for one offering.
 */
public class LicenseInfoData {
	
	private String offeringID;

	public LicenseInfoData(String offeringID) {
		this.offeringID = offeringID;
	}

	public String getOfferingID() {
		return offeringID;
	}

}
