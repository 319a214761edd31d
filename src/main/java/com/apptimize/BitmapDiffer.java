/*
 * Reports which part of a bitmap changed since the previous call by keeping the last two pixel
 * copies and diffing them byte by byte. Two byte buffers take turns: each call copies the new
 * frame into the buffer that does not hold the previous frame, then compares both. The first call,
 * or any change in width, height or total byte size, rebuilds the buffers from the current bitmap
 * and reports the whole bitmap as changed. A call with no pixel differences returns null.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapDiffer {
    private static final String TAG = BitmapDiffer.class.getSimpleName();

    /**
     * The buffers alternate roles: bufferIndex names the one to overwrite next, and the other
     * holds the previous frame.
     */
    private ByteBuffer[] buffers = new ByteBuffer[2];
    /**
     * Starts at 1 because initBuffers stores the first frame in buffers[0].
     */
    private int bufferIndex = 1;
    /**
     * Only its width and height are compared; it records the bitmap that last initialised the
     * buffers.
     */
    private Rect lastRect = new Rect();

    private void initBuffers(Bitmap bitmap) {
        // Includes any row padding, e.g. 10 rows of 400 row bytes give 4000 bytes per buffer.
        int byteCount = bitmap.getHeight() * bitmap.getRowBytes();
        buffers[0] = ByteBuffer.allocate(byteCount);
        buffers[1] = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(buffers[0]);
        // copyPixelsToBuffer advances the position, so it is rewound for the relative reads in
        // findChangedBounds.
        buffers[0].rewind();
        bufferIndex = 1;
        lastRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean hasSameSize(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (rect.width() == lastRect.width() && rect.height() == lastRect.height());
    }

    public Rect computeChangedRect(Bitmap bitmap) {
        boolean flagState = FlowFlags.breakLoops;
        int byteCount = bitmap.getHeight() * bitmap.getRowBytes();

        if (buffers[0] == null || byteCount != buffers[0].capacity() || !hasSameSize(bitmap)) {
            initBuffers(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(buffers[bufferIndex]);
        buffers[bufferIndex].rewind();
        // Flip so the next call overwrites the older frame: after init, frame 2 goes to index 1,
        // and frame 3 then goes to index 0.
        bufferIndex = 1 - bufferIndex;

        // Bytes per pixel, e.g. 400 row bytes over 100 pixels gives 4.
        int pixelStride = bitmap.getRowBytes() / bitmap.getWidth();
        int rowStride = bitmap.getRowBytes();
        Rect rect = findChangedBounds(bitmap.getWidth(), bitmap.getHeight(), rowStride, pixelStride);
        // Both buffers are rewound because the comparison consumed them with relative get calls.
        buffers[0].rewind();
        buffers[1].rewind();
        if (FlowFlags.state != 0) {
            FlowFlags.breakLoops = !flagState;
        }
        return rect;
    }

    // Compares both buffers byte by byte and returns the bounds of the differing pixels.
    private Rect findChangedBounds(int w, int h, int rowStride, int pixelStride) {
        boolean flagState = FlowFlags.breakLoops;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;

        for (int pos = 0; pos < buffers[0].capacity(); ++pos) {
            byte byte1 = buffers[0].get();
            byte byte2 = buffers[1].get();
            if (byte1 != byte2) {
                // E.g. rowStride 400 and pixelStride 4: pos 1205 gives y = 3 and x = 5 / 4 = 1.
                int x = (pos % rowStride) / pixelStride;
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                int y = pos / rowStride;
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
            }

            if (flagState) {
                break;
            }
        }

        // With no difference, min stays at Integer.MAX_VALUE above max 0, so null is returned.
        if (minX > maxX || minY > maxY) {
            return null; // unchanged
        }

        // Right and bottom are exclusive and clamped, because padding bytes at a row's end can map
        // to x >= w.
        int bottom = Math.min(h, maxY + 1);
        int right = Math.min(w, maxX + 1);
        return new Rect(minX, minY, right, bottom);
    }
}
