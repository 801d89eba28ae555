package com.iflytek.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

/**
 * Tells whether the installed package is the official build: every certificate it is signed with
 * must have the given hash (Signature.hashCode()). An unsigned package or one that cannot be read
 * is not official.
 */
public class SignatureChecker {

	public static boolean check(Context context, int expectedHash) {
		Signature[] signatures = getSignatures(context);
		if (signatures == null || signatures.length == 0)
			return false;
		for (Signature signature : signatures) {
			if (signature == null || signature.hashCode() != expectedHash)
				return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private static Signature[] getSignatures(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String pkg = context.getPackageName();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
				SigningInfo signingInfo = info.signingInfo;
				return signingInfo == null ? null : signingInfo.getApkContentsSigners();
			}
			return pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
