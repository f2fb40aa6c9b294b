/*
 * Shows a circuit image, passed in as encoded bytes, in a zoomable TouchImageView. onCreate
 * decodes the "Image" byte array from the "Bundle" extra into a bitmap. Two menu items step the
 * current zoom up or down, clamp it to the view's limits and reapply it at the current scroll
 * position.
 */
package com.weltatia.ks.simulator.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.view.TouchImageView;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Constants;

public class PreviewActivity extends AppCompatActivity {

    private TouchImageView previewImage;
    private Toolbar toolbar;

    /**
     * The overflow icon is wrapped and mutated before tinting so the black tint applies to this
     * toolbar's copy rather than to every user of the same drawable state.
     */
    private void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        Drawable overflowIcon = this.toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon = DrawableCompat.wrap(overflowIcon);
            DrawableCompat.setTint(overflowIcon.mutate(), Color.BLACK);
            this.toolbar.setOverflowIcon(overflowIcon);
        }
        setSupportActionBar(this.toolbar);
        Drawable drawableUp = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawableUp);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        this.toolbar.setBackgroundColor(Color.parseColor(Constants.colorSkyBlue));
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.colorLightBlue));
        }
        setTitle("Preview Circuit");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        setupToolbar();

        this.previewImage = findViewById(R.id.imvPreview);
        // Assumes the "Bundle" extra and its "Image" entry are present;
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
        Bundle extra = getIntent().getBundleExtra("Bundle");
        byte[] bytes = extra.getByteArray("Image");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.previewImage.setImageBitmap(bitmap);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_zoomIn) {
            // Each step scales by 10% and is capped at the maximum: 2.0 becomes 2.2.
            float zoom = this.previewImage.getCurrentZoom() * 1.1f;
            PointF point = this.previewImage.getScrollPosition();
            if (zoom > this.previewImage.getMaxZoom()) {
                zoom = this.previewImage.getMaxZoom();
            }
            // The current scroll position is passed back as the focus so the zoom is applied at
            // the same spot.
            this.previewImage.setZoom(zoom, point.x, point.y);
        } else if (id == R.id.action_zoomOut) {
            // 0.9 is not the inverse of 1.1, so zooming in and then out ends slightly lower: 2.0 →
            // 2.2 → 1.98, floored at the minimum zoom.
            float zoom = this.previewImage.getCurrentZoom() * 0.9f;
            PointF point = this.previewImage.getScrollPosition();
            if (zoom < this.previewImage.getMinZoom()) {
                zoom = this.previewImage.getMinZoom();
            }
            this.previewImage.setZoom(zoom, point.x, point.y);
        }
        return super.onOptionsItemSelected(item);
    }

}
