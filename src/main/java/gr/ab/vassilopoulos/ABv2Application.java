package gr.ab.vassilopoulos;

import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;

import io.paperdb.Paper;

import ly.warp.sdk.receivers.WarplyBeaconsApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are shown to the user as a toast, and the force-close dialog is not kept open
 * after it.
 */
@ReportsCrashes(formUri = Constants.BUGSENSE_ACRA_URL,
        forceCloseDialogAfterToast = false,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.toast_crash_report)

/**
 * Extends {@link ly.warp.sdk.receivers.WarplyBeaconsApplication} to enable "Warply Beacons" functionalities
 */
public class ABv2Application extends WarplyBeaconsApplication {

    /**
     * Each typeface is loaded from assets on its first request and then reused for the life of the
     * process.
     */
    private static Typeface PF_HANDBOOK_PRO_REGULAR;
    private static Typeface PF_HANDBOOK_PRO_MEDIUM;
    private static Typeface PF_HANDBOOK_PRO_BOLD;
    private static Typeface PF_HANDBOOK_PRO_LIGHT;
    private static Typeface PF_HANDBOOK_PRO_ITALIC;

    /**
     * Initializes the crash reports mechanism, the {@link PrefsUtils}, {@link Paper} for local data
     * handling and performs the "Warply" initialization
     */
    @Override
    public void onCreate() {
        // Crash reporting starts right after the base class, so failures in the initialisers below
        // are reported.
        super.onCreate();
        ACRA.init(this);

        PrefsUtils.initialize(this);
        PrefsUtils.clearIfAppUpdate(this);
        Paper.init(this);
        WarplyAnalyticsHelper.initialize(this);

    }

    /**
     * Attaches base context and installs MultiDex
     * @param base the base context
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded;
        // onCreate would be too late.
        MultiDex.install(this);
    }

    /**
     * Returns the PFHandbookPro font in Regular style
     *
     * @param context an application context
     * @return the PFHandbookPro font in Regular style
     */
    public static Typeface getPfHandbookProRegular(Context context) {
        // The context is used only on the first successful call. If createFromAsset throws, the
        // field stays null and the next call tries again.
        if (PF_HANDBOOK_PRO_REGULAR == null) {
            PF_HANDBOOK_PRO_REGULAR = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PFHandbookPro-Regular.otf");
        }
        return PF_HANDBOOK_PRO_REGULAR;
    }

    /**
     * Returns the PFHandbookPro font in Bold style
     * @param context an application context
     * @return the PFHandbookPro font in Bold style
     */
    public static Typeface getPFHandBookProBold(Context context) {
        if (PF_HANDBOOK_PRO_BOLD == null) {
            PF_HANDBOOK_PRO_BOLD = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PFHandbookPro-Bold.otf");
        }
        return PF_HANDBOOK_PRO_BOLD;
    }

    /**
     * Returns the PFHandbookPro font in Italic style
     * @param context an application context
     * @return the PFHandbookPro font in Italic style
     */
    public static Typeface getPfHandbookProItalic(Context context) {
        if (PF_HANDBOOK_PRO_ITALIC == null) {
            PF_HANDBOOK_PRO_ITALIC = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PFHandbookPro-Italic.otf");
        }
        return PF_HANDBOOK_PRO_ITALIC;
    }

    /**
     * Returns the PFHandbookPro font in Light style
     * @param context an application context
     * @return the PFHandbookPro font in Light style
     */
    public static Typeface getPFHandbookProLight(Context context) {
        if (PF_HANDBOOK_PRO_LIGHT == null) {
            PF_HANDBOOK_PRO_LIGHT = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PFHandbookPro-Light.otf");
        }
        return PF_HANDBOOK_PRO_LIGHT;
    }

    /**
     * Returns the PFHandbookPro font in Medium style
     * @param context an application context
     * @return the PFHandbookPro font in Medium style
     */
    public static Typeface getPfHandbookProMedium(Context context) {
        if (PF_HANDBOOK_PRO_MEDIUM == null) {
            PF_HANDBOOK_PRO_MEDIUM = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PFHandbookPro-Medium.otf");
        }
        return PF_HANDBOOK_PRO_MEDIUM;
    }

}
