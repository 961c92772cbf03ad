/*
 * Picks which installed package should host the push service. A test flag in multi-process shared
 * preferences returns the current app at once. Otherwise, if no package has a receiver for the
 * invoke action, the current app is used. If receivers exist, the PackageSniffer is installed and
 * signalled, and after a fixed one-second wait it is asked which package is active.
 */
package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.global.PackageSniffer;

import java.util.List;

public class ServiceAppSelector {
    private static PackageSniffer packageSniffer = new PackageSniffer();

	public static String selectServicePackage(Context context, String packageName) {
		Intent intent = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // MODE_MULTI_PROCESS makes this read reflect writes made from the app's other processes.
        boolean flagOutTest = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).getBoolean("KEY_FLAG_OUT_TEST", false);
		String pkgName = "";
		if (flagOutTest) {
            pkgName = context.getPackageName();
			Logger.debug("ServiceAppSelector, return current app as service in test mode");
			return pkgName;
		}

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = null;
        if(manager != null) {
            // The intent's stopped-packages flag lets receivers in apps that were never launched
            // count too.
            infos = manager.queryBroadcastReceivers(intent, 0);
        }
        if (infos == null || infos.size() < 1) {
			Logger.error("Basic push components are missing. Have you declared them in AndroidManifest.xml?");
            pkgName = context.getPackageName();
		}
		else {
			// 发出接收广播,由接收广播的应用处理
			Logger.error("DY_PACKAGE send broadcast " + context.getPackageName());
			packageSniffer.installClient(context);
            packageSniffer.sendConnectSignal(context);
            // Blocks the calling thread for one second so the signalled side has time to answer
            // before getActivePackage is read.
            SystemClock.sleep(1000);
            pkgName = packageSniffer.getActivePackage();
            Logger.debug("ServiceAppSelector, getPkgName: " + pkgName);
		}

		return pkgName;
    }

}
