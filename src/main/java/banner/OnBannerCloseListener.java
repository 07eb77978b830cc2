package banner;

/**
 * Told when the user closes an ad banner page; index is the page's place in the ad list.
 */
public interface OnBannerCloseListener {
    void onClose(int index);
}
