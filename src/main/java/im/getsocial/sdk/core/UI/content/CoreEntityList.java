/*
 * A ContentView that pages through the entity list for one guid and list type with
 * GetCoreEntityList, storing the entities in a ResourceFactory that the adapter reads. onResume
 * requests the first page once; after that, the PagedList's end-of-list callback asks for more.
 * The loading and hasMore flags keep one request in flight and stop after a short page. Each
 * page's guids are then sent to GetPresences, and the merged map goes to the adapter. setGuid and
 * setListType must be called before the first onResume, because loadMore reads them when it builds
 * each request.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.RoundedButton;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.operations.GetPresences;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users that one user follows or is followed by, with their avatar, name and whether they are
 * online, a page at a time: the next page loads when
 * the list is scrolled to its end, until a page comes back short. Choosing a user reports it to the
 * listener and closes the page; closing it without a choice reports a cancel.
 */
@SuppressLint("ViewConstructor")
public class CoreEntityList extends ContentView {

    /**
     * This is also the test for the last page: a page of exactly this size means more may follow.
     */
    static final int PAGE_SIZE = 20;

    public interface OnCoreEntitySelectedListener {
        void onCoreEntitySelected(CoreEntity coreEntity);

        void onCancel();
    }

    private String guid;
    private GetCoreEntityList.EntityListType listType = GetCoreEntityList.EntityListType.FOLLOWING;
    private OnCoreEntitySelectedListener onCoreEntitySelectedListener;

    /**
     * Holds every loaded entity in order; its size is the offset of the next page, and the adapter
     * reads rows from it.
     */
    final ResourceFactory<CoreEntity> entities = new ResourceFactory<>(CoreEntity.class);
    /** Every page's presences, handed to the adapter as one map. */
    private final Map<String, PresenceType> presences = new HashMap<>();
    final CoreEntityAdapter adapter;
    final PagedList content;
    final ListView listView;
    final EmptyView emptyView;
    final RoundedButton inviteButton;

    /** Set while a page is on its way, so that scrolling asks for each page once. */
    boolean loading;
    /** Cleared by a page shorter than PAGE_SIZE: the list holds every entity then. */
    boolean hasMore = true;
    /**
     * Set by the first onResume; it gates both the first load and the end-of-list callback.
     */
    boolean initialized;
    /** Set once an entity was chosen, so that closing the page afterwards is no cancel. */
    private boolean selected;

    public CoreEntityList(Context context) {
        super(context);

        adapter = new CoreEntityAdapter(context, entities);
        content = new PagedList(context, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(adapter.getItem(position));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The end-of-list callback may fire before the first onResume. It is ignored until
                // then, so that only onResume requests the first page.
                if (initialized) {
                    loadMore();
                }
            }
        });
        emptyView = content.emptyView;
        listView = content.listView;
        addStaticView(content);

        // A fixed-height button across the full width, with equal margins on all sides.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
        buttonParams.setMargins(scale(8), scale(8), scale(8), scale(8));
        inviteButton = new RoundedButton(context, RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
        inviteButton.setLayoutParams(buttonParams);
        inviteButton.setText(Localisation.getLanguageStrings().InviteFriends);
        inviteButton.setTextColor(0xFFFFFFFF);
        inviteButton.setTextSize(17);
        inviteButton.setTypeface(Typeface.DEFAULT_BOLD);
        inviteButton.setGravity(Gravity.CENTER);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartInviteViewBuilder.construct(PluginUtils.Source.FriendList).show();
            }
        });
        addStaticView(inviteButton);
    }

    /** The user whose list this is. */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @param enableToggleFollow whether rows get their entity to follow or unfollow it
     */
    public void setListType(GetCoreEntityList.EntityListType listType, boolean enableToggleFollow) {
        this.listType = listType;
        adapter.setEnableToggleFollow(enableToggleFollow);
    }

    public void setShowInviteButton(boolean showInviteButton) {
        inviteButton.setVisibility(showInviteButton ? VISIBLE : GONE);
    }

    public void setOnCoreEntitySelectedListener(OnCoreEntitySelectedListener onCoreEntitySelectedListener) {
        this.onCoreEntitySelectedListener = onCoreEntitySelectedListener;
    }

    @Override
    public void onResume() {
        // Only the first resume loads; coming back to the page later keeps the rows already loaded
        // and does not reload them.
        if (!initialized) {
            initialized = true;
            setLoading(true);
            loadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a cancel when the page closes without a choice; after select has run, the
        // listener already has its answer.
        if (!selected && onCoreEntitySelectedListener != null) {
            onCoreEntitySelectedListener.onCancel();
        }
    }

    /**
     * Without a listener there is nobody to choose for, and a tap does nothing.
     */
    void select(CoreEntity coreEntity) {
        // selected stops a second tap from reporting a second entity before the page has closed.
        if (selected || onCoreEntitySelectedListener == null) {
            return;
        }
        selected = true;
        onCoreEntitySelectedListener.onCoreEntitySelected(coreEntity);
        // The flag is set before previous runs, so an onDestroy brought on by closing does not
        // also report a cancel.
        previous();
    }

    /**
     * Asks for the page after the entities already shown, unless one is on its way or the last
     * page came back short.
     */
    void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;

        final GetCoreEntityList operation = new GetCoreEntityList();
        operation.list = listType;
        operation.guid = guid;
        // With 40 entities loaded, the request asks for offset 40 and count 20.
        operation.offset = entities.size();
        operation.count = PAGE_SIZE;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                loading = false;
                setLoading(false);
                List<String> guids = new ArrayList<>();
                for (CoreEntity coreEntity : operation.coreEntities) {
                    entities.add(coreEntity);
                    guids.add(coreEntity.getGuid());
                }
                // A full page of 20 keeps hasMore set. A page of 7, or an empty one, clears it, so
                // loadMore stops asking.
                hasMore = guids.size() == PAGE_SIZE;
                // Only this page's guids are asked about, so presences already held are not
                // fetched again.
                loadPresences(guids);
                adapter.notifyDataSetChanged();
                content.showList(true);
            }

            @Override
            protected void onFailure(OperationBase op) {
                // Clearing loading lets the next scroll to the end retry the same page, since the
                // offset has not moved.
                loading = false;
                setLoading(false);
                // Rows already shown stay; only an empty list gives way to the placeholder.
                if (entities.size() == 0) {
                    content.showConnectionLost();
                }
            }
        });
        operationHandler.sendOperation(operation);
    }

    /**
     * Asks whether the users of a page are online; their rows show offline until the answer came.
     */
    private void loadPresences(List<String> guids) {
        // An empty page sends no request, as there is nobody to ask about.
        if (guids.isEmpty()) {
            return;
        }
        final GetPresences operation = new GetPresences();
        operation.guids = guids;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                // The new answers are merged in rather than replacing the map, so users from
                // earlier pages keep their presence; a later answer for the same guid overwrites
                // the old one.
                presences.putAll(operation.presences);
                adapter.setPresences(presences);
            }

            @Override
            protected void onFailure(OperationBase op) {
                // The rows go on showing offline.
            }
        });
        operationHandler.sendOperation(operation);
    }
}
