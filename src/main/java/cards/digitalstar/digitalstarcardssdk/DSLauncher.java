/*
 * Starts other apps for the SDK: it checks whether a package is installed, launches it, opens its
 * store page or opens a URL. A single instance keeps the Context given to init, and every static
 * method reads it through getInstance(), so init must run first (DSManager.init does this) or the
 * first use of m_context throws NullPointerException. openPackage and openURL do nothing when no
 * activity can take the request.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class DSLauncher
{
    private Context m_context = null;


    private static DSLauncher m_instance = null;

    private DSLauncher()
    {
    }

    /**
     * Synchronized so concurrent first calls share one instance; m_context stays null until init.
     */
    public static synchronized DSLauncher getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new DSLauncher();
        }

        return m_instance;
    }

    public static void init(Context context)
    {
        getInstance().m_context = context;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so the result is true
     * only when the lookup succeeds.
     */
    public static boolean isDSCardsInstalled(String packageName)
    {
        PackageManager pm = getInstance().m_context.getPackageManager();

        boolean app_installed = false;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    public static void openPackage(String packageName)
    {
        PackageManager pm = getInstance().m_context.getPackageManager();

        // Null when the package is missing or has no launcher activity; nothing is started then.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

        if(launchIntent != null)
        {
            getInstance().m_context.startActivity(launchIntent);
        }
    }

    public static void installPackage(String packageName)
    {
        try
        {
            Uri startUrl = Uri.parse(DSConstants.MARKET_URL + packageName);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, startUrl);
            // Required when the context is not an Activity, as in openURL.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(launchIntent);
        }
        catch(ActivityNotFoundException e1)
        {
            // Reached only when no app handles the market scheme; an exception from this fallback
            // is not caught.
            Uri startUrl = Uri.parse(DSConstants.GOOGLE_PLAY_URL + packageName);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, startUrl);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(launchIntent);
        }
    }

    /**
     * Used for the cards-app deep links; when no installed app handles the URL, the exception is
     * swallowed and the caller is not told.
     */
    public static void openURL(String url)
    {
        try
        {
            Uri startUrl = Uri.parse(url);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, startUrl);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(launchIntent);
        }
        catch(ActivityNotFoundException e1)
        {
        }
    }
}
