/*
 * Computes an MD5 of the META-INF/MANIFEST.MF entry inside an APK or other zip file. It returns ""
 * when the file cannot be opened as a zip, when the entry is absent, or when reading fails. Both
 * the entry stream and the zip file are closed in finally.
 */
package com.tencent.ysdk.shell.libware.apk;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 计算apk中MANIFEST.MF文件的md5
 */
public class ManifestMd5Generator {

    public static String getMd5(String filepath) {
        ZipFile zipFile = null;
        String manifestMd5 = "";
        BufferedInputStream inputStream = null;
        try {
            // The ZipFile constructor already throws IOException for a missing file, so that case
            // reaches the catch and yields "" before the exists check runs.
            zipFile = new ZipFile(filepath);
            if (new File(filepath).exists()) {
                ZipEntry zipEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
                if (zipEntry == null) {
                    // Also accepts a backslash-separated entry name, for archives whose entry
                    // paths were stored with backslashes.
                    zipEntry = zipFile.getEntry("META-INF\\MANIFEST.MF");
                }
                if (zipEntry != null) {
                    inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    manifestMd5 = MD5.getInputStreamMd5(inputStream);
                }
            }
        } catch (IOException e) {
        } finally {
            // Runs on every path; inputStream is still null when no entry was opened.
            Closer.closeStream(inputStream);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return manifestMd5;
    }

}
