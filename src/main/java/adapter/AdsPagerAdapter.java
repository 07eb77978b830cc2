/*
 * Pages ad images for a ViewPager. setData swaps in a list and redraws. Each page is a new
 * ImageView that Glide loads from the ad's image URL; it is added to the container and removed
 * again when the pager destroys it.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.wellera.bean.ADMData;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen ad images of the start page. With more than one ad the pager is endless: page
 * positions wrap around the list.
 */
public class AdsPagerAdapter extends PagerAdapter {
    private List<ADMData.ListBean> ads = new ArrayList<>();

    public void setData(List<ADMData.ListBean> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With two or more ads the count is Integer.MAX_VALUE, so swiping never reaches an end. A
        // single ad gives one page and an empty list gives none.
        return ads.size() > 1 ? Integer.MAX_VALUE : ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so an identity check is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The modulo maps a page to an ad: with three ads, page 7 shows the ad at index 1 (7 % 3).
        Glide.with(container.getContext()).load(ads.get(position % ads.size()).getImg()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
