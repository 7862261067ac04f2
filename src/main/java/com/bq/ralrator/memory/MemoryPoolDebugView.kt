/*
 * Draws the shared memory pool's blocks as a horizontal strip of rectangles, with a label showing
 * used, recent-peak and total bytes. On attach it registers a listener on the pool. Each
 * allocation, compaction or split then posts a refresh that rebuilds the list of visual blocks and
 * invalidates the view, and onDraw paints that list. Detaching removes the listener and clears the
 * pool reference, so any refresh that runs after detach does nothing.
 */
package com.bq.ralrator.memory

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.infinix.bqcamera.R
import com.bq.ralrator.log.logE

class MemoryPoolDebugView : FrameLayout {

    private var pool: SlicedMemoryPool? = null
    /**
     * Colors are cycled by slice, so neighbouring slices get different colors.
     */
    private var colors = listOf(Color.parseColor("#2dc937"), Color.parseColor("#e7b416"), Color.parseColor("#cc3232"))
    /**
     * Rebuilt on each refresh and read by onDraw.
     */
    private var blocks: List<VisualBlock> = emptyList()
    private val label: TextView = TextView(context)
    private val paint: Paint = Paint().apply {
        strokeWidth = 1f
    }
    private val rect: Rect = Rect()
    /**
     * Highest used byte count seen since peakResetTime.
     */
    private var peakUsed = 0
    private var peakResetTime = 0L

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        setWillNotDraw(false)
        context.obtainStyledAttributes(attrs, R.styleable.MemoryPoolDebugView, defStyle, 0).apply {
            recycle()
        }

        addView(label)
        label.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL).apply {
            marginEnd = 32
        }
        label.gravity = Gravity.CENTER_VERTICAL
        label.setTextColor(Color.YELLOW)
        label.setShadowLayer(4f, 0f, 0f, Color.BLACK)
        label.typeface = Typeface.MONOSPACE
        // Lets the label's text size adapt to the space it has.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(label, 1)
    }

    // While attached, the view follows the shared pool.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener attaches to whichever pool PoolHolder holds at this moment; a later
        // reassignment of sharedPool does not move it.
        pool = PoolHolder.sharedPool.also { it.listeners.add(listener) }
    }

    override fun onDetachedFromWindow() {
        pool?.listeners?.remove(listener)
        pool = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        synchronized(blocks) {
            blocks.forEach {
                // VisualBlock coordinates are fractions of the view size; for example, a width of
                // 0.25 on a 400 px wide view gives a 100 px rectangle.
                rect.set(0, 0, (width * it.width).toInt(), (height * it.height).toInt())
                rect.offset((width * it.left).toInt(), (height * it.top).toInt())
                // Recycled blocks still take up their space in the strip but are not drawn, which
                // leaves a gap.
                if (it.draw) {
                    paint.color = it.color
                    paint.style = Paint.Style.FILL
                    canvas.drawRect(rect, paint)
                    paint.style = Paint.Style.STROKE
                    paint.color = Color.BLACK
                    canvas.drawRect(rect, paint)
                }
            }
        }
    }

    private val listener = object : MemorySlice.BlockListener {
        override fun onAllocated(slice: MemorySlice, block: MemoryBlock) { refresh() }
        override fun onCompacted(slice: MemorySlice) { refresh() }
        override fun onSplit(slice: MemorySlice, block: MemoryBlock) { refresh() }

        @SuppressLint("SetTextI18n")
        private fun refresh() = post {
            try {
                pool?.run {
                    val totalCapacity = getTotalCapacity()
                    val usedBytes = getUsedBytes()

                    // Peak usage is reset every 10 seconds
                    val currentTime = System.currentTimeMillis()
                    // peakResetTime starts at 0, so the first refresh always resets the peak.
                    if (currentTime - peakResetTime > 10000) {
                        peakUsed = 0
                        peakResetTime = currentTime;
                    }
                    // Example: with used bytes of 5 MB and then 3 MB within ten seconds, the peak
                    // stays at 5 MB.
                    peakUsed = maxOf(peakUsed, usedBytes)

                    label.text = "${usedBytes.formatBytes()}/${peakUsed.formatBytes()}/${totalCapacity.toInt().formatBytes()}"

                    synchronized(this@MemoryPoolDebugView.blocks) {
                        var i = -1
                        var lastSlice: MemorySlice? = null
                        var left = 0f
                        // Blocks are laid out left to right in the order getBlocks returns them.
                        // In a 60 MB pool, a 15 MB block gets width 0.25, and the next block
                        // starts 0.25 further right.
                        this@MemoryPoolDebugView.blocks = this@run.getBlocks().map {
                            // Switch color whenever a new slice starts
                            if (lastSlice !== it.slice) {
                                i++
                                i %= colors.size
                            }
                            lastSlice = it.slice
                            // Inside this also block, it refers to the new VisualBlock, so left
                            // advances by that block's fractional width.
                            VisualBlock(0f, 1f, left, (it.capacity / totalCapacity.toFloat()), colors[i], !it.isRecycled).also {
                                left += (it.width)
                            }
                        }
                    }
                }
                // This runs even when pool is null, in which case it just redraws the last list.
                postInvalidate()
            } catch (e: Exception) {
                logE { e.message }
            }
        }
    }

    /**
     * All positions and sizes are fractions of the view. Refresh always sets top to 0 and height
     * to 1.
     */
    private data class VisualBlock(val top: Float, val height: Float, val left: Float, val width: Float, val color: Int, val draw: Boolean)
}
