package im.getsocial.sdk.core.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetExternalResource;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.UiUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Configuration
{
    /**
     * A size in base-design pixels; it is converted to device pixels only when read, using the
     * base design attached at commit.
     */
    public class Dimension
    {
        private float value;
        private BaseDesign baseDesign;

        public Dimension(float value) {
            this.value = value;
        }

        public Dimension(float value, BaseDesign baseDesign) {
            this.value = value;
            this.baseDesign = baseDesign;
        }
    }

    public class Insets {
        private Rect value;
        private BaseDesign baseDesign;
        private boolean isPadding;

        public Insets(Rect value) {
            this.value = value;
        }

        public Insets(Rect value, BaseDesign baseDesign, boolean isPadding) {
            this.value = value;
            this.baseDesign = baseDesign;
            this.isPadding = isPadding;
        }
    }

    //this is used to distinguish between actual Integer setting and reference to R.drawable.*
    class ResourceId
    {
        private int resourceId;

        private ResourceId(int resourceId)
        {
            this.resourceId = resourceId;
        }
    }

    /**
     * Base design resolution. ppi holds the input PPI converted to the 160 base, not the value
     * passed in.
     */
    public class BaseDesign {
        private int width;
        private int height;
        private int ppi;
        private String scaleMode;

        public BaseDesign(int width, int height, int designPPI, String scaleMode) {
            this.width = width;
            this.height = height;
            // The design PPI is rescaled from a 72 base to the 160 base used by Scaler. For
            // example, 72 becomes 160, 144 becomes 320, and 326 becomes round(724.4) = 724.
            this.ppi = Math.round(designPPI / 72f * Scaler.DEFAULT_CONFIGURATION_BASE_PPI);
            this.scaleMode = scaleMode;
        }
    }
    private static final String NOTIFICATION_ICON_ID = "notification-icon-id";
    private static final String BASE_DESIGN = "base-design";
    private static final String ASSETS_BASE_PATH = "assets-base-path";

    private Map<String, Object> storage;
    private Map<String, Object> transactionStorage;
    private LruCache<String, Bitmap> memoryCache;

    private boolean inputTextSuggestionsEnabled = true;

    public Configuration() {
        initCache();
    }

    /**
     * A valid URL is fetched asynchronously; the current configuration stays in place until the
     * download succeeds and parses. Anything else is read synchronously as a file, and this method
     * throws if it cannot be opened or parsed as a JSON object.
     */
    public void setConfiguration(String configurationFileOrUrl) {
        if (URLUtil.isValidUrl(configurationFileOrUrl)) {
            final String url = configurationFileOrUrl;
            GetExternalResource getExternalResource = new GetExternalResource(Communication.Method.GET, url, null);
            getExternalResource.setObserver(new OperationObserver(false) {

                @Override
                protected void onSuccess(OperationBase operation) {
                    UiUtil.toast(GetSocial.getController().getActivity(), "UI configuration loaded", Toast.LENGTH_SHORT);
                    Log.d("Configuration successfully loaded from " + url);

                    GetExternalResource getExternalResourceOp = (GetExternalResource) operation;
                    byte[] data = getExternalResourceOp.getResponseBody();
                    String stringData = new String(data);
                    try {
                        JsonObject configuration = GsonHelper.parse(stringData).getAsJsonObject();
                        // Clearing happens only after the body has parsed into a JSON object, so a
                        // malformed body keeps the previous configuration.
                        clearConfiguration();
                        JsonConfigurationParser.parse(configuration);
                        Log.d("Configuration successfully parsed");
                    } catch (ParsingException e) {
                        UiUtil.toast(GetSocial.getController().getActivity(), "Failed to parse UI configuration", Toast.LENGTH_SHORT);
                        Log.w("Failed to parse UI configuration, file = %s", url);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    UiUtil.toast(GetSocial.getController().getActivity(), "Failed to load UI configuration", Toast.LENGTH_SHORT);
                    Log.w("Failed to load UI configuration, file = %s", url);
                }
            });

            OperationHandler.getInstance().sendOperation(getExternalResource);
        } else {
            InputStream inputStream = Utilities.getFileInputStream(configurationFileOrUrl, "");
            if (inputStream == null) {
                throw new RuntimeException(String.format("loading configuration file failed, file = %s", configurationFileOrUrl));
            }

            JsonObject configuration = GsonHelper.parseInputStreamToJsonObject(inputStream);
            if (configuration == null) {
                throw new RuntimeException(String.format("loading configuration file failed, file = %s", configurationFileOrUrl));
            }

            // Cleared only after the file parsed, so a failed load leaves the existing
            // configuration intact.
            clearConfiguration();
            JsonConfigurationParser.parse(configuration);
        }
    }


    /**
     * Drops everything, including cached bitmaps, and reloads default.json.
     */
    public void clear() {
        clearConfiguration();
        applyDefaultConfiguration();
    }

    private void applyDefaultConfiguration() {
        InputStream inputStream = Utilities.getFileInputStream("default.json", null);
        if (inputStream != null) {
            JsonObject defaultConfiguration = GsonHelper.parseInputStreamToJsonObject(inputStream);
            if (defaultConfiguration != null) {
                JsonConfigurationParser.parse(defaultConfiguration);
            } else {
                throw new RuntimeException("Failed to load default GetSocial UI configuration");
            }
        }
    }

    /**
     * Transactions do not nest; a second begin without an end throws.
     */
    public void beginTransaction() {
        if (transactionStorage != null) {
            throw new IllegalStateException("beginTransaction() was called while in a transaction");
        }
        transactionStorage = new HashMap<String, Object>();
    }

    public void endTransaction() {
        if (transactionStorage == null) {
            throw new IllegalStateException("endTransaction() was called while not in a transaction");
        }

        // On the first commit, defaults from default.json are loaded before this transaction's
        // entries are copied in, so the transaction's values override the defaults. storage is
        // assigned first so that get() made during that load does not reach clear() and drop the
        // map again.
        if (storage == null) {
            storage = new HashMap<String, Object>();
            //save modified elements
            Map<String, Object> tempStorage = transactionStorage;
            //call method which requires to be not in transaction
            transactionStorage = null;
            applyDefaultConfiguration();
            //restore modified elements and continue
            transactionStorage = tempStorage;
        }

        // A base design set in this transaction wins over the stored one. Every Dimension,
        // TextStyle and Insets committed here is bound to that one base design, whatever order the
        // setters were called in.
        BaseDesign baseDesign = (BaseDesign) transactionStorage.get(BASE_DESIGN);
        if (baseDesign == null) {
            baseDesign = (BaseDesign) storage.get(BASE_DESIGN);
            if (baseDesign == null) {
                throw new IllegalStateException("endTransaction() was called without a prior call to setBaseDesign");
            }
        }

        for (String key : transactionStorage.keySet()) {
            Object value = transactionStorage.get(key);
            if (value instanceof Configuration.Dimension) {
                Dimension dimension = (Dimension) value;
                dimension.baseDesign = baseDesign;

                // Values from 0 to 1 for window.width or window.height are read as fractions of
                // the base design and turned into pixels here. For example, 0.5 with a base width
                // of 640 becomes 320. A literal 1 therefore means the full base size, not one
                // pixel.
                if ((key.equals("window.width") || key.equals("window.height")) && dimension.value >= 0 && dimension.value <= 1) {
                    dimension.value *= key.equals("window.width") ? baseDesign.width : baseDesign.height;
                }
            } else if (value instanceof TextStyle) {
                TextStyle textStyle = (TextStyle) value;
                textStyle.setBaseDesign(baseDesign);
            } else if (value instanceof Insets) {
                Insets insets =(Insets) value;
                insets.baseDesign = baseDesign;
                // isPadding is taken from the key at commit time, overriding whatever the Insets
                // was built with. Only text-insets scales like a dimension; the other insets keys
                // use the resizable image factor.
                insets.isPadding = isPaddings(key);
            }

            storage.put(key, value);
        }

        transactionStorage = null;
    }

    /**
     * Bitmaps are evicted because they are cached by element ID, and the same ID may point at a
     * different image in the next configuration.
     */
    final void clearConfiguration() {
        storage = null;
        transactionStorage = null;

        memoryCache.evictAll();
        System.gc();
    }

    public boolean isInitialized() {
        return storage != null;
    }

    protected String getElementSuffix(final String elementID) {

        // split() takes a regex, so the dot is quoted; a bare "." would match every character.
        // Only IDs with exactly one dot have a suffix: "button.width" gives "width", while
        // "window" and "a.b.c" give "".
        String ID_ARRAY_REGEX = Pattern.quote(".");
        String[] elements = elementID.split(ID_ARRAY_REGEX);

        if (elements.length == 2) {
            return elements[1];
        } else {
            return "";
        }
    }

    protected boolean isDimension(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("height") ||
                suffix.equals("width") ||
                suffix.equals("margin-top") ||
                suffix.equals("margin-bottom") ||
                suffix.equals("margin-left") ||
                suffix.equals("margin-right") ||
                suffix.equals("padding-top") ||
                suffix.equals("padding-bottom") ||
                suffix.equals("text-y-offset-normal") ||
                suffix.equals("text-y-offset-pressed") ||
                suffix.equals("radius") ||
                suffix.equals("border-radius") ||
                suffix.equals("border-size");
    }

    protected boolean isColor(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("bg-color") ||
                suffix.equals("tint-color") ||
                suffix.equals("bar-color") ||
                suffix.equals("hint-color") ||
                suffix.equals("border-color") ||
                suffix.equals("bg-color-normal") ||
                suffix.equals("bg-color-pressed") ||
                suffix.equals("bg-color-selected") ||
                suffix.equals("bg-color-even") ||
                suffix.equals("bg-color-odd") ||
                suffix.equals("bg-color-read") ||
                suffix.equals("bg-color-unread");
    }

    protected boolean isDrawable(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("bg-image") ||
                suffix.equals("bg-image-normal") ||
                suffix.equals("bg-image-selected") ||
                suffix.equals("bg-image-pressed") ||
                suffix.equals("default-image") ||
                suffix.equals("overlay-image");
    }

    protected boolean isAnimationStyle(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("animation-style");
    }

    protected boolean isTextStyle(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("text-style") ||
                suffix.equals("text-style-normal") ||
                suffix.equals("text-style-selected");
    }

    protected boolean isAspectRatio(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("aspect-ratio");
    }

    protected boolean isInsets(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("bg-image-insets") ||
                suffix.equals("bg-image-normal-insets") ||
                suffix.equals("bg-image-pressed-insets") ||
                suffix.equals("text-insets");
    }

    protected boolean isPaddings(final String elementID) {
        String suffix = getElementSuffix(elementID);
        return suffix.equals("text-insets");
    }

    /**
     * Values are staged and invisible to get() until endTransaction() commits them.
     */
    public void set(String elementID, Object value) {
        if (transactionStorage == null) {
            throw new IllegalStateException("Can not modify configuration outside of a transaction, call beginTransaction() first");
        }
        transactionStorage.put(elementID, value);
    }

    /**
     * The first read after clearing reloads defaults through clear().
     */
    public Object get(String key) {
        if (storage == null) {
            clear();
        }
        return storage.get(key);
    }
    
    /**
     * Resolution which should be used for positioning UI elements on screen.
     * @param width base design width in pixels
     * @param height base design height in pixels
     * @param ppi base design PPI (pixels per inch)
     * @param scaleMode way of positioning (scale-with-screen-size or scaling by PPI)
     */
    public void setBaseDesign(int width, int height, int ppi, String scaleMode) {
        set(BASE_DESIGN, new BaseDesign(width, height, ppi, scaleMode));
    }

    private BaseDesign getBaseDesign() {
        return (BaseDesign)get(BASE_DESIGN);
    }

    public int getBaseDesignWidth() {
        return getBaseDesign().width;
    }

    public int getBaseDesignHeight() {
        return getBaseDesign().height;
    }

    public int getBaseDesignPPI() {
        return getBaseDesign().ppi;
    }

    public String getBaseDesignScaleMode() {
        return getBaseDesign().scaleMode;
    }

    public void setNotificationIconIdentifier(String elementID) {
        set(NOTIFICATION_ICON_ID, elementID);
    }

    /**
     * Get identifier for notification icon
     */
    public String getNotificationIconIdentifier() {
        Object object = get(NOTIFICATION_ICON_ID);
        return object == null ? null : (String) object;
    }

    /**
     * Set animation style for transitions
     * @param elementID id of the element for which the value should be set
     * @param value animation style
     */
    public void setAnimationStyle(String elementID, int value) {
        set(elementID, value);
    }

    /**
     * Get animation style of transition
     * @param elementID id of the element for which the value should be retrieved
     */
    public int getAnimationStyle(String elementID) {
        Object object = get(elementID);
        // The default animation style is 1 when none is set.
        return object == null ? 1 : (Integer)object;
    }

    /**
     * Set dimension value for layout purpose
     * @param elementID id of the element for which the value should be set
     * @param value set dimension value from the design
     */
    public void setDimension(String elementID, float value) {
        set(elementID, new Dimension(value));
    }

    /**
     * Get a value which should be used for the layout purposes
     * @param elementID id of the element for which the value should be retrieved
     * @return value for the layout purpose
     */
    public int getDimension(String elementID) {
        Dimension value = (Dimension) get(elementID);
        // An unset dimension is 0 and is never scaled.
        return value == null ? 0 : scaleDimension(value);
    }

    /**
     * Configures path to assets (either absolute or relative to assets root, including trailing / if required)
     * @param basePath path to assets
     */
    public void setBasePath(String basePath) {
        // The path is trimmed, and a slash is appended unless it is empty. For example, " skins "
        // becomes "skins/", and "" stays "".
        basePath = basePath.trim();
        if (!basePath.isEmpty() && !basePath.endsWith("/")) {
            basePath += "/";
        }
        set(ASSETS_BASE_PATH, basePath);
    }

    public void setColor(String elementID, int value) {
        set(elementID, value);
    }

    public void setImagePath(String elementID, String value) {
        set(elementID, value);
    }

    /**
     * Returns 0 when the entry is absent or is not an Integer.
     */
    public int getColor(String elementID) {
        Object object = get(elementID);

        int resultColor = 0;
        if (object != null && object instanceof Integer) {
            resultColor = (Integer) object;
        }
        return resultColor;
    }

    public Drawable getDrawable(String elementID) {
        return getDrawable(elementID, -1, -1);
    }

    /**
     * Returns android Drawable to be used with Views
     * @param elementID id of the element for which drawable should be retrieved
     * @param width width of the drawable if storage type was path to file
     * @param height height of the drawable if storage type was path to file
     * @return drawable result
     */
    public Drawable getDrawable(String elementID, int width, int height) {
        Object object = get(elementID);

        Drawable drawable;
        // An Integer entry is drawn as a plain color; anything else goes through getBitmap.
        if (object instanceof Integer) {
            drawable = new ColorDrawable((Integer) object);
        } else {
            Bitmap bitmap = getBitmap(elementID, width, height);
            if (bitmap != null) {
                drawable = new BitmapDrawable(GetSocial.getApplicationContext().getResources(), bitmap);
            } else {
                drawable = new ColorDrawable(0);
            }
        }

        return drawable;
    }

    private void initCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // The cache gets one eighth of the VM heap, measured in kilobytes. For example, a 64 MB
        // heap gives 65536 KB, and the cache gets 8192 KB.
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return Utilities.getBitmapSize(bitmap) / 1024;
            }
        };
    }

    public Bitmap getBitmap(String elementID) {
        return getBitmap(elementID, -1, -1);
    }

    /**
     * Returns bitmap for given element ID
     * @param elementID id of the element for which image should be retrieved or element which has reference to
     *                  asset (either in assets folder or pointing to resource drawable folder res/drawable)
     * @param desiredWidth desired image width to use when fetching it from assets
     * @param desiredHeight desired image height. Semantics is the same as for desiredWidth
     * @return bitmap instance
     */
    public Bitmap getBitmap(String elementID, int desiredWidth, int desiredHeight) {
        // The cache is keyed by element ID alone, so a later call with a different desired size
        // gets the bitmap decoded first. clearConfiguration is what empties it.
        Bitmap bitmap = memoryCache.get(elementID);
        if (bitmap == null) {
            Object object = get(elementID);
            // A ResourceId marks an R.drawable reference, decoded from the current Activity's
            // resources. A String is a file path resolved against the assets base path. Anything
            // else, including no entry, falls back to a file named after the element ID plus
            // ".png".
            if (object instanceof ResourceId) {
                final Resources res = GetSocial.getController().getActivity().getResources();
                bitmap = BitmapFactory.decodeResource(res, ((ResourceId)object).resourceId);
            } else if (object instanceof String) {
                String path = (String)object;
                InputStream inputStream = Utilities.getFileInputStream(path, (String)get(ASSETS_BASE_PATH));
                if (inputStream != null) {
                    bitmap = Utilities.getBitmapFromStream(inputStream, desiredWidth, desiredHeight);
                }
            } else {
                // reference by ID
                InputStream inputStream = Utilities.getFileInputStream(elementID + ".png", null);
                if (inputStream != null) {
                    bitmap = Utilities.getBitmapFromStream(inputStream, desiredWidth, desiredHeight);
                }
            }

            if (bitmap != null) {
                memoryCache.put(elementID, bitmap);
            }

            // The transparent fallback is not cached, so the lookup is retried on the next call.
            // This method therefore never returns null.
            if (bitmap == null) {
                // never return a null bitmap, fall back to a transparent 1x1 one
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, 0);
            }
        }

        return bitmap;
    }

    /*
     * Set style for text
     * @param elementID id of the element for which the style should be set
     * @param typeface font parameters
     * @param textSize text size
     * @param color text color
     */
    public void setTextStyle(String elementID, Typeface typeface, float textSize, int color) {
        setTextStyle(elementID, typeface, textSize, color, 0x00000000, 0, 0, 0);
    }

    /**
     *
     * @param elementID id of the element for which the style should be set
     * @param typeface font parameters
     * @param textSize text size
     * @param textColor text color
     */
    public void setTextStyle(String elementID, Typeface typeface, float textSize, int textColor, int outlineColor,
                             float shadowSize, float shadowXOffset, float shadowYOffset) {
        set(elementID, new TextStyle(typeface, textSize, textColor, outlineColor, shadowSize, shadowXOffset, shadowYOffset));
    }

    public void setTextStyle(String elementID, String typefacePath, float textSize, int color) {
        setTextStyle(elementID, typefacePath, textSize, color, 0x00000000, 0, 0, 0);
    }

    public void setTextStyle(String elementID, String typefacePath, float textSize, int textColor, int outlineColor,
                             float shadowSize, float shadowXOffset, float shadowYOffset) {
        set(elementID, new TextStyle(typefacePath, textSize, textColor, outlineColor, shadowSize, shadowXOffset, shadowYOffset));
    }

    /**
     * Returns null when no style is stored for the ID.
     */
    public TextStyle getTextStyle(String elementID) {
        return (TextStyle)get(elementID);
    }

    /**
     * Returns null when the font file cannot be opened. The path is resolved against the assets
     * base path.
     */
    protected Typeface getTypeface(final String fontPath) {
        String basePath = (String)get(ASSETS_BASE_PATH);
        InputStream inputStream = Utilities.getFileInputStream(fontPath, basePath);
        return inputStream == null ? null : Utilities.getTypefaceFromStream(inputStream);
    }

    /**
     * Set aspect ratio.
     * @param elementID id of the element for which the value should be set
     * @param value aspect ratio of the element. You can e.g. use value 2 to indicate that width is always 2 times bigger than height.
     */
    public void setAspectRatio(String elementID, float value) {
        set(elementID, value);
    }

    /**
     * Get a value which defines aspect ratio of the element
     * @param elementID id of the element for which the value should be retrieved
     * @return a value which defines aspect ratio of the element
     */
    public float getAspectRatio(String elementID) {
        Object object = get(elementID);
        // The default aspect ratio is 1 when none is set.
        return object == null ? 1 : (Float)object;
    }

    /**
     * Generic method for setting insets
     * @param elementID id of the element for which the value should be set
     * @param top inset in pixels from the top
     * @param right inset in pixels from the right
     * @param bottom inset in pixels from the bottom
     * @param left inset in pixels from the left
     */
    public void setInsets(String elementID, int top, int right, int bottom, int left) {
        set(elementID, new Insets(new Rect(left, top, right, bottom)));
    }

    /**
     * Get scaled insets of the element
     * @param elementID id of the element for which the value should be retrieved
     * @return scaled insets, or empty insets if none are set
     */
    public Rect getInsets(String elementID) {
        // Padding insets scale with the base design, like dimensions. Image insets scale against
        // the largest supported screen instead.
        Rect rect;
        Insets insets = (Insets) get(elementID);
        if (insets != null) {
            if (insets.isPadding) {
                //apply unified scale for padding sizes
                int left = scaleDimension(new Dimension(insets.value.left, insets.baseDesign));
                int top = scaleDimension(new Dimension(insets.value.top, insets.baseDesign));
                int right = scaleDimension(new Dimension(insets.value.right, insets.baseDesign));
                int bottom = scaleDimension(new Dimension(insets.value.bottom, insets.baseDesign));
                rect = new Rect(left, top, right, bottom);
            } else {
                //special scale for background resizable images
                int left = scaleResizableImageHardcodedValue(insets.value.left);
                int top = scaleResizableImageHardcodedValue(insets.value.top);
                int right = scaleResizableImageHardcodedValue(insets.value.right);
                int bottom = scaleResizableImageHardcodedValue(insets.value.bottom);
                rect = new Rect(left, top, right, bottom);
            }
        } else {
            rect = new Rect(0,0,0,0);
        }
        return rect;
    }

    protected float scaleTextSize(final Dimension textSize) {
        return Scaler.scaleTextSize(textSize);
    }

    protected int scaleDimension(final Dimension value) {
        return Scaler.scale(value);
    }

    public int scaleHardcodedValue(float value) {
        return Scaler.scaleHardcodedValue(value);
    }

    public int scaleResizableImageHardcodedValue(float value) {
        return Scaler.scaleResizableImageHardcodedValue(value);
    }

    public void adjustToActivity(Activity activity) {
        Scaler.adjustToActivity(activity);
    }

    public void setInputTextSuggestionsEnabled(boolean isEnabled) {
        inputTextSuggestionsEnabled = isEnabled;
    }

    public boolean getInputTextSuggestionsEnabled() {
        return this.inputTextSuggestionsEnabled;
    }

    static class Scaler {
        private static final int DEFAULT_CONFIGURATION_BASE_PPI = 160;

        private static final int DEFAULT_CONFIGURATION_BASE_HEIGHT_LANDSCAPE = 480;
        private static final int DEFAULT_CONFIGURATION_BASE_WIDTH_PORTRAIT = 320;

        private static final int DEFAULT_CONFIGURATION_BASE_HEIGHT_PORTRAIT = 640;
        private static final int DEFAULT_CONFIGURATION_BASE_WIDTH_LANDSCAPE = 640;

        private static final int LARGEST_SUPPORTED_PPI = 640;

        private static final int LARGEST_SUPPORTED_WIDTH = 1280;
        private static final int LARGEST_SUPPORTED_HEIGHT = 2560;

        private static final int LARGEST_SUPPORTED_SCREEN_MULTIPLIER = 4;

        private static int availablePPI;
        private static View decorView;

        private Scaler() {
        }

        /**
         * This must run before any scaling: decorView and availablePPI are set only here, and
         * every scale path reads them.
         */
        private static void adjustToActivity(final Activity activity) {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            decorView = activity.getWindow().getDecorView();
            availablePPI = metrics.densityDpi;
        }

        /**
         * Rounds up, so any positive value scales to at least 1 pixel when the factor is positive.
         */
        private static int scale(final Dimension dimension) {
            return (int) Math.ceil(getScaleFactor(dimension.baseDesign.scaleMode,
                                                  dimension.baseDesign.width,
                                                  dimension.baseDesign.height,
                                                  dimension.baseDesign.ppi) * dimension.value);
        }

        /*
         * For dimensions which are hardcoded in the code
         */
        private static int scaleHardcodedValue(float value) {
            int scaledValue = 0;

            if (isCurrentBaseDesignPortrait()) {
                scaledValue = (int) Math.ceil(getDefaultConfigurationScaleFactorPortrait() * value);
            } else {
                scaledValue = (int) Math.ceil(getDefaultConfigurationScaleFactorLandscape() * value);
            }

            return scaledValue;
        }

        /*
         * For images which use Android 9-patch technology
         */
        private static int scaleResizableImageHardcodedValue(float value) {
            int scaledValue = 0;

            if (isCurrentBaseDesignPortrait()) {
                scaledValue = (int) Math.ceil(getResizableImageScaleFactorPortrait() * value);
            } else {
                scaledValue = (int) Math.ceil(getResizableImageScaleFactorLandscape() * value);
            }

            return scaledValue;
        }

        private static float scaleTextSize(final Dimension textSize) {
            final float scaleFactor = getScaleFactor(textSize.baseDesign.scaleMode, textSize.baseDesign.width, textSize.baseDesign.height, textSize.baseDesign.ppi);
            final float fontScaleFactor = getFontScaleFactor(textSize.baseDesign.ppi);
            // In PPI mode the two factors cancel: (availablePPI / designPPI) * (designPPI /
            // availablePPI) = 1, so text size passes through unchanged. In scale-with-screen-size
            // mode the result is the screen ratio times designPPI / availablePPI. For example, a
            // factor of 3 with design PPI 160 on a 480 dpi device gives 3 * 160 / 480 = 1.
            return scaleFactor * textSize.value * fontScaleFactor;
        }

        private static float getDefaultConfigurationScaleFactorPortrait() {
            // Hardcoded values assume a 320x640 portrait design, or 640x480 in landscape.
            return getScaleFactor("scale-with-screen-size", DEFAULT_CONFIGURATION_BASE_WIDTH_PORTRAIT, DEFAULT_CONFIGURATION_BASE_HEIGHT_PORTRAIT, DEFAULT_CONFIGURATION_BASE_PPI);
        }

        private static float getDefaultConfigurationScaleFactorLandscape() {
            return getScaleFactor("scale-with-screen-size", DEFAULT_CONFIGURATION_BASE_WIDTH_LANDSCAPE, DEFAULT_CONFIGURATION_BASE_HEIGHT_LANDSCAPE, DEFAULT_CONFIGURATION_BASE_PPI);
        }

        private static float getResizableImageScaleFactorPortrait() {
            // Portrait image insets are scaled as if designed for 1280x2560 at 640 PPI; landscape
            // swaps width and height.
            return getScaleFactor("scale-with-screen-size", LARGEST_SUPPORTED_WIDTH, LARGEST_SUPPORTED_HEIGHT, LARGEST_SUPPORTED_PPI);
        }

        private static float getResizableImageScaleFactorLandscape() {
            return getScaleFactor("scale-with-screen-size", LARGEST_SUPPORTED_HEIGHT, LARGEST_SUPPORTED_WIDTH, LARGEST_SUPPORTED_PPI);
        }

        private static float getScaleFactor(final String scaleMode, final int designWidth, final int designHeight, final float designPPI) {
            float scale;
            // Guards against division by zero or negative factors from a bad base design.
            if (designWidth <= 0 || designHeight <= 0 || designPPI <= 0) {
                throw new IllegalArgumentException("Design width, design height or ppi values cannot be less than or equal to 0");
            }

            final float availableHeight = getEffectiveDecorViewHeight();
            final float availableWidth = getEffectiveDecorViewWidth();

            // The smaller of the width and height ratios is used, so the design always fits. For
            // example, 1080x1800 available for a 320x640 design gives min(3.375, 2.8125) = 2.8125.
            // Any other scaleMode string falls through to PPI scaling.
            if (scaleMode.equals("scale-with-screen-size")) {
                scale = Math.min(availableWidth / designWidth, availableHeight / designHeight);
            } else {
                // availablePPI is an int, but designPPI is a float, so this is float division. For
                // example, 480 / 160 = 3.0.
                scale = availablePPI / designPPI;
            }

            return scale;
        }

        private static float getFontScaleFactor(final float designPPI) {
            // availablePPI stays 0 until adjustToActivity runs, which makes this factor infinite.
            if (designPPI <= 0) {
                throw new IllegalArgumentException("PPI cannot be smaller or equal to 0");
            }
            return designPPI / availablePPI;
        }

        /**
         * A square base design counts as landscape; with no base design, portrait is assumed.
         */
        private static boolean isCurrentBaseDesignPortrait() {
            BaseDesign baseDesign = GetSocial.getConfiguration().getBaseDesign();
            if (baseDesign != null) {
                return baseDesign.height > baseDesign.width;
            }
            return true;
        }

        private static float getEffectiveDecorViewWidth() {
            float effectiveDecorViewWidth;
            // In landscape on API 14 and later, the display width is used instead of the decor
            // view width.
            if (decorView.getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                DisplayMetrics metrics = new DisplayMetrics();

                WindowManager wm = (WindowManager) decorView.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                effectiveDecorViewWidth = metrics.widthPixels;
            } else {
                // decorView.getWidth() is 0 until the view has been laid out, and a 0 here drives
                // scale-with-screen-size factors to 0.
                effectiveDecorViewWidth = decorView.getWidth();
            }
            return effectiveDecorViewWidth;
        }

        private static float getEffectiveDecorViewHeight() {
            float effectiveDecorViewHeight;
            Resources resources = decorView.getContext().getResources();
            // The status bar height comes from the platform "status_bar_height" dimen when it
            // exists, and is subtracted so scaling uses only the space below it.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight;
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = 0;
            }

            // On API 14 and later, the full display height is used rather than the decor view
            // height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                DisplayMetrics metrics = new DisplayMetrics();

                WindowManager wm = (WindowManager) decorView.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                effectiveDecorViewHeight = metrics.heightPixels - statusBarHeight;
            } else {
                effectiveDecorViewHeight = decorView.getHeight() - statusBarHeight;
            }
            return effectiveDecorViewHeight;
        }
    }
}
