/*
 * Checks that APKListUtils builds a LocalApkInfo for an installed package from PackageManager data
 * plus the MD5 of the META-INF/MANIFEST.MF entry in its APK. It also checks how
 * LocalApkInfo.equals treats a package name that is not set. The listing test writes a small zip
 * as the APK and installs a PackageInfo pointing at it through ShadowPackageManager. It then
 * computes the expected digest on its own.
 */
package com.tencent.ysdk.shell.libware.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class APKListUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsInstalledPackagesWithTheirManifestMd5() throws Exception {
        byte[] manifest = "Manifest-Version: 1.0\r\nCreated-By: test\r\n".getBytes(StandardCharsets.UTF_8);
        File apk = folder.newFile("game.apk");
        // One entry is enough, because only the manifest entry's bytes are digested, not the whole
        // file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(manifest);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.othergame";
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // With no label resource, loadLabel falls back to nonLocalizedLabel, which is where
        // mAppName comes from.
        info.applicationInfo.nonLocalizedLabel = "Other Game";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // As on a device, every installed package has an APK path, the app's own too.
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.sourceDir = folder.newFile("self.apk").getPath();

        LocalApkInfo listed = new APKListUtils(RuntimeEnvironment.getApplication()).getLocalApkInfo("com.example.othergame");

        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 lowercase
        // hex digits, so a leading zero byte still prints.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(manifest)));
        assertEquals(md5, listed.manifestMd5);
        assertEquals("2.1", listed.mVersionName);
        assertEquals(21, listed.mVersionCode);
        assertEquals("Other Game", listed.mAppName);
        assertEquals(apk.getPath(), listed.mLocalFilePath);
    }

    @Test
    public void comparesWithAnInfoWhosePackageIsNotSet() {
        LocalApkInfo named = new LocalApkInfo();
        named.mPackageName = "com.example.othergame";

        // A named info does not equal an unnamed one, while two infos with no package set compare
        // equal. So equals copes with an unset package name on the other info.
        assertFalse(named.equals(new LocalApkInfo()));
        assertTrue(new LocalApkInfo().equals(new LocalApkInfo()));
    }
}
