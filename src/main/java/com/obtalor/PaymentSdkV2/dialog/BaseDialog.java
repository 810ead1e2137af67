/*
 * Base for dialogs sized to the screen: the constructor reads the display size once and derives a
 * scale that maps 720-based design sizes to pixels, and DrawableUtil loads class path images and
 * scales them with a scale the caller passes.
 */
package com.obtalor.PaymentSdkV2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * A dialog sized to the screen. Sizes are given for a 720 px short side and scaled by scale.
 */
public class BaseDialog extends Dialog {
    private static final float DESIGN_WIDTH = 720f;

    protected int width;
    protected int height;
    protected float scale;
    protected DrawableUtil util;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Short side over 720, so portrait 1080x1920 and landscape 1920x1080 both give 1.5.
        scale = Math.min(width, height) / DESIGN_WIDTH;
        util = new DrawableUtil(context.getResources());
    }

    /**
     * The design size in screen pixels.
     */
    protected int getWidth(int designPx) {
        // Truncates toward zero: design 100 at scale 1.5 gives 150, design 3 gives 4 (from 4.5).
        return (int) (designPx * scale);
    }

    /**
     * Loads images shipped on the class path ("assets/...").
     */
    public static class DrawableUtil {
        private final Resources resources;

        DrawableUtil(Resources resources) {
            this.resources = resources;
        }

        /**
         * The image at the class path resource, scaled; null when it is missing.
         */
        public Drawable getDrawable(String path, float scale) {
            // Any failure, whether a missing resource, an image that cannot be decoded or a
            // scaling error, is caught and gives null.
            try (InputStream in = BaseDialog.class.getClassLoader().getResourceAsStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Each side is floored at 1 px because createScaledBitmap rejects zero sizes; a 10
                // px image at scale 0.05 still scales to 1 px.
                int w = Math.max(1, (int) (bitmap.getWidth() * scale));
                int h = Math.max(1, (int) (bitmap.getHeight() * scale));
                return new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, w, h, true));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
