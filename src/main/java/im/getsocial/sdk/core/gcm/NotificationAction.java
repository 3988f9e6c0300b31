/*
 * Turns a notification payload, a JSON array of alternating action ids and arguments, into
 * NotificationAction objects whose subclasses act through perform. Ids "1" and "2" build
 * OpenProfile and OpenActivity, and "3" loads a class by name at run time; unknown ids are
 * skipped. Subclasses receive their arguments through readArgs, which the base constructor calls.
 * A caught failure stops parsing, but the actions built before it are still returned.
 */
package im.getsocial.sdk.core.gcm;

import com.google.gson.JsonArray;

import im.getsocial.sdk.core.gcm.actions.OpenActivity;
import im.getsocial.sdk.core.gcm.actions.OpenProfile;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class NotificationAction {

  protected static final String ACTION_ID_OPEN_PROFILE = "1";
  protected static final String ACTION_ID_OPEN_ACTIVITY = "2";
  protected static final String ACTION_ID_OPEN_CHAT_ROOM = "3";

  public static final String TAG = NotificationAction.class.getSimpleName();

  public String userGuid;
  protected abstract void readArgs(String... args);

  /**
   * userGuid is set before readArgs runs, so readArgs can use it. readArgs runs before the
   * subclass's field initialisers, which would overwrite anything it stored in fields that have
   * initialisers.
   */
  protected NotificationAction(String userGuid, String... args) {
    this.userGuid = userGuid;
    readArgs(args);
  }

  public abstract void perform();

  protected static List<NotificationAction> parse(String userGuid, String notification) {
    List<NotificationAction> actions = new ArrayList<>();

    // Without a notification payload there are no actions
    if (notification != null) {
      try {
        JsonArray actionItems = GsonHelper.parseToJsonArray(notification);
        String actionId;
        // The actions list holds pairs of an action id and its arguments:
        // action1_id, args1, action2_id, args2, ...
        for (int i = 0; i < actionItems.size(); i = i + 2) {
          actionId = actionItems.get(i).getAsString();
          String[] args;
          // If current item is array:
          if (actionItems.get(i + 1).isJsonArray()) {
            JsonArray argsArray = actionItems.get(i + 1).getAsJsonArray();
            args = new String[argsArray.size()];
            // Put all elements to a String[]
            for (int j = 0; j < argsArray.size(); j++) {
              args[j] = argsArray.get(j).getAsString();
            }
          } else {
            // If current item is not array, read the item
            String token = GsonHelper.asString(actionItems.get(i + 1), "");
            // An empty string, which is also the fallback passed to asString, gives an action with
            // no arguments rather than one empty argument.
            if ("".equalsIgnoreCase(token)) {
              args = new String[0];
            } else {
              args = new String[] { token };
            }
          }

          // Create the action for the id
          if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_PROFILE)) {
            actions.add(new OpenProfile(userGuid, args));
          } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_ACTIVITY)) {
            actions.add(new OpenActivity(userGuid, args));
          } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_CHAT_ROOM)) {
            // Resolved by name at run time and built through its (String, String[]) constructor.
            Class<?> actionClass = Class.forName("im.getsocial.sdk.chat.gcm.actions.OpenDialog");
            Constructor<?> constructor = actionClass.getConstructor(String.class, String[].class);
            // args is cast to Object so that newInstance receives the array as one argument
            // instead of expanding it into separate arguments.
            actions.add((NotificationAction) constructor.newInstance(userGuid, (Object) args));
          }
        }
      } catch (IllegalArgumentException e) {
        Log.d(TAG, "Error occurred while creating an action: wrong arguments.");
        e.printStackTrace();
      } catch (ParsingException e) {
        Log.d(TAG, "Error occurred while parsing the actions list.");
        e.printStackTrace();
      } catch (InstantiationException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      }
    }

    // Empty when the notification is null or when parsing fails at its first pair.
    return actions;
  }
}
