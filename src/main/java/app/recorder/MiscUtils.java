/*
 * Groups static helpers: device MAC lookup with fallbacks, text, array and stream conversions,
 * zipping, HMAC-SHA1 query signing, HTTP GET, PCM volume scaling, and building or judging wakeup
 * parameters from doa values. Most helpers stand alone, but a few chain. getMacAddress falls back
 * to getMacByCat and getMacFromInterfaces, and getMacByCat reads through readFileAsString and
 * readerToString. buildSignedParams uses urlEncode, hmacSha1 and toBytes, and httpGet reads with
 * readStream and closes with closeQuietly. scalePcmVolume relies on bytesToShort and isBigEndian,
 * and buildWakeupParams ends in mapToJson. isWakeUpAllowed and classifyDoa share isZoneOne and
 * isZoneTwo. The only state is the instance's engine, which init, start, isEngineReady and
 * getEngineStatus forward to.
 */
package app.recorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.quavador.common.Log;
import com.quavador.export.exception.IllegalPinyinException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.AsrEngine;
import app.auth2.EngineStatus;
import app.auth2.InitListener;
import app.charset.Charsets;
import app.codec.Base64Encoder;
import app.config.InitParams;
import app.net.HttpStatusException;
import app.util.StringUtils;

public final class MiscUtils {

    /**
     * Each MiscUtils instance owns its own engine, so init, start and the status getters affect
     * the same engine only when they are called on the same instance.
     */
    public AsrEngine engine = new AsrEngine();

    /**
     * Chooses the lookup by API level. Below Android N it asks WifiManager first and falls back to
     * getMacByCat; from N on it reads only the eth0/wlan0 interfaces. A null or empty result from
     * either path is replaced by 02:00:00:00:00:00, so the method never returns null or "".
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = null;
        if(android.os.Build.VERSION.SDK_INT< Build.VERSION_CODES.N){
            WifiInfo winfo = wifiManager.getConnectionInfo();
            if (winfo != null&&!TextUtils.isEmpty(winfo.getMacAddress())) {
                macAddress = winfo.getMacAddress().trim();
            }
            // The WifiInfo value is discarded both when it is empty and when it equals the fixed
            // 02:00:00:00:00:00 string, so that value also triggers the shell fallback.
            if (TextUtils.isEmpty(macAddress) || TextUtils.equals(macAddress,"02:00:00:00:00:00")) {
                macAddress = getMacByCat();
            }
        }else {
            macAddress = getMacFromInterfaces();
        }
        if(TextUtils.isEmpty(macAddress)){
            macAddress = "02:00:00:00:00:00";
        }
        speech.util.common.text.StringUtils.log(macAddress, "mac address: ", "DeviceUtil");
        return macAddress;
    }

    /**
     * Runs cat on the wlan0 sysfs address and keeps only the first output line, trimmed. If that
     * gives nothing, it reads the eth0 address file instead. Returns "" when both fail, never
     * null.
     */
    public static String getMacByCat(){
        String mac = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            String line;
            while ((line = input.readLine()) != null) {
                mac = line.trim();
                break;
            }
        } catch (Exception e) {
            Log.e("DeviceUtil", "getMacByCat: " + e.toString());
        } finally {
            closeQuietly(input);
            if (pp != null) {
                pp.destroy();
            }
        }

        if(TextUtils.isEmpty(mac)) {
            try {
                String ethMac = readFileAsString("/sys/class/net/eth0/address");
                // Upper-cases the text and keeps the first 17 characters, the width of six
                // colon-separated hex pairs such as AA:BB:CC:DD:EE:FF, which also drops a trailing
                // newline. Shorter content, including the "" that readFileAsString returns on
                // error, makes substring throw; that is caught and leaves mac as "".
                mac = ethMac.toUpperCase().substring(0, 17);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    // Stops at the first eth0/wlan0 interface, even if it has no hardware address.
    public static String getMacFromInterfaces(){
        // Returns null when no interface is named eth0 or wlan0, and "" when the enumeration
        // cannot be obtained; getMacAddress treats both as empty.
        String macAddress = null;
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (interfaces == null) {
            return "";
        }

        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            try {
                if (!networkInterface.getName().equals("eth0") && !networkInterface.getName().equals("wlan0")) {
                    continue;
                }
                byte[] buf = networkInterface.getHardwareAddress();
                if (buf != null && buf.length != 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : buf) {
                        // Each byte becomes two upper-case hex digits and a colon, so {0x0A, 0x1B}
                        // builds "0A:1B:" before the trailing colon is removed below.
                        mac.append(String.format("%02X:", b));
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    macAddress = mac.toString();
                }
            } catch (SocketException e) {
                e.printStackTrace();
                // A SocketException from getHardwareAddress moves on to the next interface instead
                // of ending the search.
                continue;
            }
            break;
        }
        return macAddress;
    }

    /**
     * Reports the running platform's byte order; scalePcmVolume uses it to decide how to read and
     * write 16-bit samples.
     */
    public static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }
    /**
     * Forwards to the engine field and is true only when engine.isReady() returns true.
     */
    public final boolean isEngineReady() {
        return this.engine.isReady() == true;
    }

    public final EngineStatus getEngineStatus() {
        return this.engine.getStatus();
    }

    /**
     * Converts each string with Integer.parseInt and keeps positions. Null input gives null, and
     * an unparsable element throws NumberFormatException out of the method; {"1","x"}, for
     * example, fails on "x".
     */
    public static int[] parseIntArray(String[] values) {
        if(values == null) {
            return null;
        } else {

            int[] result = new int[values.length];

            for(int i = 0; i < values.length; ++i) {
                result[i] = Integer.parseInt(values[i]);
            }

            return result;
        }
    }
    /**
     * Hashes the salted text, encoded in the platform default charset, with SHA-1 and renders the
     * 20-byte digest as 40 lowercase hex characters.
     */
    public static String sha1WithSalt(String text) throws NoSuchAlgorithmException {
        text = StringUtils.concat(text, "lyz");
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(text.getBytes());
        byte[] digest = md.digest();
        int len = digest.length;
        String hexDigits = "0123456789abcdef";
        char[] hexChars = hexDigits.toCharArray();

        char[] r1 = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            byte b = digest[i];
            // The byte is sign-extended to int, but masking with 0xf after the shift keeps only
            // the high nibble; for byte 0xA5 the two writes are 'a' and then '5'.
            r1[j++] = hexChars[b >>> 4 & 0xf];
            r1[j++] = hexChars[b & 0xf];
        }

        return new String(r1);
    }
    /**
     * Works on any array type through reflection. Null counts as length 0, while a non-array
     * argument makes Array.getLength throw IllegalArgumentException.
     */
    public static int lengthOf(Object array) {
        return array == null?0:Array.getLength(array);
    }
    /**
     * Returns true only when the file exists, its decoded content parses as a JSON object, and
     * every entry of its "slot" array has a "path" that exists; the first missing path returns
     * false. An empty "slot" array returns true. A missing "slot" key leaves slots null, and the
     * resulting exception is caught and yields false, like any read or parse error.
     */
    public static boolean checkResourcesExist(String expandFnPath) {
        try {
            if(FileUtils.isFileExists(expandFnPath)) {
                String content = FileIOUtils.readFile2String(expandFnPath);
                String json = JsonCodec.decode(content);
                JSONObject root = new JSONObject(json);
                JSONArray slots = root.optJSONArray("slot");
                int index = 0;

                while(index < slots.length()) {
                    JSONObject slot = (JSONObject)slots.get(index);
                    String binPath = slot.optString("path");
                    if(!FileUtils.isFileExists(binPath)) {
                        Log.w("AsrUtils", "File is not exist! binPath = " + binPath);
                        return false;
                    }

                    Log.w("AsrUtils", "exist:" + binPath);
                    ++index;
                }

                return true;
            }

            Log.w("AsrUtils", "File is not exist! expandFnPath = " + expandFnPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads in 4096-char chunks until read returns -1. On an exception it logs and returns what
     * was read so far, so a partial string is possible. It does not close the reader;
     * readFileAsString does that.
     */
    public static String readerToString(Reader reader) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];

        try {
            for(int count = reader.read(buffer); count >= 0; count = reader.read(buffer)) {
                builder.append(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e("DeviceUtil", "loadReaderAsString: " + e.toString());
        }

        return builder.toString();
    }

    /**
     * Opens a FileReader, reads it through readerToString and always closes it. The finally block
     * mirrors try-with-resources: a close failure is attached as suppressed when reading already
     * threw. A missing or unreadable file is logged and "" is returned, never null.
     */
    public static String readFileAsString(String filepath) {
        String content = "";

        try {
            FileReader reader = new FileReader(filepath);

            Throwable primary = null;

            try {
                content = readerToString(reader);
            } catch (Throwable t) {
                primary = t;
                throw t;
            } finally {
                if(reader != null) {
                    if(primary != null) {
                        try {
                            reader.close();
                        } catch (Throwable suppressed) {
                            primary.addSuppressed(suppressed);
                        }
                    } else {
                        reader.close();
                    }
                }

            }
        } catch (Exception e) {
            Log.e("DeviceUtil", "loadFileAsString: " + e.toString());
        }

        return content;
    }
    /**
     * Form-encodes in UTF-8, then converts to percent-encoding: spaces become %20 instead of +,
     * '*' becomes %2A, and '~' stays literal. For example, "a b*~" gives "a%20b%2A~".
     */
    public static String urlEncode(String value) throws Exception {
        String encoded = URLEncoder.encode(value, "UTF-8");
        return encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Null is ignored and an IOException from close is only printed, so callers can use this in
     * finally blocks without masking an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * isAvailable() of the active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context != null) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }
    /**
     * Writes input, either a file or a whole directory tree, into a new zip at output. Entry names
     * start with File.separator followed by input's own name, so directory logs holding a.txt
     * becomes /logs/a.txt. The stream is finished and closed in finally even when adding fails.
     */
    public static void zipFile(File input, File output) throws IOException {
        ZipOutputStream zout = null;
        try {
            zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)));
            addToZip(File.separator, input, zout);
        } finally {
            if (zout != null) {
                zout.finish();
                zout.close();
            }

        }
    }

    /**
     * Recursive step. A file becomes one entry built from base and its name, copied in 4096-byte
     * chunks. A directory either becomes an empty entry ending in the separator, or passes base,
     * its name and a separator down to each child. The input stream and the entry are closed in
     * finally, so the next putNextEntry starts clean.
     */
    public static void addToZip(String base, File input, ZipOutputStream zout) throws IOException {
        if (input.isFile()) {
            zout.putNextEntry(new ZipEntry(StringUtils.builder(base).append(input.getName()).toString()));
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(input));
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                    zout.write(buffer, 0, count);
            } finally {
                in.close();
                zout.closeEntry();
            }
        } else {
            // listFiles returns null for a path that is neither a file nor a readable directory,
            // so such input fails here with a NullPointerException.
            File[] files = input.listFiles();
            if (files.length == 0) {
                zout.putNextEntry(new ZipEntry(StringUtils.builder(base).append(input.getName()).append(File.separator).toString()));
                zout.closeEntry();
            } else
                for (File file : files)
                    addToZip(StringUtils.builder(base).append(input.getName()).append(File.separator).toString(), file, zout);
        }
    }

    /**
     * Null is empty, and an array is empty when its length is 0. Any other non-null object, even
     * an empty string or collection, counts as not empty.
     */
    public static boolean isEmptyObject(Object value) {
        if(value != null) {
            Class type = value.getClass();
            return type.isArray()?Array.getLength(value) == 0:false;
        } else {
            return true;
        }
    }
    /**
     * True for null, for "", and for text made only of whitespace, Unicode space characters such
     * as no-break space, U+FEFF or U+202A; the first other character returns false.
     */
    public static boolean isBlank(CharSequence sequence) {
        if(sequence != null) {
            int i = sequence.length();
            if (i != 0) {
                for (int j = 0; j < i; ++j) {
                    char c = sequence.charAt(j);
                    boolean visible = !Character.isWhitespace(c) && !Character.isSpaceChar(c) && c != '\uFEFF' && c != '\u202A';
                    if (visible)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * A null sequence gives null, and a null charset falls back to the platform default encoding.
     */
    public static byte[] toBytes(CharSequence sequence, Charset charset) {
        if(sequence == null) {
            return null;
        } else {
            return charset == null?sequence.toString().getBytes():sequence.toString().getBytes(charset);
        }
    }

    /**
     * Mirrors toBytes: null bytes give null, and a null charset decodes with the platform default.
     */
    public static String bytesToString(byte[] bytes, Charset charset) {
        return bytes == null?null:(charset == null?new String(bytes):new String(bytes, charset));
    }
    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks until end of stream. It does not close
     * the stream; httpGet does that through closeQuietly.
     */
    public static String readStream(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        char[] buffer = new char[1024];
        StringBuilder sb = new StringBuilder();
        int charCount = -1;
        while ((charCount = bufferedReader.read(buffer)) != -1)
            sb.append(buffer, 0, charCount);
        return sb.toString();
    }
    /**
     * Joins each element's toString() inside brackets with bare commas, so a list of 1 and 2 gives
     * "[1,2]"; null or empty gives "[]". A null element throws NullPointerException from
     * item.toString().
     */
    public static String listToString(List<?> list) {
        if(list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');

            Object item;
            // The loop's update step appends a comma after every element, including the last,
            // which deleteCharAt below removes.
            for(Iterator iterator = list.iterator(); iterator.hasNext(); sb.append(',')) {
                item = iterator.next();
                sb.append(item.toString());
            }

            sb.deleteCharAt(sb.length() - 1);
            sb.append(']');
            return sb.toString();
        } else {
            return "[]";
        }
    }
    /**
     * Builds the query from the sorted keys as &key=value pairs, with both sides percent-encoded,
     * and drops the leading '&'. It percent-encodes that whole string once more and signs it with
     * HMAC-SHA1, keyed by the secret plus '&'. It returns only the Base64 signature, itself
     * percent-encoded. Any failure surfaces as RuntimeException, including an empty map, where
     * substring(1) has nothing to cut.
     */
    public static String buildSignedParams(SortedMap<String, String> params, String accessKeySecret) {

        try {
            Iterator<String> iterator = params.keySet().iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append("&").append(urlEncode(key)).append("=")
                        .append(urlEncode(params.get(key)));
            }
            String queryStr = builder.substring(1);
            queryStr = urlEncode(queryStr);
            byte[] signatureBytes = hmacSha1(queryStr, accessKeySecret + "&");
            String signature = Base64Encoder.encode(signatureBytes);
            signature = urlEncode(signature);
            return signature;

        } catch (Exception exp) {
            throw new RuntimeException(exp);

        }
    }
    /**
     * Key and content are converted with toBytes using Charsets.UTF8. Any failure, such as a null
     * key that yields no key bytes, is rethrown as RuntimeException.
     */
    public static byte[] hmacSha1(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(toBytes(key, Charsets.UTF8), "HmacSHA1"));
            byte[] signatureBytes = mac.doFinal(toBytes(content, Charsets.UTF8));
            return signatureBytes;
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.addRequestProperty("Accept", "*/*");
        connection.connect();
        int statusCode = connection.getResponseCode();
        if (HttpURLConnection.HTTP_OK != statusCode) {
            connection.disconnect();
            throw new HttpStatusException(statusCode);
        }
        InputStream inputStream = connection.getInputStream();
        try {
            return readStream(inputStream);
        } finally {
            closeQuietly(inputStream);
            connection.disconnect();
        }
    }
    /**
     * Forwards the context, params and listener unchanged to the engine field.
     */
    public final void init(Context context, InitParams params, InitListener listener) {
        this.engine.init(context, params, listener);
    }
    public final void start() {
        this.engine.start();
    }
    /**
     * Same rules as parseIntArray, using Float.parseFloat: null gives null, and a bad element
     * throws NumberFormatException.
     */
    public static float[] parseFloatArray(String[] values) {
        if(values == null) {
            return null;
        } else {
            float[] result = new float[values.length];

            for(int i = 0; i < values.length; ++i) {
                result[i] = Float.parseFloat(values[i]);
            }

            return result;
        }
    }
    public static <T> T[] concatArrays(T[] first, T[] ... rest) {
        // The extra arrays are appended in order. For example, first {a, b} with rest {c} and
        // {d} gives {a, b, c, d}.
        int length = first.length;
        for (int i = 0; i < rest.length; i++) {
            length += rest[i].length;
        }

        // Arrays.copyOf keeps the runtime type of first, so copying in elements of an incompatible
        // type throws ArrayStoreException.
        Object[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (int i = 0; i < rest.length; i++) {
            T[] next = rest[i];
            System.arraycopy(next, 0, result, offset, next.length);
            offset += next.length;
        }
        return (T[]) result;
    }

    /**
     * Removes the element at index from any array type, primitives included, and returns a new
     * array of the same component type, one shorter. For {10, 20, 30} at index 1 it copies {10},
     * then {30}, giving {10, 30}. An out-of-range index returns the same array, and null stays
     * null.
     */
    public static Object removeElement(Object array, int index) {
        int length = lengthOf(array);
        if (index >= 0 && index < length) {
            Class componentType = array.getClass().getComponentType();
            Object result = Array.newInstance(componentType, length - 1);
            System.arraycopy(array, 0, result, 0, index);
            // When index is the last position there is no tail to shift, so the second copy is
            // skipped.
            if (index < length - 1) {
                System.arraycopy(array, index + 1, result, index, length - index - 1);
            }
            return result;
        } else {
            return array;
        }
    }

    /**
     * Returns a copy one longer with 0 as the last element, so {5, 7} gives {5, 7, 0}; null stays
     * null.
     */
    public static int[] appendZero(int[] values) {
        if(values == null) {
            return null;
        } else {
            int[] result = new int[values.length + 1];

            int i;
            for(i = 0; i < values.length; ++i) {
                result[i] = values[i];
            }

            result[values.length] = 0;
            return result;
        }
    }
    /**
     * Returns a new array with value added at the end, so {"a"} and "b" give {"a", "b"}. A null
     * array returns null, and value is dropped.
     */
    public static String[] appendToArray(String[] values, String value) {
        if(values == null) {
            return null;
        } else {
            ArrayList list = new ArrayList(Arrays.asList(values));
            list.add(value);
            return (String[])list.toArray(new String[list.size()]);
        }
    }
    /**
     * Reads the first two bytes as a signed 16-bit value. Big-endian treats bytes[0] as the high
     * byte, little-endian treats bytes[1] as the high byte, so {0x01, 0x02} gives 258 or 513.
     * Masking with 255 stops a negative low byte from setting the upper bits.
     */
    public static short bytesToShort(byte[] bytes, boolean bigEndian) {
        short value = 0;
        int index = 0;
        int reverseIndex = 1;
        if(bigEndian) {
            index = 0;

            while(index < 2) {
                value = (short)(value << 8 | bytes[index] & 255);
                ++index;
            }
        } else {
            while(reverseIndex >= 0) {
                value = (short)(value << 8 | bytes[reverseIndex] & 255);
                --reverseIndex;
            }
        }

        return value;
    }
    /**
     * Multiplies every 16-bit sample by volume and clamps the result to the short range. A volume
     * of exactly 1.0 returns the same array without copying. Samples are read in native byte
     * order, and a trailing odd byte belongs to no sample and is left out of the output.
     */
    public static byte[] scalePcmVolume(byte[] pcm, float volume) {
        long startTime = System.currentTimeMillis();
        if(volume == 1.0F) {
            return pcm;
        } else {
            int sampleCount = pcm.length / 2;
            short[] samples = new short[sampleCount];
            byte[] output = null;

            int i;
            for(i = 0; i < samples.length; ++i) {
                byte[] sampleBytes = new byte[2];

                for(int j = 0; j < sampleBytes.length; ++j) {
                    sampleBytes[j] = pcm[(i << 1) + j];
                }

                samples[i] = bytesToShort(sampleBytes, isBigEndian());
            }

            int scaled;
            for(i = 0; i < samples.length; ++i) {
                // Rounds before clamping, so the result saturates instead of wrapping: sample
                // 20000 at volume 2.0 gives 40000, which is stored as 32767, and -20000 gives
                // -32768.
                scaled = Math.round((float)samples[i] * volume);
                if(scaled > 32767) {
                    scaled = 32767;
                }

                if(scaled < -32768) {
                    scaled = -32768;
                }

                samples[i] = (short)scaled;
            }

            output = new byte[samples.length << 1];

            for(i = 0; i < samples.length; ++i) {
                int sample = samples[i];
                boolean bigEndian = isBigEndian();
                byte[] intBytes = new byte[4];
                if(bigEndian) {
                    for(int k = 3; k >= 0; --k) {
                        intBytes[k] = (byte)sample;
                        sample >>= 8;
                    }
                } else {
                    // Writes the int's low byte first, so the first two bytes taken below are the
                    // sample's low and high bytes, matching how bytesToShort read them on this
                    // order.
                    for(int k = 0; k < 4; ++k) {
                        intBytes[k] = (byte)sample;
                        sample >>= 8;
                    }
                }

                for(int k = 0; k < 2; ++k) {
                    output[(i << 1) + k] = intBytes[bigEndian ? k + 2 : k];
                }
            }

            // Logs only when the conversion took more than 5 ms.
            long cost = System.currentTimeMillis() - startTime;
            if(cost > 5L) {
                Log.i("bigPcm", "cost = " + cost);
            }

            return output;
        }
    }
    /**
     * Closes each non-null item in order. An IOException is printed, and the remaining items are
     * still closed.
     */
    public static void closeAll(Closeable... closeables) {
        Closeable[] items = closeables;
        int count = closeables.length;

        for(int i = 0; i < count; ++i) {
            Closeable closeable = items[i];
            if(closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Passes words to PinyinValidator.validate before any other check. Words, thresholds and
     * majors must then all be non-null and non-empty; otherwise the setting is logged and "" is
     * returned. Differing lengths throw IllegalPinyinException. The result is a JSON object with a
     * single "env" string. For example, words {" ni hao"}, thresholds {0.5} and majors {1} give
     * env "words=ni hao;thresh=0.500;major=1;".
     */
    public static String buildWakeupParams(String[] words, float[] thresholds,int[] majors) throws IllegalPinyinException {
        PinyinValidator.validate(words);
        boolean valid = false;
        if(words != null && words.length != 0 && thresholds != null && thresholds.length != 0 && majors != null && majors.length != 0) {
            valid = true;
            if(words.length != thresholds.length || words.length != majors.length) {
                throw new IllegalPinyinException("illegal wakeup setting");
            }
        }

        if(!valid) {
            Log.e("DynamicParamUtils", "drop illegal wakeup params setting");
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("words=");
            int i = 0;

            while(i < words.length) {
                builder.append(words[i].trim());
                if(i < words.length - 1) {
                    builder.append(",");
                }

                ++i;
            }

            builder.append(";thresh=");

            for(i = 0; i < thresholds.length; ++i) {
                // Thresholds are written with three decimals, so 0.35 becomes 0.350 and 0.1234
                // becomes 0.123.
                builder.append(String.format(Locale.US, "%.3f", new Object[]{Float.valueOf(thresholds[i])}));
                if(i < thresholds.length - 1) {
                    builder.append(",");
                }
            }

            builder.append(";major=");

            for(i = 0; i < majors.length; ++i) {
                builder.append(majors[i]);
                if(i < majors.length - 1) {
                    builder.append(",");
                }
            }

            builder.append(";");
            HashMap params = new HashMap();
            params.put("env", builder.toString());
            return mapToJson(params);
        }
    }
    /**
     * Returns "" for an empty map. Otherwise each entry is put into a JSONObject, and an entry
     * that JSONObject rejects is logged and left out. A null map throws NullPointerException.
     */
    public static String mapToJson(Map<String, ?> map) {
        if(map.isEmpty()) {
            Log.i("DynamicParamUtils", "dynamicParam: dynamicParam isEmpty ");
            return "";
        } else {
            JSONObject json = new JSONObject();
            Iterator iterator = map.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object value = map.get(key);

                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("DynamicParamUtils", "dynamicParam " + e);
                }
            }

            return json.toString();
        }
    }

    /**
     * Modes 0 and 3 always accept without parsing wakeupResult. Otherwise doa is read from the
     * "doa" field, or -1 when missing. Mode 1 accepts zone one, mode 2 accepts zone two, and mode
     * 4 accepts a doa of 1 to 4 whose mask bit is set. Every other case rejects, including
     * unparsable JSON. cachedWakeUpDoa is only logged.
     */
    public static boolean isWakeUpAllowed(int driveMode, int cachedWakeUpDoa, int wakeupChannelMask, String wakeupResult) {
        int doa = -1;
        if(driveMode != 0 && driveMode != 3) {

            try {
                JSONObject result = new JSONObject(wakeupResult);
                if(result.has("doa")) {
                    doa = result.getInt("doa");
                }

                Log.i("CarFunctionHelper", "doa = " + doa + " ---driveMode = " + driveMode + "  ---mCachedWakeUpDoa = " + cachedWakeUpDoa + " --wakeupChannelMask:" + wakeupChannelMask);
                if(driveMode != 1 || !isZoneOne(doa)) {
                    if(driveMode != 2 || !isZoneTwo(doa)) {
                        // Reached only when the mode's own zone test failed, so modes 1 and 2 fall
                        // through to the false below; mode 1 with doa 120, for example, returns
                        // false.
                        if(driveMode == 4) {
                            // Each doa value 1..4 maps to one bit of the channel mask.
                            boolean matched = false;
                            boolean bitSet = false;
                            // A mask of 0 or below never matches. With mask 5 (bits 1 and 4), doa
                            // 1 and 3 pass while doa 2 and 4 fail.
                            if(wakeupChannelMask > 0) {
                                switch(doa) {
                                    case 1:
                                        if((wakeupChannelMask & 1) > 0) {
                                            bitSet = true;
                                        }

                                        matched = bitSet;
                                        break;
                                    case 2:
                                        if((wakeupChannelMask & 2) > 0) {
                                            bitSet = true;
                                        }

                                        matched = bitSet;
                                        break;
                                    case 3:
                                        if((wakeupChannelMask & 4) > 0) {
                                            bitSet = true;
                                        }

                                        matched = bitSet;
                                        break;
                                    case 4:
                                        if((wakeupChannelMask & 8) > 0) {
                                            bitSet = true;
                                        }
                                        matched = bitSet;
                                        break;
                                }
                            }

                            if(matched) {
                                return true;
                            }
                        }

                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            // Reached when mode 1 saw zone one or mode 2 saw zone two, such as mode 1 with doa 45.
            return true;
        } else {
            return true;
        }
    }
    /**
     * Maps doa to 1 for zone one, 2 for zone two, 3 or 4 for those exact values, and -1 otherwise.
     * So 45 gives 1, 120 gives 2, and 0 or 200 give -1.
     */
    public static int classifyDoa(int doa) {
        return isZoneOne(doa)?1:(isZoneTwo(doa)?2:(doa == 3?3:(doa == 4?4:-1)));
    }
    /**
     * Zone one is 10 to 90 inclusive, or the single value 1; 9 and 91 fall outside it.
     */
    public static boolean isZoneOne(int doa) {
        return doa >= 10 && doa <= 90 || doa == 1;
    }
    /**
     * Zone two is 91 to 180 (strictly above 90) or the single value 2, so the two zones never
     * overlap.
     */
    public static boolean isZoneTwo(int doa) {
        return doa > 90 && doa <= 180 || doa == 2;
    }
}
