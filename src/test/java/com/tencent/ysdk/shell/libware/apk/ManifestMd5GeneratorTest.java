/*
 * Checks ManifestMd5Generator.getMd5, which digests the META-INF/MANIFEST.MF entry of the APK at a
 * path and returns lowercase hex. The apk helper writes a dex entry before the named entry, so the
 * digest has to come from the matching entry, not from the first entry or the whole file. A zip
 * without that entry, and a missing file, both give the empty string.
 */
package com.tencent.ysdk.shell.libware.apk;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class ManifestMd5GeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File apk(String entryName, byte[] manifest) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1, 2, 3});
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(manifest);
        }
        return file;
    }

    @Test
    public void digestsTheManifestEntry() throws Exception {
        byte[] manifest = "Manifest-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8);
        // The expected value is the MD5 of the manifest bytes alone, as 32 lowercase hex digits.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(manifest)));

        assertEquals(expected, ManifestMd5Generator.getMd5(apk("META-INF/MANIFEST.MF", manifest).getPath()));
        // The same bytes under another entry name give "", so the entry is found by its exact
        // name.
        assertEquals("", ManifestMd5Generator.getMd5(apk("META-INF/OTHER.MF", manifest).getPath()));
        assertEquals("", ManifestMd5Generator.getMd5(new File(folder.getRoot(), "missing.apk").getPath()));
    }
}
