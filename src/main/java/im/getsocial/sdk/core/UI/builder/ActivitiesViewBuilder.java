/*
 * Builds the activities content view, optionally scoped to a group and tags, and hands it to a
 * listener from getContentView. The group and tags come from the two-argument construct or from
 * onDeserialize, and onSerialize writes them back, so the builder's settings can round-trip
 * through JSON. When GetSocial has an action-perform listener, the view is delivered only if that
 * listener's finalizer grants permission, and null is delivered otherwise. With no listener, the
 * view is delivered at once.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.Activities;
import im.getsocial.sdk.core.util.GsonHelper;

/**
 * Activities View builder is used to build and show activities views.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ActivitiesViewBuilder extends ViewBuilder {

    private static final String GROUP_PROPERTY = "group";
    private static final String TAGS_PROPERTY = "tags";

    /**
     * Static method to construct instance of the builder.
     *
     * @return {@link ActivitiesViewBuilder}.
     */
    public static ActivitiesViewBuilder construct() {
        return new ActivitiesViewBuilder();
    }

    // Tags only take effect when group is non-null, because getContentView ignores them for the
    // unscoped view.
    public static ActivitiesViewBuilder construct(String group, String[] tags) {
        ActivitiesViewBuilder builder = new ActivitiesViewBuilder();
        builder.group = group;
        builder.tags = tags;
        return builder;
    }

    protected ActivitiesViewBuilder() {
    }

    /**
     * Sets the title of the Activities View.
     *
     * @param title of the View.
     * @return {@link ActivitiesViewBuilder}.
     */
    @Override
    public ActivitiesViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    private String group;
    private String[] tags;

    @Override
    public void onSerialize(JsonObject json) {
        super.onSerialize(json);

        GsonHelper.putOptProperty(json, GROUP_PROPERTY, group);

        // The tags key is always written, as an empty array when tags is null. After a round trip,
        // a null tags therefore comes back as a zero-length array rather than null.
        JsonArray jArray = new JsonArray();
        if (tags != null) {
            for (String tagValue : tags) {
                jArray.add(tagValue);
            }
        }
        json.add(TAGS_PROPERTY, jArray);
    }

    @Override
    public void onDeserialize(JsonObject json) {
        super.onDeserialize(json);

        group = GsonHelper.asString(json.get(GROUP_PROPERTY), null);

        // When the key is absent, getAsJsonArray yields null and tags keeps its previous value.
        JsonArray jArray = json.getAsJsonArray(TAGS_PROPERTY);
        if (jArray != null) {
            tags = new String[jArray.size()];
            for(int i = 0; i < tags.length; i++) {
                tags[i] = jArray.get(i).getAsString();
            }
        }
    }

    @Override
    protected void getContentView(Context context, final OnContentViewListener onContentViewListener) {

        final Activities activities;

        // Tags are joined with commas, so {"a","b"} becomes "a,b" and a zero-length array becomes
        // "". Without a group, the view is built with no group or tag filter.
        if (group != null) {
            String tagsString = tags == null ? null : TextUtils.join(",", tags);
            activities = new Activities(context, group, tagsString);
        } else {
            activities = new Activities(context);
        }

        if (getTitle() != null) {
            activities.setTitle(getTitle());
        }

        // The view is built before permission is asked, and the listener is given null if the
        // finalizer refuses.
        if(GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_ACTIVITIES, new GetSocial.OnActionPerformListener.ActionFinalizer() {
                @Override
                public void finalize(boolean permission) {
                    if(permission) {
                        onContentViewListener.onContentView(activities);
                    } else {
                        onContentViewListener.onContentView(null);
                    }
                }
            });
        } else {
            onContentViewListener.onContentView(activities);
        }
    }
}
