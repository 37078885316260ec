/*
 * Stand-in for the carrier's billing and sign-in SDK, which is not here. It has only the members
 * the game's activity calls. Billing answers unpaid (code 2); only a test may set paid to true.
 * Sign-in can't happen here, so the login listener is told it failed (11).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class GameInterface {
	static final String TAG = "GameInterface";
	static boolean paid = false;

	public interface ILoginCallback {
		void onResult(int resultCode, String loginCode, Object arg);
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void setLoginListener(Context context, ILoginCallback callback) {
		callback.onResult(11, null, null);
	}

	public static void initializeApp(Activity activity) {
		Log.d(TAG, "initializeApp");
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Context context, boolean isRepeated, boolean useSms, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.d(TAG, "doBilling " + billingIndex + " " + cpParam);
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	public static void viewMoreGames(Context context) {
		Log.d(TAG, "viewMoreGames");
	}

	public static void exit(Context context) {
		Log.d(TAG, "exit");
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context)
				.setMessage("Exit?")
				.setPositiveButton("OK", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("Cancel", (dialog, which) -> callback.onCancelExit())
				.show();
	}
}
