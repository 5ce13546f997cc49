/*
 * Stamps a bitmap repeatedly along the finger's path and keeps the strokes in an undo list. Each
 * touch-down starts a KoroPaintDto stroke whose rectangles are added as the finger moves, about
 * one bitmap size apart. mPaintCount says how many strokes from the start of mPaintList are
 * visible, so undo and redo only move that count and a new stroke drops the undone tail. onDraw
 * paints the visible strokes and drawInto paints them scaled to another canvas, and finger-up
 * tells the activity to update its history. initialize must run before touching or drawing, and
 * breakEdit locks further touches.
 */
package jp.co.velmetia.picutecommon.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.KoroPaintDto;

public class FlingCanvasView extends View {

	private AbstractBaseActivity mActivity = null;

	private static final float BITMAP_SCALE = 1.0f;

	private Bitmap mSrcBitmap = null;

	/**
	 * Center of the last stamp; stamping in onTouchMove resumes from here.
	 */
	private float mX, mY;

	private List<KoroPaintDto> mPaintList = null;
	/**
	 * Number of strokes from the start of mPaintList that are shown; entries at or beyond it are
	 * undone and can be redone.
	 */
	private int mPaintCount = 0;
	private KoroPaintDto mCurPaint = null;

	private boolean isAlreadyRecorded = false;

	private int mWidth, mHeight;

	private boolean isEditLocked = false;

	public FlingCanvasView(AbstractBaseActivity pActivity) {
		super(pActivity);
		mActivity = pActivity;
	}

	/**
	 * BITMAP_SCALE is 1, so the stored size equals the size given here; drawInto scales from it.
	 */
	public void initialize(int width, int height) {

		mWidth = (int) (width * BITMAP_SCALE);
		mHeight = (int) (height * BITMAP_SCALE);

		mPaintList = new ArrayList<KoroPaintDto>();

		isAlreadyRecorded = false;

		isEditLocked = false;

	}

	public void setPaintBitmap(Bitmap bmp) {
		mSrcBitmap = bmp;
	}

	/**
	 * Example: 5 strokes and count 3 after two undos; indices 4 and 3 are removed and the new
	 * stroke added, leaving 4 strokes and count 4.
	 */
	private void addPaintObj() {
		for (int i = (mPaintList.size()-1); i >= mPaintCount; i--) {
			mPaintList.remove(i);
		}

		mCurPaint = new KoroPaintDto();
		mPaintList.add(mCurPaint);

		mPaintCount++;
	}

	public boolean canUndo() {
		return mPaintCount > 0;
	}

	/**
	 * Callers check canUndo or canRedo first; these only move the count and redraw.
	 */
	public void undo() {
		mPaintCount--;
		invalidate();
	}

	public boolean canRedo() {
		return mPaintCount < mPaintList.size();
	}

	public void redo() {
		mPaintCount++;
		invalidate();
	}

	/**
	 * Drops undone strokes and locks the view; onTouchEvent then ignores all input.
	 */
	public void breakEdit() {
		for (int i = (mPaintList.size()-1); i >= mPaintCount; i--) {

			if( i >= mPaintList.size()){
				i = mPaintList.size() -1;
			}

			mPaintList.remove(i);
		}

		isEditLocked = true;
	}

	public void setAlreadyRecord () {
		isAlreadyRecorded = true;
	}

	public boolean isAlreadyRecorded() {
		return isAlreadyRecorded;
	}


	@Override
	protected void onDraw(Canvas canvas) {

		if (mSrcBitmap == null || mSrcBitmap.isRecycled()) {
			return;
		}

		// fail safe
		if (mPaintCount > mPaintList.size()) {
			// Clamps the count so the loop below cannot index past the list.
			mPaintCount = mPaintList.size();
		}

		for (int i = 0; i < mPaintCount; i++) {
			KoroPaintDto paint = mPaintList.get(i);

			Rect src = new Rect(0, 0, mSrcBitmap.getWidth(), mSrcBitmap.getHeight());

			for (Rect dest : paint.getDestList()) {
				// Each stamp draws the whole bitmap stretched into its rectangle with the stroke's
				// paint.
				canvas.drawBitmap(mSrcBitmap, src, dest, paint.getBitmapPaint());
			}
		}

		super.onDraw(canvas);
	}


	private void onTouchDown(float x, float y) {

		if (mSrcBitmap == null || mSrcBitmap.isRecycled()) {
			return;
		}

		addPaintObj();

		// Centers the first stamp on the touch point; getWidth()/2 is integer division.
		float left = x - mSrcBitmap.getWidth()/2;
		float top = y - mSrcBitmap.getHeight()/2;

		Rect dest = new Rect((int)left, (int)top,
				(int)left +mSrcBitmap.getWidth(), (int)top + mSrcBitmap.getHeight());
		mCurPaint.getDestList().add(dest);

		mX = x;
        mY = y;

	}

	private void onTouchMove(float x, float y) {

		if (mSrcBitmap == null || mSrcBitmap.isRecycled()) {
			return;
		}

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		// Moves smaller than one bitmap on both axes are ignored and mX/mY stay put, so small
		// moves add up until a full step is reached.
		if (dx < mSrcBitmap.getWidth() && dy < mSrcBitmap.getHeight()) {
			return;
		}

		float left = mX - mSrcBitmap.getWidth()/2;
		float top = mY - mSrcBitmap.getHeight()/2;

		boolean isReachedH = false;
		boolean isReachedV = false;

		// Steps stamps from the last center toward the touch point until either moved axis reaches
		// or passes it. The last center becomes the new mX/mY.
		while (true) {
			isReachedH = false;
			isReachedV = false;

			// check h
			if (x < mX) {
				isReachedH = left + mSrcBitmap.getWidth()/2 <= x;
			} else {
				isReachedH = left + mSrcBitmap.getWidth()/2 >= x;
			}

			// check v
			if (y < mY) {
				isReachedV = top + mSrcBitmap.getHeight()/2 <= y;
			} else {
				isReachedV = top + mSrcBitmap.getHeight()/2 >= y;
			}

			// if reach touch position then finish
			if ((isReachedH && dx != 0) || (isReachedV && dy != 0)) {
				mX = left + mSrcBitmap.getWidth()/2;
				mY = top + mSrcBitmap.getHeight()/2;
				break;
			}

			float plusH = mSrcBitmap.getWidth();
			if (x > mX) {
				plusH = mSrcBitmap.getWidth();
			} else {
				plusH = -mSrcBitmap.getWidth();
			}

			float plusV = mSrcBitmap.getHeight();
			if (y > mY) {
				plusV = mSrcBitmap.getHeight();
			} else {
				plusV = -mSrcBitmap.getHeight();
			}

			// Scales the step on the shorter axis by dy/dx or dx/dy, relative to the bitmap size,
			// so stamps follow the line toward the touch point.
			float axisDominance = mSrcBitmap.getHeight()*dx - mSrcBitmap.getWidth()*dy;
			if (axisDominance < 0 && dy != 0) {
				plusH = (plusH*dx/dy);
			} else if (axisDominance > 0 && dx != 0) {
				plusV = (plusV*dy/dx);
			}

			left += plusH;
			top += plusV;

			Rect dest = new Rect((int)left, (int)top,
					(int)left +mSrcBitmap.getWidth(), (int)top +mSrcBitmap.getHeight());
			mCurPaint.getDestList().add(dest);

		}
	}

	private void onTouchUp(float x, float y) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isEditLocked) {
			return false;
		}

		float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

            	onTouchDown(x, y);
                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
            	onTouchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            	onTouchUp(x, y);
                invalidate();
                // Each finished stroke tells the activity to clear its history from now and
                // refresh its history buttons.
                save();
                break;
        }

		return true;
	}

	private void save() {
		mActivity.clearHistoryFromNow();
		mActivity.refreshHistoryButtonStatus();
	}

	public List<KoroPaintDto> getPaintList() {
		return mPaintList;
	}

	public int getPaintCount() {
		return mPaintCount;
	}

	/**
	 * Example: a view width of 500 drawn into 1000 gives scaleW 2, so a stamp at left 10 lands at
	 * 20, with the bitmap stretched into the scaled rectangle.
	 */
	public void drawInto(Canvas canvas, int inWidth, int inHeight) {

		float scaleW = (float) inWidth / (float) mWidth;
		float scaleH = (float) inHeight / (float) mHeight;

		for (int i = 0; i < mPaintCount; i++) {
			KoroPaintDto paint = mPaintList.get(i);

			Rect src = new Rect(0, 0, mSrcBitmap.getWidth(), mSrcBitmap.getHeight());

			for (Rect dest : paint.getDestList()) {

				// scale
				Rect midRect = new Rect(dest);

				midRect.top = (int) (midRect.top*1.0f*scaleH);
				midRect.bottom = (int) (midRect.bottom*1.0f*scaleH);
				midRect.left = (int) (midRect.left*1.0f*scaleW);
				midRect.right = (int) (midRect.right*1.0f*scaleW);

				canvas.drawBitmap(mSrcBitmap, src, midRect, paint.getBitmapPaint());
			}
		}

	}

	/**
	 * Recycles the bitmap, after which onDraw and the touch handlers return early, and drops all
	 * strokes.
	 */
	public void destroy() {
		if (mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
			mSrcBitmap.recycle();
			mSrcBitmap = null;
		}

		this.clear();

		System.gc();
	}

	public void clear() {
		if (mPaintList != null) {
			mPaintList.clear();
		}
		mPaintCount = 0;
	}

	public void clearOld() {
		// Returns early when nothing is undone or when every stroke is undone, so a fully undone
		// list is kept for redo.
		if (mPaintCount == 0 || mPaintCount >= mPaintList.size()) {
			return ;
		}

		for (int i = (mPaintList.size()-1); i >= mPaintCount; i--) {
			mPaintList.remove(i);
		}
	}


}
