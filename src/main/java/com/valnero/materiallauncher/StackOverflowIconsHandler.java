package com.valnero.materiallauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the installed icon packs and gives the icons they hold for the apps.
 * A pack is an app that answers the ADW or GO launcher theme intent, with its icons listed in
 * its res/xml/appfilter.xml.
 */
public class StackOverflowIconsHandler {

	private Context mContext;
	private HashMap<String, IconPack> iconPacks;

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @param forceReload true to read the installed packs afresh instead of the ones read before
	 * @return The installed icon packs, keyed by their package name
	 */
	public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
		// Without forceReload the same map as before is returned. A reload puts a new map in its
		// place, and callers holding the old one keep the old packs.
		if (iconPacks == null || forceReload) {
			iconPacks = new HashMap<>();
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> themes = new ArrayList<>(pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
			// Packs are keyed by package, so a pack answering both intents, or with several
			// matching activities, is listed once.
			themes.addAll(pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0));
			for (ResolveInfo info : themes) {
				IconPack pack = new IconPack();
				pack.packageName = info.activityInfo.packageName;
				pack.name = info.activityInfo.applicationInfo.loadLabel(pm).toString();
				iconPacks.put(pack.packageName, pack);
			}
		}
		return iconPacks;
	}

	/**
	 * One installed icon pack. Its appfilter is read on first use.
	 */
	public class IconPack {
		public String packageName;
		public String name;

		private boolean mLoaded = false;
		private final HashMap<String, String> mPackagesDrawables = new HashMap<>();
		private Resources iconPackRes;
		private Bitmap mBackImage;
		private Bitmap mMaskImage;
		private Bitmap mFrontImage;
		private float mFactor = 1.0f;

		private void load() {
			// Marked loaded before parsing, so an appfilter that fails is not read again on each
			// icon. The pack then keeps whatever it read before the failure.
			mLoaded = true;
			try {
				iconPackRes = mContext.getPackageManager().getResourcesForApplication(packageName);
				// Without an appfilter, getIdentifier gives 0 and getXml throws
				// Resources.NotFoundException. That exception is caught below and leaves the pack
				// with no mapped icons, so every icon goes through generateBitmap.
				XmlPullParser xpp = iconPackRes.getXml(iconPackRes.getIdentifier("appfilter", "xml", packageName));
				for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
					if (type != XmlPullParser.START_TAG) continue;
					switch (xpp.getName()) {
						case "iconback": mBackImage = loadBitmap(xpp.getAttributeValue(null, "img1")); break;
						case "iconmask": mMaskImage = loadBitmap(xpp.getAttributeValue(null, "img1")); break;
						case "iconupon": mFrontImage = loadBitmap(xpp.getAttributeValue(null, "img1")); break;
						// A missing or malformed factor throws and ends the parse there. Tags
						// after it are not read.
						case "scale": mFactor = Float.parseFloat(xpp.getAttributeValue(null, "factor")); break;
						case "item": {
							// component is "ComponentInfo{package/activity}"
							String component = xpp.getAttributeValue(null, "component");
							String drawable = xpp.getAttributeValue(null, "drawable");
							int start = component == null ? -1 : component.indexOf('{');
							int end = component == null ? -1 : component.indexOf('/');
							// Only the package is kept as key, so of several items for one package
							// the last wins. For example,
							// "ComponentInfo{com.example.mail/com.example.mail.Main}" gives the
							// key "com.example.mail". Items without a drawable, a brace or a slash
							// after it are skipped.
							if (drawable != null && start >= 0 && end > start) {
								mPackagesDrawables.put(component.substring(start + 1, end), drawable);
							}
						} break;
					}
				}
			} catch (Exception e) {
				Log.w("IconPack", "Cannot read the appfilter of " + packageName, e);
			}
		}

		private Bitmap loadBitmap(String drawableName) {
			// An id of 0 means no such drawable. A null or unknown name gives a null bitmap, and
			// so does a drawable BitmapFactory cannot decode.
			int id = drawableName == null ? 0 : iconPackRes.getIdentifier(drawableName, "drawable", packageName);
			return id == 0 ? null : BitmapFactory.decodeResource(iconPackRes, id);
		}

		/**
		 * @param appPackageName Package of the app
		 * @param defaultBitmap The app's own icon
		 * @return The pack's icon for the app, or the app's own icon as the pack treats it
		 */
		public Bitmap getIconForPackage(String appPackageName, Bitmap defaultBitmap) {
			if (!mLoaded) load();
			// The pack's drawable is decoded again on every call; nothing is cached.
			Bitmap icon = loadBitmap(mPackagesDrawables.get(appPackageName));
			return icon != null ? icon : generateBitmap(defaultBitmap);
		}

		/**
		 * Draws the app's own icon at the pack's scale onto its iconback, cut by its iconmask and
		 * covered by its iconupon.
		 */
		private Bitmap generateBitmap(Bitmap defaultBitmap) {
			// Without an iconback the app's own icon is returned as is, and the mask, front and
			// scale are not used.
			if (mBackImage == null) return defaultBitmap;
			int w = mBackImage.getWidth();
			int h = mBackImage.getHeight();
			// The result takes the back image's size, whatever the app icon's size.
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(mBackImage, 0, 0, null);
			// For example, a 48x48 back with factor 0.5 gives a 24x24 icon drawn at
			// (12,12)-(36,36). A factor above 1 draws past the edges, which are cut off.
			int sw = (int) (w * mFactor);
			int sh = (int) (h * mFactor);
			canvas.drawBitmap(defaultBitmap, null, new Rect((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2), null);
			Rect all = new Rect(0, 0, w, h);
			if (mMaskImage != null) {
				Paint paint = new Paint();
				// DST_OUT clears the drawn result where the mask is opaque and keeps it where the
				// mask is transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				canvas.drawBitmap(mMaskImage, null, all, paint);
			}
			// Drawn last, so it lies over both the back and the app icon.
			if (mFrontImage != null) canvas.drawBitmap(mFrontImage, null, all, null);
			return result;
		}
	}
}
