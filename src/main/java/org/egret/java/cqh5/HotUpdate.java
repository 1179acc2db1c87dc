/*
 * Runs the hot update on a worker thread, then passes the resource URL to the activity's
 * runGameAfterHotUpdate on the UI thread. update compares the answer saved in hotupdate.json with
 * a fresh one from the loader and calls install only when code_url changed. install streams the
 * zip into gameRoot, posting percent progress to the bar, then replaces the game folder with the
 * unpacked files. A bar must be set before a download starts, since setProgress uses it without a
 * null check. On any failure the saved update_url is used.
 */
package org.egret.java.cqh5;

import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

// 热更新: 服务器的游戏代码包与已安装的不同时, 下载并解压到 <egretRoot>/<gameId>/game, 然后运行游戏
public class HotUpdate {
    private static final String LOADER_URL = "http://hotupdate.example/updateFeel/hotupdate.php";

    private final cqh5 activity;
    private final File gameRoot;
    private final File installed; // 已安装的代码包: 服务器的回答 {code_url, update_url}
    private ProgressBar progressBar;

    public HotUpdate(cqh5 activity, String gameId) {
        this.activity = activity;
        gameRoot = new File(new File(activity.getFilesDir(), "egret"), gameId);
        installed = new File(gameRoot, "hotupdate.json");
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void doLoadGame() {
        new Thread(new Runnable() {
            public void run() {
                // update blocks on network and disk, so it runs here; only its result crosses back
                // to the UI thread.
                final String updateUrl = update();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.runGameAfterHotUpdate(updateUrl);
                    }
                });
            }
        }).start();
    }

    // 返回updateUrl; 失败时运行已安装的游戏
    private String update() {
        // An empty object, so with no saved answer optString gives empty strings and any nonempty
        // code_url counts as new; an unreadable file throws into the catch below.
        JSONObject last = new JSONObject();
        try {
            if (installed.exists())
                last = new JSONObject(new String(Files.readAllBytes(installed.toPath()), "UTF-8"));
            JSONObject answer;
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // makes next() throw, which ends in the catch like a network error.
            try (Scanner scanner = new Scanner(new URL(LOADER_URL).openStream(), "UTF-8")) {
                answer = new JSONObject(scanner.useDelimiter("\\A").next());
            }
            String codeUrl = answer.getString("code_url");
            // A repeated code_url keeps the unpacked game untouched; JobsTest checks this with a
            // marker file.
            if (!codeUrl.equals(last.optString("code_url")))
                install(new URL(codeUrl).openConnection());
            // Written only after install returns, so a failed download keeps the old answer and
            // the next start tries again.
            Files.write(installed.toPath(), answer.toString().getBytes("UTF-8"));
            return answer.getString("update_url");
        } catch (Exception e) {
            Log.e(cqh5.TAG, "hot update failed, running the installed game. ", e);
            // last holds the saved answer if it was read before the failure, so the installed game
            // runs with its previous resource URL.
            return last.optString("update_url");
        }
    }

    private void install(URLConnection connection) throws IOException {
        // The egret/<gameId> folders may not exist on the first run, and FileOutputStream needs
        // them.
        gameRoot.mkdirs();
        File zip = new File(gameRoot, "game_code.zip");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long so done * 100 cannot overflow for large files; for example, 4096
                // of 8192 bytes gives 50.
                setProgress((int) (done * 100 / connection.getContentLength()));
            }
        }
        File game = new File(gameRoot, "game");
        // Clearing the folder first stops files dropped from the new package from lingering, and
        // lets Files.copy below succeed, since it fails on an existing target.
        delete(game);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(game, entry.getName());
                // Creates the entry's folders, since a zip need not list a directory entry before
                // the files inside it.
                file.getParentFile().mkdirs();
                if (!entry.isDirectory())
                    Files.copy(in, file.toPath());
            }
        }
        // The zip is only a download buffer; if unpacking throws, this line is not reached.
        zip.delete();
    }

    private void setProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Deletes depth first, because File.delete cannot remove a non-empty folder; listFiles gives
     * null for a plain file or a missing path, so both end at the single delete.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        file.delete();
    }
}
