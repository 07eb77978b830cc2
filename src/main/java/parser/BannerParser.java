package parser;

import com.google.gson.Gson;
import com.wellera.bean.ADMData;
import com.wellera.bean.ViewPagerBanner;

/**
 * Turns an ad list entry into the banner the jump code takes: the fields of the same name are
 * copied, the ad image becomes the banner image.
 */
public class BannerParser {

    public static ViewPagerBanner parse(ADMData.ListBean item) {
        Gson gson = new Gson();
        ViewPagerBanner banner = gson.fromJson(gson.toJson(item), ViewPagerBanner.class);
        banner.setImgLink(item.getImg());
        return banner;
    }
}
