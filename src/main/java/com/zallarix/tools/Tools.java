/*
 * Utility methods called from Unity that act through the current Unity activity. They register a
 * photo with the media scanner, start the package installer for an APK and copy a bundled asset to
 * a file path. They also check whether an asset exists and read the download directory and the
 * app's version code. The scanner connection is created once per instance and reused: addPhoto
 * stores the path, and the connection callback scans it later.
 */
package com.zallarix.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Tools {
    /**
     * Path that the scanner callback scans. addPhoto sets it before connecting, so a second
     * addPhoto before the callback runs replaces the path to be scanned.
     */
    private String photoPath;
    /**
     * Built when the object is constructed, from UnityPlayer.currentActivity, so an instance can
     * only be created once that activity exists.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(
	    UnityPlayer.currentActivity.getApplicationContext(),
	    new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onMediaScannerConnected() {
		    // The scan waits for this callback because scanFile needs a connected scanner.
		    msc.scanFile(photoPath, "image/jpeg");
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
		    // Disconnects after each scan so that the next addPhoto can connect again.
		    msc.disconnect();
		}
	    });

    public void addPhoto(String path) {
	photoPath = path;
	msc.connect();
    }

    public void autoInstallApk(String fileName) {
	Context context = UnityPlayer.currentActivity.getApplicationContext();

	File file = new File(fileName);
	Intent intent = new Intent(Intent.ACTION_VIEW);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    String packageName = UnityPlayer.currentActivity.getPackageName();
	    Uri contentUri = FileProvider.getUriForFile(context,
		    packageName + ".fileprovider", file);
	    context.grantUriPermission(packageName, contentUri,
		    Intent.FLAG_GRANT_READ_URI_PERMISSION
			    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_GRANT_READ_URI_PERMISSION
		    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
		    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
		    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
	    intent.setDataAndType(contentUri,
		    "application/vnd.android.package-archive");
	} else {
	    intent.setDataAndType(Uri.fromFile(file),
		    "application/vnd.android.package-archive");
	    // NEW_TASK is required because startActivity is called on the application context, not on
	    // an activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	context.startActivity(intent);
    }

    /**
     * Copies the asset to outName in 8192-byte chunks. It returns null on success or a "Move
     * Exception: ..." text on failure, so callers test for null.
     */
    public String copyAssetTo(String fileName, String outName) {
	String returnString = null;
	InputStream input = null;
	FileOutputStream output = null;

	try {
	    input = UnityPlayer.currentActivity.getAssets().open(fileName);
	    output = new FileOutputStream(outName);

	    byte[] buffer = new byte[8192];

	    for (;;) {
		int nLen = input.read(buffer, 0, buffer.length);
		// read returns -1 at end of stream, and a return of 0 is also treated as the end.
		if (nLen <= 0) {
		    break;
		}
		output.write(buffer, 0, nLen);
	    }
	    output.flush();
	    output.close();
	    // Nulled after closing so the finally block does not close them a second time. If an
	    // exception happens partway, finally closes whatever is still open and ignores close
	    // errors.
	    output = null;
	    input.close();
	    input = null;
	} catch (Exception e) {
	    returnString = "Move Exception: " + e.getMessage();
	} finally {
	    try { if (output != null) output.close(); } catch (Exception e) { }
	    try { if (input != null) input.close(); } catch (Exception e) { }
	}
	return returnString;
    }

    public String getDownloadPath() {
	return Environment
		.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
		.getAbsolutePath();
    }

    public long getVersionCode() {
	// Stays -1 if the package lookup throws.
	long versionCode = -1;
	try {
	    Context context = UnityPlayer.currentActivity
		    .getApplicationContext();
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
	    // getLongVersionCode exists from API 28 (P) on, and older releases only have the int
	    // field.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		versionCode = info.getLongVersionCode();
	    } else {
		versionCode = info.versionCode;
	    }
	} catch (Exception e) {
	}
	return versionCode;
    }

    public boolean hasAsset(String fileName) {

	// list("") lists only the asset root, so a name inside a subfolder such as "a/b.txt" is never
	// found. Any exception also yields false.
	boolean found = false;

	try {
	    String[] fileList = UnityPlayer.currentActivity.getAssets()
		    .list("");
	    for (int i = 0; i < fileList.length; i++) {
		if (fileList[i].equals(fileName)) {
		    found = true;
		    break;
		}
	    }
	} catch (Exception e) {

	}
	return found;
    }
}
