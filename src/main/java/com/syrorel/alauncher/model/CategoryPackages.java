/*
 * Static tables of package names, grouped by category, with each category split into numbered
 * lists. Every field is a public array of exact package name strings. A list can hold more than
 * one name, and the same category name runs through all of its numbered fields.
 */
package com.syrorel.alauncher.model;

/**
 * Well-known packages per category. On a first run, installed apps from these lists are grouped
 * into a folder named after their category.
 */
public class CategoryPackages {

	/**
	 * The first category has four lists of one package each.
	 */
	public static String[] gifPackages1 = { "com.giphy.messenger" };
	public static String[] gifPackages2 = { "com.tumblr" };
	public static String[] gifPackages3 = { "com.imgur.mobile" };
	public static String[] gifPackages4 = { "com.gifshow.gif" };

	/**
	 * The first and fourth social lists hold two names each; the other two hold one.
	 */
	public static String[] socialPackages1 = { "com.facebook.katana", "com.facebook.lite" };
	public static String[] socialPackages2 = { "com.twitter.android" };
	public static String[] socialPackages3 = { "com.instagram.android" };
	public static String[] socialPackages4 = { "com.pinterest", "com.reddit.frontpage" };

	public static String[] imPackages1 = { "com.whatsapp" };
	public static String[] imPackages2 = { "com.facebook.orca" };
	public static String[] imPackages3 = { "org.telegram.messenger" };
	/**
	 * The fourth messaging list holds three names, the most of any list here.
	 */
	public static String[] imPackages4 = { "jp.naver.line.android", "com.tencent.mm", "com.kakao.talk" };

	/**
	 * The transport category has three lists, and only the third holds two names.
	 */
	public static String[] transportPackages1 = { "com.ubercab" };
	public static String[] transportPackages2 = { "me.lyft.android" };
	public static String[] transportPackages3 = { "com.waze", "com.citymapper.app.release" };

	/**
	 * The payment category has three lists, with two names in the third.
	 */
	public static String[] paymentPackages1 = { "com.paypal.android.p2pmobile" };
	public static String[] paymentPackages2 = { "com.venmo" };
	public static String[] paymentPackages3 = { "com.google.android.apps.walletnfcrel", "com.squareup.cash" };

	public static String[] photoPackages1 = { "com.google.android.apps.photos" };
	public static String[] photoPackages2 = { "com.adobe.lrmobile", "com.adobe.psmobile" };
	public static String[] photoPackages3 = { "com.vsco.cam", "com.niksoftware.snapseed" };

	public static String[] voipPackages1 = { "com.skype.raider" };
	public static String[] voipPackages2 = { "com.viber.voip" };
	public static String[] voipPackages3 = { "com.google.android.apps.googlevoice" };
	public static String[] voipPackages4 = { "com.textnow" };

	/**
	 * The video call category has two lists, the second with two names.
	 */
	public static String[] videoCallPackages1 = { "com.google.android.apps.tachyon" };
	public static String[] videoCallPackages2 = { "us.zoom.videomeetings", "com.microsoft.teams" };

	public static String[] videoPackages1 = { "com.netflix.mediaclient" };
	public static String[] videoPackages2 = { "com.google.android.youtube", "com.amazon.avod.thirdpartyclient" };

	/**
	 * The last category has two lists, the second with two names.
	 */
	public static String[] snsPackages1 = { "com.snapchat.android" };
	public static String[] snsPackages2 = { "com.linkedin.android", "com.zhiliaoapp.musically" };
}
