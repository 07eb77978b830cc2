/*
 * Shows the image file named by ImageTagHandler.imagePath in a zoomable PhotoView, with a close
 * button that finishes the activity.
 */
package com.wellera.model;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.wellera.R;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends Activity {

    private RelativeLayout closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // the request afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        initViews();
    }

    private void initViews() {
        closeButton = (RelativeLayout) findViewById(R.id.btn_img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewActivity.this.finish();
            }
        });
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        // Decodes the file at full size each time the activity is created.
        photoView.setImageBitmap(BitmapFactory.decodeFile(ImageTagHandler.imagePath));
    }
}
