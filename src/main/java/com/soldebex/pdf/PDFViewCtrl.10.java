package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.pdf.controls.FindTextOverlay;
import viewer.render.core.RenderManager;
import viewer.render.core.TileItem;
import viewer.render.core.TileManager;
import viewer.render.core.pool.RectPool;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup{

	public static boolean debugEnabled = false;
	public static boolean debugLogging = false;
	public float fitZoomScale;
	public ViewEventListener eventListener;
	public ExternalAnnotManager annotManager;
	public int mLayoutMode;
	public float mWheelX;
	public float mWheelY;
	public boolean mIsDrawingEnabled;
	public Bitmap backBuffer;
	public PointF lastTouchPoint;
	public boolean isRightToLeft;
	public final Lock renderLock;
	public final Lock renderLock2;
	public SparseArray<android.graphics.Rect> pageRects;
	public Set<Long> mPendingObjects;
	public int canvasWidth;
	public int canvasHeight2;
	public int tilingWidth;
	public int tilingHeight;
	public int edgeOffsetX;
	public int horizontalOffset;
	public int edgeOffsetY;
	public int cachedVerticalOffset;
	public double mZoomRatio;
	public boolean hasPendingScroll;
	public boolean mIsDrawing;
	public boolean isCanvasCacheEnabled;
	public android.graphics.Rect mClipRect;
	public android.graphics.Rect mTempRect;
	public android.graphics.Rect clipBounds;
	public android.graphics.Rect mBoundsRect;
	public android.graphics.Rect mVisibleRect;
	public RectF mTouchRect;
	public RectF dstRectF;
	public RectF mSelectionRect;
	public final PageChangeHandler drawHandler;
	public final ViewUpdateHandler viewUpdateHandler;
	public final RenderUpdateHandler renderUpdateHandler;
	public final FindTextHandler findTextHandler;
	public boolean isLayoutPending;
	public boolean mIsLaidOut;
	public boolean doubleTapZoomPending;
	public boolean isAnimating;
	public int currentPage3;
	public int mOpenPageCount;
	public boolean mIsRendering;
	public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
	public double minZoom;
	public double maxZoom;
	public DrawListener externalDrawListener;
	public double fitZoom;
	public double currentZoom;
	public double currentFitZoom;
	public PagePresentationMode presentationMode;
	public TileManager.Tile[] mTiles;
	public List<Integer> mPageIndices;
	public int firstVisiblePage;
	public Paint pagePaint;
	public int mLastPageRendered;
	public Paint annotPaint;
	public Paint borderPaint;
	public Paint borderPaint2;
	public Paint borderPaintTwo;
	public Paint backgroundPaint2;
	public PDFDoc pdfDoc;
	public TileManager tileManager;
	public OverScroller scroller;
	public OverScroller horizontalScroller;
	public OverScroller zoomScroller;
	public Matrix pageMatrix;
	public Matrix inverseMatrix;
	public RectF mDrawRect;
	public RectF dstRect;
	public boolean edgeEffectsEnabled;
	public PageLayoutInfo pageLayout;
	public RenderManager mDocRenderer;
	public boolean mIsDrawingComplete;
	public DownloadManager docState;

	public interface Task {
		void run();
	}

	/**
	 * Checks the progress of the running text search.
	 */
	public static final class FindTextHandler extends Handler {

		/**
		 * The weak reference means a pending message does not keep the view alive. Messages
		 * arriving after the view is collected are ignored.
		 */
		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {

			PDFViewCtrl ctrl = this.ctrlRef.get();

			if (ctrl != null && ctrl.findTextOverlay != null) {

				// The fraction is scaled and truncated to a whole percent, e.g. 0.429 gives 42.
				int progress = (int) ((float) GetFindTextProgress(ctrl.nativeCtrl) * 100.0F);

				if (progress >= 0){
					Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
				}
			}

		}

		public FindTextHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Forwards the first action of a completed action vector to the action listener.
	 */
	public static final class ActionCompletedHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null && ctrl.actionListener != null){
				Object obj = msg.obj;
				if (obj instanceof Vector<?>){
					@SuppressWarnings("unchecked")
					Vector<Action> vec = (Vector<Action>)obj;
					// Only the first action is forwarded, and an empty vector would throw here.
					Action action = vec.elementAt(0);
					ctrl.actionListener.onActionCompleted(action);
				}
			}

		}
		public ActionCompletedHandler(PDFViewCtrl view) {
			this.ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Forwards area change messages to all registered area listeners.
	 */
	public static final class PageRenderHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null && ctrl.mAreaListeners != null){
				Object obj = msg.obj;
				if (obj instanceof Vector)
				{
					Vector<?> vec = (Vector<?>) obj;
					// The vector must hold, in order, an Integer page, an int[] chunk, an Integer
					// area code and an Integer total count. Any other layout fails on these casts.
					int page = (Integer)vec.elementAt(0);
					int[] firstChunk = (int[])vec.elementAt(1);
					int areaCode = (Integer)vec.elementAt(2);
					int totalChunks = (Integer)vec.elementAt(3);
					for (RenderListener listener : ctrl.mAreaListeners)
						listener.onAreaChanged(page, firstChunk, areaCode, totalChunks);
				}
			}

		}

		public PageRenderHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Notifies the event listener of a custom event.
	 */
	public static final class CustomEventHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {

			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null) {
				ViewEventListener listener = ctrl.eventListener;
				if (listener != null) {
					// The custom event is always forwarded as null.
					listener.onCustomEvent(null);
				}
			}

		}

		public CustomEventHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Notifies the event listener that a single tap has been confirmed.
	 */
	public static final class SingleTapHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {

			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null) {
				ViewEventListener listener = ctrl.eventListener;
				if (listener != null) {
					listener.onPostSingleTapConfirmed();
				}
			}

		}

		public SingleTapHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	public interface ViewCallback {
		void invoke();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (pdfDoc == null)
			return;

		// The flag records whether renderLock is still held. It is cleared right after the
		// explicit unlock below, so the finally block unlocks only when an exception escaped
		// first, and the lock is never released twice.
		boolean releaseLock = false;

		try {
			renderLock.lock();
			releaseLock = true;

			// When a page edge is reached, scroll coordinates are made relative to the current
			// page. The offset is refreshed only with the canvas cache enabled; otherwise the last
			// stored offset is reused.
			boolean isVerticalLayout = isVerticalLayout(presentationMode);
			int currentCanvasId = getCurCanvasId();
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			if (isPageEdgeReached()) {
				if (isVerticalLayout) {
					if (isCanvasCacheEnabled)
						cachedVerticalOffset = getPageScrollOffset(currentCanvasId);
					scrollY -= cachedVerticalOffset;
				} else {
					if (isCanvasCacheEnabled)
						horizontalOffset = getPageScrollOffset(currentCanvasId);
					scrollX -= horizontalOffset;
				}
			}

			int renderingModel = mDocRenderer.getRenderMode();
			// In render mode 2, cached page rectangles are returned to the pool and removed, so
			// later passes cannot draw from them.
			if (renderingModel == 2) {
				docState.showProgress();
				// give the cached page rectangles back to the pool
				for (int pageNum : mPageIndices) {
					android.graphics.Rect pageRect = pageRects.get(pageNum, null);
					if (pageRect != null) {
						RectPool.getInstance().release(pageRect);
						pageRects.remove(pageNum);
					}
				}
			}

			if (!canDrawPages()) {
				// Only one message 0 is queued at a time, so repeated draws do not flood the
				// handler.
				if (!mIsLaidOut && !drawHandler.hasMessages(0))
					drawHandler.sendEmptyMessage(0);
			}

			int count = 0;
			TileManager.Tile tile = tileManager.getTile(currentCanvasId);

			if (tile == null && !isContinuousLayout(presentationMode)) {
				final int startIndex = getCurCanvasId();
				// request this tile so it gets rendered
				if (tileManager.getTile(startIndex) == null) {
					tileManager.requestTile(startIndex);
				}
				tile = tileManager.getTile(currentCanvasId);
			}

			if (tile != null) {
				// At most one tile is collected here, so count is 0 or 1.
				mTiles[count++] = tile;
			}

			boolean macroTile = false;
			// A sliding layout draws the current page plus its neighbours. Full-resolution tiles
			// are added only while the tile manager is not paused.
			if (PageLayoutInfo.isSliding(pageLayout)) {
				macroTile = true;
				int curPage = PageLayoutInfo.getSlidePage(pageLayout);

				if (PageLayoutInfo.useVisiblePage(pageLayout)) {
					curPage = isVerticalLayout ? getCurrentPageNumber() : getPageAtCenter();
				}

				boolean drawn = drawThumbnailForCanvas(canvas, curPage, !mIsLaidOut);
				if (!tileManager.isPaused())
					drawFullResTile(canvas, curPage);

				if (PageLayoutInfo.hasPreviousPage(pageLayout, curPage, curPage)) {
					int previousPage = PageLayoutInfo.getPreviousPage(pageLayout, curPage);
					drawn |= drawThumbnailForCanvas(canvas, previousPage, !mIsLaidOut);
					if (!tileManager.isPaused())
						drawFullResTile(canvas, previousPage);
				}

				if (PageLayoutInfo.hasNextPage(pageLayout, curPage, curPage)) {
					int nextPage = PageLayoutInfo.getNextPage(pageLayout, curPage);
					drawn |= drawThumbnailForCanvas(canvas, nextPage, !mIsLaidOut);
					if (!tileManager.isPaused())
						drawFullResTile(canvas, nextPage);
				}
				// If no thumbnail was drawn for any of the up to three pages, the document state
				// is told that none was drawn.
				if (!drawn)
					DownloadManager.setThumbnailDrawn(docState, false);
			}

			double[] rect;
			int i;
			int dx = 0;
			int dy = 0;
			if (isPageEdgeReached()) {
				if (isVerticalLayout(presentationMode)) {
					if (isCanvasCacheEnabled)
						cachedVerticalOffset = getPageScrollOffset(currentCanvasId);
					dy = cachedVerticalOffset;
				} else {
					if (isCanvasCacheEnabled)
						horizontalOffset = getPageScrollOffset(currentCanvasId);
					dx = horizontalOffset;
				}
			}

			// Once laid out, all tiles are drawn, and the page rectangles are cleared so the loop
			// below rebuilds them from the current clip.
			if (mIsLaidOut) {
				drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
				pageRects.clear();
			}

			// Render mode 1 skips the per-tile loop entirely and draws from thumbnails and the
			// back buffer instead.
			if (renderingModel == 1)
				count = 0;

			for (i = 0; i < count; i++) {
				tile = mTiles[i];
				boolean drawnToCanvas = false;
				// Both a paused tile manager and a sliding layout skip per-page drawing. Because
				// the check below also requires !macroTile, only the paused case leads to a full
				// drawTiles call.
				if (!tileManager.isPaused() && !macroTile) {
					mClipRect.set(scrollX, scrollY, canvasWidth + scrollX, canvasHeight2 + scrollY);

					if (mIsLaidOut) {
						// Once laid out, items are drawn shifted by the negative scroll, and this
						// replaces the page-edge offset computed above.
						dx = -scrollX;
						dy = -scrollY;
					}
					rect = getPageRects(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);

					// each page takes five values: page number, left, top, right, bottom
					int len = rect.length;
					// getPageRects returns five doubles per page: page number, left, top, right
					// and bottom. A page at index j therefore spans rect[j] to rect[j + 4].
					for (int j = 0; j < len; j += 5) {
						int pageNum = (int) rect[j];
						// Adding 0.5 before the int cast rounds non-negative coordinates to the
						// nearest pixel, e.g. 10.4 gives 10 and 10.6 gives 11.
						mTempRect.set(
								(int) (rect[j + 1] + 0.5),
								(int) (rect[j + 2] + 0.5),
								(int) (rect[j + 3] + 0.5),
								(int) (rect[j + 4] + 0.5));
						clipBounds.set(mTempRect);

						if (mTempRect.intersect(mClipRect)) {
							// This converts the visible part of the page into page-local
							// coordinates. For a page whose left edge is at 100 and a clip whose
							// left edge is at 150, the bounds start at 50.
							mBoundsRect.set(
									mTempRect.left - clipBounds.left,
									mTempRect.top - clipBounds.top,
									mTempRect.right - clipBounds.left,
									mTempRect.bottom - clipBounds.top);

							int mTempRectArea = mTempRect.width() * mTempRect.height();
							int intersectArea = 0;

							for (TileItem item : tileManager.getItems(pageNum, 0)) {
								mVisibleRect.set(item.x, item.y, item.width + item.x, item.height + item.y);
								if (mVisibleRect.intersect(mBoundsRect)) {
									intersectArea = mVisibleRect.width() * mVisibleRect.height() + intersectArea;
									drawPageItem(canvas, item, dx, dy);
								}
							}
							for (TileItem item : (ArrayList<TileItem>) (ArrayList) tileManager.getOverlayItems(pageNum)) {
								mVisibleRect.set(item.x, item.y, item.width + item.x, item.height + item.y);
								if (!mPendingObjects.contains(item.id))
									drawPageItem(canvas, item, dx, dy);
							}
							// If the tile items cover less area than the visible part of the page,
							// the page still has gaps and a full drawTiles pass is needed.
							// Otherwise, once laid out, the page's position relative to the clip
							// is cached for the back-buffer pass.
							if (mTempRectArea > intersectArea) {
								drawnToCanvas = true;
							} else if (mIsLaidOut) {
								// This rectangle comes from the shared pool and is handed back in
								// render mode 2 above.
								android.graphics.Rect rect2 = RectPool.getInstance().acquire();
								rect2.set(
										clipBounds.left - mClipRect.left,
										clipBounds.top - mClipRect.top,
										clipBounds.right - mClipRect.left,
										clipBounds.bottom - mClipRect.top);
								pageRects.put(pageNum, rect2);
							}
						}
					}
				} else {
					drawnToCanvas = true;
				}
				if (!mIsLaidOut && drawnToCanvas && !macroTile) {
					drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, true);
				}
			}

			if (tile == null) {
				drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
			}

			if (!mIsLaidOut) {
				if (renderingModel == 1) {
					// renderLock2 is taken again further down while it is already held here, so it
					// must be a reentrant lock.
					renderLock2.lock();
					try {
						pagePaint.setFilterBitmap(true);
						SparseArray<RectF> vpRects = mDocRenderer.getVisiblePageRects();
						for (int i1 = 0; i1 < vpRects.size(); i1++) {
							int page = mDocRenderer.getVisiblePageRects().keyAt(i1);
							dstRectF.set(vpRects.get(page));
							Bitmap thumb = getRotatedThumbnail(page, mTouchRect);
							if (thumb != null)
								canvas.drawBitmap(thumb, null, dstRectF, pagePaint);
							else
								canvas.drawRect(dstRectF.left, dstRectF.top, dstRectF.right, dstRectF.bottom, pagePaint);

							android.graphics.Rect pageRect = pageRects.get(page);
							if (pageRect != null) {
								mSelectionRect.set(pageRect);

								// CENTER keeps the aspect ratio while mapping the cached
								// back-buffer region onto the page's on-screen rectangle.
								pageMatrix.setRectToRect(mSelectionRect, dstRectF, Matrix.ScaleToFit.CENTER);
								canvas.save();
								try {
									canvas.clipRect(dstRectF.left, dstRectF.top, dstRectF.right, dstRectF.bottom);
									renderLock2.lock();
									try {
										if (backBuffer != null)
											canvas.drawBitmap(backBuffer, pageMatrix, pagePaint);
									} finally {
										renderLock2.unlock();
									}
									if (debugEnabled) {
										Paint paint2 = borderPaint;
										// The debug border colour cycles through four paints by
										// page number modulo 4.
										if (page % 4 == 1)
											paint2 = borderPaint2;
										if (page % 4 == 2)
											paint2 = borderPaintTwo;
										if (page % 4 == 3)
											paint2 = backgroundPaint2;
										canvas.drawRect(dstRectF, paint2);
									}
								} finally {
									canvas.restore();
								}
							}
						}
						pagePaint.setFilterBitmap(false);

						// In render mode 1 every draw invalidates the view again, so redrawing
						// continues for as long as this mode is active.
						invalidateView();
					} finally {
						renderLock2.unlock();
					}
				} else {
					if (doubleTapZoomPending) {
						doubleTapZoomPending = false;
						if (eventListener != null)
							eventListener.onDoubleTapZoomAnimationEnd();
					}

					renderLock2.lock();
					try {
						if (backBuffer != null && pageRects.size() > 0) {

							int scrollX2 = getScrollX();
							int scrollY2 = getScrollY();
							RectF rectF = new RectF(scrollX2, scrollY2, canvasWidth + scrollX2, canvasHeight2 + scrollY2);

							int offsetX = 0;
							int offsetY = 0;
							boolean pagesVisible = true;

							if (isPageEdgeReached()) {
								if (isVerticalLayout(presentationMode)) {
									offsetY = getPageScrollOffset(currentPage3);
								} else {
									offsetX = getPageScrollOffset(currentPage3);
								}
								// At a page edge the back buffer is drawn only if the shifted
								// tiling area still intersects the viewport.
								pagesVisible = RectF.intersects(new RectF(offsetX, offsetY, tilingWidth + offsetX, tilingHeight + offsetY), rectF);
							}

							if (pagesVisible) {
								int lastY = 0, lastX = 0;
								// While sliding, shifting, scaling or settling, the layout offset
								// is subtracted so cached pages follow the animated position. With
								// the canvas cache enabled, the offset is made relative to the
								// page scroll offset.
								if (macroTile && (isCanvasCacheEnabled || PageLayoutInfo.isShifting(pageLayout) || PageLayoutInfo.isScaling(pageLayout) || PageLayoutInfo.isSettling(pageLayout))) {
									lastX = PageLayoutInfo.getOffsetX(pageLayout) - (isCanvasCacheEnabled ? offsetX : 0);
									lastY = PageLayoutInfo.getOffsetY(pageLayout) - (isCanvasCacheEnabled ? offsetY : 0);
								}

								// Page rectangles are queried in unshifted coordinates, and the
								// offset is added back when building dstRect.
								int left = scrollX2 - offsetX;
								int top = scrollY2 - offsetY;
								rect = getPageRects(left, top, left + canvasWidth, top + canvasHeight2);
								if (rect != null) {
									boolean drawn = false;
									int len = rect.length;
									for (int j = 0; j < len; j += 5) {
										int pageNum = (int) rect[j];
										android.graphics.Rect pageRect = pageRects.get(pageNum);
										if (pageRect != null) {
											mDrawRect.set(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
											dstRect.set((float) rect[j + 1] + offsetX - lastX, (float) rect[j + 2] + offsetY - lastY, (float) rect[j + 3] + offsetX - lastX, (float) rect[j + 4] + offsetY - lastY);
											pageMatrix.setRectToRect(mDrawRect, dstRect, Matrix.ScaleToFit.CENTER);
											canvas.save();
											try {
												if (isPageEdgeReached()) {
													if (!dstRect.intersect(new RectF(offsetX, offsetY, offsetX + tilingWidth, offsetY + tilingHeight)))
														Log.e("DRAW", "these should intersect");
												}
												canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
												renderLock2.lock();
												try {
													if (backBuffer != null)
														canvas.drawBitmap(backBuffer, pageMatrix, pagePaint);
												} finally {
													renderLock2.unlock();
												}
												if (debugEnabled) {
													Paint paint2 = borderPaint;
													if (pageNum % 4 == 1)
														paint2 = borderPaint2;
													if (pageNum % 4 == 2)
														paint2 = borderPaintTwo;
													if (pageNum % 4 == 3)
														paint2 = backgroundPaint2;
													canvas.drawRect(dstRect, paint2);
												}
											} finally {
												canvas.restore();
											}
											drawn |= RectF.intersects(rectF, dstRect);
										}
									}
									// nothing cached is on screen any more
									if (!drawn) {
										pageRects.clear();
									}
								}
							}
						}
					} finally {
						renderLock2.unlock();
					}
				}
			}

			// Edge effects are drawn only for non-continuous layouts. The scrolling axis passes
			// the live scroll value and the other axis passes the stored edge offset. A true
			// result keeps invalidating so the effect can animate.
			if (edgeEffectsEnabled && !isContinuousLayout(presentationMode)) {
				boolean onDrawEdge = false;
				if (eventListener != null) {
					if (isVerticalLayout(presentationMode)) {
						onDrawEdge = eventListener.onDrawEdgeEffects(canvas, getScrollX(), edgeOffsetY);
					} else {
						onDrawEdge = eventListener.onDrawEdgeEffects(canvas, edgeOffsetX, getScrollY());
					}
				}
				if (onDrawEdge)
					invalidateView();
			}
			// renderLock is released before the listener's onDraw runs, so listener drawing never
			// happens while this lock is held.
			renderLock.unlock();
			releaseLock = false;

			if (eventListener != null && (!canDrawPages() || mIsLaidOut)) {
				boolean save = false;
				// Once laid out, the canvas is shifted by the negative scroll before the listener
				// draws, and it is restored afterwards.
				if (mIsLaidOut) {
					canvas.save();
					canvas.translate(-getScrollX(), -getScrollY());
					save = true;
				}
				eventListener.onDraw(canvas, inverseMatrix);
				if (save)
					canvas.restore();
			}
		} catch(Exception ex){
			// Exceptions are swallowed so a failed frame does not crash drawing. Only exceptions
			// with a message are logged.
			if (ex.getMessage() != null) {
				if (debugLogging)
					logWrapper(4, "OnDraw Error: " + ex.getMessage(), getCallerLine(true));
				else
					Log.e("PDFNet", "onDraw Error: " + ex.getMessage());
			}
		} finally {
			if (releaseLock) {
				renderLock.unlock();
			}
		}

	}
}
