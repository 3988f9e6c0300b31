/*
 * Calls the Facebook SDK's deferred app link lookup purely through reflection, so this code
 * compiles and loads without that SDK. A dynamic proxy implements the SDK's callback interface.
 * When the SDK calls back with app link data, the proxy extracts a token from that object's native
 * URL and passes it to the caller's CompletionHandler. If the SDK classes are absent, only a
 * warning is logged and the handler is never called.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkData {

    private static final String TAG = "Facebook AppLinkData";

    public interface CompletionHandler {

        public void onDeferredAppLinkDataFetched(String token);
    }

    public static void fetchDeferredAppLinkData(final Context context, final CompletionHandler completionHandler) {
        try {
            Class completionHandlerClass = Class.forName("com.facebook.applinks.AppLinkData$CompletionHandler");
            Object proxy = Proxy.newProxyInstance(completionHandlerClass.getClassLoader(),
                    new Class[]{completionHandlerClass}, new InvocationHandler() {

                        // Receives every call on the proxied interface; it forwards only when
                        // there is exactly one non-null argument, so a null result from the SDK is
                        // not reported. It returns null, as a void callback expects.
                        public final Object invoke(Object object, Method method, Object[] args) {
                            if (completionHandler != null && args.length == 1 && args[0] != null) {
                                String token = parseBundleToken(args[0]);
                                completionHandler.onDeferredAppLinkDataFetched(token);
                            }

                            return null;
                        }
                    });
            Method method = Class.forName("com.facebook.applinks.AppLinkData")
                    .getMethod("fetchDeferredAppLinkData", Context.class, completionHandlerClass);
            // Static method, so the target is null; the application context is passed rather than
            // the caller's context.
            method.invoke(null, context.getApplicationContext(), proxy);
        } catch (InvocationTargetException e) {
            Log.e(TAG, e, "");
        } catch (IllegalAccessException e) {
            Log.e(TAG, e, "");
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Failed to find class com.facebook.applinks.AppLinkData, make sure you're using Facebook SDK 4.x");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e, "");
        }
    }

    static String parseBundleToken(Object appLinkData) {
        try {
            Field field = Class.forName("com.facebook.applinks.AppLinkData").getDeclaredField("arguments");
            field.setAccessible(true);
            JSONObject jsonObject = (JSONObject) field.get(appLinkData);
            String url = jsonObject.getString("com.facebook.platform.APPLINK_NATIVE_URL");
            return url.substring(url.indexOf("=") + 1, url.length());
        } catch (ClassNotFoundException | JSONException | IllegalAccessException | NoSuchFieldException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
