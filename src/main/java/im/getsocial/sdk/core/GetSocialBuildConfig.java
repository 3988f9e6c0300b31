/*
 * Reads build constants by reflection from the generated BuildConfig class once, during class
 * initialization, and falls back to fixed defaults when that class, a field or access to it is
 * missing. The static block loads the class a single time and hands it to the typed readers. Each
 * reader returns its default when the class reference is null or when the lookup throws.
 */
package im.getsocial.sdk.core;

import java.lang.reflect.Field;

public class GetSocialBuildConfig {

    public static final String ENV_MASTER = "master";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_TESTING = "testing";

    public static final String API_VERSION;
    public static final String ENVIRONMENT;
    public static final String VERSION_NAME;
    public static final int VERSION_CODE;
    public static final String CHAT_VERSION;

    static {
        // Null when the class cannot be loaded, and then every field below takes its default.
        Class<?> buildConfig = getBuildConfig();

        API_VERSION = getStringField(buildConfig, "API_VERSION", "25");
        ENVIRONMENT = getStringField(buildConfig, "ENVIRONMENT", ENV_TESTING);
        VERSION_NAME = getStringField(buildConfig, "VERSION_NAME", "4.0.0");
        VERSION_CODE = getIntField(buildConfig, "VERSION_CODE", 1);
        CHAT_VERSION = getStringField(buildConfig, "CHAT_VERSION", "1.0.0");
    }

    /**
     * The comparison ignores case, so an environment of "MASTER" also counts as master.
     */
    public static boolean isMasterEnvironment() {
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }

    private static Class<?> getBuildConfig() {
        Class<?> buildConfig = null;

        try {
            buildConfig = Class.forName("im.getsocial.sdk.core.BuildConfig");
        } catch (ClassNotFoundException cnfe) {
            // Not found
        }

        return buildConfig;
    }

    private static String getStringField(Class<?> buildConfig, String fieldName, String defaultValue) {

        String value = defaultValue;

        if (buildConfig != null) {
            try {
                // getField finds only public fields, including inherited ones.
                Field field = buildConfig.getField(fieldName);
                // Passing null as the receiver reads a static field.
                value = (String) field.get(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Not found or not accessible
            }
        }

        return value;
    }

    private static int getIntField(Class<?> buildConfig, String fieldName, int defaultValue) {

        int value = defaultValue;

        if (buildConfig != null) {
            try {
                Field field = buildConfig.getField(fieldName);
                // Field.get boxes the int, so it is cast to Integer and unboxed here.
                value = (Integer) field.get(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Not found or not accessible
            }
        }

        return value;
    }
}
