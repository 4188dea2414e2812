// Stand-in for com.budiyev.android.circularprogressbar, which no registry here serves: a View that
// keeps the progress it is given, 0 to 100, and draws it as an arc from the top, clockwise.
package com.budiyev.android.circularprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2E7D32") }
    private val bounds = RectF()
    private var value = 0f

    fun setProgress(progress: Float) {
        value = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawArc(bounds, -90f, 360f * value / 100f, true, paint)
    }
}
