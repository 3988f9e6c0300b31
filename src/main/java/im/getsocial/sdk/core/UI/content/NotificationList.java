package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.MultiTextView;
import im.getsocial.sdk.core.gcm.actions.OpenActivity;
import im.getsocial.sdk.core.gcm.actions.OpenProfile;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operations.GetNotifications;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

import java.util.Locale;

/**
 * The session user's notifications, newest first, a page at a time: who did what, and when.
 * Unread ones stand out on a tinted ground. Tapping one shows it read and opens what it is about:
 * the activity for a comment, like or post, the user's profile for a follow. The string tables
 * hold no words for this page, so its own words (title, kinds, empty list) are English.
 */
@SuppressLint("ViewConstructor")
public class NotificationList extends ContentView {

    static final int PAGE_SIZE = 20;

    private static final int UNREAD_COLOR = 0xFFE3EEFB;

    final ResourceFactory<Notification> notifications = new ResourceFactory<>(Notification.class);
    final NotificationAdapter adapter = new NotificationAdapter();
    final PagedList content;
    final ListView listView;
    final EmptyView emptyView;

    /** Set while a page is on its way, so that scrolling asks for each page once. */
    boolean loading;
    /** Cleared by a page shorter than PAGE_SIZE: the list holds every notification then. */
    boolean hasMore = true;
    boolean initialized;

    public NotificationList(Context context) {
        super(context);
        setTitle("Notifications");

        content = new PagedList(context, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    loadMore();
                }
            }
        });
        emptyView = content.emptyView;
        listView = content.listView;
        addStaticView(content);
    }

    @Override
    public void onResume() {
        if (!initialized) {
            initialized = true;
            setLoading(true);
            loadMore();
        }
    }

    /**
     * Asks for the page after the notifications already shown, unless one is on its way or the
     * last page came back short.
     */
    void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;

        final GetNotifications operation = new GetNotifications();
        operation.offset = notifications.size();
        operation.count = PAGE_SIZE;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                loading = false;
                setLoading(false);
                notifications.append(operation.notifications);
                hasMore = operation.notifications.size() == PAGE_SIZE;
                adapter.notifyDataSetChanged();
                if (notifications.size() > 0) {
                    content.showList(true);
                } else {
                    emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-activity-placeholder.bg-image"));
                    emptyView.setEmptyTitle("No notifications yet");
                    emptyView.setEmptyText("Comments, likes and new followers show up here.");
                    content.showList(false);
                }
            }

            @Override
            protected void onFailure(OperationBase op) {
                loading = false;
                setLoading(false);
                // Rows already shown stay; only an empty list gives way to the placeholder.
                if (notifications.size() == 0) {
                    content.showConnectionLost();
                }
            }
        });
        operationHandler.execute(operation);
    }

    /**
     * Marks the notification read on this page and runs the push action that stands for it.
     */
    void open(Notification notification) {
        if (!notification.isRead()) {
            notification.setStatus("1");
            adapter.notifyDataSetChanged();
        }
        String userGuid = session.get(Session.Entity.Type.USER).getGuid();
        Notification.Type type = typeOf(notification);
        if (type == Notification.Type.FOLLOW) {
            new OpenProfile(userGuid, notification.getOrigin().getGuid()).perform();
        } else if (notification.getSubject() instanceof Activity) {
            new OpenActivity(userGuid, ((Activity) notification.getSubject()).getGuid()).perform();
        }
    }

    static Notification.Type typeOf(Notification notification) {
        try {
            return Notification.Type.valueOf(notification.getType().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * What the origin did, after its name.
     */
    static String describe(Notification notification) {
        Notification.Type type = typeOf(notification);
        if (type == null) {
            return "";
        }
        switch (type) {
            case COMMENT:
                return "commented on your activity";
            case LIKE:
                return "liked your activity";
            case FOLLOW:
                return "started following you";
            default:
                return "posted an activity";
        }
    }

    class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Notification getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return notifications.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationRow row = convertView == null ? new NotificationRow(parent.getContext()) : (NotificationRow) convertView;
            row.setNotification(notifications.get(position), position);
            return row;
        }
    }

    /**
     * The origin's avatar, then its name above what it did and when.
     */
    class NotificationRow extends LinearLayout {
        private final AvatarView avatar;
        private final MultiTextView name;
        private final TextView text;
        private final TextView date;

        NotificationRow(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            setPadding(scale(10), scale(10), scale(10), scale(10));

            avatar = new AvatarView(context);
            avatar.setLayoutParams(new LayoutParams(AvatarView.getAvatarWidth(), AvatarView.getAvatarHeight()));
            addView(avatar);

            LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            columnParams.weight = 1;
            columnParams.leftMargin = scale(10);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setLayoutParams(columnParams);
            addView(column);

            name = new MultiTextView(context);
            column.addView(name);

            text = new TextView(context);
            text.setTextColor(0xFF333333);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            column.addView(text);

            date = new TextView(context);
            date.setTextColor(0xFF8A8A8A);
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            column.addView(date);
        }

        void setNotification(Notification notification, int position) {
            CoreEntity origin = notification.getOrigin();
            name.clear();
            name.addText(origin.getDisplayName(), GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
            avatar.loadFromUrl(origin.getAvatarUrl());
            String description = describe(notification);
            if (notification.getSubject() instanceof Activity && ((Activity) notification.getSubject()).hasText()) {
                description += ": " + ((Activity) notification.getSubject()).getText();
            }
            text.setText(description);
            // created_date is in seconds
            date.setText(DateUtils.getRelativeTimeSpanString(notification.getCreated_date() * 1000L));
            if (notification.isRead()) {
                setBackgroundColor(position % 2 == 0 ? GetSocial.getConfiguration().getColor("list-item.bg-color-odd") : GetSocial.getConfiguration().getColor("list-item.bg-color-even"));
            } else {
                setBackgroundColor(UNREAD_COLOR);
            }
        }
    }
}
