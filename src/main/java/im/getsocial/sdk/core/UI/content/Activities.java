/*
 * Shows an activity feed as a list, with a floating input at its start for posting and an empty
 * view behind it for the no-items and no-connection cases. Rows live in the activities
 * ResourceFactory, which ActivitiesAdapter reads by reference. Every fetch goes through loadMore,
 * which pages with GetDiscussions using the newestID and oldestID cursors. Pulling past the top or
 * bottom edge of the list, a REFRESH_ACTIVITIES bus event and a 30-second timer all feed into
 * loadMore. onResume starts the first refresh and registers the observer and timer, and onPause
 * removes them. A submitted post runs a Discuss operation, which the host app's action listener
 * may veto; on success the feed reloads its newer end.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.Input;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.Discuss;
import im.getsocial.sdk.core.operations.GetDiscussions;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

@SuppressLint("ViewConstructor")
public class Activities extends ContentView {
    /**
     * 30 * 1000 = 30000 ms, so there are 30 seconds between scheduling and each run. The timer is
     * rescheduled only after the previous load completes.
     */
    private static final int AUTO_REFRESH_DELAY = 30 * 1000; // in milliseconds

    OverscrollingListView overscrollingListView;
    EmptyView emptyView;

    /**
     * While set, loadMore returns at once and calls its listener with 0, so only one GetDiscussions
     * runs at a time. Calls made during a load are dropped, not queued.
     */
    boolean loading;
    private boolean initialized;
    private boolean resumed;
    Input input;
    private String group;
    String tags;

    Discuss postActivity;

    /**
     * The adapter holds this same object, so each change to it must be followed by
     * discussionAdapter.notifyDataSetChanged() before the list shows it.
     */
    ResourceFactory<Activity> activities = new ResourceFactory<>(Activity.class);

    ActivitiesAdapter discussionAdapter;

    /**
     * Guid cursors for paging. A null value means no cursor yet, and a null newestID makes the
     * next newer load fetch a fresh first page.
     */
    String oldestID;
    String newestID;

    /**
     * Registered only between onResume and onPause. A bus refresh event loads newer items without
     * clearing the list.
     */
    private EventObserver refreshActivitiesObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type type, Object details) {
            loadMore(true, null);
        }
    };

    Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            loadMore(true, new OnLoadMoreCompleteListener() {
                @Override
                public void onLoadMoreComplete(int newItemsCount) {
                    if (newItemsCount > 0) {
                        // Prepending n rows pushes the rows on screen down by n, so the selection
                        // moves down by the same amount. For example, first visible position 2 and
                        // 3 new items selects position 6, drawn scale(64) pixels from the top.
                        overscrollingListView.setSelectionFromTop(overscrollingListView.getFirstVisiblePosition() + newItemsCount + 1, scale(64));
                    }
                    // Not while paused; onResume schedules it again. A timer onResume posted during
                    // this load is replaced, so only one chain runs.
                    if (resumed) {
                        removeCallbacks(autoRefresh);
                        postDelayed(autoRefresh, AUTO_REFRESH_DELAY);
                    }
                }
            });
        }
    };

    interface OnLoadMoreCompleteListener {
        void onLoadMoreComplete(int newItemsCount);
    }

    public Activities(Context context) {
        this(context, null, null);
    }

    /**
     * group is passed to every GetDiscussions request and tags to every posted Discuss. The
     * one-argument constructor passes null for both.
     */
    public Activities(Context context, final String group, final String tags) {
        super(context);
        setTitle(Localisation.getLanguageStrings().ActivityTitle);
        this.group = group;
        this.tags = tags;
        discussionAdapter = new ActivitiesAdapter(this, activities);

        // A zero height with weight 1 lets this frame take whatever height the enclosing
        // LinearLayout has left over.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentParams.weight = 1;

        FrameLayout content = new FrameLayout(context);
        content.setLayoutParams(contentParams);

        addStaticView(content);

        // Added before the list, so it lies underneath it in the frame. It stays hidden until a
        // load leaves no rows to show.
        emptyView = new EmptyView(context);
        emptyView.setVisibility(GONE);
        content.addView(emptyView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The view built with true is the refresh indicator at the list's start, and the one built
        // with false loads older items at its end.
        overscrollingListView = new OverscrollingListView(context, new OverscrollView(context, true), new OverscrollView(context, false));
        overscrollingListView.setLayoutParams(params);
        overscrollingListView.setCacheColorHint(Color.TRANSPARENT);
        overscrollingListView.setDivider(null);
        overscrollingListView.setAdapter(discussionAdapter);

        content.addView(overscrollingListView);

        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        input = new Input(getContext(), Localisation.getLanguageStrings().ActivityPostPlaceholder, new Input.OnSubmitListener() {
            @Override
            public void onSubmit(final Input input, String data) {
                // The trimmed text becomes the comment, and the app entity's guid is the post
                // target.
                if (input.isPostEnabled()) {
                    postActivity = new Discuss();
                    postActivity.comment = input.getText().trim();
                    postActivity.target = session.get(Session.Entity.Type.APP).getGuid();
                    postActivity.tags = Activities.this.tags;

                    postActivity.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {
                            // After a successful post the input is emptied and re-enabled, and a
                            // newer load brings the new post into the list.
                            setLoading(false);
                            input.clear();
                            input.setEnabled(true);
                            loadMore(true, null);
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            setLoading(false);
                            input.setEnabled(true);

                            // A lost connection is reported first. With a connection, rejected
                            // content clears the input and is only logged, and any other failure
                            // shows the generic error.
                            if (!GSWAMPClient.getInstance().isConnected()) {
                                ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                            } else {
                                if (postActivity.contentNotApproved) {
                                    input.clear();
                                    Log.d("Activity's content not approved");
                                } else {
                                    ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                }
                            }
                        }
                    });

                    // When the host app registered an action listener, the post is sent only if
                    // its finalizer is called with true. Otherwise nothing is sent, and the input
                    // keeps its text and stays enabled.
                    if (GetSocial.getInstance().getOnActionPerformListener() != null) {
                        GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.POST_ACTIVITY, new GetSocial.OnActionPerformListener.ActionFinalizer() {
                            @Override
                            public void finalize(boolean shouldPerformAction) {
                                if (shouldPerformAction) {
                                    input.setEnabled(false);
                                    setLoading(true);
                                    operationHandler.execute(postActivity);
                                }
                            }
                        });
                    } else {
                        // The input stays disabled while the Discuss runs, and both observer
                        // branches enable it again.
                        input.setEnabled(false);
                        setLoading(true);
                        operationHandler.execute(postActivity);
                    }
                }
            }

            @Override
            public void onTextChanged() {
            }
        });
        input.setLayoutParams(inputParams);
        input.showBottomDivider();
        input.setBackgroundConfiguration(GetSocial.getConfiguration(), "activity-input-bar.bg-color");

        // The empty view pads its top by this input's height, which keeps its placeholder below
        // the input.
        overscrollingListView.addFloatingViewAtStart(input);
    }

    @Override
    public void onResume() {
        // Only the first resume clears and reloads the feed. Later resumes keep the rows already
        // shown.
        if (!initialized) {
            initialized = true;
            refresh();
        }

        // Each resume registers the observer and schedules a timer, and onPause undoes both.
        Bus.getInstance().addObserverFor(Event.Type.REFRESH_ACTIVITIES, refreshActivitiesObserver);
        postDelayed(autoRefresh, AUTO_REFRESH_DELAY);
        resumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before the timer is removed, so an auto-refresh load that completes after
        // pausing does not schedule itself again.
        resumed = false;
        Bus.getInstance().removeObserver(refreshActivitiesObserver);
        removeCallbacks(autoRefresh);
    }

    public void refresh() {
        // Rows and cursors are reset together. With newestID null, the next newer load is handled
        // as a first page.
        activities.clear();
        discussionAdapter.notifyDataSetChanged();

        oldestID = newestID = null;
        setLoading(true);
        loadMore(true, null);
    }

    /**
     * Returns the first non-featured row in list order, or null when the list is empty.
     */
    public Activity getTopNonStickyActivity() {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if(!activity.isFeatured()) {
                return activity;
            }
        }
        return null; // If all activities are featured/pinned
    }

    /**
     * newer = true prepends items after newestID, and false appends items before oldestID. The
     * listener receives the number of items fetched, or 0 on failure or when dropped.
     */
    public void loadMore(final boolean newer, final OnLoadMoreCompleteListener onLoadMoreCompleteListener) {
        if (loading) {
            if (onLoadMoreCompleteListener != null) {
                onLoadMoreCompleteListener.onLoadMoreComplete(0);
            }
            return;
        }
        loading = true;

        // The cursor follows the direction. For a first load with newer = true, newestID is null,
        // so the request has no cursor and gets the first page.
        final GetDiscussions operation = new GetDiscussions(newer ? newestID : oldestID, newer, activities.size(), group);
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                // Both result paths clear the flag before anything else, so a listener that starts
                // a new load is not dropped.
                loading = false;
                setLoading(false);

                if (newer && newestID == null) {
                    // Without a cursor the first page comes again, featured rows included, so it
                    // takes the place of the rows shown.
                    activities.clear();
                    oldestID = null;
                }
                if (newer)
                    activities.prepend(operation.activities);
                else
                    activities.append(operation.activities);
                discussionAdapter.notifyDataSetChanged();
                if (activities.size() > 0) {
                    emptyView.setVisibility(GONE);
                    // newestID moves on every newer load. oldestID moves on every older load. Each
                    // is also filled in when still unset, so the first load sets both. With every
                    // item featured, newestID stays as it was.
                    Activity top = getTopNonStickyActivity();
                    // For example, with rows [F, A, B] and F featured, a first load sets newestID
                    // to A and oldestID to B. An older load that appends C and D then moves
                    // oldestID to D and leaves newestID at A.
                    if ((newer || newestID == null) && top != null) newestID = top.getGuid();
                    if (!newer || oldestID == null) oldestID = activities.get(activities.size() - 1).getGuid();
                } else {
                    emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-activity-placeholder.bg-image"));
                    emptyView.setEmptyTitle(Localisation.getLanguageStrings().ActivityAllNoActivitiesPlaceholderTitle);
                    emptyView.setEmptyText(Localisation.getLanguageStrings().ActivityAllNoActivitiesPlaceholderMessage);
                    // The top padding equals the input's height, which places the placeholder
                    // below the floating input.
                    emptyView.setPadding(0, input.getHeight(), 0, 0);
                    emptyView.setVisibility(VISIBLE);
                }

                if (onLoadMoreCompleteListener != null) {
                    // The listener gets the size of this page, not the new total.
                    onLoadMoreCompleteListener.onLoadMoreComplete(operation.activities.size());
                }
            }

            @Override
            protected void onFailure(OperationBase op) {
                loading = false;
                setLoading(false);
                // A failure shows the connection-lost placeholder only when no rows are shown, and
                // existing rows are left in place.
                if (activities.size() == 0) {
                    emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
                    emptyView.setEmptyTitle(Localisation.getLanguageStrings().ConnectionLostTitle);
                    emptyView.setEmptyText(Localisation.getLanguageStrings().ConnectionLostMessage);
                    emptyView.setPadding(0, input.getHeight(), 0, 0);
                    emptyView.setVisibility(VISIBLE);
                }

                if (onLoadMoreCompleteListener != null) {
                    onLoadMoreCompleteListener.onLoadMoreComplete(0);
                }
            }
        });

        OperationHandler.getInstance().execute(operation);
    }

    /**
     * Header or footer that the list reveals when pulled past an edge. before = true marks the
     * refresh view at the start, and point, scale(64), is the pull distance that triggers a load.
     */
    class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
        int point = scale(64);
        private TextView textView;
        LoadingIndicator progressBar;
        boolean before;

        public OverscrollView(Context context, boolean before) {
            super(context);
            this.before = before;
            setOrientation(LinearLayout.VERTICAL);
            // Content is aligned toward the list: at the bottom for the start view and at the top
            // for the end view.
            setGravity(before ? Gravity.BOTTOM : Gravity.TOP);

            // The text and the loading indicator are both point tall and are shown one at a time.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, point);
            textView = new TextView(context);
            Utilities.setTextStyle(textView, GetSocial.getConfiguration().getTextStyle("overscroll.text-style"));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            addView(textView);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, point);
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(params);
            progressBar.setPadding(scale(16), scale(16), scale(16), scale(16));
            progressBar.setVisibility(GONE);
            addView(progressBar);
        }

        @Override
        public void onVisiblePixelsChanged(int visiblePixels) {
            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            // The threshold is inclusive. With point at 64, a pull of 63 pixels shows the pull
            // prompt and 64 shows the release prompt.
            if (visiblePixels < point) {
                textView.setText(before ? Localisation.getLanguageStrings().PullDownToRefresh : Localisation.getLanguageStrings().PullUpToLoadMore);
            } else {
                textView.setText(before ? Localisation.getLanguageStrings().ReleaseToRefresh : Localisation.getLanguageStrings().ReleaseToLoadMore);
            }
        }

        @Override
        public int onReleasedAt(int visiblePixels, OverscrollingListView.OnOverscrollActionDoneListener actionDone) {
            // Once the pull reaches point, a load starts, the indicator replaces the text, and
            // point is returned. A shorter pull returns 0 and loads nothing.
            if (visiblePixels >= point) {
                textView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);

                loadMore(before, new OnLoadMoreCompleteListener() {
                    @Override
                    public void onLoadMoreComplete(int newItemsCount) {
                        progressBar.setVisibility(GONE);
                        // Only refreshes prepend rows, so only they shift the selection. For
                        // example, 5 new items selects position 6 at point pixels from the top.
                        if (newItemsCount > 0 && before) {
                            overscrollingListView.setSelectionFromTop(newItemsCount + 1, point);
                        }
                        // Posting defers updateBounds to a later turn of the UI thread's queue,
                        // after this callback has returned.
                        overscrollingListView.post(new Runnable() {
                            @Override
                            public void run() {
                                overscrollingListView.updateBounds(OverscrollView.this);
                            }
                        });
                    }
                });

                return point;
            }
            return 0;
        }
    }

    @Override
    public int getSourceIdentifier() {
        return 5;
    }
}
