/*
 * Feeds the shared activities ResourceFactory to a list view, building components.Activity rows
 * and reusing recycled ones. Rows with and without an image are reported as separate view types,
 * so each kind is recycled only into its own kind. In comment-view mode, row 0 is the main
 * activity and the rows after it are treated as its comments, with a "more comments" bar decided
 * from the first activity's comment count.
 */
package im.getsocial.sdk.core.UI.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

public class ActivitiesAdapter extends BaseAdapter {
    private ResourceFactory<Activity> activities;
    private ContentView contentView;
    private boolean commentViewBehaviour;

    public ActivitiesAdapter(ContentView contentView, ResourceFactory<Activity> activities) {
        this.contentView = contentView;
        this.activities = activities;
    }

    public void setCommentViewBehaviour(boolean commentViewBehaviour) {
        this.commentViewBehaviour = commentViewBehaviour;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Activity getItem(int index) {
        return activities.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry or one without an image is type 0, and one with an image is type 1, which
        // keeps every value below getViewTypeCount().
        return activities.get(position) == null ? 0 : activities.get(position).hasImageUrl() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        im.getsocial.sdk.core.UI.components.Activity row;
        if (convertView == null) {
            row = new im.getsocial.sdk.core.UI.components.Activity(parent.getContext(), contentView);
        } else {
            // The cast holds because every row this adapter creates is a components.Activity.
            row = (im.getsocial.sdk.core.UI.components.Activity) convertView;
        }
        row.setResource(activities.get(position));

        if (commentViewBehaviour) {
            row.disableClick();
            // Row 0 gets (false, true) and every later row gets (true, false).
            row.setCommentsViewBehaviour(position != 0, position == 0);
            row.setMaxLinesLimit(false);
            // For example, if the first activity reports 10 comments and the list holds 6 items,
            // only 5 comments are loaded. Since 5 < 10, the bar then depends on the row's
            // getCommentsViewBehaviour().
            if (activities.get(0).getCommentsSummary().getNumberOfComments() > 4) {
                if (activities.size() - 1 >= activities.get(0).getCommentsSummary().getNumberOfComments()) {
                    row.showMoreCommentsBar(false);
                } else {
                    row.showMoreCommentsBar(!row.getCommentsViewBehaviour());
                }
            }
        } else {
            row.setCommentsViewBehaviour(false, false);
            row.setMaxLinesLimit(true);
        }

        return row;
    }
}
