package im.getsocial.sdk.core.plugins;

import android.content.Context;

import im.getsocial.sdk.core.strings.Localisation;

/**
 * Base class for invite and social plugins. A plugin's identity is its provider name, so two
 * instances with the same provider are equal and hash alike.
 */
public abstract class Plugin {

    /**
     * Unique name
     */
    private String provider;
    /**
     * Flag indicating if this plugin should be used
     */
    private boolean isEnabled;
    /**
     * Order of display of the plugin. The lower the earlier this plugin will be displayed
     */
    private int displayOrder;
    /**
     * Localisation ID for the name, which will be displayed for this provider to the user
     */
    private String title;
    /**
     * URL for image to display for UI during UI rendering
     */
    private String imageUrl;
    /**
     * Localisation ID for the description of this provider which will be displayed to the user during UI rendering
     */
    private String description;

    /**
     * Required property for any type of plugin, specifies the name of this plugin
     *
     * @param provider - Unique name
     */
    protected void setProvider(final String provider) {
        this.provider = provider;
    }

    /*
     * Provider name
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Used to datermine if plugin should be used
     *
     * @param isEnabled
     */
    protected void setEnabled(final boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Flag indicating if this plugin should be used or not
     *
     * @return
     */
    protected boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Order in which this plugin should be displayed
     *
     * @param displayOrder
     */
    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * @return Order in which plugin should be displayed
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * String for display name localisation
     *
     * @param title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @return Localized name for this plugin
     */
    public String getTitle() {
        // title holds a localisation ID, and the text is looked up on every call rather than
        // stored.
        return Localisation.getLocalisedString(title);
    }

    /**
     * Image url, which should be displayed to the user during UI rendering
     *
     * @param imageUrl url
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return image url for this plugin
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * String for the plugin description localisation
     *
     * @param description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Plugin description
     *
     * @return
     */
    public String getDescription() {
        // Like getTitle, this looks up the description's localisation ID on every call.
        return Localisation.getLocalisedString(description);
    }


    /**
     * Decides whether the plugin is offered on this device. getPluginsForType leaves out plugins
     * that return false.
     */
    public abstract boolean isAvailableForDevice(Context context);

    @Override
    public int hashCode() {
        // Must stay consistent with equals, so it depends only on provider.
        return provider.hashCode();
    }

    /**
     * Plugins are equal when their provider names are equal
     */
    @Override
    public boolean equals(final Object o) {
        boolean objectsEqual = false;

        // isAssignableFrom accepts any subclass, so plugins of different concrete types with the
        // same provider are equal.
        if (o != null && Plugin.class.isAssignableFrom(o.getClass())) {
            final Plugin other = (Plugin) o;
            objectsEqual = provider == null ? other.provider == null : provider.equals(other.provider);
        }

        return objectsEqual;
    }
}
