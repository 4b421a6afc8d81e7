/*
 * Lays its children out side by side, one layout-width apart, and shows one at a time by
 * scrolling, with m_nCurScreen as the page index. Drags scroll directly within the page range. On
 * release a Scroller animates to the next, previous or nearest page, and computeScroll steps that
 * animation frame by frame. onInterceptTouchEvent takes a gesture from the children once it moves
 * sideways past the touch slop. In projection mode drawing is mirrored, and horizontal finger
 * motion and velocity are negated in onTouchEvent.
 */
package com.rensanix.driverassister.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动分页的布局：子视图并排，每页一屏宽。
 * 横向滑动或快速滑动翻一页并通知OnViewChangeListener，轻点通知OnScrollViewClickListener。
 * 投影模式下整个布局左右镜像绘制，用于挡风玻璃反射。
 */
public class MyScrollLayout extends ViewGroup
{
	/**
	 * Fling threshold in pixels per second, as the tracker is read with
	 * computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;
	
	private Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private int m_nCurScreen = 0;
	/**
	 * 0 means every child is a page; a positive value caps the page count, e.g. 3 with 5 children
	 * gives 3 pages.
	 */
	private int m_nPageSize = 0;
	private float m_fLastMotionX;
	private float m_fDownX;
	private float m_fDownY;
	private boolean m_bDragging = false;
	private boolean m_bProjection = false;
	private int m_nTouchSlop;
	private OnViewChangeListener m_onViewChangeListener;
	private OnScrollViewClickListener m_onScrollViewClickListener;
	
	public MyScrollLayout(Context context)
	{
		this(context, null);
	}
	
	public MyScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get the layout's own specs, so each is as wide as one page.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		// Re-aligns on each measure, so a width change keeps the current page in view and a
		// setPosition made while getWidth() was still 0 takes effect; e.g. page 2 at 800 px
		// scrolls to 1600.
		scrollTo(m_nCurScreen * getMeasuredWidth(), 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, e.g. 800 to 1600 for child 1 at width 800.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (m_bProjection)
		{
			canvas.save();
			// The canvas is already offset by the scroll here, so the flip pivots on the centre of
			// the visible page, not of the first child; save and restore keep the flip out of
			// later drawing.
			canvas.scale(-1, 1, getScrollX() + getWidth() / 2f, getHeight() / 2f);
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		else
		{
			super.dispatchDraw(canvas);
		}
	}
	
	public void setPageSize(int nPageSize)
	{
		m_nPageSize = nPageSize;
	}
	
	private int getPageCount()
	{
		return m_nPageSize > 0 ? Math.min(m_nPageSize, getChildCount()) : getChildCount();
	}
	
	/**
	 * 直接跳到指定页，不通知
	 */
	public void setPosition(int index)
	{
		// With no children the upper bound is -1 and the max turns it into 0; no animation runs
		// and no listener is called.
		m_nCurScreen = Math.max(0, Math.min(index, getPageCount() - 1));
		scrollTo(m_nCurScreen * getWidth(), 0);
	}
	
	/**
	 * 滑动到指定页并通知页面变化
	 */
	public void snapToScreen(int whichScreen)
	{
		whichScreen = Math.max(0, Math.min(whichScreen, getPageCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0)
			m_scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		m_nCurScreen = whichScreen;
		invalidate();
		// The listener is told even when the page did not change.
		if (m_onViewChangeListener != null)
			m_onViewChangeListener.OnViewChange(m_nCurScreen);
	}
	
	@Override
	public void computeScroll()
	{
		if (m_scroller.computeScrollOffset())
		{
			scrollTo(m_scroller.getCurrX(), m_scroller.getCurrY());
			// Keeps frames coming until the Scroller reports the animation done.
			postInvalidate();
		}
	}
	
	public void SetOnViewChangeListener(OnViewChangeListener listener)
	{
		m_onViewChangeListener = listener;
	}
	
	public void SetOnScrollViewClickListener(OnScrollViewClickListener listener)
	{
		m_onScrollViewClickListener = listener;
	}
	
	public void SetProjection(boolean bProjection)
	{
		m_bProjection = bProjection;
		invalidate();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_fDownX = m_fLastMotionX = ev.getX();
			m_fDownY = ev.getY();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the page mid-scroll.
			m_bDragging = !m_scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only sideways movement from the down point counts; vertical drags stay with the
			// children.
			if (Math.abs(ev.getX() - m_fDownX) > m_nTouchSlop)
				m_bDragging = true;
			break;
		default:
			break;
		}
		return m_bDragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_velocityTracker == null)
			m_velocityTracker = VelocityTracker.obtain();
		m_velocityTracker.addMovement(event);
		// 投影模式下画面镜像，手指方向也随之反向
		float x = m_bProjection ? -event.getX() : event.getX();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!m_scroller.isFinished())
				m_scroller.abortAnimation();
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			m_fLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward the next page; the
			// clamp stops at the first and last page, e.g. 3 pages at 800 px allow 0 to 1600.
			int deltaX = (int) (m_fLastMotionX - x);
			m_fLastMotionX = x;
			int maxX = (getPageCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
			// Measured on raw coordinates, so mirroring does not affect what counts as a tap.
			boolean bTap = Math.abs(event.getX() - m_fDownX) <= m_nTouchSlop
					&& Math.abs(event.getY() - m_fDownY) <= m_nTouchSlop;
			m_velocityTracker.computeCurrentVelocity(1000);
			float velocityX = m_velocityTracker.getXVelocity() * (m_bProjection ? -1 : 1);
			// A tap notifies the click listener and only settles back to the current page.
			// Otherwise a fling right past SNAP_VELOCITY goes back a page, a fling left goes
			// forward, and a slow release snaps to the nearest page, e.g. scrollX 1300 at width
			// 800 gives (1300 + 400) / 800 = page 2. Math.max guards a zero width.
			if (bTap)
			{
				if (m_onScrollViewClickListener != null)
					m_onScrollViewClickListener.OnScrollViewClick();
				snapBack();
			}
			else if (velocityX > SNAP_VELOCITY && m_nCurScreen > 0)
				snapToScreen(m_nCurScreen - 1);
			else if (velocityX < -SNAP_VELOCITY && m_nCurScreen < getPageCount() - 1)
				snapToScreen(m_nCurScreen + 1);
			else
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			// The tracker is returned here, and a fresh one is obtained on the next event.
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			m_bDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles back without telling the page listener.
			snapBack();
			m_bDragging = false;
			break;
		default:
			break;
		}
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}
	
	private void snapBack()
	{
		// Unlike snapToScreen, this never changes the page or calls the listener.
		int delta = m_nCurScreen * getWidth() - getScrollX();
		if (delta != 0)
		{
			m_scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
	}
}
