/*
 * Turns a drawable resource or an existing bitmap into a square bitmap that shows only a centred
 * circle of the source. createScaledCircleBitmap decodes and scales the resource, then hands the
 * result to createCircleImage, which does the masking.
 */
package com.selrovex.gesturelibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;

public class BitmapUtil {

    @Nullable public static Bitmap createScaledCircleBitmap(Context ctx, int radius, int resId){
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        if(bitmap == null) return null;

        // Scaling to a 2*radius square with filtering off makes the circle fill the square
        // exactly, e.g. radius 40 gives 80x80.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 2 * radius, 2 * radius, false);
        return createCircleImage(scaledBitmap);
    }

    @Nullable public static Bitmap createCircleImage(Bitmap bitmap){
        if(bitmap == null) return null;

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int width = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        float r = width / 2;
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps the bitmap only where the circle is already drawn. The negative offsets
        // centre-crop the longer side, e.g. 200x300 gives left 0 and top -50.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        float left = -(bitmap.getWidth() - width) / 2f;
        float top = -(bitmap.getHeight() - width) / 2f;
        canvas.drawBitmap(bitmap, left, top, paint);

        return output;
    }
}
