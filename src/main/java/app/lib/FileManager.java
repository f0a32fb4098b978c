package app.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.bus2.Logger;
import app.util2.ContextHolder;
import app.util.StringUtils;

public class FileManager {

    public static final String TAG = "FileManager";

    public static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * A NullPointerException raised while fetching the context becomes null, which callers treat
     * as the no-context case.
     */
    private Context getContext() {
        try {
            return ContextHolder.getContext();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getFilesDirPath(String filePath) {
        Context context = getContext();
        if (context != null) {
            // filePath is appended with no separator, so callers pass a leading slash: "/a.txt"
            // gives the files directory path followed by "/a.txt".
            return TextUtils.isEmpty(filePath) ? context.getFilesDir().getAbsolutePath() : context.getFilesDir().getAbsolutePath() + filePath;
        }
        return "";
    }

    /**
     * 读取文件：content:// 走 ContentResolver，"/" 开头走文件系统，其余从 assets 读取
     */
    public byte[] readFile(String filePath) {
        Context context = getContext();
        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }
        int type;
        if (filePath.startsWith("content://")) {
            type = 2;
        } else if (filePath.startsWith("/")) {
            type = 1;
        } else {
            type = 0;
        }

        Logger.logDebugObjects(TAG, "readFile() type:" + type + " filePath: " + filePath);
        InputStream inputStream = null;
        List<byte[]> dataList = new ArrayList<>();
        int readSize = 0;
        int available = 0;
        try {
            if (type == 1) {
                inputStream = new FileInputStream(filePath);
            } else if (type == 2) {
                Uri uri = Uri.parse(filePath);
                ContentResolver cr = context.getContentResolver();
                inputStream = cr.openInputStream(uri);
            } else {
                AssetManager am = context.getAssets();
                inputStream = am.open(filePath);
            }
            available = inputStream.available();
            Logger.logDebugObjects(TAG, "available:" + available);
            // When the stream reports a size the buffer matches it; otherwise reads go through a
            // 1024-byte buffer.
            byte[] data = new byte[available > 0 ? available : 1024];
            int readLen = -1;
            while ((readLen = inputStream.read(data)) != -1) {
                // A read that fills exactly the reported size keeps the buffer without copying and
                // a fresh buffer takes the next read, since the stream may hold more bytes.
                if (available > 0 && available == readLen) {
                    readSize += readLen;
                    dataList.add(data);
                    data = new byte[available];
                    continue;
                }
                // Each chunk is copied out because the next read reuses the same buffer; with no
                // reported size, a 2500-byte stream might be kept as chunks of 1024, 1024 and 452
                // bytes.
                byte[] subData = new byte[readLen];
                System.arraycopy(data, 0, subData, 0, readLen);
                readSize += readLen;
                dataList.add(subData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.logDebugObjects(TAG, "readSize:" + readSize + " available:" + available + " dataList.size:" + dataList.size());
        // One chunk is returned as is, and several are joined in read order into a readSize-byte
        // array; an empty stream reads nothing and so returns null, the same as a failed read.
        if (dataList.size() == 1) {
            return dataList.get(0);
        } else if (dataList.size() > 1) {
            byte[] data = new byte[readSize];
            int destPos = 0;
            for (byte[] subData : dataList) {
                System.arraycopy(subData, 0, data, destPos, subData.length);
                destPos += subData.length;
            }
            return data;
        }
        return null;
    }

    public String getStoragePath(String fileName) {
        // Uses the external files directory only when external storage is mounted and the internal
        // one otherwise; fileName is appended the same way as in getFilesDirPath.
        boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (storageAvailable) {
            return getExternalFilesPath(fileName);
        } else {
            return getFilesDirPath(fileName);
        }
    }

    public String getExternalFilesPath(String filePath) {
        Context context = getContext();
        if (context != null) {
            return TextUtils.isEmpty(filePath) ? context.getExternalFilesDir(null).getAbsolutePath() : context.getExternalFilesDir(null).getAbsolutePath() + filePath;
        }
        return "";
    }

    private boolean writeFile(byte[] dataByte, String filePath) {
        Context context = getContext();
        // Null or empty data is refused, so this method can never produce an empty file.
        if (dataByte == null || dataByte.length == 0 || TextUtils.isEmpty(filePath) || context == null) {
            return false;
        }
        Logger.logDebugObjects(TAG, StringUtils.concat("writeFile() filePath: ", filePath));
        OutputStream outputStream = null;
        try {
            if (filePath.startsWith("content://")) {
                Uri uri = Uri.parse(filePath);
                isFileWritable(context, uri);
                outputStream = context.getContentResolver().openOutputStream(uri, "w");
            } else {
                // Relative names, which reading treats as assets, cannot be written and return
                // false.
                if (!filePath.startsWith("/")) {
                    return false;
                }
                outputStream = new FileOutputStream(filePath);
            }
            outputStream.write(dataByte);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // true means the bytes were written and flushed; an error while closing is only printed
        // and does not change the result.
        return true;
    }

    public static boolean isFileWritable(Context context, Uri treeUri) {
        int flags = 0;
        boolean supportWrite = false;
        // Only document URIs on API 19 or later are checked; any other URI reports false.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, treeUri)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(treeUri, new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
            if (cursor.moveToFirst()) {
                flags = cursor.getInt(0);
            }
            cursor.close();
            // A cursor with no rows leaves flags at 0, so the bit test reports not writable.
            supportWrite = (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
            Log.d(TAG, "isFileSupportWrite flags: " + flags + " supportWrite:" + supportWrite);
        }
        return supportWrite;

    }
}
