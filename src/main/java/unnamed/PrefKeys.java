/*
 * Groups string constants in one holder: eight plain literals, 105 values resolved through
 * StringResolver.helper, and four lists of resolved strings exposed through instance getters.
 * Everything is static and fixed when the class is initialized; no method here reads or writes
 * storage.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class PrefKeys {
    /**
     * All fields are static; the instance exists only so callers can reach the getter methods.
     */
    public static final PrefKeys INSTANCE = new PrefKeys();
    /**
     * These literals are compile-time constants, so Java copies them into every class that uses
     * them, and changing one requires recompiling those callers.
     */
    public static final String SERVER_URL = "server_url";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String UNLOCKED = "unlocked";
    public static final String LOGGED_IN = "logged_in";
    public static final String PROXY_ADDRESS = "proxy_address";
    public static final String PROXY_HOST = "proxy_host";
    public static final String DESCRIPTION = "description";

    /**
     * Unlike the literals above, these are computed at class initialization in declaration order.
     * If StringResolver.helper throws, initialization fails with ExceptionInInitializerError and
     * later uses of the class fail too.
     */
    public static final  String settingKey001 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey002 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey003 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey004 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey005 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey006 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey007 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey008 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey009 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey010 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey011 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey012 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey013 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey014 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey015 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey016 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey017 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey018 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey019 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey020 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey021 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey022 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey023 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey024 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey025 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey026 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey027 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey028 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey029 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey030 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey031 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey032 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey033 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey034 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey035 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey036 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey037 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey038 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey039 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey040 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey041 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey042 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey043 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey044 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey045 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey046 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey047 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey048 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey049 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey050 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey051 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey052 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey053 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey054 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey055 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey056 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey057 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey058 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey059 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey060 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey061 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey062 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey063 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey064 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey065 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey066 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey067 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey068 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey069 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey070 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey071 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey072 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey073 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey074 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey075 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey076 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey077 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey078 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey079 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey080 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey081 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey082 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey083 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey084 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey085 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey086 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey087 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey088 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey089 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey090 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey091 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey092 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey093 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey094 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey095 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey096 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey097 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey098 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey099 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey100 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey101 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey102 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey103 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey104 = StringResolver.helper(
            "",
            ""
        );
      
        public static final  String settingKey105 = StringResolver.helper(
            "",
            ""
        );

        /**
         * arrayListOf builds a mutable ArrayList, here with two entries; it is one shared static
         * object, so a caller that adds or removes entries changes it for every other caller.
         */
        public static final ArrayList firstKeyList = CollectionsKt.arrayListOf(new String[]{StringResolver.helper("", ""), StringResolver.helper("", "")});

        /**
         * Each of these three lists holds four resolved strings and is shared and mutable in the
         * same way as firstKeyList.
         */
        public static final ArrayList secondKeyList = CollectionsKt.arrayListOf(new String[]{StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", "")});
        public static final ArrayList thirdKeyList = CollectionsKt.arrayListOf(new String[]{StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", "")});
        public static final ArrayList fourthKeyList = CollectionsKt.arrayListOf(new String[]{StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", ""), StringResolver.helper("", "")});

        /**
         * Each getter returns the shared static list itself, not a copy, and the raw ArrayList
         * type makes callers cast elements to String.
         */
        public final ArrayList getSecondKeyList() {
            return secondKeyList;
        }

        public final ArrayList getFourthKeyList() {
            return fourthKeyList;
        }

        public final ArrayList getThirdKeyList() {
            return thirdKeyList;
        }

        public final ArrayList getFirstKeyList() {
            return firstKeyList;
        }
    }
