package ly.warp.sdk.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.models.Campaign;

/**
 * The in-app campaign dialog: the campaign's title and subtitle, opening its page on demand.
 */
public class InAppDialog {

	/**
	 * @param closable whether the dialog has a close button and can be cancelled
	 * @param themeResId the dialog's theme, 0 for the default
	 */
	public static AlertDialog showDefaultInAppDialog(final Context context, final Campaign campaign, boolean closable, int themeResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId)
			.setTitle(campaign.getTitle())
			.setMessage(campaign.getSubtitle())
			.setCancelable(closable)
			.setPositiveButton("Open", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(WarpViewActivity.createIntentFromSessionUUID(context, campaign.getSessionUUID()));
				}
			});
		if (closable) {
			builder.setNegativeButton("Close", null);
		}
		return builder.show();
	}
}
