/*
 * Round-trips values through VpnPreferences and through FileUtils' static string transforms. The
 * setters and getters pair up under different names: setLastServer is read back by getHostName,
 * setNote by getAdminUser, setPassphrase by resolveSetting with StringTable.KEY_PASSPHRASE, and
 * setCaCertificate by getConfigText. Feeding encryptWithSecret's output to encryptWithToken
 * restores the original JSON text. decrypt returns "" for "profile" by default, and returns its
 * input unchanged once setStateText("imported") has been stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    VpnPreferences config;

    @Before
    public void setUp() {
        // the app start has created FileUtils over the settings
        config = VpnPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsComeBackThroughTheStoredValuesSteps() {
        config.setLastServer("vpn.example.test");
        config.setNote("admin");
        config.setPassphrase("s3cret");
        config.setCaCertificate("ca-body");

        assertEquals("vpn.example.test", config.getHostName());
        assertEquals("admin", config.getAdminUser());
        assertEquals("s3cret", config.resolveSetting(StringTable.KEY_PASSPHRASE));
        assertEquals("ca-body", config.getConfigText());
    }

    @Test
    public void exportedEntryImportsAsTheSameEntry() throws Exception {
        JSONObject entry = new JSONObject().put("name", "Home").put("host", "127.0.0.1").put("port", 1194);

        String exported = FileUtils.encryptWithSecret(entry.toString());
        JSONObject imported = new JSONObject(FileUtils.encryptWithToken(exported));

        // Comparing the toString forms checks that the keys, the values and their order all
        // survived the round trip.
        assertEquals(entry.toString(), imported.toString());
    }

    @Test
    public void decryptGivesNothingForTheDefaultProfile() {
        assertEquals("", FileUtils.decrypt("profile"));

        config.setStateText("imported");
        assertEquals("profile", FileUtils.decrypt("profile"));
    }
}
