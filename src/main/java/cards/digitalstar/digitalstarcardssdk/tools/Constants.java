/*
 * Holds the log tag string for classes in this package.
 */
package cards.digitalstar.digitalstarcardssdk.tools;

class Constants {
    public static final String DS_LOG_TAG = "BRILETOR.TOOLS";
}
