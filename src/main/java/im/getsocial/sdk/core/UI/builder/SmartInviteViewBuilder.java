/*
 * Collects an invite's subject, text, image URI and referral data through chained setters or
 * onDeserialize, and writes them to JSON in onSerialize. getContentView tries to load the image
 * into a bitmap, builds a SmartInvite view with the collected values and the source, and applies
 * the title. The view then goes to the listener, either directly or only after the registered
 * action-perform listener grants OPEN_SMART_INVITES, with null delivered on refusal.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.SmartInvite;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SmartInviteViewBuilder extends ViewBuilder {
    private static final String TAG = "SmartInviteViewBuilder";

    private static final String SMART_INVITE_SUBJECT_PROPERTY = "subject";
    private static final String SMART_INVITE_TEXT_PROPERTY = "text";
    private static final String SMART_INVITE_IMAGE_URI_PROPERTY = "image";
    private static final String SMART_INVITE_REFERRAL_DATA_PROPERTY = "referralData";

    /**
     * The given source is passed to the SmartInvite view. A builder filled by onDeserialize uses
     * Developer instead, since source is not stored in the JSON.
     */
    public static SmartInviteViewBuilder construct(PluginUtils.Source source) {
        SmartInviteViewBuilder builder = new SmartInviteViewBuilder();
        builder.source = source;
        return builder;
    }

    protected SmartInviteViewBuilder() {
        super();
    }

    private String subject;
    private String text;
    private String imageUriString;
    private Map<String, String> referralData;
    private PluginUtils.Source source;

    public SmartInviteViewBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public SmartInviteViewBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The string is parsed with Uri.parse and opened through the context's ContentResolver in
     * getContentView, not fetched as a web address here.
     */
    public SmartInviteViewBuilder setImageUrl(String uri) {
        this.imageUriString = uri;
        return this;
    }

    public SmartInviteViewBuilder setReferralData(Map<String, String> referralData) {
            this.referralData = referralData;
        return this;
    }

    @Override
    public SmartInviteViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }


    @Override
    public void onSerialize(JsonObject json) {
        super.onSerialize(json);

        // Gson's addProperty stores a null String as JSON null, so unset subject, text or image
        // keys are still present. referralData is written only when it is non-null.
        json.addProperty(SMART_INVITE_SUBJECT_PROPERTY, subject);
        json.addProperty(SMART_INVITE_TEXT_PROPERTY, text);
        json.addProperty(SMART_INVITE_IMAGE_URI_PROPERTY, imageUriString);

        if (referralData != null) {
            json.add(SMART_INVITE_REFERRAL_DATA_PROPERTY, Utilities.mapToJsonObject(referralData));
        }
    }

    @Override
    public void onDeserialize(JsonObject json) {
        super.onDeserialize(json);
        // A deserialized builder always reports the Developer source, whatever source it was built
        // with.
        this.source = PluginUtils.Source.Developer;
        this.subject = GsonHelper.asString(json.get(SMART_INVITE_SUBJECT_PROPERTY), null);
        this.text = GsonHelper.asString(json.get(SMART_INVITE_TEXT_PROPERTY), null);
        this.imageUriString = GsonHelper.asString(json.get(SMART_INVITE_IMAGE_URI_PROPERTY), null);

        // Without the key, referralData keeps whatever it already held.
        if(json.has(SMART_INVITE_REFERRAL_DATA_PROPERTY)) {
            referralData = Utilities.jsonObjectToMap(json.getAsJsonObject(SMART_INVITE_REFERRAL_DATA_PROPERTY));
        }
    }

    @Override
    protected void getContentView(Context context, final OnContentViewListener onContentViewListener) {
        Bitmap bitmap = null;

        // If opening or closing the stream throws an IOException, the error is logged and bitmap
        // stays null, so the invite is still built without an image.
        if (imageUriString != null) {
            InputStream inputStream = null;

            try {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(imageUriString));
                // decodeStream returns null for data it can't decode, which also leaves the invite
                // without an image.
                bitmap = BitmapFactory.decodeStream(inputStream);

                if(inputStream != null){
                    inputStream.close();
                }
            } catch (IOException ioe) {
                Log.w(TAG, "Could not load the selected image - " + ioe.toString());
            }
        }

        // subject, text, bitmap and referralData may each be null here when they were never set or
        // failed to load.
        final SmartInvite invite = new SmartInvite(context, subject, text, bitmap, referralData, source);
        if(getTitle() != null) {
            invite.setTitle(getTitle());
        }

        // Permission is asked only after the image has been loaded and the view built; on refusal
        // the listener receives null.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_SMART_INVITES, new GetSocial.OnActionPerformListener.ActionFinalizer() {
                @Override
                public void finalize(boolean permission) {
                    if (permission) {
                        onContentViewListener.onContentView(invite);
                    } else {
                        onContentViewListener.onContentView(null);
                    }
                }
            });
        } else {
            onContentViewListener.onContentView(invite);
        }
    }
}
