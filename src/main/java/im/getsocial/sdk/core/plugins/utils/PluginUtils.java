/*
 * Checks, through the Android PackageManager, whether a package is installed and whether its
 * application is enabled; the "nativeshare" name always answers true to both. It also holds
 * Source, the enum InviteBuilder uses to tag where an invite flow started.
 */
package im.getsocial.sdk.core.plugins.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PluginUtils {
  public static final String NATIVE_SHARE_PACKAGE = "nativeshare";

  public static boolean isPackageInstalled(String packageName, Context context) {
    // The nativeshare name skips the lookup entirely and counts as present.
    if (packageName.equals(NATIVE_SHARE_PACKAGE)) {
      return true;
    }
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

  public static boolean isApplicationEnabled(String packageName, Context context) {
    if (packageName.equals(NATIVE_SHARE_PACKAGE)) {
      return true;
    }
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      // A package can be installed yet disabled, and then this returns false.
      return info.applicationInfo.enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * InviteBuilder defaults to Developer and sends the name, lowercased in the English locale, as
   * the "source" analytics property.
   */
  public enum Source {
    Menu,
    Leaderboard,
    Profile,
    Developer,
    ChatRoomList,
    FriendList
  }
}
