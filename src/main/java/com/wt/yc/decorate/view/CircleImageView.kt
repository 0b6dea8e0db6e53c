/*
 * Clips the image to a circle centred in the view; a 200×100 view, for example, gets centre (100,
 * 50) and radius 50.
 */
package com.wt.yc.decorate.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
class CircleImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        // The clip must be set before super.onDraw to limit what the image draws.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
