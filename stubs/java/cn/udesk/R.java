// Stand-in for the Udesk customer-service SDK (not served here).
package cn.udesk;

/** The library's R: its ids are the app's ids, as in a merged Android build. */
public final class R {
    public static final class id {
        public static final int title = com.wellera.R.id.title;
    }
}
