// Stand-in for Qiniu's Android upload SDK. The served SDK 7.0.9 falls back to fixed public IP
// addresses when its upload host does not resolve, which this network forbids; this stand-in stores
// the file under the folder the server stand-in serves (system property "weiju.server.files",
// default "target/server-files"), at the upload's key.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a file: copies it in chunks to {@code <folder>/<key>} (a null key is the content's
 * hash), then answers 200 with {"key":key,"hash":hash}, where hash is Qiniu's etag of the content
 * (URL-safe Base64 of 0x16 + SHA-1 for one 4 MB block, or 0x96 + SHA-1 of the blocks' SHA-1s).
 * A missing or empty file answers InvalidFile, an empty token InvalidArgument, a cancelled one
 * Cancelled, a failed write 599; errors carry a null JSON object. Progress (0 to 1) and completion
 * reach the handlers on the main looper, as the SDK delivers them.
 */
public final class UploadManager {
    private static final int BLOCK = 4 * 1024 * 1024;
    private static final int CHUNK = 256 * 1024;
    private static final String HOST = "local-storage";

    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        put(new File(filePath), key, token, completion, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        final UpProgressHandler progress = options == null ? null : options.progressHandler;
        UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
        if (token == null || token.length() == 0) {
            finish(completion, key, new ResponseInfo(ResponseInfo.InvalidArgument, "no token", HOST), null);
            return;
        }
        if (file == null || !file.isFile() || file.length() == 0) {
            finish(completion, key, new ResponseInfo(ResponseInfo.InvalidFile, "file not exist or empty", HOST), null);
            return;
        }
        File tmp = null;
        try {
            File folder = new File(System.getProperty("weiju.server.files", "target/server-files"));
            folder.mkdirs();
            tmp = File.createTempFile("upload", ".part", folder);
            long total = file.length();
            long sent = 0;
            MessageDigest block = MessageDigest.getInstance("SHA-1");
            List<byte[]> blockHashes = new ArrayList<byte[]>();
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[CHUNK];
                progress(progress, key, 0.0);
                int n;
                while ((n = in.read(buf, 0, (int) Math.min(CHUNK, BLOCK - sent % BLOCK))) > 0) {
                    if (cancel != null && cancel.isCancelled()) {
                        throw new InterruptedException();
                    }
                    out.write(buf, 0, n);
                    block.update(buf, 0, n);
                    sent += n;
                    if (sent % BLOCK == 0 || sent == total) {
                        blockHashes.add(block.digest());
                    }
                    progress(progress, key, (double) sent / total);
                }
            } finally {
                in.close();
                out.close();
            }
            String hash = etag(blockHashes);
            String saveKey = key == null ? hash : key;
            File target = new File(folder, saveKey);
            target.getAbsoluteFile().getParentFile().mkdirs();
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            JSONObject answer = new JSONObject();
            answer.put("key", saveKey);
            answer.put("hash", hash);
            finish(completion, saveKey, new ResponseInfo(200, null, HOST), answer);
        } catch (InterruptedException e) {
            tmp.delete();
            finish(completion, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user", HOST), null);
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            if (tmp != null) {
                tmp.delete();
            }
            finish(completion, key, new ResponseInfo(599, e.toString(), HOST), null);
        }
    }

    /** Qiniu's etag of content whose 4 MB blocks have the given SHA-1 digests. */
    private static String etag(List<byte[]> blockHashes) throws NoSuchAlgorithmException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (blockHashes.size() == 1) {
            out.write(0x16);
            out.write(blockHashes.get(0), 0, 20);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (byte[] h : blockHashes) {
                all.update(h);
            }
            out.write(0x96);
            out.write(all.digest(), 0, 20);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private void progress(final UpProgressHandler handler, final String key, final double percent) {
        if (handler != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.progress(key, percent);
                }
            });
        }
    }

    private void finish(final UpCompletionHandler completion, final String key, final ResponseInfo info,
            final JSONObject answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                completion.complete(key, info, answer);
            }
        });
    }
}
