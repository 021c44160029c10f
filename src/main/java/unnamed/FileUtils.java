/*
 * Gathers static helpers that read text from raw resources, assets, internal files, content URIs
 * and the clipboard, write internal files, and pass stored values through PrefFacade calls keyed
 * by values held in settings. The constructor must run first: it sets the shared static appContext
 * and settings, then copies two values from the context into settings. Until then, any helper that
 * dereferences settings fails, either by throwing or by being caught and turned into "".
 * readFileOrAsset feeds file or asset text into decrypt, which chains readPrefixed,
 * Encryptor.applyKey and unscramble, each keyed from settings.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.R;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClientBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Random;
import java.util.Scanner;

public class FileUtils {

/**
 * Shared by every static helper; getContext falls back to the application instance while this is
 * still null.
 */
public static Context appContext;
/**
 * Assigned only by the constructor; readKeyed, readPrefixed, decrypt, getKey and the other
 * settings-backed helpers dereference it, so a FileUtils instance must be built before they are
 * used.
 */
public static VpnPreferences settings ;

/**
 * Order matters here: settings is assigned before the two sync calls because both write into it;
 * each sync swallows its own exceptions, leaving settings unchanged when its read fails.
 */
public FileUtils(Context context) {
        appContext = context.getApplicationContext();
        settings = VpnPreferences.getInstance(getContext());
        syncKeyFromContext(appContext);
        syncTokenFromContext(appContext);
}

/**
 * Joins the tokens the Scanner yields with nothing between them, so any text matching the
 * delimiter is dropped from the result; closing the Scanner also closes the resource stream.
 */
public static String readRawResource(Context context, int resId) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(resId), StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder result = new StringBuilder();
        while (scanner.hasNext()) {
        result.append(scanner.next());
        }
        scanner.close();
        return result.toString();
}

/**
 * Returns null when there is no clipboard service, no primary clip, or the first item has no text
 * form; coerceToText turns a URI or intent item into text.
 */
public static String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
    if (clipboard != null && clipboard.hasPrimaryClip()) {
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
    CharSequence text = item.coerceToText(context);
        if (text != null) return text.toString();
    }
    return null;
}

/**
 * Each helper of this shape maps null or "" to "" without calling PrefFacade, so callers never
 * receive null back from it.
 */
public static String encodeSafe(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.encodeSafe(value);
}

/**
 * The first argument to PrefFacade is the stored key material, so settings must already be set
 * when value is non-empty.
 */
public static String readKeyed(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.readKeyedString(settings.getKeyMaterial(),value);
}

public static String readAlternate(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.readAlternateString(settings.getFullConfig(),value);
}

/**
 * File.getParent also yields null for a bare name with no separator, such as "a.txt".
 */
public static String getParentPath(String filePath) {
    return filePath == null ? null : new File(filePath).getParent();
}

/**
 * Prefers a file of that name in the app's files directory and falls back to the bundled asset;
 * any read failure shows a toast with the exception message and returns null, while decrypt's own
 * failures come back as "".
 */
public static String readFileOrAsset(OpenVPNClientBase activity,String fileName) {
try {
        File file = new File(activity.getFilesDir(), fileName);
    StringBuilder out = new StringBuilder();
        // try-with-resources closes whichever of the two readers was chosen.
        try (Reader reader = file.exists()
                ? new BufferedReader(new InputStreamReader(new FileInputStream(file)))
                : new BufferedReader(new InputStreamReader(activity.getAssets().open(fileName)))) {
        char[] buf = new char[1024];
    int len;
    while ((len = reader.read(buf, 0, buf.length)) > 0) {
        out.append(buf, 0, len);
        }
        }
        // decrypt returns "" for empty text, for the default profile or on any exception, so an
        // empty result does not mean the file was missing.
        return decrypt(out.toString());
        } catch (Exception e) {
        Toast.makeText(activity, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
        return null;
        }
}

public static String encodeValue(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.encodeValue(value);
}

/**
 * Keyed by the stored password; decrypt applies this as its first step.
 */
public static String readPrefixed(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.readPrefixedString(settings.getPassword(),value);
}

/**
 * A limit of 0 disables readStream's size check, so the whole file is read.
 */
public static String readInternalFile(Context context,String fileName) throws IOException {
return readStream(context.openFileInput(fileName), 0, fileName);
}

public static String readAsset(Context context,String fileName) throws IOException {
    return readStream(context.getResources().getAssets().open(fileName), 0, fileName);
}

/**
 * Thrown by readStream once the text exceeds its limit; the format resource receives the file name
 * and then the limit as a long.
 */
public static class ReadLimitException extends IOException {

    public ReadLimitException(String fileName, long limit) {
        super(String.format(PrideVexApplication.getResourceString(R.string.READ_LIMIT_FORMAT), fileName, limit));
    }
}

/**
 * False when either path is null; otherwise File.renameTo's result, which reports failure as false
 * rather than throwing.
 */
public static boolean renameFile(String oldPath, String newPath) {
    return !(oldPath == null || newPath == null) && new File(oldPath).renameTo(new File(newPath));

}

public static String decodeValue(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.decodeValue(value);
}

public static String decodeSafe(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.decodeSafe(value);
}

public static String readEncrypted(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.readEncryptedString(settings.getDisplayName(), value);
}

/**
 * Appends "\n" after every line read, so a last line without a newline gains one; on IOException
 * it prints the trace and returns null instead of partial text.
 */
public static String readUriText(Context context, Uri uri) {
    StringBuilder out = new StringBuilder();
    BufferedReader reader = null;
    try {

        reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
    } catch (IOException e) {
        e.printStackTrace();
        return null;
    } finally {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    return out.toString();
}

/**
 * Reads 4096-char chunks in the platform default charset; the stream is always closed in finally,
 * even when the limit exception is thrown.
 */
public static String readStream(InputStream inputStream, long maxSize, String fileName) throws IOException {

        try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        char[] buf = new char[4096];
        while (true) {
        int len = reader.read(buf, 0, buf.length);
        if (len <= 0) break;
        out.append(buf, 0, len);
        // The check runs after each append, so with maxSize 5000 the first chunk (4096) passes and
        // the second (length 8192) throws; maxSize 0 or below never throws.
        if (maxSize > 0 && out.length() > maxSize) {
        throw new ReadLimitException(fileName, maxSize);
        }
        }
        return out.toString();
        } finally {
        inputStream.close();
        }
        }

/**
 * Each pair of chars becomes one byte: the first char's index in Cipher.ALPHABET times 16 plus the
 * second's, e.g. indices 4 and 1 give 65. An odd final char is ignored, and the bytes are decoded
 * with the platform default charset.
 */
public static String hexDecode(String input) {
        String base64Chars = Cipher.ALPHABET;
        char[] chars = input.toCharArray();
        int byteCount = input.length() / 2;
        byte[] resultByte = new byte[byteCount];

        for (int i = 0; i < byteCount; i++) {
        char c1 = chars[i * 2];
        char c2 = chars[i * 2 + 1];

        int v1 = base64Chars.indexOf(c1);
        int v2 = base64Chars.indexOf(c2);
        int v3 = v1 * 16 + v2;
        resultByte[i] = (byte) (v3 & 0xff);
        }
        return new String(resultByte);
        }

/**
 * Any failure, such as a missing clipboard service, is logged and reported as false instead of
 * thrown.
 */
public static boolean copyToClipboard(Context context, String text) {
        try {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        ClipData clip = ClipData.newPlainText(StringDecoder.decode("", ""), text);
        clipboard.setPrimaryClip(clip);
        return true;
        } catch (Exception e) {
        Logger.error(e.getMessage());
        return false;
        }
        }

/**
 * Empty data or the default profile yields "" before any key is read; otherwise the steps run in
 * this fixed order, and any exception from them, including null data or a non-numeric key, becomes
 * "".
 */
public static String decrypt(String data) {
        try {
        if (data.isEmpty() || settings.isDefaultProfile()) return "";
        String key = getKey();
        String token = readPrefixed(data);
        String keprefix = Encryptor.applyKey(token, key);
        return unscramble(keprefix);
        } catch (Exception e) {
        return "";
        }
        }

/**
 * The stored last-IP value that syncKeyFromContext writes; unscramble parses it as an int.
 */
public static String getKey() {
        return settings.getLastIp();
        }

/**
 * Runs shuffle twice with the same integer key and a new ShuffleTable; Integer.parseInt throws
 * NumberFormatException for a non-numeric key, which decrypt catches.
 */
public static String unscramble(String encrypted) {
        Shuffler shuffler = new Shuffler();
        shuffler.setTable(new ShuffleTable());
        int key = Integer.parseInt(getKey());
        String step1 = shuffler.shuffle(encrypted, key);
        return shuffler.shuffle(step1, key);
        }

// The steps of the code's hiding of stored values: each hands the value on unchanged.
public static String transformL(String value) {
    return value;
}

public static String transformR(String value) {
    return value;
}

public static String unwrapValue(String value) {
    return value;
}

public static String formatValue(String value) {
    return value;
}

public static String cleanValue(String value) {
    return value;
}

public static String finishValue(String value) {
    return value;
}

public static String readWithSuffix(String value) {
    return value == null || value.isEmpty() ? "" : PrefFacade.readString(settings.getSuffix(), value);
}

/**
 * Empty input gives "" without touching settings; on any exception the decoded fallback string is
 * returned instead of throwing.
 */
public static String encryptWithToken(String obj) {
        if (obj.isEmpty()) {
        return "";
        }
        try {
        String token = loadStoredToken();
        return PrefFacade.writeSecret(token,obj);
        } catch (Exception e) {
        return StringDecoder.decode("", "");
        }
        }

/**
 * Same shape as encryptWithToken, but the token goes to PrefFacade.writeString.
 */
public static String encryptWithSecret(String obj) {
        if (obj.isEmpty()) {
        return "";
        }
        try {
        String token = loadStoredToken();

        return PrefFacade.writeString(token,obj);
        } catch (Exception e) {
        return StringDecoder.decode("", "");
        }
        }

/**
 * Compares the context value with getNotice and, when they differ, writes it through
 * setServerName; any exception, including a null value at equals, is swallowed.
 */
public static void syncTokenFromContext(Context context) {
        try {
        String obj = PrefFacade.readContextValue(context);
        if (!obj.equals(settings.getNotice())) {
                settings.setServerName(obj);
        }
        } catch (Exception ignored) {
        }
        }

/**
 * Falls back to "" when reading the notice throws, for example while settings is still null.
 */
public static String loadStoredToken() {
        try {
        return settings.getNotice();
        } catch (Exception e) { }
        return "";
        }

/**
 * The value written here is what getKey later returns as the decryption key; it is only written
 * when it differs from the stored one.
 */
public static void syncKeyFromContext(Context context) {
        try {
            String obj = PrefFacade.readContextExtra(context) ;
            if (!obj.equals(settings.getLastIp())) {
                settings.setLastIp(obj) ;
            }
        } catch (Exception ignored) {
        }
        }

/**
 * Appends the decoded string once per char of text, so the output length is text length times that
 * string's length; empty text gives "".
 */
public static String repeatPadding(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
        sb.append(StringDecoder.decode("", ""));
        }
        return sb.toString();
        }

public static Context getContext() {
        return appContext != null ? appContext : PrideVexApplication.getInstance();
        }

/**
 * null or "" comes back unchanged; text without the separator is only trimmed. Otherwise one split
 * part is picked uniformly, so each of two parts is chosen half the time.
 */
public static String pickRandomPart(String text) {
            String loadType = text;
            if (!(loadType == null || loadType.isEmpty())) {
            if (loadType.contains(StringDecoder.decode("", ""))) {
            // String.split treats the separator as a regular expression and drops trailing empty
            // parts.
            String[] split = loadType.split(StringDecoder.decode("", ""));
            // Happens when the text consists only of separators, so every part was empty and
            // dropped.
            if (split.length == 0) {
            return loadType.trim();
            }

            String value = split[new Random().nextInt(split.length)];
            loadType = value.trim();
            } else {

                loadType = loadType.trim();
            }
            }

            return loadType;
        }

/**
 * MODE_PRIVATE replaces any existing file of that name; content is encoded in the platform default
 * charset.
 */
public static void writeFile(Context context, String filename, String content) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
        byte[] bytes = content.getBytes();
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

// Shifts every ASCII letter five places forward in the alphabet
public static String rot5(String input) {
    StringBuilder sb = new StringBuilder();
    for (char c : input.toCharArray()) {
        if (c < 128 && Character.isLetter(c)) {
            if (Character.isUpperCase(c)) {
                // Wraps modulo 26, e.g. 'X' (index 23) becomes (23 + 5) % 26 = 2, which is 'C';
                // lowercase letters wrap the same way.
                sb.append((char) ('A' + (c - 'A' + 5) % 26));
            } else if (Character.isLowerCase(c)) {
                sb.append((char) ('a' + (c - 'a' + 5) % 26));
            }
        } else {
            sb.append(c);
        }
    }
    return sb.toString();
}

/**
 * Copies an asset byte for byte into the files directory and returns the new file, or null if
 * anything in the copy throws.
 */
public static File copyAssetToFile(Context context) {

    try {
        File externalFile = new File(context.getFilesDir(), StringDecoder.decode("", ""));
         InputStream in = context.getAssets().open(StringDecoder.decode("", ""));
         OutputStream out = new FileOutputStream(externalFile);
         byte[] buf = new byte[1024];
         int len;
        while ((len = in.read(buf, 0, buf.length)) > 0) {
    
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
        return externalFile;
    } catch (Exception e) {
     }
    return null ;
}

}
