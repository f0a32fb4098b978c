// Stands in for the native aimisc library (libaimisc.so) loaded by com.quavador.kernel.AIUtlis; stubs/native/aimisc.c forwards its native methods here.
/*
 * zip and unzip do their work with java.util.zip, diff and patch make and apply bsdiff 4 patches
 * (bzip2-compressed) with jbsdiff; each answers 0 on success, -1 on failure. patch takes its
 * arguments in the order the resource update (UpdateProxy.applyPatch, the only caller) passes its
 * values: the old file, the new file to write, then the patch, as the bspatch tool does.
 */
package com.quavador.aimisc;

import io.sigpipe.jbsdiff.Diff;
import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AiMisc {

    /** Packs the single file sourceFilePath into the new archive targetFilePath, under its file name. */
    public static int zip(String sourceFilePath, String targetFilePath) {
        File source = new File(sourceFilePath);
        if (!source.isFile()) {
            return -1;
        }
        File target = new File(targetFilePath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            out.putNextEntry(new ZipEntry(source.getName()));
            copy(in, out);
            out.closeEntry();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Extracts every entry of zipFile under rootDir; an entry that would land outside rootDir fails it. */
    public static int unzip(String zipFile, String rootDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            File root = new File(rootDir).getCanonicalFile();
            root.mkdirs();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.toPath().startsWith(root.toPath())) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int diff(String oldApk, String newApk, String patchApkName) {
        try (OutputStream out = new FileOutputStream(patchApkName)) {
            Diff.diff(Files.readAllBytes(Paths.get(oldApk)), Files.readAllBytes(Paths.get(newApk)), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int patch(String oldApk, String newApk, String patchApkName) {
        try (OutputStream out = new FileOutputStream(newApk)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldApk)), Files.readAllBytes(Paths.get(patchApkName)), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
