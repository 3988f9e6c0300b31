package im.getsocial.sdk.core.plugins.utils;

import a.b.a.a.G;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.ReferralDataUrlCreate;
import im.getsocial.sdk.core.operations.TrackInvitesSent;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Invite Friends builder which helps to invoke Invite Friends intents.
 */
public class InviteBuilder {
  private Context context;
  private String provider;
  private String subject;
  private String text;
  private Bitmap image;
  private Map<String, String> referralData;
  private PluginUtils.Source source;

  /**
   * Construct new instance of InviteBuilder
   *
   * @param context  application context
   * @param provider invite provider
   */
  public static InviteBuilder construct(Context context, String provider) {
    return new InviteBuilder(context, provider);
  }

  /**
   * Constructor for Invite Builder
   *
   *
   * @param context  interface to global information of application
   * @param provider provider name
   */
  private InviteBuilder(Context context, String provider) {
    this.context = context;
    // Stored lower-cased, so the plugin lookup and the referral request both use this form. A null
    // provider throws here.
    this.provider = provider.toLowerCase();
    // Invites count as coming from Developer unless setSource overrides this.
    this.source = PluginUtils.Source.Developer;
  }

  /**
   * Set subject for email-like app.
   *
   * @param subject
   * @return InviteBuilder
   */
  public InviteBuilder setSubject(String subject) {
    this.subject = subject;
    return this;
  }

  /**
   * Set invite text.
   *
   * @param text
   * @return InviteBuilder
   */
  public InviteBuilder setText(String text) {
    this.text = text;
    return this;
  }

  /**
   * Set invite image (bitmap).
   *
   * @param image Image bitmap
   * @return InviteBuilder
   */
  public InviteBuilder setImage(Bitmap image) {
    this.image = image;
    return this;
  }

  /**
   * {@linkplain Map Map(String, String)} of key-values which is sent with the request for the referral url
   *
   * @param referralData referral data attached to the invite link
   * @return InviteBuilder
   */
  public InviteBuilder setReferralData(Map<String, String> referralData) {
    this.referralData = referralData;
    return this;
  }

  /**
   * Set invite the source
   *
   * @param source
   * @return InviteBuilder
   */
  public InviteBuilder setSource(PluginUtils.Source source){
    this.source = source;
    return this;
  }

  /**
   * Start the invite flow
   */
  public void send() {
    // The image is chosen in this order: the builder's bitmap, then the plugin's image URL, then
    // the app's image URL, else none. Every path ends in getReferralDataUrlAndContinue, so the
    // invite still goes out when no image can be had.
    final InvitePlugin invitePlugin = PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);

    if (invitePlugin != null) {
      final AuthGame appGame = (AuthGame) Session.getInstance().get(Session.Entity.Type.APP).getResource();

      if (image != null) {  // get url from API and user the specified image
        getReferralDataUrlAndContinue(context, invitePlugin, image, appGame);
      } else if (!TextUtils.isEmpty(invitePlugin.getInviteImageUrl())) { // get this image and url and continue
        getImageAndContinue(context, invitePlugin, invitePlugin.getInviteImageUrl(), appGame);
      } else if (TextUtils.isEmpty(appGame.getInviteImage())) {  // get url only
        getReferralDataUrlAndContinue(context, invitePlugin, null, appGame);
      } else { // get both from network and continue
        getImageAndContinue(context, invitePlugin, appGame.getInviteImage(), appGame);
      }
    } else {
      // With no plugin registered for the provider, nothing is sent and no observer callback
      // fires. Only this warning is logged.
      Log.w("Plugin '%s' is not registered with GetSocial. Did you call getSocial.registerPlugin(...)?", provider);
    }
  }

  /**
   * Get invite image bitmap using url. If image is not found, continue to search url only.
   *
   * @param context      {@linkplain Context}
   * @param invitePlugin {@linkplain InvitePlugin}
   * @param url          {@linkplain String} Bitmap url
   * @param appGame      {@linkplain AuthGame}
   */
  private void getImageAndContinue(final Context context,
                                   final InvitePlugin invitePlugin,
                                   final String url,
                                   final AuthGame appGame) {
    // An empty URL skips the download and sends the invite without an image.
    if (url == null || url.isEmpty()) {
      getReferralDataUrlAndContinue(context, invitePlugin, null, appGame);
      return;
    }
    G.a(context).a(url).a(new G.c<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
          // A scale of 0 or 1 leaves the bitmap as loaded. Any other scale multiplies both sides
          // and truncates, e.g. 0.5 on 401x300 gives 200x150.
          if (invitePlugin.getInviteImageScale() != 0 && invitePlugin.getInviteImageScale() != 1) {
            int destWidth = (int) (bitmap.getWidth() * invitePlugin.getInviteImageScale());
            int destHeight = (int) (bitmap.getHeight() * invitePlugin.getInviteImageScale());
            bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
          }
        }

        // A null or recycled bitmap is passed on unscaled.
        getReferralDataUrlAndContinue(context, invitePlugin, bitmap, appGame);
      }


      @Override
      public void onLoadFailed(Exception e, Drawable errorDrawable) {
        Log.e(e, "Failed load image from url = %s", url);
        // A failed download still continues the flow, just with no image.
        getReferralDataUrlAndContinue(context, invitePlugin, null, appGame);
      }

    });
  }

  /**
   * Get referral data url from API and continue.
   *
   * @param context      {@linkplain Context}
   * @param invitePlugin {@linkplain InvitePlugin}
   * @param image        {@linkplain Bitmap}
   * @param appGame      {@linkplain AuthGame}
   */
  final void getReferralDataUrlAndContinue(final Context context,
                                           final InvitePlugin invitePlugin,
                                           final Bitmap image,
                                           final AuthGame appGame) {
    ReferralDataUrlCreate operation = new ReferralDataUrlCreate();
    operation.referralData = this.referralData;
    operation.provider = this.provider;
    operation.setObserver(new OperationObserver(false) {

      @Override
      protected void onSuccess(OperationBase rawOperation) {
        ReferralDataUrlCreate operation = (ReferralDataUrlCreate) rawOperation;
        inviteFriendsAndFinish(context, invitePlugin, image, appGame, operation.url);
      }

      @Override
      protected void onFailure(OperationBase operation) {
        // A failed referral request still sends the invite. The URL is null, so [APP_INVITE_URL]
        // becomes empty.
        inviteFriendsAndFinish(context, invitePlugin, image, appGame, null);
      }
    });
    OperationHandler.getInstance().execute(operation);
  }

  /**
   * Start the invite flow
   *
   * @param context
   * @param invitePlugin
   * @param image
   * @param appGame
   * @param referralDataUrl
   */
  final void inviteFriendsAndFinish(final Context context,
                                    final InvitePlugin invitePlugin,
                                    final Bitmap image,
                                    final AuthGame appGame,
                                    final String referralDataUrl) {

    // Subject and text each fall back from the builder value to the plugin value to the app
    // setting. The observer argument is evaluated before inviteFriends is called, so the intent
    // callback and invite_clicked are recorded first.
    invitePlugin.inviteFriends(
        context,
        formatInviteString(context, appGame, referralDataUrl, subject, invitePlugin.getInviteSubject(), appGame.getInviteSubject(), false),
        formatInviteString(context, appGame, referralDataUrl, text, invitePlugin.getInviteText(), appGame.getInviteText(), false),
        referralDataUrl,
        image,
        createInviteFriendsObserver(invitePlugin, source)
    );
  }

  /**
   * Construct invite string which can be used as text.
   * Picks the custom text, else the plugin text, else the app text, localises it
   * and replaces the tags (e.g. [APP_ICON_URL], [APP_NAME]) with actual values.
   *
   *
   * @param context       {@linkplain Context}
   * @param appGame       {@linkplain AuthGame}
   * @param referralDataUrl  referral data url
   * @param text          custom text
   * @param pluginText    text from the invite plugin
   * @param appGameText   text from the app settings
   * @param isUrlEncoded  whether to encode tag fields for use within URL
   * @return Formatted string
   */

  private static String formatInviteString(Context context, AuthGame appGame, String referralDataUrl, String text, String pluginText, String appGameText, boolean isUrlEncoded) {
    String defaultString;
    // TextUtils.isEmpty treats null and empty alike, so an empty builder value falls through to
    // the plugin text. The app text is used even if it is empty.
    if (!TextUtils.isEmpty(text)) {
      defaultString = text;
    } else if (!TextUtils.isEmpty(pluginText)) {
      defaultString = pluginText;
    } else {
      defaultString = appGameText;
    }
    return formatInviteString(context, appGame, referralDataUrl, Localisation.getLocalisedString(defaultString), isUrlEncoded);
  }


  /**
   * Format invite string by replacing the tags (e.g. [APP_ICON_URL], [APP_NAME], ...) with actual values.
   *
   * @param context      {@linkplain Context}
   * @param appGame      {@linkplain AuthGame}
   * @param referralDataUrl referral data url
   * @param text         {@linkplain String}
   * @param isUrlEncoded whether to encode tag fields for use within URL
   * @return Formatted string
   */
  public static String formatInviteString(Context context, AuthGame appGame, String referralDataUrl, String text, boolean isUrlEncoded) {

    // String.replace substitutes every occurrence and throws on a null replacement. With
    // isUrlEncoded false, the avatar URL, display name and package name must therefore be
    // non-null.
    String formattedText = text
        .replace("[APP_ICON_URL]", isUrlEncoded ? Utilities.urlEncode(appGame.getAvatarUrl()) : appGame.getAvatarUrl())
        .replace("[APP_NAME]", isUrlEncoded ? Utilities.urlEncode(appGame.getDisplayName()) : appGame.getDisplayName())
        .replace("[APP_PACKAGE_NAME]", isUrlEncoded ? Utilities.urlEncode(context.getPackageName()) : context.getPackageName());

    // Checked only when the tag is present, so a missing URL is logged only when it is needed. The
    // tag then becomes an empty string.
    if (formattedText.contains("[APP_INVITE_URL]")) {
      if (referralDataUrl == null || referralDataUrl.equals("")) {
        Log.e("Cannot get the inviteUrl from the API ");
        referralDataUrl = "";
      }
      formattedText = formattedText.replace("[APP_INVITE_URL]", isUrlEncoded ? Utilities.urlEncode(referralDataUrl) : referralDataUrl);
    }
    // USER_NAME could be absent
    if (formattedText.contains("[USER_NAME]")) {
      // Without a user session the tag is left in the text as is. A session with no user resource
      // yields an empty name.
      final Session.Entity userEntity = Session.getInstance().get(Session.Entity.Type.USER);
      if (userEntity != null) {
        final InternalUser user = (InternalUser) userEntity.getResource();
        String userName = user == null ? "" : user.getDisplayName();
        formattedText = formattedText.replace("[USER_NAME]", isUrlEncoded ? Utilities.urlEncode(userName) : userName);
      }
    }

    // Trimming removes whitespace left at either end by empty substitutions.
    return formattedText.trim();
  }

  /**
   * Construct the observer whose functions will be invoked during the invite flow.
   *
   * @param invitePlugin invite plugin which was used to send the invite.
   * @param source  Invite flow source like Leaderboard, Profile
   * @return Invite Friends Observer
   */
  private static InvitePlugin.InviteFriendsObserver createInviteFriendsObserver(final InvitePlugin invitePlugin, PluginUtils.Source source) {
    // Locale.ENGLISH keeps the key independent of the device locale, e.g. ChatRoomList becomes
    // chatroomlist.
    String sourceNameKey = source.name().toLowerCase(Locale.ENGLISH);
    // This map is shared by every callback of the returned observer. Total and error added by one
    // event stay in events tracked later on the same observer.
    final Map<String, Object> properties = new HashMap<>();
    properties.put("provider", invitePlugin.getProvider());
    properties.put("source", sourceNameKey);
    invokeOnInviteFriendsIntentCallback();
    Analytics.getInstance().track("invite_clicked", properties);
    return new InvitePlugin.InviteFriendsObserver() {
      @Override
      public final void onComplete(String requestId, List<String> invitedUserProviderIds) {
        // -1 tells the listener the count is unknown, and total is then left out of the analytics.
        int invitedCount = -1;
        if (invitedUserProviderIds != null) {
          invitedCount = invitedUserProviderIds.size();
          properties.put("total", invitedCount);
        }
        // The server is told of the sent invite only when the plugin reports a request id and at
        // least one invited user.
        if (isInviteFromFacebookSdk3(requestId, invitedUserProviderIds)) {
          trackInviteForFacebookSdk3(requestId, invitedUserProviderIds);
        }
        invokeOnInvitedFriendsListenerCallback(invitedCount);
        Analytics.getInstance().track("invite_sent", properties);
      }

      @Override
      public final void onCancel() {
        Analytics.getInstance().track("invite_canceled", properties);
      }

      @Override
      public final void onError(Exception e) {
        if (e != null) {
          properties.put("error", e.getMessage());
        }
        Analytics.getInstance().track("invite_failed", properties);
      }

      private boolean isInviteFromFacebookSdk3(String requestId, List<String> invitedUserProviderIds) {
        return requestId != null && invitedUserProviderIds != null && !invitedUserProviderIds.isEmpty();
      }

      private void trackInviteForFacebookSdk3(String requestId, List<String> invitedUserProviderIds) {
        TrackInvitesSent operation = new TrackInvitesSent();
        operation.provider = invitePlugin.getProvider();
        operation.inviteId = requestId;
        operation.inviteUserProviderIds = GsonHelper.createJsonArrayFromCollection(invitedUserProviderIds);
        OperationHandler.getInstance().execute(operation);
      }
    };
  }

  /**
   * Call onInvitedFriends on the registered invite friends listener
   *
   * @param invitedUserCount
   */
  static void invokeOnInvitedFriendsListenerCallback(final int invitedUserCount) {
    // A listener exception is logged and swallowed, so invite_sent is still tracked.
    if (GetSocial.getInstance().getInviteFriendsListener() != null) {
      try {
        GetSocial.getInstance().getInviteFriendsListener().onInvitedFriends(invitedUserCount);
      } catch (Exception ex) {
        Log.e(ex, "Exception was thrown on onInviteFriendsIntent invocation, error: %s", ex.getMessage());
      }
    }
  }

  /**
   * Call onInviteFriendsIntent on the registered invite friends listener
   */
  private static void invokeOnInviteFriendsIntentCallback() {
    // Exceptions here are swallowed so a failing listener cannot stop the invite from being
    // started.
    if (GetSocial.getInstance().getInviteFriendsListener() != null) {
      try {
        GetSocial.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
      } catch (Exception ex) {
        Log.e(ex, "Exception was thrown on onInviteFriendsIntent invocation, error: %s", ex.getMessage());
      }
    }
  }
}
