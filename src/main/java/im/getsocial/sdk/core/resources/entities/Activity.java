/*
 * Activity parses a feed activity from a JSON object with an "activity" wrapper, "relations" and
 * count and status sections, then exposes its text, first image, owner, button and like data.
 * Entity.getEntity resolves the owner, and ResourceFactory builds the summaries. toggleLike
 * changes the like count and flag on this object at once and sends a ToggleLike operation; if that
 * operation fails, toggleLikeLocaly flips them back and a generic error is reported. When an
 * action-perform listener is registered, it decides through a finalizer whether the like happens
 * at all.
 */
package im.getsocial.sdk.core.resources.entities;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.ToggleLike;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.CommentsSummary;
import im.getsocial.sdk.core.resources.LikeStatus;
import im.getsocial.sdk.core.resources.LikesSummary;
import im.getsocial.sdk.core.util.GsonHelper;

public class Activity extends Entity {
    private Long date;
    private String text;
    private JsonArray imageList;
    private CoreEntity owner;
    private CommentsSummary commentsSummary;
    private LikesSummary likesSummary;
    private LikeStatus likeStatus;
    private String buttonText;
    private String action;
    private boolean featured;

    public Long getDate() {
        return date;
    }

    public boolean hasText() { return text != null && !text.isEmpty(); }

    public String getText() {
        return text;
    }

    /**
     * Only the first element of image_list is used; an empty array or a JSON-null first element
     * counts as no image.
     */
    public boolean hasImageUrl() { return imageList != null && imageList.size() > 0 && !GsonHelper.isNull(imageList.get(0)); }

    public String getImageUrl() {
        return hasImageUrl() ? imageList.get(0).getAsString() : null;
    }

    public CoreEntity getOwner() {
        return owner;
    }

    public CommentsSummary getCommentsSummary() {
        return commentsSummary;
    }

    public LikesSummary getLikesSummary() {
        return likesSummary;
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }

    /**
     * A button needs both non-empty text and a non-empty action, so a label without an action does
     * not count as a button.
     */
    public boolean hasButton() { return this.buttonText != null && !this.buttonText.isEmpty() && hasAction(); }

    public String getButtonText() {
        return buttonText;
    }

    public boolean hasAction() { return this.action != null && !this.action.isEmpty(); }

    public String getAction() {
        return action;
    }

    public boolean isFeatured() {
        return featured;
    }

    @Override
    protected void parse(JsonObject resource) {
        // Entity.parse reads the guid from activity.data, so the guid sits inside the "activity"
        // wrapper, not at the top level.
        super.parse(resource.getAsJsonObject("activity"));

        JsonObject data = resource.getAsJsonObject("activity").getAsJsonObject("data");
        // created_date must be present; it is read as a long with no default.
        date = data.get("created_date").getAsLong();

        JsonObject properties = data.getAsJsonObject("properties");

        this.featured = GsonHelper.asBoolean(data.get("featured"), false);

        // Without a properties object, text, image list, button text and action all stay null, and
        // the has* checks treat that the same as empty.
        if (properties != null) {
            text = GsonHelper.asString(properties.get("text"), "");
            imageList = GsonHelper.asJsonArray(properties.get("image_list"), null);
            buttonText = GsonHelper.asString(properties.get("button_text"), "");
            action = GsonHelper.asString(properties.get("action"), "");
        }
        // The owner comes from relations.data.owner and is resolved by wrapper key or uri through
        // getEntity, then cast to CoreEntity.
        owner = (CoreEntity) getEntity(resource.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("owner"));

        // commentsCount is optional, so commentsSummary stays null when it is absent; likesCount
        // and likeStatus are read without such a check.
        if (resource.has("commentsCount")) {
            ResourceFactory<CommentsSummary> commentsSummaryResourceFactory = new ResourceFactory<>(CommentsSummary.class, resource.getAsJsonObject("commentsCount"));
            commentsSummary = commentsSummaryResourceFactory.get(0);
        }

        ResourceFactory<LikesSummary> likesSummaryResourceFactory = new ResourceFactory<>(LikesSummary.class, resource.getAsJsonObject("likesCount"));
        likesSummary = likesSummaryResourceFactory.get(0);

        ResourceFactory<LikeStatus> likeStatusResourceFactory = new ResourceFactory<>(LikeStatus.class, resource.getAsJsonObject("likeStatus"));
        likeStatus = likeStatusResourceFactory.get(0);
    }

    public void toggleLike(final Context context, final boolean isComment) {
        final ToggleLike like = new ToggleLike();
        like.id = getGuid();
        // The operation carries the like state from before the local flip.
        like.liked = likeStatus.isLiked();

        // The finalizer lets a listener approve or veto the like; with performAction false nothing
        // is sent and nothing changes locally.
        GetSocial.OnActionPerformListener.ActionFinalizer actionFinalizer = new GetSocial.OnActionPerformListener.ActionFinalizer() {
            @Override
            public void finalize(boolean performAction) {
                if (performAction) {
                    OperationHandler.getInstance().execute(like);
                    toggleLikeLocaly();
                }
            }
        };

        like.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // toggleLikeLocaly is its own inverse, so calling it again undoes the change made
                // when the operation was started.
                toggleLikeLocaly();
                ErrorManager.error(context, ErrorManager.Error.GenericErrorOccurred);
            }
        });

        // With no listener registered, the like goes through straight away.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(isComment ? GetSocial.Action.LIKE_COMMENT : GetSocial.Action.LIKE_ACTIVITY, actionFinalizer);
        } else {
            OperationHandler.getInstance().execute(like);
            toggleLikeLocaly();
        }
    }

    final void toggleLikeLocaly() {
        // The count is adjusted from the old flag before the flag flips; for example, liked with 5
        // likes becomes not liked with 4, and the reverse order would move the count the wrong
        // way.
        if (likeStatus.isLiked()) {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
        } else {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
        }
        likeStatus.setLiked(!likeStatus.isLiked());
    }
}
