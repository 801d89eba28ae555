/*
 * Checks SignatureChecker.check against an expected hash code, here the hashCode of the official
 * Signature. The package as Robolectric installs it has no certificate and fails. After it is
 * reinstalled signed with a foreign certificate it still fails, and it passes only once it is
 * signed with the official one.
 */
package com.iflytek.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The official-build check of the splash screen: only the expected signing certificate passes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureCheckerTest {

    @Test
    public void refusesAnUnsignedPackageAndAForeignCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Arbitrary bytes stand for the two certificates; the value handed to check is always the
        // official one's hashCode.
        Signature official = new Signature(new byte[] { 1, 2, 3, 4 });
        Signature foreign = new Signature(new byte[] { 9, 9, 9, 9 });

        // the package as installed here carries no certificate
        assertFalse(SignatureChecker.check(app, official.hashCode()));

        signWith(app, foreign);
        assertFalse(SignatureChecker.check(app, official.hashCode()));

        signWith(app, official);
        assertTrue(SignatureChecker.check(app, official.hashCode()));
    }

    /**
     * Sets both signingInfo and the signatures array on the package info, then reinstalls it
     * through the shadow package manager, so either field the check reads holds the given
     * certificate.
     */
    private static void signWith(Application app, Signature signature) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] { signature });
        info.signingInfo = signingInfo;
        info.signatures = new Signature[] { signature };
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
