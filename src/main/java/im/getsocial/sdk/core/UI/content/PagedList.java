package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * The body of a page that lists a page of items at a time (users, notifications): the list, which
 * calls onEnd once scrolled to its end, and the placeholder that takes its place.
 */
@SuppressLint("ViewConstructor")
final class PagedList extends FrameLayout {

    final EmptyView emptyView;
    final ListView listView;

    PagedList(Context context, ListAdapter adapter, AdapterView.OnItemClickListener onItemClick, final Runnable onEnd) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        setLayoutParams(params);

        emptyView = new EmptyView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView);

        listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onEnd.run();
                }
            }
        });
        addView(listView);
    }

    /** Shows the list, or else the placeholder in its place. */
    void showList(boolean list) {
        emptyView.setVisibility(list ? GONE : VISIBLE);
        listView.setVisibility(list ? VISIBLE : GONE);
    }

    /** The placeholder of a list that could not load. */
    void showConnectionLost() {
        emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        emptyView.setEmptyTitle(Localisation.getLanguageStrings().ConnectionLostTitle);
        emptyView.setEmptyText(Localisation.getLanguageStrings().ConnectionLostMessage);
        showList(false);
    }
}
