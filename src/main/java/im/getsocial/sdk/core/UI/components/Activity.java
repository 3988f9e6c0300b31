/*
 * Builds and binds one feed row as a horizontal layout: a fixed-size avatar, then a column that
 * takes the remaining width. The views are made once in the constructor. setResource rebinds them
 * to another entity, moves the like observer to that entity's like status and starts its image
 * load. Taps on the like toggle, the button and the row act on the bound entity, while
 * setCommentsViewBehaviour and setMaxLinesLimit change how later bindings look.
 */
package im.getsocial.sdk.core.UI.components;

import a.b.a.a.G;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.util.Log;

/**
 * One row of the activity feed: the owner's avatar beside a column with the owner's name, the
 * text, the first image, the activity's button and a bar with the like toggle and count. Tapping
 * the row shows a shortened text in full. Rows are reused by the list: setResource sets every
 * part.
 */
@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout {

    private static final int MAX_LINES = 5;
    private static final int LIKED_COLOR = 0xffe0245e;
    private static final int NOT_LIKED_COLOR = 0xff8a8a8a;

    private final AvatarView avatar;
    private final MultiTextView name;
    private final TextView text;
    private final ImageView image;
    private final TextView button;
    private final TextView likeToggle;
    private final TextView likeCount;
    private final TextView moreComments;

    /**
     * The bound entity; it is null until the first setResource, and the like and button handlers
     * check for that.
     */
    private im.getsocial.sdk.core.resources.entities.Activity activity;
    /**
     * URL of the latest image request; the image callbacks compare against it.
     */
    private String imageUrl;
    private boolean isComment;
    private boolean maxLinesLimit = true;
    private boolean clickEnabled = true;

    /**
     * Kept here, as resources hold their observers weakly: redraws the like state when the
     * activity's like changes, also when a failed request puts it back.
     */
    private final ResourceChangedObserver likeObserver = new ResourceChangedObserver(true) {
        @Override
        public void onResourceChanged() {
            updateLikes();
        }
    };

    public Activity(Context context, ContentView contentView) {
        super(context);
        Configuration configuration = GetSocial.getConfiguration();
        // One scaled spacing unit sets the row padding and the column's gap, and half of it sets
        // the gaps between the column's parts.
        int spacing = contentView.scale(10);
        setOrientation(HORIZONTAL);
        setPadding(spacing, spacing, spacing, spacing);

        avatar = new AvatarView(context);
        addView(avatar, new LayoutParams(AvatarView.getAvatarWidth(), AvatarView.getAvatarHeight()));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        // A width of 0 with weight 1 lets the column take all the width the avatar leaves, so long
        // text wraps instead of pushing past the row.
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        columnParams.weight = 1;
        columnParams.leftMargin = spacing;
        addView(column, columnParams);

        name = new MultiTextView(context);
        name.setMaxLines(1);
        column.addView(name);

        text = new TextView(context);
        Utilities.setTextStyle(text, configuration.getTextStyle("entity-name.text-style"));
        // Keeps the typeface from the entity-name style but at normal weight, so the body text is
        // not bold even where the name is.
        text.setTypeface(text.getTypeface(), Typeface.NORMAL);
        column.addView(text);

        image = new ImageView(context);
        // With adjustViewBounds the image keeps its aspect ratio up to the scaled maximum height,
        // aligned to the start.
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        image.setMaxHeight(configuration.scaleHardcodedValue(160));
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = spacing / 2;
        column.addView(image, imageParams);

        button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xff2f7fd0);
        button.setPadding(spacing, spacing / 2, spacing, spacing / 2);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = spacing / 2;
        column.addView(button, buttonParams);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAction();
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.topMargin = spacing / 2;
        column.addView(bar, barParams);

        likeToggle = new TextView(context);
        likeToggle.setPadding(0, 0, spacing / 2, 0);
        likeToggle.setTextSize(18);
        bar.addView(likeToggle);
        likeToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.toggleLike(getContext(), isComment);
                    // Redraws at once after the toggle; the like observer also redraws whenever
                    // the like status reports a change.
                    updateLikes();
                }
            }
        });

        likeCount = new TextView(context);
        likeCount.setTextColor(NOT_LIKED_COLOR);
        bar.addView(likeCount);

        moreComments = new TextView(context);
        moreComments.setText("\u2026");
        moreComments.setTextColor(NOT_LIKED_COLOR);
        moreComments.setVisibility(GONE);
        column.addView(moreComments);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled) {
                    // Lifts the line limit only until the next setResource, which applies the
                    // limit again.
                    text.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }

    public void setResource(im.getsocial.sdk.core.resources.entities.Activity activity) {
        // The observer leaves the previous entity first, so a reused row stops redrawing for an
        // entity it no longer shows.
        if (this.activity != null && this.activity.getLikeStatus() != null) {
            this.activity.getLikeStatus().removeResourceChangedObserver(likeObserver);
        }
        this.activity = activity;
        // activity must not be null, as it is dereferenced here; without a like status no observer
        // is added and updateLikes hides the like bar.
        if (activity.getLikeStatus() != null) {
            activity.getLikeStatus().addResourceChangedObserver(likeObserver);
        }

        CoreEntity owner = activity.getOwner();
        // With no owner, the avatar gets a null URL and the name is empty.
        avatar.loadFromUrl(owner == null ? null : owner.getAvatarUrl());
        name.clear();
        name.addText(owner == null ? "" : owner.getDisplayName(), GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));

        text.setText(activity.getText());
        text.setVisibility(activity.hasText() ? VISIBLE : GONE);
        // Resetting the limit on every binding drops any full text left over from a tap on the
        // previous entity.
        text.setMaxLines(maxLinesLimit ? MAX_LINES : Integer.MAX_VALUE);

        loadImage(activity.hasImageUrl() ? activity.getImageUrl() : null);

        button.setText(activity.getButtonText());
        // Comment rows never show the button, whatever the entity holds.
        button.setVisibility(activity.hasButton() && !isComment ? VISIBLE : GONE);

        updateLikes();
    }

    private void loadImage(final String url) {
        imageUrl = url;
        // The old bitmap is cleared at once so a reused row shows no earlier image while the new
        // one loads.
        image.setImageDrawable(null);
        image.setVisibility(url == null ? GONE : VISIBLE);
        if (url == null) {
            return;
        }
        G.a(getContext()).a(url).a(new G.c<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap) {
                // Results arrive later; if the row was rebound in the meantime, imageUrl holds the
                // new URL and this result is dropped. For example, a row bound to A and then to B
                // ignores A's bitmap, because A differs from B.
                if (url.equals(imageUrl)) {
                    image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (url.equals(imageUrl)) {
                    // A failure hides the image only for the current URL, so a failed stale load
                    // cannot hide a newer image.
                    image.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Shows the like state as a filled or an empty heart, and the count beside it.
     */
    private void updateLikes() {
        // Both the status and the summary are needed; if either is missing, the toggle and the
        // count are hidden together.
        if (activity == null || activity.getLikeStatus() == null || activity.getLikesSummary() == null) {
            likeToggle.setVisibility(GONE);
            likeCount.setVisibility(GONE);
            return;
        }
        boolean liked = activity.getLikeStatus().isLiked();
        likeToggle.setVisibility(VISIBLE);
        likeCount.setVisibility(VISIBLE);
        likeToggle.setText(liked ? "\u2665" : "\u2661");
        likeToggle.setTextColor(liked ? LIKED_COLOR : NOT_LIKED_COLOR);
        likeCount.setText(String.valueOf(activity.getLikesSummary().getNumberOfLikes()));
    }

    /**
     * Opens the activity's action, a URL or a deep link, with the app that handles it.
     */
    private void openAction() {
        if (activity == null || !activity.hasAction()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getAction()));
        // NEW_TASK lets the start succeed even when the row's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Activity", "No app opens " + activity.getAction());
        }
    }

    /**
     * Tapping the row no longer shows the full text.
     */
    public void disableClick() {
        clickEnabled = false;
    }

    /**
     * A comment row likes as a comment and has no button; the header row is the activity above its
     * comments.
     */
    public void setCommentsViewBehaviour(boolean isComment, boolean isHeader) {
        this.isComment = isComment;
        // The left padding is the top padding plus half the avatar width, which indents comments;
        // because it is computed from the top padding, repeated calls do not add up. For example,
        // a top padding of 10 and an avatar width of 40 give a comment a left padding of 30, and
        // 10 otherwise.
        setPadding(isComment ? getPaddingTop() + AvatarView.getAvatarWidth() / 2 : getPaddingTop(),
                getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setBackgroundColor(isHeader ? GetSocial.getConfiguration().getColor("list-item.bg-color-even") : Color.TRANSPARENT);
        // An already bound row updates its button now; an unbound one gets it on setResource.
        if (activity != null) {
            button.setVisibility(activity.hasButton() && !isComment ? VISIBLE : GONE);
        }
    }

    public boolean getCommentsViewBehaviour() {
        return isComment;
    }

    /**
     * true limits the text to five lines until the row is tapped.
     */
    public void setMaxLinesLimit(boolean limit) {
        maxLinesLimit = limit;
        // Applies at once to the shown text and, through maxLinesLimit, to later bindings.
        text.setMaxLines(limit ? MAX_LINES : Integer.MAX_VALUE);
    }

    public void showMoreCommentsBar(boolean show) {
        moreComments.setVisibility(show ? VISIBLE : GONE);
    }
}
