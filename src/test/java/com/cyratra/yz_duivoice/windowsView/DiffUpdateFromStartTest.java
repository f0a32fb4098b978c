package com.cyratra.yz_duivoice.windowsView;

import static org.junit.Assert.assertEquals;

import com.cyratra.yz_duivoice.AppFromStart;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.costtime.LocalKeysStore;
import app.dms.BusProbe;
import io.sigpipe.jbsdiff.Diff;

/**
 * The SDK's resource update by a diff package, from the app's start behind the licence check: the
 * update server offers a bsdiff patch from the installed custom resource zip to one whose
 * product.cfg has another greeting; the update writes the new zip from the installed one and the
 * patch, extracts it, and the SDK's custom resources are the new version's.
 */
public class DiffUpdateFromStartTest extends AppFromStart {

    private HttpServer updates;

    @Before
    public void setUp() throws Exception {
        updates = UpdateProgressFromStartTest.offer("diff", new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                String installed = LocalKeysStore.getInstance().getString("/local_keys/custom_backup_zip_path");
                byte[] old = Files.readAllBytes(Paths.get(installed));
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                Diff.diff(old, greetingChanged(installed), patch);
                return patch.toByteArray();
            }
        });
    }

    /** The installed zip with 在呢 instead of 我在 as the greeting in its product.cfg. */
    private static byte[] greetingChanged(String zip) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] content = in.readAllBytes();
                if (entry.getName().equals("product.cfg")) {
                    content = new String(content, StandardCharsets.UTF_8).replace("我在", "在呢")
                            .getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(content);
            }
        }
        return bytes.toByteArray();
    }

    @After
    public void tearDown() {
        updates.stop(0);
    }

    @Test
    public void theDiffPackageIsAppliedAndItsNewFileIsInPlace() throws Exception {
        startBehindTheCheck(server, UpdateProgressFromStartTest.checkUrl(updates));
        probe = new BusProbe("local_update.finish");
        probe.start();

        JSONObject finish = probe.nextWhere("local_update.finish", "state", "success");
        assertEquals("custom", finish.getString("updateType"));
        String home = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
        String cfg = new String(Files.readAllBytes(new File(home, "product.cfg").toPath()), StandardCharsets.UTF_8);
        assertEquals("在呢", new JSONObject(cfg).getJSONObject("global_config").getJSONObject("pickup")
                .getJSONObject("near").getJSONObject("wakeup").getJSONArray("majorword").getJSONObject(0)
                .getJSONArray("greeting").getString(0));
        assertEquals("2", LocalKeysStore.getInstance().getString("/local_keys/upload/productVersion"));
    }
}
