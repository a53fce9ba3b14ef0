/*
 * Example host: plays the licensing host's part, which no registry serves. It creates the
 * plug-in's classes as the host would and sets them going.
 */
package example;

import com.ibm.cic.install.info.ILocation;
import com.ibm.cic.install.info.IPackage;
import com.ibm.cic.install.info.InstallInfoUtils;
import com.ibm.cic.install.launcher.IMLicenseManager;
import com.ibm.cic.licensing.common.ui.ILicenseManager;
import com.ibm.cic.licensing.common.util.LicenseInfoData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Arguments: info | apply | uninstall offeringId | modify offeringId.
 */
public class LicenseHost {

	public static void main(String[] args) {
		String action = args.length > 0 ? args[0] : ""; //$NON-NLS-1$
		String offeringId = args.length > 1 ? args[1] : null;
		ILicenseManager manager = new IMLicenseManager();
		try {
			if ("info".equals(action)) { //$NON-NLS-1$
				printInfo();
			} else if ("apply".equals(action)) { //$NON-NLS-1$
				manager.applyLicense(new LicenseInfoData(offeringId));
			} else if ("uninstall".equals(action) && offeringId != null) { //$NON-NLS-1$
				manager.unInstall(new LicenseInfoData(offeringId), true);
			} else if ("modify".equals(action) && offeringId != null) { //$NON-NLS-1$
				manager.unInstall(new LicenseInfoData(offeringId), false);
			} else {
				System.err.println("usage: info | apply | uninstall <offering id> | modify <offering id>"); //$NON-NLS-1$
				System.exit(2);
			}
		} catch (CoreException e) {
			IStatus status = e.getStatus();
			System.err.println(status.getMessage());
			IStatus[] children = status.getChildren();
			for (int i = 0; i < children.length; i++) {
				System.err.println("  " + children[i].getMessage()); //$NON-NLS-1$
			}
			System.exit(1);
		}
	}

	private static void printInfo() throws CoreException {
		System.out.println("install info file: " + InstallInfoUtils.getInstallInfoFile()); //$NON-NLS-1$
		ILocation imLocation = InstallInfoUtils.getInstallationManagerLocation();
		System.out.println("installation manager location: " + imLocation.getId() + " " + imLocation.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		IPackage imPackage = InstallInfoUtils.getInstallationManagerPackage();
		System.out.println("installation manager package: " + imPackage.getId() + " " + imPackage.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("installation manager launcher: " + InstallInfoUtils.getInstallationManagerLauncherPath()); //$NON-NLS-1$
		ILocation current = InstallInfoUtils.getCurrentLocation();
		System.out.println("current location: " + current.getId() + " " + current.getKind()); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
