package oms.mmc.signature;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;

public class SignatureVerifier {

	/**
	 * Index 0 is the hash setupDebugMode compares against to turn debug logging on, so keep that
	 * entry first.
	 */
	public   final static String[] signatureHashes = new String[] { "67F9AFC6729316FEDFBE540A68BD481774CDB695", //debug
		"30077724CFC8CAB51E48C954285C7D783AD01E46" ,
		"C861143660C3428FEC1AB60479C8B244EBFA6710",
		"D4DED8EC2787459479F4325DA6AD8E2C9993F702"
	};

	/**
	 * Tells if the package's signature matches any of the hard coded signature
	 * hashes. Calls matchesSignature(Context context, String packageName, String[] hashes).
	 * 
	 * @param context
	 *            is used to access the PackageManager.
	 * @return true if the signature matches or false if not.
	 */
	public static boolean isSignatureValid(Context context, String packagecontextname) {
		// Matches against every entry, including the debug one at index 0.
		return matchesSignature(context,packagecontextname, signatureHashes);
	}

	/**
	 * Checks if an APK's signature matches a given "hash list". The context is
	 * used to get the signature of the APK.
	 * 
	 * @param context
	 *            is used to access the PackageManager.
	 * @param hashes
	 *            is the "hash list" to match with the APK signature.
	 * 
	 * @return true if the signature matches or false if not.
	 */
	public static boolean matchesSignature(Context context,String packageName, String[] hashes) {
		// This will hold the signature hash in hexadecimal
		String sig = getPackageSignatureHash(context,packageName);

		// Null means the package's signatures could not be read, so an unreadable package never
		// matches.
		if (sig == null) {
			return false;
		}

		// Compare the hash
		for (int i = 0; i < hashes.length; i++) {
			// The comparison ignores case, so hashes may be listed in upper- or lower-case hex.
			if (hashes[i].equalsIgnoreCase(sig)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Enforces that the app's signature matches any of the hardcoded signature
	 * hashes. If it does not, a SecurityException is thrown on a background thread.
	 * 
	 * @param context
	 *            is used to access the PackageManager.
	 */
	public static void enforceSignature(final Context context) {
		try {
			// Runs off the calling thread. The SecurityException is thrown on a pool thread, so it
			// reaches the default uncaught handler rather than the caller.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					// A finishing or destroyed Activity skips the check and throws nothing.
					if (isContextInvalid(context)) {
						return;
					} else if (!isSignatureValid(context,context.getPackageName())) {
						throw new SecurityException();
					}
				}
			});
		} catch (Exception e) {
			// Covers the executor refusing the task; the check is then skipped silently.
			return;
		}
	}

	/**
	 * Returns the hex encoded hash of the current application's certificate.
	 * 
	 * @param context
	 *            is used to access PackageManager.
	 * @return the hex encoded hash of the signature. Null if there was an error
	 *         fetching the information of the certificate.
	 */
	public static String getSignatureHash(Context context) {
		return getPackageSignatureHash(context, context.getPackageName());
	}
	
	public static String getPackageSignatureHash(Context context,String packageName){
		// Returns null when the package's signatures are unavailable.
		Signature[] signatures = PackageSignatures.getSignatures(context,packageName);

		if (signatures == null) {
			return null;
		}

		// Only the first signature is hashed; any further signers are ignored.
		return HexEncoder.encode(signatures[0].toByteArray());
	}

	public static boolean isContextInvalid(Context context) {
		
		if (context == null) {
			return true;
		}

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return true;
			} else if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
				return true;
			}
		}

		return false;
	}
}
