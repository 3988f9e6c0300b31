/*
 * Adapts a ResourceFactory of CoreEntity items to a list, producing one UserRow per position with
 * an alternating background, an avatar, a presence and a selection or follow state. Setting a
 * selected factory switches rows into selection mode, where each row shows checked, disabled or
 * unchecked and gets no entity. Outside that mode a row receives its entity only while toggle
 * follow is enabled. Presence is looked up by entity guid in a map that setPresences replaces
 * before refreshing the list.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.UserRow;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

import java.util.HashMap;
import java.util.Map;

public class CoreEntityAdapter extends BaseAdapter {

    private Context context;
    private ResourceFactory<CoreEntity> users;
    /**
     * Defaults to true, so rows carry their entity unless a caller turns this off or sets a
     * selected factory.
     */
    private boolean enableToggleFollow = true;

    private ResourceFactory<CoreEntity> selected;
    private ResourceFactory<CoreEntity> disabled;

    /**
     * Keyed by entity guid; any guid missing from the map shows as OFFLINE.
     */
    private Map<String, PresenceType> presences = new HashMap<String, PresenceType>();

    public CoreEntityAdapter(Context context, ResourceFactory<CoreEntity> users) {
        this.context = context;
        this.users = users;
    }

    public void setEnableToggleFollow(boolean enableToggleFollow) {
        this.enableToggleFollow = enableToggleFollow;
    }

    public void setSelected(ResourceFactory<CoreEntity> selected) {
        this.selected = selected;
    }

    public void setDisabled(ResourceFactory<CoreEntity> disabled) {
        this.disabled = disabled;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public CoreEntity getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Always false, even with zero users, so an AdapterView never treats this adapter as
        // empty.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CoreEntity coreEntity = getItem(position);

        // Recycled views are cast straight to UserRow, because this adapter hands the list no
        // other view type.
        UserRow userRow = (UserRow) convertView;

        if (userRow == null) {
            userRow = new UserRow(context);
            userRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Even indexes use the "odd" colour key, which counts rows from one: index 0 is row 1 and
        // gets the odd colour.
        userRow.setBackgroundColor(position % 2 == 0 ? GetSocial.getConfiguration().getColor("list-item.bg-color-odd") : GetSocial.getConfiguration().getColor("list-item.bg-color-even"));
        userRow.setTag(coreEntity.getDisplayName());
        userRow.setAvatar(coreEntity.getAvatarUrl());
        userRow.setPresence(presences.containsKey(coreEntity.getGuid()) ? presences.get(coreEntity.getGuid()) : PresenceType.OFFLINE);
        if (selected != null) {
            // Selected wins over disabled, so an entity in both factories shows as checked.
            if (selected.has(coreEntity)) {
                userRow.setChecked();
            } else if (disabled != null && disabled.has(coreEntity)) {
                userRow.setDisabled();
            } else {
                userRow.setUnChecked();
            }
            // Selection mode passes no entity, just as when toggle follow is off.
            userRow.setEntity(null);
        } else if (enableToggleFollow) {
            userRow.setEntity(coreEntity);
        } else {
            userRow.setEntity(null);
        }

        return userRow;
    }

    public void setPresences(Map<String, PresenceType> presences) {
        // Null empties the held map instead of storing null, so the lookups in getView never meet
        // a null map.
        if (presences == null) {
            this.presences.clear();
        } else {
            // Keeps the caller's map itself, not a copy.
            this.presences = presences;
        }
        // Rebinds visible rows so their presence reflects the new map.
        notifyDataSetChanged();
    }
}
