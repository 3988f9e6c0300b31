/*
 * Lists the invite plugins the plugin manager returns and sends an invite through the one the user
 * taps. The constructor fetches the plugins once and stacks a list and a no-connection view in a
 * frame. Only one of the two is shown, depending on whether the socket client is connected at that
 * moment. A tap builds an invite from the constructor's subject, text, image, referral data and
 * source plus the tapped plugin's provider, sends it, and shows the loading state for three
 * seconds. The adapter renders the same list by position, so row positions and click positions
 * index one shared list.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.InviteRow;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.List;
import java.util.Map;

/**
 * Lint's ViewConstructor check is silenced because the only constructor takes invite arguments
 * instead of the (Context, AttributeSet) pair, so this view can be built only in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {

    /**
     * Holds the builder for the most recent tap; each tap replaces it.
     */
    InviteBuilder builder;
    /**
     * Filled once in the constructor and never reloaded; the adapter and the click listener both
     * index it by list position.
     */
    List<InvitePlugin> invitePlugins;

    private Configuration configuration = GetSocial.getConfiguration();

    public SmartInvite(final Context context, final String subject, final String text, final Bitmap image, final Map<String, String> referralData, final PluginUtils.Source source) {
        super(context);

        setTitle(Localisation.getLanguageStrings().InviteFriends);

        invitePlugins = PluginManager.getInstance().getPluginsForType(getContext(), InvitePlugin.class);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addStaticView(frameLayout);

        final ListView pluginsList = new ListView(getContext());
        pluginsList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pluginsList.setAdapter(new InviteListAdapter());
        pluginsList.setDividerHeight(0);
        // A transparent cache colour hint stops the list from painting a solid fill behind rows
        // while scrolling, which would hide their own backgrounds.
        pluginsList.setCacheColorHint(Color.TRANSPARENT);
        pluginsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                setLoading(true);
                builder = InviteBuilder.construct(context, invitePlugins.get(position).getProvider())
                        .setSubject(subject)
                        .setText(text)
                        .setImage(image)
                        .setReferralData(referralData)
                        .setSource(source);
                builder.send();
                // The loading state is cleared after a fixed 3000 ms, whatever send does; nothing
                // here ends it sooner.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                }, 3000L);
            }
        });
        frameLayout.addView(pluginsList);

        final EmptyView emptyView = new EmptyView(getContext());
        emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        emptyView.setEmptyTitle(Localisation.getLanguageStrings().NoInternetConnection);
        emptyView.setEmptyText(Localisation.getLanguageStrings().ConnectionLostMessage);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView);

        // Connectivity is read only here: when connected, the list shows and the empty view is
        // hidden, otherwise the reverse. Nothing in this class updates it later.
        emptyView.setVisibility(GSWAMPClient.getInstance().isConnected() ? View.GONE : View.VISIBLE);
        pluginsList.setVisibility(GSWAMPClient.getInstance().isConnected() ? View.VISIBLE : View.GONE);

    }

    class InviteListAdapter extends BaseAdapter {

        private InviteListAdapter() {
        }

        @Override
        public int getCount() {
            return invitePlugins.size();
        }

        @Override
        public Object getItem(final int position) {
            return invitePlugins.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            InvitePlugin invitePlugin = invitePlugins.get(position);
            InviteRow view;
            if (convertView == null) {
                view = new InviteRow(parent.getContext());
            } else {
                // The cast holds because getView only ever creates InviteRow instances for this
                // list.
                view = (InviteRow) convertView;
            }

            view.setTitle(invitePlugin.getTitle());
            // Positions count from 0, so position 0 is the first, odd-numbered row: positions 0
            // and 2 take list-item.bg-color-odd, and positions 1 and 3 take
            // list-item.bg-color-even.
            view.setBackgroundColor(position % 2 == 0 ? configuration.getColor("list-item.bg-color-odd") : configuration.getColor("list-item.bg-color-even"));
            view.setImageUrl(invitePlugin.getImageUrl());

            return view;
        }
    }
}
