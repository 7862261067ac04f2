/*
 * Draws corner brackets around each detected face in the list given to setFaces, each over a
 * darker copy offset by 3 pixels. One shared colour switches between a focusing and a success
 * colour through showFocusing and showSuccess. setDrawBlocked stops drawing without dropping the
 * faces, while hideFaces hides the view, forgets the faces and resets the colour to focusing.
 */
package com.bq.camera3.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetected;
import com.infinix.bqcamera.R;

import java.util.ArrayList;

public class FaceView extends View {

    /**
     * Holds the very list passed to setFaces, so later changes to that list show on the next draw;
     * it is null after hideFaces.
     */
    private ArrayList<FaceDetected> faces;
    /**
     * faceRect is overwritten for each face in onDraw; shadowRect is reused so no rect is
     * allocated per frame.
     */
    private RectF faceRect, shadowRect = new RectF();
    private Path cornerPath = new Path();

    private Paint cornerPaint;

    /**
     * currentColor starts as focusingColor and is applied to cornerPaint anew for each face drawn.
     */
    private int successColor, focusingColor, currentColor, shadowColor;

    private boolean drawBlocked = false;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        successColor = context.getResources().getColor(R.color.face_view_success, null);
        focusingColor = context.getResources().getColor(R.color.face_view_focusing, null);
        currentColor = focusingColor;
        shadowColor = context.getResources().getColor(R.color.face_view_shadow, null);
        float cornerStrokeWidth = context.getResources().getDimension(R.dimen.face_view_square_stroke_width);

        cornerPaint = new Paint();
        cornerPaint.setStrokeWidth(cornerStrokeWidth);
        cornerPaint.setColor(currentColor);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setDither(true);
        cornerPaint.setStyle(Paint.Style.STROKE);

        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void showFocusing() {
        currentColor = focusingColor;
        invalidate();
    }

    public void showSuccess() {
        currentColor = successColor;
        invalidate();
    }

    public void setDrawBlocked(boolean drawBlocked) {
        this.drawBlocked = drawBlocked;
        invalidate();
    }

    public void hideFaces() {
        setVisibility(GONE);
        // Reset so the next set of faces starts in the focusing colour.
        currentColor = focusingColor;
        faces = null;
        invalidate();
    }

    public void setFaces(ArrayList<FaceDetected> faces) {
        setVisibility(VISIBLE);
        this.faces = faces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while blocked, after hideFaces, or with an empty list; a blocked list
        // is kept, so unblocking draws it again.
        if (drawBlocked || faces == null || faces.isEmpty()) {
            return;
        }

        for (FaceDetected face : faces) {
            faceRect = face.getBounds();

            // The shadow is drawn first, 3 pixels down and right, so the coloured brackets end up
            // on top.
            cornerPaint.setColor(shadowColor);
            int offset = 3;
            shadowRect.set(faceRect.left + offset, faceRect.top + offset, faceRect.right + offset, faceRect.bottom + offset);
            drawCorners(canvas, shadowRect);

            cornerPaint.setColor(currentColor);
            drawCorners(canvas, faceRect);
        }

        super.onDraw(canvas);
    }

    private void drawCorners(Canvas canvas, RectF faceRect) {
        // Each bracket arm is a seventh of the side; a 140 by 70 face gets horizontal arms of 20
        // pixels and vertical arms of 10.
        int divideSize = 7;
        float topLeftX = faceRect.left;
        float topLeftY = faceRect.top;

        float topRightX = faceRect.right;
        float topRightY = faceRect.top;

        float bottomLeftX = faceRect.left;
        float bottomLeftY = faceRect.bottom;

        float bottomRightX = faceRect.right;
        float bottomRightY = faceRect.bottom;

        float horizontalFactor = faceRect.width() / divideSize;
        float verticalFactor = faceRect.height() / divideSize;
        // All eight arms go into one path, each starting with moveTo so they stay separate, and
        // are stroked with a single drawPath.
        cornerPath.reset();
        cornerPath.moveTo(topLeftX, topLeftY);
        cornerPath.lineTo(topLeftX + horizontalFactor, topLeftY);

        cornerPath.moveTo(topLeftX, topLeftY);
        cornerPath.lineTo(topLeftX, topLeftY + verticalFactor);

        cornerPath.moveTo(topRightX, topRightY);
        cornerPath.lineTo(topRightX - horizontalFactor, topRightY);

        cornerPath.moveTo(topRightX, topRightY);
        cornerPath.lineTo(topRightX, topRightY + verticalFactor);

        cornerPath.moveTo(bottomLeftX, bottomLeftY);
        cornerPath.lineTo(bottomLeftX + horizontalFactor, bottomLeftY);

        cornerPath.moveTo(bottomLeftX, bottomLeftY);
        cornerPath.lineTo(bottomLeftX, bottomLeftY - verticalFactor);

        cornerPath.moveTo(bottomRightX, bottomRightY);
        cornerPath.lineTo(bottomRightX - horizontalFactor, bottomRightY);

        cornerPath.moveTo(bottomRightX, bottomRightY);
        cornerPath.lineTo(bottomRightX, bottomRightY - verticalFactor);

        canvas.drawPath(cornerPath, cornerPaint);
    }
}
