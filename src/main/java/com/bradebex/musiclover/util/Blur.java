/*
 * Picasso transformation that blurs a bitmap with RenderScript's intrinsic blur. The constructor
 * keeps the radius between 1 and 25. transform runs the pixels through an input and an output
 * allocation, applies the blur, and releases every RenderScript object it created before returning
 * the new bitmap. Below API level 17 the input comes back untouched.
 */
package com.bradebex.musiclover.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class Blur implements Transformation {

    protected static final int UP_LIMIT = 25;
    protected static final int LOW_LIMIT = 1;

    protected final Context context;
    protected final int blurRadius;

    /**
     * Out-of-range radii are clamped, not rejected: 0 becomes 1, 40 becomes 25, and 10 stays 10.
     */
    public Blur(final Context context, final int blurRadius) {
        this.context = context;
        if (blurRadius < LOW_LIMIT) {
            this.blurRadius = LOW_LIMIT;
        } else if (blurRadius > UP_LIMIT) {
            this.blurRadius = UP_LIMIT;
        } else {
            this.blurRadius = blurRadius;
        }
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT < 17) {
            return bitmap;
        }

        final Bitmap returnedBitmap = Bitmap.createBitmap(bitmap);

        final RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs,
                bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);

        final Allocation output = Allocation.createTyped(rs, input.getType());

        // U8_4 means four unsigned 8-bit channels per pixel.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(blurRadius);
        script.forEach(output);

        // The result must be copied out before the destroy calls below, which free the allocations
        // and the RenderScript context created for this call.
        output.copyTo(returnedBitmap);
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return returnedBitmap;
    }

    @Override
    public String key() {
        return "blurred";
    }
}
