/*
 * Attaches a click span to an inline image so that a tap opens the image's cached file full screen
 * in ImageViewActivity, with the file path passed through a static field.
 */
package com.wellera.model;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.io.File;

import org.xml.sax.XMLReader;

public class ImageTagHandler implements Html.TagHandler {

    private boolean offlineMode;

    private Context context;

    /**
     * Set just before ImageViewActivity starts and read there in onCreate; it holds the path of
     * the last image tapped.
     */
    public static String imagePath;

    public ImageTagHandler(Context context, boolean offlineMode) {
        this.offlineMode = offlineMode;
        this.context = context;
    }

    @Override
    public void handleTag(
        boolean opening,
        String tag,
        Editable output,
        XMLReader xmlReader) {
        // Expects an ImageSpan on the last character of the output and lays the click span over
        // that same character, using the image's source URL.
        if (tag.toLowerCase().equals("img")) {
            int len = output.length();
            ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
            String imgURL = images[0].getSource();
            output.setSpan(new ImageClickSpan(context, imgURL), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * when click img, open the cached image in ImageViewActivity
     * */
    private class ImageClickSpan extends ClickableSpan {

        private Context context;

        private String imageUrl;

        public ImageClickSpan(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View widget) {
            // Rebuilds the cache path exactly as HtmlTextHelper.getDrawable does, so only an image
            // already saved to disk opens; a tap before its download finishes does nothing.
            String md5Str = Md5Utils.md5(this.imageUrl);
            String realPath = context.getExternalFilesDir("").toString();
            String[] arr = this.imageUrl.split("\\.");
            String suffix = arr[arr.length - 1];
            String imgPath= realPath+"/." + context.getPackageName() + "/" + md5Str + "." + suffix;
            File file = new File(imgPath);

            if (file.exists()) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                ImageTagHandler.imagePath = imgPath;
                context.startActivity(intent);
            }
        }
    }
}
