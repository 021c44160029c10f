/*
 * Starts a Hysteria2 core as a separate process for one profile. launch checks the profile type,
 * writeConfig turns the profile and a port into a JSON file, and buildArgs turns that file into a
 * command line for CoreProcess. If any step fails, launch returns silently without starting
 * anything.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Hysteria2Launcher {
    public static final String binaryName = StringResolver.helper("", "");        
    public static final String configArg = StringResolver.helper("", "");                     

    /**
     * Holds the CoreProcess from the latest launch; each call replaces the previous reference.
     */
    public static CoreProcess coreProcess;
    public static final Hysteria2Launcher INSTANCE = new Hysteria2Launcher();

    public final File writeConfig(Context context, ProfileItem profileItem, String proxyPort) throws FileNotFoundException {
        Hysteria2Bean hysteria2Bean;
        // Kotlin split with limit 0 returns every segment and at least one, so firstOrNull yields
        // the text before the first separator, or the whole string when there is none.
        List parts = proxyPort != null ? StringsKt.split(proxyPort, new String[]{StringResolver.helper("", "")}, false, 0) : null;
        String port = parts != null ? (String) CollectionsKt.firstOrNull(parts) : null;
        if (port != null) {
            // An empty segment or a null bean returns null; a non-numeric segment makes
            // Integer.parseInt throw NumberFormatException.
            if ((port.length() == 0) || (hysteria2Bean = Hysteria2BeanFactory.instance.createBean(profileItem, Integer.parseInt(port))) == null) {
                return null;
            }
            File filesDir = context.getNoBackupFilesDir();
            StringBuilder sb = new StringBuilder();
            sb.append("");
            // Milliseconds since boot make the name, for example "123456789.json", so configs
            // written at least a millisecond apart get distinct files in the no-backup directory.
            sb.append(SystemClock.elapsedRealtime());
            sb.append(".json");
            File file = new File(filesDir, sb.toString());
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // writeText replaces any existing file content and writes it as UTF-8.
            FilesKt.writeText(file, JsonConverter.instance.toJson(hysteria2Bean), Charsets.UTF_8);
            return file;
        }
        return null;
    }

    public final List buildArgs(Context context, File file) {
        // Seven arguments: the executable's absolute path inside the app's native library
        // directory comes first, and the config path is at index 3.
        return CollectionsKt.listOf(new String[]{new File(context.getApplicationInfo().nativeLibraryDir, binaryName).getAbsolutePath(), StringResolver.helper("", ""), StringResolver.helper("", ""), file.getAbsolutePath(), StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", "")});
    }

    public final void launch(Context context, ProfileItem profileItem, String proxyPort) throws FileNotFoundException {
        // Any other config type, or a null profile, returns without writing a file.
        if (profileItem == null || profileItem.getConfigType() == null || !profileItem.getConfigType().equals(EConfigType.HYSTERIA2)) {
            return;
        }

        File configFile = writeConfig(context, profileItem, proxyPort);
        if (configFile == null) {
            return;
        }
        
        List command = buildArgs(context, configFile);
        coreProcess = new CoreProcess();

        coreProcess.startCore(context, command);
    }

}
