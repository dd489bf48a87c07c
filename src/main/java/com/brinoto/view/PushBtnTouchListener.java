/*
 * Resizes and rotates a ZoomLayout from drags on its corner handle. ACTION_DOWN takes a snapshot
 * of the frame's params, margins, rotation, centre and touch point. Each ACTION_MOVE then scales
 * the snapshot size by how far the handle now is from the centre, and adds the angle swept since
 * the previous move to the rotation.
 */
package com.brinoto.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class PushBtnTouchListener implements View.OnTouchListener {

    private ZoomLayout mView;
    private float textSize;
    private float lastX = -1;
    private float lastY = -1;
    //bitmap initial info
    private Point mViewCenter, pushPoint;
    private int lastImgWidth, lastImgHeight, lastImgLeft, lastImgTop;
    private double lastImgAngle = 0;
    private FrameLayout.LayoutParams imgLP;

    public PushBtnTouchListener(ZoomLayout mView, String viewType) {
        this.mView = mView;
    }

    private float getDistance(Point p1, Point p2) {
        float dx = (float) p1.x - (float) p2.x;
        float dy = (float) p1.y - (float) p2.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Truncates the distance to two decimals, e.g. 12.3456 becomes 12.34.
        return (int) (distance * 100) / 100f;
    }

    private Point getPushPoint(MotionEvent event) {
        // Event coordinates are relative to the touched handle, so they are offset from the
        // frame's bottom-right corner in parent coordinates.
        return new Point(mView.getRight() + (int) event.getX(), mView.getBottom() + (int) event.getY());
    }

    private void refreshImageCenter() {
        int centerX = mView.getLeft() + mView.getWidth() / 2;
        int centerY = mView.getTop() + mView.getHeight() / 2;
        mViewCenter = new Point(centerX, centerY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                imgLP = (FrameLayout.LayoutParams) mView.getLayoutParams();
                pushPoint = getPushPoint(event);
                lastImgWidth = imgLP.width;
                lastImgHeight = imgLP.height;
                lastImgLeft = imgLP.leftMargin;
                lastImgTop = imgLP.topMargin;
                // Rotation is truncated to whole degrees at each press.
                lastImgAngle = (int) mView.getRotation();
                lastX = event.getRawX();
                lastY = event.getRawY();
                refreshImageCenter();
                break;

            case MotionEvent.ACTION_MOVE:
                float rawx = event.getRawX();
                float rawY = event.getRawY();
                // Moves under 5 px on both axes since the last handled point are ignored and not
                // consumed.
                if ((lastX != -1 && Math.abs(rawx - lastX) < 5) && Math.abs(rawY - lastY) < 5) {
                    return false;
                }
                Point newPushPoint = getPushPoint(event);
                float oldDistance = getDistance(mViewCenter, pushPoint);
                float newDistance = getDistance(mViewCenter, newPushPoint);
                // Scale is measured against the press snapshot, not the last move: distance 100 at
                // press and 150 now give ratio 1.5, so a 200 px width becomes 300.
                float ratio = newDistance / oldDistance;

                int newImgWidth = (int) (lastImgWidth * ratio);
                int newImgHeight = (int) (lastImgHeight * ratio);
                // Shifting each margin by half the growth keeps the frame's centre in place: width
                // 200 to 300 with left 50 gives left 0.
                int newLeft = (int) (lastImgLeft - (newImgWidth - lastImgWidth) / 2);
                int newTop = (int) (lastImgTop - (newImgHeight - lastImgHeight) / 2);
                imgLP.leftMargin = newLeft;
                imgLP.topMargin = newTop;
                imgLP.width = newImgWidth;
                imgLP.height = newImgHeight;
                mView.setLayoutParams(imgLP);

                mView.updateLayoutParams();
                double a1 = Math.atan2(rawY - mViewCenter.y, rawx - mViewCenter.x);
                double a2 = Math.atan2(lastY - mViewCenter.y, lastX - mViewCenter.x);
                // Unlike the size, the angle builds up move by move: the swept angle is added to
                // the last result, and the last point is updated below.
                double angle = Math.toDegrees(a1 - a2) + lastImgAngle;
                // Java's remainder keeps the sign, so angles stay strictly between -360 and 360.
                angle = angle % 360;
                lastImgAngle = angle;
                mView.setRotation((float) (angle));
                lastX = rawx;
                lastY = rawY;
                break;

            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return true;
    }


}
