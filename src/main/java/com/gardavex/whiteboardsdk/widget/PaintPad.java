/*
 * A custom Android View that turns single-finger touches into whiteboard actions (pen,
 * highlighter, eraser, line, arrow, rectangle, ellipse, text and a selection tool), renders them
 * into an off-screen bitmap, and reports finished actions through a sync callback. Each touch
 * point is kept as a fraction of the background rect m_rcBK and as a control point scaled so the
 * height spans 960 units and the width 960*width/height; drawing converts control points back to
 * fractions and then to pixels. Remote actions arrive through updatePaintData into mFilesData and
 * are redrawn into mBufferBitmap; while a local touch is in progress that redraw is deferred until
 * touch up. setDrawSize must run with a positive size before drawing, since it creates the buffers
 * and sets the m_rcBK every conversion divides by. Two-finger gestures pan and zoom through
 * PaintPadMoveInterface.
 */
package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.sdk.OnFaceShareControl;
import com.gardavex.whiteboardsdk.listener.sdk.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.ColorUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Almost all state is held in public fields that collaborators set directly or through the setters
 * near the end. The zoom and selection paths call mWhiteBoard and mPaintPadView without a null
 * check, so setWhiteBoardView and setPaintPadView are expected to run before those gestures.
 */
public class PaintPad extends View {
	/**
	 * Holds the id most recently generated by initTL_PadAction or onInsertText, which is then
	 * embedded in the new action's actionId.
	 */
	public String UUID;
	/**
	 * Shared by every action; resetPaint or getArrowPath reconfigures it before each draw, because
	 * earlier actions leave an xfermode, path effect, alpha or fill style on it.
	 */
	public Paint           mPaint;
	/**
	 * The action being built by the current gesture. Pen and shape tools set it to null on touch
	 * up. The select tool keeps the selection rectangle here, and onDraw paints it over the buffer
	 * while isReal is true.
	 */
	public TL_PadAction m_tl_CurrentPadAction = null;
	/**
	 * 当前工具类型
	 */
	public ToolsType m_nActionMode         = ToolsType.defaule;
	/**
	 * 当前工具类型
	 */
	public ToolsType mCurrent_nActionMode = ToolsType.defaule;
	/**
	 * 缓存Bitmap
	 */
	public Bitmap  mBufferBitmap;

	/**
	 * 缓存画布
	 */
	public Canvas                   mBufferCanvas;
	/**
	 * Set only through setContext; onChangeActionPen redraws only when it is non-null.
	 */
	public Context                  mContext;
	/**
	 * CLEAR mode for the eraser, so its stroke clears buffer pixels to transparent rather than
	 * painting a colour.
	 */
	public Xfermode                 mXferModeClear;
	/**
	 * When non-empty, localPaintActions and the remote redraw methods draw only base data and
	 * actions whose virtualWbId equals this id.
	 */
	public String                   mVirtualWbId;
	/**
	 * 服务端数据渲染缓存Bitmap
	 */
	public Bitmap                   mBufferBitmapCache;
	/**
	 * Canvas over mBufferBitmapCache; remotePaintActions draws here first and then copies the
	 * result onto mBufferBitmap in one step.
	 */
	public Canvas                   mBufferCanvasCache;
	/**
	 * 画椭圆矩形区域
	 */
	public RectF ovalrect = new RectF();
	/**
	 * 填充模式
	 */
	public boolean m_bActionfill = true;
	/**
	 * 画笔宽度
	 */
	public int     m_nPenWidth   = 10;
	/**
	 * 画笔颜色
	 */
	public int     m_nPenColor   = 0xFF5AC9FA;
	/**
	 * Drawing size from setDrawSize; -1 means unset, and updatePaintData and updateCacheData
	 * return early while either is -1. Every control-space conversion uses 960 / m_nOldHeight *
	 * m_nOldWidth as the x scale.
	 */
	public int     m_nOldWidth   = -1;
	public int     m_nOldHeight  = -1;
	/**
	 * 背景rc
	 */
	public RectF   m_rcBK        = new RectF();
	/**
	 * True from a touch down inside m_rcBK until the finger lifts. While it is true,
	 * updatePaintData stores new data but defers the redraw.
	 */
	public volatile boolean isDraw        = false;
	/**
	 * Marks a redraw deferred by updatePaintData during a touch; OnTouchUp sees it and calls
	 * updateCacheData.
	 */
	public volatile boolean isRemoteData  = false;
	/**
	 * When true, onDraw also draws m_tl_CurrentPadAction straight onto the view canvas, on top of
	 * the buffer. onBufferDraw copies its isPaint argument here.
	 */
	public boolean isReal        = false;
	/**
	 * 服务端数据
	 */
	public CopyOnWriteArrayList<TL_PadAction> mFilesData        = new CopyOnWriteArrayList<>();
	/**
	 * Receives the pixel end point of each finished action once, and whether a selection exists
	 * (drawSelectBrush).
	 */
	public OnPaintPadActionUp                 mPaintPadActionUp;
	/**
	 * Touches fall through to View while this is null; it supplies the whiteboard id, file id and
	 * page stored in each new action.
	 */
	public ShareDoc           mShareDoc;
	/**
	 * Laser pointer position in percent of m_rcBK; onDraw paints it above everything else while it
	 * is non-null.
	 */
	public LaserPenBean       mLaserPenBean = null;
	public OnTextEventListener     onTextEventListener;

	/**
	 * 当前选中绘制数据
	 */
	public ArrayList<TL_PadAction> moveData = new ArrayList<>();
	/**
	 * Board id read on each select touch down; under brush control only actions whose fromId
	 * equals it can be selected.
	 */
	public String                  selfID;
	/**
	 * Dashed effect, 10 px on and 6 px off, used for every selection outline.
	 */
	public PathEffect              pathEffect   = new DashPathEffect(new float[]{10, 6}, 0);
	public WhiteBoardView          mWhiteBoard;
	/**
	 * Receives event 1 with a finished action and event 2 with the JSON offsets of a dragged
	 * selection.
	 */
	public OnFaceShareControl m_iSync;
	/**
	 * Position of the last touch down. Select drags overwrite it on every move, so each move
	 * yields a per-event delta; shape tools compare it with the up position for the 2 px
	 * threshold.
	 */
	public float                  downX;
	public float                  downY;
	/**
	 * True when the select touch down hit a single action, which is then dragged alone.
	 */
	public boolean                mDrawChoose            = false;
	/**
	 * True when the select touch down landed inside the bounds of an existing marquee selection,
	 * so every selected action moves together.
	 */
	public boolean                mMultiDrawChoose       = false;
	/**
	 * Becomes true once a select drag actually moves; only then does touch up send offsets through
	 * m_iSync.
	 */
	public boolean                mOffsetMove            = false;
	// 手势Mode
	public static final int MODE_DRAG = 1;
	public static final int MODE_ZOOM = 2;
	/**
	 * Only OnTouchDown (MODE_DRAG) and OnTouchPointerDown (MODE_ZOOM) assign this; OnTouchMove and
	 * OnTouchUp act only when the mode matches the pointer count.
	 */
	public             int mode      = 0;// 初始状态
	/**
	 * Finger positions stored at the second pointer down; pan distances during zoom are measured
	 * from these, not from the previous event.
	 */
	public             float downX1, downY1, downX2, downY2;
	/**
	 * oldDist is the finger spacing at pointer down, and moveDist the spacing on the current move;
	 * their difference drives the zoom.
	 */
	public             double      oldDist, moveDist;
	public PaintPadView            mPaintPadView;
	public PaintPadMoveInterface   mPaintPadMoveInterface;
	/**
	 * Set by setScale; the default tool pans in OnTouchMove only while this is positive.
	 */
	public float                   mScale                 = 1.0f;
	/**
	 * setScale is called with values clamped to SCALE_MIN..SCALE_MAX during pinch zoom.
	 */
	public static final float SCALE_MAX = 3.0f;
	public static final float SCALE_MIN = 1.f;
	public OnEditTextInputControl  mEditTextInputControl;
	public Paint                   mLaserPenPaint;
	/**
	 * Recreated on every laser draw, because its centre follows the pointer.
	 */
	public RadialGradient radialGradient;
	/**
	 * Guards remotePaintActions1 against a nested redraw; sum counts calls that arrive while one
	 * is running.
	 */
	public boolean                 isRemoteDraw           = false;
	public int   sum  = 0;
	/**
	 * textX and textY hold the pending text position from insertText; setCompleteText treats (0,0)
	 * as no pending text.
	 */
	public float textX = 0.0f;// 插入文本左下角x坐标
    public float textY = 0.0f; // 插入文本左下角y坐标


	public void setmEditTextInputControl(OnEditTextInputControl mEditTextInputControl) {
		this.mEditTextInputControl = mEditTextInputControl;
	}

	/**
	 * Every constructor ends in the three-argument one, which calls super and init.
	 */
	public PaintPad(Context context) {
		this(context,null);
		init();
	}

	public PaintPad(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		init();
	}

	/**
	 * Replays paintActions through paintPad.remotePaintActions; both fields must be set before run
	 * is called.
	 */
	class RemoteRunnable implements Runnable{

		public CopyOnWriteArrayList<TL_PadAction> paintActions;
		public PaintPad paintPad;

		@Override
		public void run() {
			paintPad.remotePaintActions(paintActions);
		}
	}

	public PaintPad(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();

	}


	/**
	 * Only the laser paint gets its final settings here; mPaint is reconfigured for every action
	 * at draw time.
	 */
	private void init() {
		setFocusable(false);

		mPaint = new Paint();
		mXferModeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mLaserPenPaint = new Paint();
		mLaserPenPaint.setStrokeJoin(Paint.Join.ROUND);//设置外边缘
		mLaserPenPaint.setStrokeCap(Paint.Cap.ROUND);//形状
		mLaserPenPaint.setAntiAlias(true);
		mLaserPenPaint.setDither(true);



	}

	/**
	 * 设置Bitmap
	 */
	private void initBuffer() {
		// 缓存bitmap清理
		mBufferBitmap = null;
		mBufferCanvas = null;
		mBufferBitmapCache = null;
		mBufferCanvasCache = null;

		// The bitmaps are created only after setDrawSize has stored a positive size; otherwise all
		// four buffer fields stay null.
		if (m_nOldWidth > 0 && m_nOldHeight > 0) {
			// The config has an alpha channel, which eraseColor(TRANSPARENT) and the eraser's
			// CLEAR mode rely on to leave transparent pixels.
			mBufferBitmap = Bitmap.createBitmap(m_nOldWidth, m_nOldHeight, Bitmap.Config.ARGB_4444);
			mBufferCanvas = new Canvas(mBufferBitmap);
			mBufferBitmapCache = Bitmap.createBitmap(m_nOldWidth, m_nOldHeight, Bitmap.Config.ARGB_4444);
			mBufferCanvasCache = new Canvas(mBufferBitmapCache);
		}
	}

	/**
	 * Stores the latest laser position and schedules a redraw with postInvalidate, which may be
	 * called off the UI thread.
	 */
	public void onChangeActionPen(LaserPenBean laserPenBean) {
		mLaserPenBean = laserPenBean;
		if (mContext != null) {
			postInvalidate();// 直接画笔
		}

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Checks run in this order: without a tool or document the event goes to View; when the
	 * whiteboard forbids drawing the event is consumed and dropped; with the default tool on an
	 * interactive document that courseware may handle, false is returned so the touch reaches
	 * views below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_nActionMode == null || mShareDoc == null) {
			return super.onTouchEvent(event);
		}
		if (!isCanDraw()) {
			return true;
		}

		if (m_nActionMode == ToolsType.defaule && CHDocumentUtil.isInteractiveDocument(mShareDoc) && isCanHandleCourseware()) {
			return false;
		}
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				return OnTouchDown(event);// 第一个手指触摸屏幕

			case MotionEvent.ACTION_POINTER_DOWN:

				return OnTouchPointerDown(event);// 触点另一点

			case MotionEvent.ACTION_UP:

				return OnTouchUp(event);

			case MotionEvent.ACTION_POINTER_UP:

				return OnTouchPointerUp(event);

			case MotionEvent.ACTION_MOVE:

				return OnTouchMove(event);

			default:

				break;
		}
		return false;
	}

	/**
	 * With no whiteboard attached, courseware handling is treated as not allowed.
	 */
	private boolean isCanHandleCourseware() {
		if (mWhiteBoard != null) {
			return mWhiteBoard.isCanHandleCourseWare();
		}
		return false;
	}

	/**
	* 判断当前移动状态　和移动距离
	*/
	public boolean OnTouchMove(MotionEvent event) {
		float op_x, op_y;
		PointF tempNormalPointF = null;

		// 单点触屏 移动绘制
		if (mode == MODE_DRAG && event.getPointerCount() == 1) {
			op_x = event.getX();
			op_y = event.getY();
			// The default tool never draws: a single-finger drag pans the view through toMove
			// instead.
			if (mScale > 0 && m_nActionMode == ToolsType.defaule) {
				return toMove(event.getX(), event.getY());
			}
			switch (m_nActionMode) {
			case defaule:
				break;
			case markerPen:// 铅笔
			case nitePen: {// 荧光笔
				// If the touch down fell outside m_rcBK no action exists yet, so the first move
				// inside starts one here.
				if (m_tl_CurrentPadAction != null) {
					tempNormalPointF = relativePoint(op_x, op_y);
					m_tl_CurrentPadAction.points.add(tempNormalPointF);
					WhithXY(m_tl_CurrentPadAction, tempNormalPointF);
					// Redrawing the whole growing path into the buffer on every move would stack
					// the highlighter's translucent strokes; with true it is drawn only live in
					// onDraw, and committed to the buffer on touch up.
					if (m_nActionMode == ToolsType.nitePen) {
						onBufferDraw(m_tl_CurrentPadAction, true);
					} else {
						onBufferDraw(m_tl_CurrentPadAction, false);
					}

				} else {
					initTL_PadAction(op_x, op_y);
				}
			}
				break;
			case arrowLine:// 箭头
			case line: // 直线
			case rectangle_solid:// 填充矩形
			case rectangle_hollow:// 空心矩形
			case circle_solid:// 填充椭圆
			case circle_hollow:// 空心椭圆
				// Shapes keep only their first control point while moving; the live end goes to
				// endPoint through WhithXYPointF and is drawn live (true), so each frame replaces
				// the last preview.
				if (m_tl_CurrentPadAction != null) {
					tempNormalPointF = relativePoint(op_x, op_y);
					m_tl_CurrentPadAction.startPoint = tempNormalPointF;
					if (Math.abs(op_x - downX) > 2 || Math.abs(op_y - downY) > 2) {// 移动距离小于2就不画
						WhithXYPointF(m_tl_CurrentPadAction, tempNormalPointF);
						onBufferDraw(m_tl_CurrentPadAction, true);
					}
				} else {
					initTL_PadAction(op_x, op_y);
				}
				break;
			// The eraser draws straight into the buffer on every move, since CLEAR must remove
			// buffer pixels to have any effect.
			case eraser: {// 橡皮檫
				if (m_tl_CurrentPadAction != null) {
					tempNormalPointF = relativePoint(op_x, op_y);
					m_tl_CurrentPadAction.points.add(tempNormalPointF);
					WhithXY(m_tl_CurrentPadAction, tempNormalPointF);
					onBufferDraw(m_tl_CurrentPadAction, false);
				} else {
					initTL_PadAction(op_x, op_y);
				}
			}
				break;
			case text: {
				break;
			}
			case select: {// 手型获取
				moveChooseBrush(op_x, op_y);
			}
				break;
			default:
				break;
			}
		} else if (mode == MODE_ZOOM && event.getPointerCount() == 2) {// 多点触摸
			// Pinch handling runs only when the whiteboard allows scaling and translation.
			if(mWhiteBoard.isScaleTranslation()){
				float x1 = event.getX(0);
				float x2 = event.getX(1);
				float y1 = event.getY(0);
				float y2 = event.getY(1);
				//获取当前手指移动距离
				double curxDist = x1 - downX1;
				double curxDist1 = x2 - downX2;
				double curyDist = y1 - downY1;
				double curyDist1 = y2 - downY2;
				if (mPaintPadView.getScaleX() > SCALE_MIN) {//大于一倍时才拖动放大的页面
					// Pans by the mean of both fingers' displacement, e.g. fingers moved +20 and
					// +40 px in x give moveBy(-30, ...), and only while the view is zoomed above
					// 1x.
					float moveX = (float) (curxDist / 2 + curxDist1 / 2);
					float moveY = (float) (curyDist / 2 + curyDist1 / 2);
					if (mPaintPadMoveInterface != null) {
						mPaintPadMoveInterface.moveBy(-moveX, -moveY);
					}
				}
				//缩放
				moveDist = spacing(event);
				// The change in finger spacing relative to the view width is added to the current
				// scale: width 1000, spacing 200 to 300 px gives +0.1, so 1.0 becomes 1.1, clamped
				// to [1, 3].
				double mDistDelta = moveDist - oldDist;
				double sca = (mDistDelta / mPaintPadView.getWidth());
				float scaleX = (float) (mPaintPadView.getScaleX() + sca);
				if(scaleX < SCALE_MIN){
					setScale(SCALE_MIN);
				}else if(scaleX > SCALE_MAX){
					setScale(SCALE_MAX);
				}else {
					setScale(scaleX);
				}
			}

		}

		return true;
	}

	/**
	 * Control-space width (960*w/h) divided by m_rcBK's pixel width. After setDrawSize m_rcBK
	 * spans the full width, so this is 960/h, e.g. 0.889 for h = 1080; stored line widths and text
	 * sizes are divided by it to get pixels.
	 */
	public float penWidthRatio() {
		return (960f/m_nOldHeight*m_nOldWidth)/m_rcBK.width();
	}

	/**
	 * On select touch up: reports whether anything is selected. After a marquee drag, the selected
	 * bounds are merged into one outline padded by 1 px, with pageIndex 1 so the fill is
	 * transparent, or the marquee is dropped when nothing was hit. After dragging a selection,
	 * offsets are sent as event 2.
	 */
	private void upChooseBursh(float op_x, float op_y) {

		if (mPaintPadActionUp != null) {
			if (moveData.size() > 0) {
				mPaintPadActionUp.drawSelectBrush(true);
			} else {
				mPaintPadActionUp.drawSelectBrush(false);
			}
		}
		if (!mMultiDrawChoose && !mDrawChoose) {// 框选
			if (m_tl_CurrentPadAction != null) {
				//合并选中数据的边界，并绘制出来
				if (moveData != null && moveData.size() > 0) {
					m_tl_CurrentPadAction.bounds.setEmpty();
					for (TL_PadAction tl_padAction : moveData) {
						m_tl_CurrentPadAction.bounds.union(tl_padAction.bounds);
					}
					m_tl_CurrentPadAction.bounds.left -= 1;
					m_tl_CurrentPadAction.bounds.top -= 1;
					m_tl_CurrentPadAction.bounds.right += 1;
					m_tl_CurrentPadAction.bounds.bottom += 1;
					m_tl_CurrentPadAction.pageIndex = 1;
					onBufferDraw(m_tl_CurrentPadAction, true);
				} else {
					m_tl_CurrentPadAction = null;
					invalidate();
				}
			}
		} else {
			if (mOffsetMove) {
				//手型移动回调，更新服务端数据
				if (m_iSync != null&&moveData.size()>0) {
					Object paintData = getoffsetData();
					if (paintData != null) {
						m_iSync.onFaceShareEvent(2,paintData);
					}

				}
			}

		}

	}

	/**
	 * Handles a select-tool move in one of three modes: dragging a marquee selection, dragging one
	 * chosen action, or drawing a new marquee.
	 */
	private void moveChooseBrush(float op_x, float op_y) {
		//选中之后的移动手势
        float movex = op_x - downX;
        float movey = op_y - downY;
        // Any non-zero delta marks the gesture as a real move, which upChooseBursh needs before it
        // sends offsets.
        if (Math.abs(movex) > 0 || Math.abs(movey) > 0){
            mOffsetMove = true;
        }
		if (mMultiDrawChoose) {//选中多条数据
			// downX/downY are replaced each move, so movex/movey are the delta since the previous
			// event; the marquee outline and every shadowed action's position move by that delta,
			// then mFilesData is redrawn.
			downX = op_x;
			downY = op_y;
			if (m_tl_CurrentPadAction != null) {
				//绘制数据移动
				m_tl_CurrentPadAction.bounds.left += movex;
				m_tl_CurrentPadAction.bounds.top += movey;
				m_tl_CurrentPadAction.bounds.right += movex;
				m_tl_CurrentPadAction.bounds.bottom += movey;
			}
			if (moveData.size() > 0) {
				for (TL_PadAction tl_padAction : moveData) {
					if (tl_padAction.hasShadow) {
						chooseEndXY(tl_padAction,movex, movey);
					}

				}
				localPaintActions();
			}
		} else if (mDrawChoose) {//当前选中一条数据
			downX = op_x;
			downY = op_y;
			if (moveData.size() > 0) {
				TL_PadAction padAction = moveData.get(0);
				chooseEndXY(padAction,movex, movey);
			}
			localPaintActions();
		} else {//框选多条数据
			// pageIndex 2 gives the marquee a translucent fill. Its rect is normalised from the
			// down point to the finger, so dragging up or left works, and the selection is
			// recomputed from scratch on every move by a bounds intersection test.
			if (m_tl_CurrentPadAction != null) {
				m_tl_CurrentPadAction.pageIndex = 2;
				m_tl_CurrentPadAction.bounds.setEmpty();
				//矩形
				m_tl_CurrentPadAction.bounds.left = Math.min(downX, op_x);
				m_tl_CurrentPadAction.bounds.top = Math.min(downY, op_y);
				m_tl_CurrentPadAction.bounds.right = Math.max(downX, op_x);
				m_tl_CurrentPadAction.bounds.bottom = Math.max(downY, op_y);

				if (mFilesData.size() > 0) {
					resetData(mFilesData);
					moveData.clear();
					for (TL_PadAction tl_padAction : mFilesData) {
						// Under brush control only actions drawn by this board (fromId equal to
						// selfID) can be marquee-selected; otherwise any intersecting action is.
						if (mWhiteBoard.isBrushControl() && !TextUtils.isEmpty(selfID) && !TextUtils.isEmpty(tl_padAction.fromId)) {//进行选中选择校验
							if (selfID.equals(tl_padAction.fromId)) {
								if (tl_padAction.bounds.intersects(m_tl_CurrentPadAction.bounds.left, m_tl_CurrentPadAction.bounds.top, m_tl_CurrentPadAction.bounds.right, m_tl_CurrentPadAction.bounds
										.bottom)) {//判断是否选中
									tl_padAction.hasShadow = true;
									tl_padAction.clipRect.set(tl_padAction.bounds);
									moveData.add(tl_padAction);
								}

							}
						} else {
							if (tl_padAction.bounds.intersects(m_tl_CurrentPadAction.bounds.left, m_tl_CurrentPadAction.bounds.top, m_tl_CurrentPadAction.bounds.right, m_tl_CurrentPadAction.bounds
									.bottom)) {//判断是否选中
								tl_padAction.hasShadow = true;
								tl_padAction.clipRect.set(tl_padAction.bounds);
								moveData.add(tl_padAction);
							}

						}

					}
					// isReal lets onDraw paint the marquee over the freshly redrawn buffer.
					isReal = true;
					localPaintActions();
				} else {
					onBufferDraw(m_tl_CurrentPadAction, true);
				}

			}
		}
	}

	/**
	 * 累加选中数据的偏移量
	 */
	private void chooseEndXY(TL_PadAction tl_padAction, float movex, float movey) {
		// Converts a pixel delta into control units and adds it to the action's position.
		// setDrawSize puts m_rcBK at (0,0), so subtracting left/top leaves the delta unchanged.
		// Example w = 1920, h = 1080: ratio 1706.67; movex 96 becomes 96/1920*1706.67 = 85.33
		// units.
		double ratio = 960.0 / m_nOldHeight * m_nOldWidth;
		double relativeX = (movex - m_rcBK.left) / m_rcBK.width();
		double relativeY = (movey - m_rcBK.top) / m_rcBK.height();
		PointF position = tl_padAction.position;
		position.x += (float) (ratio * relativeX);
		position.y += (float) (relativeY * 960.0);
	}

	/**
	 * Distance between the first two pointers, e.g. (0,0) and (3,4) gives 5; 0 for any other
	 * pointer count.
	 */
	private double spacing(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return Math.sqrt(x * x + y * y);
		} else {
			return 0;
		}
	}

	/**
	 * Clears the stored pinch positions and isDraw; mode stays MODE_ZOOM, so later single-finger
	 * moves neither draw nor pan until the next touch down.
	 */
	private boolean OnTouchPointerUp(MotionEvent event) {
		if (mode == MODE_ZOOM&&event.getPointerCount() == 2) {

			downX1 = 0;
			downY1 = 0;
			downX2 = 0;
			downY2 = 0;
		}
		isDraw = false;
		return true;
	}

	public boolean OnTouchUp(MotionEvent event) {
		float op_x, op_y;
		PointF tempNormalPointF = null;
		// Single-finger release in draw mode commits or discards the action built since touch
		// down.
		if (mode == MODE_DRAG & event.getPointerCount() == 1) {// 单点触屏拖动绘画
			op_x = event.getX();
			op_y = event.getY();
			switch (m_nActionMode) {
			case markerPen:// 铅笔
			case nitePen: // 荧光笔
			case eraser:
			{// 橡皮檫

				if (m_tl_CurrentPadAction != null) {

					tempNormalPointF = relativePoint(op_x, op_y);
					m_tl_CurrentPadAction.points.add(tempNormalPointF);
					// deleted arms the one-time end-point report made on the next draw, and seq is
					// set just past the kit's syncTime.
					m_tl_CurrentPadAction.deleted = true;
					m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.syncTime + 1;
					WhithXY(m_tl_CurrentPadAction, relativePoint(op_x, op_y));
					//只画第一个点无效
					if (m_tl_CurrentPadAction.points.size() > 2) {
						// Committed into the buffer and sent only with more than two points, so a
						// tap with no move, which gives one down and one up point, is discarded.
						onBufferDraw(m_tl_CurrentPadAction, false);
						if (m_iSync != null) {
							m_iSync.onFaceShareEvent(1, m_tl_CurrentPadAction);
						}

					}
					m_tl_CurrentPadAction = null;

				}

			}
				break;
			case select:
				upChooseBursh(op_x, op_y);
				break;
			case arrowLine:// 箭头
			case line: // 直线
			case rectangle_solid:// 填充矩形
			case rectangle_hollow:// 空心矩形
			case circle_solid:// 填充椭圆
			case circle_hollow:// 空心椭圆
				if (m_tl_CurrentPadAction != null) {
					tempNormalPointF = relativePoint(op_x, op_y);
					m_tl_CurrentPadAction.startPoint = tempNormalPointF;
					m_tl_CurrentPadAction.deleted = true;
					m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.syncTime + 1;
					// For shapes this second WhithXY call appends the width/height offset, leaving
					// controlPoints as [corner, size].
					WhithXY(m_tl_CurrentPadAction, relativePoint(op_x, op_y));
					if (Math.abs(op_x - downX) > 2 || Math.abs(op_y - downY) > 2) {// 移动距离小于2就不画
						onBufferDraw(m_tl_CurrentPadAction, false);
						if (m_iSync != null) {
							m_iSync.onFaceShareEvent(1, m_tl_CurrentPadAction);
						}

					}
					m_tl_CurrentPadAction = null;

				}
				break;
			default:
				// Other tools, text included, only drop the current action; text is committed
				// through setCompleteText.
				m_tl_CurrentPadAction = null;
				break;
			}
			isDraw = false;
			// Remote data that arrived during the touch is drawn now that the finger is up.
			if (isRemoteData)
			{
				updateCacheData();
			}

		}
		return true;
	}

	/**
	 * Any additional finger switches to zoom mode; positions and spacing are recorded only when
	 * exactly two fingers are down.
	 */
	public boolean OnTouchPointerDown(MotionEvent event) {
		mode = MODE_ZOOM;
		if (event.getPointerCount() == 2) {
			downX1 = event.getX(0);
			downY1 = event.getY(0);
			downX2 = event.getX(1);
			downY2 = event.getY(1);
			oldDist = spacing(event);
		}
		return true;
	}

	/**
	 * 初始新的绘制类型
	 */
	private void initTL_PadAction(float op_x, float op_y) {
		// Builds a fresh action from the current tool, pen colour, fill flag and document page;
		// its actionId combines the new id with the file id and page.
		m_tl_CurrentPadAction = new TL_PadAction();
		//获取Tools UUID
		UUID = Tools.generateUuid();
		m_tl_CurrentPadAction.whiteboardId = mShareDoc.getSourceInstanceId();
		m_tl_CurrentPadAction.partRoomId = mShareDoc.getFileId();
		m_tl_CurrentPadAction.page = String.valueOf(mShareDoc.getCurrentPage());
		m_tl_CurrentPadAction.fromId = GardaVexRoomManage.getInstance().getBoardId();
		m_tl_CurrentPadAction.toolType = m_nActionMode;
		m_tl_CurrentPadAction.actionId = UUID + "###_SharpsChange_" + m_tl_CurrentPadAction.partRoomId + "_" + m_tl_CurrentPadAction
				.page;
		// Pen width scaled by 60/100 and divided by penWidthRatio, with a floor of 1. Example: pen
		// 10 at h = 1080 gives 6 / 0.889 = 6.75, stored as 6.
		double lineWidth = (double) m_nPenWidth * 1.0 * 60 / 100 / penWidthRatio();
		if (lineWidth <= 1) {
			m_tl_CurrentPadAction.lineWidth = 1;
		}else {
            m_tl_CurrentPadAction.lineWidth = (int) lineWidth;
        }
		// The highlighter keeps the pen's RGB but gets alpha 80, through ColorUtils' ARGB string
		// and Color.parseColor.
		if (m_nActionMode == ToolsType.nitePen) {// 荧光笔
			Integer[] rgb = ColorUtils.toRgb(m_nPenColor);
			String code = ColorUtils.toArgbString(80, rgb[0], rgb[1], rgb[2]);
			m_tl_CurrentPadAction.color = Color.parseColor(code);
		} else {
			m_tl_CurrentPadAction.color = m_nPenColor;
		}
		m_tl_CurrentPadAction.filled = m_bActionfill;
		PointF relativePointF = relativePoint(op_x, op_y);
		m_tl_CurrentPadAction.points.add(relativePointF);
		WhithXY(m_tl_CurrentPadAction, relativePointF);
	}

	/**
	 * 执行绘制
	 */
	public boolean OnTouchDown(MotionEvent event) {
		// The down point is recorded before the bounds test, so later moves use it. Touches
		// outside m_rcBK are consumed without starting an action or setting isDraw.
		mode = MODE_DRAG;
		downX = event.getX();
		downY = event.getY();
		if (event.getX() < m_rcBK.left || event.getX() > m_rcBK.right || event.getY() < m_rcBK.top || event.getY() > m_rcBK.bottom) {
			return true;
		}
		isDraw = true;
		switch (m_nActionMode) {
		case markerPen:// 铅笔
		case nitePen: // 荧光笔
		case eraser: //橡皮擦
		case arrowLine:// 箭头
		case line: // 直线
		case rectangle_solid:// 填充矩形
		case rectangle_hollow:// 空心矩形
		case circle_solid:// 填充椭圆
		case circle_hollow:// 空心椭圆
			//当前操作前缀操作
			initTL_PadAction(downX, downY);
			break;
		case select:// 手型
			downChooseBrush(downX, downY);
			break;
		case text:
			insertText(downX, downY);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Starts a select gesture. A press inside an existing multi-selection starts a group drag;
	 * otherwise hit-testing picks a single action, and if none is picked a new marquee starts.
	 */
	private void downChooseBrush(float op_x, float op_y) {
		selfID = GardaVexRoomManage.getInstance().getBoardId();
		mOffsetMove = false;
		mMultiDrawChoose = false;
		//通过点击位置进行拖动判断
		if (m_tl_CurrentPadAction!=null&&moveData.size() > 0 && m_tl_CurrentPadAction.bounds.contains(op_x, op_y)) {
			// clipRect records each action's bounds at the start of this drag; getoffsetData later
			// compares it with rect and bounds.
			for (TL_PadAction tl_padAction : moveData) {
				if (tl_padAction.hasShadow) {
					tl_padAction.clipRect.set(tl_padAction.bounds);
				}
			}

			mMultiDrawChoose = true;
		} else {
			mDrawChoose = false;
			if (mFilesData.size() > 0) {
				resetData(mFilesData);
				moveData.clear();
				// Scanning from the end tests the last-drawn, topmost action first; the loop stops
				// at the first action containing the point, even if brush control then refuses to
				// select it.
				for (int i = mFilesData.size()-1;i>=0; i--) {
					TL_PadAction action = mFilesData.get(i);
					if (action.bounds.contains(op_x,op_y)) {
						{
							// Under brush control only actions whose fromId equals this board id can
							// be selected. initTL_PadAction stores the board id in fromId.
							if (mWhiteBoard.isBrushControl()) {//进行选中选择校验
								if (!TextUtils.isEmpty(selfID) && !TextUtils.isEmpty(action.fromId)) {
									if (selfID.equals(action.fromId)) {
										action.hasShadow = true;
										action.clipRect.set(action.bounds);
										mDrawChoose = true;
										moveData.add(action);
									}
								}
							}else{
								action.hasShadow = true;
								action.clipRect.set(action.bounds);
								mDrawChoose = true;
								moveData.add(action);
							}

						}
						break;
					}

				}

				localPaintActions();
			}

			// With nothing hit, an empty marquee with pageIndex 0 starts; moveChooseBrush
			// stretches it.
			if (!mDrawChoose) {
				m_tl_CurrentPadAction = new TL_PadAction();
				m_tl_CurrentPadAction.bounds = new RectF();
				m_tl_CurrentPadAction.toolType = m_nActionMode;
				m_tl_CurrentPadAction.color = m_nPenColor;
				m_tl_CurrentPadAction.pageIndex = 0;
			}
		}

	}

	/**
	 * Clears the selection flag on every action, so the next draw shows no dashed outline.
	 */
	private void resetData(CopyOnWriteArrayList<TL_PadAction> mFilesData) {
		for (TL_PadAction tl_padAction : mFilesData) {
			tl_padAction.hasShadow = false;
		}
	}

	//拖动画布
	private boolean toMove(float op_x, float op_y) {
		// Pans by the negative displacement from the touch-down point; downX is not updated here,
		// so each call passes the total displacement so far.
		if (mPaintPadMoveInterface != null) {
			mPaintPadMoveInterface.moveBy(-(op_x - downX), -(op_y - downY));
		}

		return true;
	}

	// 绑定缓存Play
	public void onBufferDraw(TL_PadAction tl_padAction, boolean isPaint) {
		// isPaint false draws the action permanently into the buffer now; true only records isReal
		// so onDraw shows it live on top of the buffer.
		if (mBufferBitmap == null) {
			initBuffer();
		}
		isReal = isPaint;
		if (tl_padAction != null && !isReal) {
			PaintPadAction(tl_padAction, mBufferCanvas);
		}

		invalidate();
	}


	/**
	 * Commits typed text as a finished action at a pixel position: it is drawn into the buffer and
	 * sent as event 1 immediately. Its lineWidth is the raw pen size, which the text case later
	 * uses as the font size in control units.
	 */
	public void onInsertText(String content, float op_x, float op_y) {
		m_tl_CurrentPadAction = new TL_PadAction();
		UUID = Tools.generateUuid();
		m_tl_CurrentPadAction.whiteboardId = mShareDoc.getSourceInstanceId();
		m_tl_CurrentPadAction.partRoomId = mShareDoc.getFileId();
		m_tl_CurrentPadAction.page = String.valueOf(mShareDoc.getCurrentPage());
		m_tl_CurrentPadAction.fromId = GardaVexRoomManage.getInstance().getBoardId();
		m_tl_CurrentPadAction.actionId = UUID + "###_SharpsChange_" + m_tl_CurrentPadAction.partRoomId + "_" + m_tl_CurrentPadAction
				.page;
		m_tl_CurrentPadAction.toolType = ToolsType.text;
		m_tl_CurrentPadAction.lineWidth = m_nPenWidth;
		m_tl_CurrentPadAction.color = m_nPenColor;
		m_tl_CurrentPadAction.filled = m_bActionfill;
		m_tl_CurrentPadAction.points = new ArrayList<PointF>();
		m_tl_CurrentPadAction.points.add(relativePoint(op_x, op_y));
		WhithXY(m_tl_CurrentPadAction, relativePoint(op_x, op_y));
		m_tl_CurrentPadAction.text = content;
		m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.syncTime + 1;
		onBufferDraw(m_tl_CurrentPadAction, false);
		if (m_iSync!= null) {
			m_iSync.onFaceShareEvent(1,m_tl_CurrentPadAction);
		}
		m_tl_CurrentPadAction = null;
	}
	/**
	 * 按比例缩放
	 */
	private void WhithXY(TL_PadAction padaction, PointF point) {
		// Turns a fractional point into control units: x*960*w/h and y*960. With w = 1920, h =
		// 1080, (0.5, 0.5) becomes (853.3, 480). For shapes the first call stores that corner and
		// the second stores the offset to it: (0.75, 0.75) gives (1280, 720) - (853.3, 480) =
		// (426.7, 240).
		double ratio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
		// 正方形、矩形、椭圆，填充与不填充
		if (padaction.toolType == ToolsType.rectangle_hollow || padaction.toolType == ToolsType.rectangle_solid || padaction.toolType == ToolsType.circle_hollow || padaction.toolType == ToolsType.circle_solid) {
			if (padaction.controlPoints.size() == 0) {// 设置第一个点
				PointF point2 = new PointF();
				point2.x = (float) (point.x * ratio);
				point2.y = (float) (point.y * 960.0);
				padaction.controlPoints.add(point2);
			} else {// 设置第二个点
				PointF point2 = new PointF();// 起始点
				PointF point3 = new PointF();// 宽高
				point2.x = (float) (padaction.controlPoints.get(0).x / ratio * ratio);
				point2.y = (float) (padaction.controlPoints.get(0).y / 960.0 * 960.0);
				point3.x = (float) (point.x * ratio) - point2.x;
				point3.y = (float) (point.y * 960.0) - point2.y;
				padaction.controlPoints.add(point3);
			}
		} else if (padaction.toolType == ToolsType.text){
			PointF point2 = new PointF();
			point2.x = (float) (point.x * ratio);
			point2.y = (float) (point.y * 960.0);
			padaction.controlPoints.add(point2);
		} else {
			PointF point2 = new PointF();
			point2.x = (float) (point.x * ratio);
			point2.y = (float) (point.y * 960.0);
			padaction.controlPoints.add(point2);
		}
	}


	/**
	 * Live counterpart of WhithXY, used during moves: it overwrites endPoint instead of appending.
	 * Shapes store the offset from the first control point, lines the absolute end, and
	 * UnWhithXYLine reads this while only one control point exists.
	 */
	private void WhithXYPointF(TL_PadAction padaction, PointF point) {
		double ratio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
		// 正方形、矩形、椭圆，填充与不填充
		if (padaction.toolType == ToolsType.circle_solid ||
				padaction.toolType == ToolsType.circle_hollow ||
				padaction.toolType == ToolsType.rectangle_solid ||
				padaction.toolType == ToolsType.rectangle_hollow) {
				PointF point2 = new PointF();// 起始点
				PointF point3 = new PointF();// 宽高
				point2.x = (float) (padaction.controlPoints.get(0).x / ratio * ratio);
				point2.y = (float) (padaction.controlPoints.get(0).y / 960.0 * 960.0);
				point3.x = (float) (point.x * ratio) - point2.x;
				point3.y = (float) (point.y * 960.0) - point2.y;
				padaction.endPoint = point3;
		} else {// 设置第二个点
			PointF point2 = new PointF();
			point2.x = (float) (point.x * ratio);
			point2.y = (float) (point.y * 960.0);
			padaction.endPoint = point2;
		}
	}

	/**
	 * 根据绘图类型进绘图处理
	 */
	public void PaintPadAction(TL_PadAction tl_padAction, Canvas canvas) {
		// Draws one action. Each case rebuilds the pixel geometry from control points at the
		// current size, records rect before applying the drag offset from position and bounds
		// after it, draws a dashed outline when selected, and makes the one-time end-point report.
		if (tl_padAction.toolType == null) {
			return;
		}
		// 特殊操作指令不绘制
		if (!TextUtils.isEmpty(tl_padAction.eventType)) {
			if (tl_padAction.eventType.equals("clearAll") || tl_padAction.eventType.equals("move_event")) {
				return;
			}

		}

		switch (tl_padAction.toolType)// 根据类型进行绘制
		{
			case line: {// 直线
					// UnWhithXYLine refills points with two fractions; a null result means there
					// is not yet a second point to draw.
					if (UnWhithXYLine(tl_padAction) == null) return;
					List<PointF> pointFS = tl_padAction.points;
					PointF startPoint = null;
					PointF endPoint = null;
					if (pointFS.size() == 2) {
						startPoint = unRelativePoint(pointFS.get(0));
						endPoint = unRelativePoint(pointFS.get(1));
					}
					if (startPoint == null || endPoint == null) return;

					resetPaint(tl_padAction);
					tl_padAction.path.reset();
					tl_padAction.path.moveTo(startPoint.x, startPoint.y);
					tl_padAction.path.lineTo(endPoint.x, endPoint.y);
					// rect is the unmoved area and bounds the area after the offset; bounds drives
					// hit tests and selection, and getoffsetData compares the two.
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.rect);
					tl_padAction.path.offset(offsetPaintX(tl_padAction), offsetPaintY(tl_padAction));
					canvas.drawPath(tl_padAction.path, mPaint);
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.bounds);
					if (tl_padAction.hasShadow) {
						mPaint.setStrokeWidth(2);
						mPaint.setPathEffect(pathEffect);
						canvas.drawRect(tl_padAction.bounds, mPaint);
					}
					if (mPaintPadActionUp != null) {
						// deleted is used as a one-shot flag: it is set on touch up, and the first
						// draw afterwards clears it and reports the end point once. Actions with
						// drawToNoteBook set never report.
						if (tl_padAction.deleted && !tl_padAction.drawToNoteBook) {
							tl_padAction.deleted = false;
							mPaintPadActionUp.drawActionUp(endPoint, tl_padAction.fromId);
						}
					}
				}
				break;
			case markerPen: // 铅笔
			case nitePen: { // 荧光笔
				resetPaint(tl_padAction);
				// filled is false for the highlighter (see setToolsType), and the paint alpha is
				// then forced to 80, overriding the color's own alpha.
				if (!tl_padAction.filled) {// 荧光笔
					mPaint.setAlpha(80);
				}
				// points are regenerated from controlPoints on each draw, so strokes follow size
				// changes and moves.
				tl_padAction.points.clear();
				for (int i = 0; i < tl_padAction.controlPoints.size(); i++) {
					tl_padAction.points.add(UnWhithXYLinePath(tl_padAction.controlPoints.get(i)));
				}
				tl_padAction.path.reset();
				// With one or two points a zero-length segment is drawn, which the round cap
				// renders as a dot at the first point.
				if (tl_padAction.points.size() <= 2) {
					PointF point = unRelativePoint(tl_padAction.points.get(0));
					tl_padAction.path.moveTo(point.x, point.y);
					tl_padAction.path.lineTo(point.x, point.y);
				} else {
					getMarkPenPath(tl_padAction);
				}
				getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.rect);
				tl_padAction.path.offset(offsetPaintX(tl_padAction), offsetPaintY(tl_padAction));
				canvas.drawPath(tl_padAction.path, mPaint);
				getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.bounds);
				if (tl_padAction.hasShadow) {
					mPaint.setStrokeWidth(2);
					mPaint.setAlpha(255);
					mPaint.setPathEffect(pathEffect);
					canvas.drawRect(tl_padAction.bounds, mPaint);
				}
				if (mPaintPadActionUp != null) {
					if (tl_padAction.deleted && !tl_padAction.drawToNoteBook) {
						tl_padAction.deleted = false;
						List<PointF> controlPoints = tl_padAction.controlPoints;
						// The reported point is the last control point in pixels, without the drag
						// offset.
						PointF lastPoint = unRelativePoint(UnWhithXYLinePath(controlPoints.get(controlPoints.size() - 1)));
						mPaintPadActionUp.drawActionUp(new PointF(lastPoint.x, lastPoint.y), tl_padAction.fromId);
					}
				}
			}
				break;
			case eraser:{// 橡皮擦
					resetPaint(tl_padAction);
					mPaint.setXfermode(mXferModeClear);
					tl_padAction.points.clear();
					for (int i = 0; i < tl_padAction.controlPoints.size(); i++) {
						tl_padAction.points.add(UnWhithXYLinePath(tl_padAction.controlPoints.get(i)));
					}
					tl_padAction.path.reset();
					if (tl_padAction.points.size() <= 2) {
						PointF point = unRelativePoint(tl_padAction.points.get(0));
						tl_padAction.path.moveTo(point.x, point.y);
						tl_padAction.path.lineTo(point.x, point.y);
					} else {
						getMarkPenPath(tl_padAction);
					}
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.rect);
					tl_padAction.path.offset(offsetPaintX(tl_padAction), offsetPaintY(tl_padAction));
					canvas.drawPath(tl_padAction.path, mPaint);
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.bounds);
					if (tl_padAction.hasShadow) {
						// The paint is reset before the outline so it does not inherit CLEAR and
						// erase the outline.
						resetPaint(tl_padAction);
						mPaint.setStrokeWidth(2);
						mPaint.setAlpha(255);
						mPaint.setPathEffect(pathEffect);
						canvas.drawRect(tl_padAction.bounds, mPaint);
					}

				}
				break;

		case circle_solid:// 填充椭圆
            case circle_hollow:// 空心椭圆
            case rectangle_hollow:// 空心矩形
            case rectangle_solid:// 填充矩形
				{
					if (UnWhithXYLine(tl_padAction) == null) return;
					List<PointF> pointFS = tl_padAction.points;
					PointF startPoint = null;
					PointF endPoint = null;
					if (pointFS.size() == 2) {
						startPoint = unRelativePoint(pointFS.get(0));
						endPoint = unRelativePoint(pointFS.get(1));
					}
					if (startPoint == null || endPoint == null) return;

					resetPaint(tl_padAction);
					// filled is the fill flag for shapes: true for solid, false for hollow
					// tools.
					if (tl_padAction.filled) {
						mPaint.setStyle(Paint.Style.FILL);// 填充式
					}
					tl_padAction.path.reset();
					// Coincident corners give a zero-length path, drawn as a dot, since an empty
					// oval or rect would draw nothing.
					if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
						tl_padAction.path.moveTo(startPoint.x, startPoint.y);
						tl_padAction.path.lineTo(startPoint.x, startPoint.y);
					} else {
						// Min/max ordering lets the shape be dragged in any direction from its
						// corner.
						ovalrect.setEmpty();
						ovalrect.left = Math.min(startPoint.x, endPoint.x);
						ovalrect.top = Math.min(startPoint.y, endPoint.y);
						ovalrect.right = Math.max(startPoint.x, endPoint.x);
						ovalrect.bottom = Math.max(startPoint.y, endPoint.y);
						if (tl_padAction.toolType == ToolsType.circle_hollow || tl_padAction.toolType == ToolsType.circle_solid) {// 椭圆
							tl_padAction.path.addOval(ovalrect, Path.Direction.CW);
						} else {// 其它
							tl_padAction.path.addRect(ovalrect, Path.Direction.CW);
						}

					}
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.rect);
					tl_padAction.path.offset(offsetPaintX(tl_padAction), offsetPaintY(tl_padAction));
					canvas.drawPath(tl_padAction.path, mPaint);
					getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.bounds);
					if (tl_padAction.hasShadow) {
						mPaint.setStrokeWidth(2);
						mPaint.setStyle(Paint.Style.STROKE);// 描边式
						mPaint.setPathEffect(pathEffect);
						canvas.drawRect(tl_padAction.bounds, mPaint);
					}
					if (mPaintPadActionUp != null) {
						if (tl_padAction.deleted && !tl_padAction.drawToNoteBook) {
							// The report point pairs the end point's x with the start point's y.
							PointF sPointF = new PointF();
							sPointF.x = endPoint.x;
							sPointF.y = startPoint.y;
							tl_padAction.deleted = false;
							mPaintPadActionUp.drawActionUp(sPointF, tl_padAction.fromId);
						}
					}

				}
                break;
            case text: {// 文字
                // Font size is lineWidth / penWidthRatio, e.g. 10 at h = 1080 gives 11.25 px.
                if (UnWhithXYText(tl_padAction) == null) return;
                List<PointF> pointFS = tl_padAction.points;
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(tl_padAction.color);
                textPaint.setTextSize(tl_padAction.lineWidth / penWidthRatio());
                PointF startPoint = null;
                startPoint = unRelativePoint(pointFS.get(0));
                canvas.save();//保存Canvas画布
                StaticLayout staticLayout = null;//换行梳理
                if (startPoint == null) {
                    break;
                }
                if (canvas.getWidth() > startPoint.x) {
                    // A positive forcedWidth holds a wrap width in control space, converted to
                    // pixels. Otherwise text wraps at the right edge of the canvas, or at full
                    // width if it starts past that edge.
                    if (tl_padAction.forcedWidth > 0) {
                        staticLayout = new StaticLayout(tl_padAction.text, textPaint, (int) (tl_padAction.forcedWidth / penWidthRatio()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//换行操作
                    } else {
                        staticLayout = new StaticLayout(tl_padAction.text, textPaint, (int) (canvas.getWidth() - startPoint.x), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//换行操作
                    }

                } else {
                    staticLayout = new StaticLayout(tl_padAction.text, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//换行操作
                }
                float offsetPaintX = offsetPaintX(tl_padAction);
                float offsetPaintY = offsetPaintY(tl_padAction);
                // StaticLayout draws from its own origin, so the canvas is moved to the text's
                // start plus the drag offset and restored afterwards.
                canvas.translate(startPoint.x + offsetPaintX, startPoint.y + offsetPaintY);//换行需要定位
                staticLayout.draw(canvas);
                canvas.restore();
                if (tl_padAction.bounds == null) {
                    tl_padAction.bounds = new RectF();
                }
                tl_padAction.bounds.setEmpty();
                tl_padAction.rect.setEmpty();
                // rect and bounds share the layout's height plus 1 px padding; the width is the
                // measured single-line width, or the layout width when the text wraps.
                tl_padAction.rect.left = tl_padAction.bounds.left = startPoint.x - 1;
                tl_padAction.rect.top = tl_padAction.bounds.top = startPoint.y - 1;
                tl_padAction.rect.bottom = tl_padAction.bounds.bottom = startPoint.y + staticLayout.getHeight() + 1;
                float measureText = textPaint.measureText(tl_padAction.text);
                if (measureText > staticLayout.getWidth()) {// 多行
                    tl_padAction.rect.right = tl_padAction.bounds.right = startPoint.x + staticLayout.getWidth() - 1;
                } else {
                    // 单行
                    tl_padAction.rect.right = tl_padAction.bounds.right = startPoint.x + measureText + 1;
                }
                // Only bounds receives the drag offset; rect stays at the unmoved position,
                // matching the other cases.
                tl_padAction.bounds.left += offsetPaintX;
                tl_padAction.bounds.top += offsetPaintY;
                tl_padAction.bounds.right += offsetPaintX;
                tl_padAction.bounds.bottom += offsetPaintY;
                if (tl_padAction.hasShadow) {
                    resetPaint(tl_padAction);
                    mPaint.setStrokeWidth(2);
                    mPaint.setPathEffect(pathEffect);
                    canvas.drawRect(tl_padAction.bounds, mPaint);
                }
                if (mPaintPadActionUp != null) {
                    if (tl_padAction.deleted && !tl_padAction.drawToNoteBook) {
                        tl_padAction.deleted = false;
                        mPaintPadActionUp.drawActionUp(startPoint, tl_padAction.fromId);
                    }
                }
            }
				break;
			case arrowLine: {// 箭头
				if (UnWhithXYLine(tl_padAction) == null) return;
				List<PointF> pointFS = tl_padAction.points;
				PointF startPoint = null;
				PointF endPoint = null;
				if (pointFS.size() == 2) {
					startPoint = unRelativePoint(pointFS.get(0));
					endPoint = unRelativePoint(pointFS.get(1));
				}
				if (startPoint == null || endPoint == null) return;

				// getArrowPath configures its own paint (mitre joins) and computes rect and bounds
				// itself.
				getArrowPath(canvas, startPoint, endPoint, tl_padAction);
				if (tl_padAction.hasShadow) {
					resetPaint(tl_padAction);
					mPaint.setStrokeWidth(2);
					mPaint.setPathEffect(pathEffect);
					canvas.drawRect(tl_padAction.bounds, mPaint);
				}
				if (mPaintPadActionUp != null) {
					if (tl_padAction.deleted && !tl_padAction.drawToNoteBook) {
						tl_padAction.deleted = false;
						mPaintPadActionUp.drawActionUp(endPoint, tl_padAction.fromId);
					}
				}
			}
			break;
			case select: {// 手型
				resetPaint(tl_padAction);
				mPaint.setStyle(Paint.Style.FILL);// 填充式
				// pageIndex 1 (finished selection) shows only the dashed outline; 0 and 2 (marquee
				// being drawn) add a translucent fill.
				if (tl_padAction.pageIndex == 1) {
					mPaint.setColor(Color.TRANSPARENT);
				} else {
					mPaint.setColor(Color.parseColor("#40000000"));
				}
				canvas.drawRect(tl_padAction.bounds, mPaint);
				mPaint.setStrokeWidth(2);
				mPaint.setStyle(Paint.Style.STROKE);// 描边式
				mPaint.setColor(tl_padAction.color);
				mPaint.setPathEffect(pathEffect);
				canvas.drawRect(tl_padAction.bounds, mPaint);
			}
				break;
			default:
				break;
		}

	}

	/**
	 * 设置画笔的特征颜色 厚度之类的
	 */
	private void resetPaint(TL_PadAction tl_padAction) {
		// reset() removes the xfermode, path effect and alpha left by the previous action before
		// this action's style is applied.
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);// 描边式
		mPaint.setColor(tl_padAction.color);
		mPaint.setStrokeWidth(tl_padAction.lineWidth / penWidthRatio());
		mPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔外边缘
		mPaint.setStrokeJoin(Paint.Join.ROUND);//设置画笔外边缘
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

	}

	/**
	 * Converts the accumulated drag position from control units back to pixels: 85.33 / 1706.67 =
	 * 0.05 of 1920 gives 96 px at w = 1920, h = 1080. A zero coordinate means no offset on that
	 * axis.
	 */
	private float offsetPaintX(TL_PadAction tl_padAction) {
		// 选中移动后的偏移量
		if (tl_padAction.position.x == 0)
			return 0;
		return (float) (m_rcBK.left + (double) m_rcBK.width() * (tl_padAction.position.x / (960.0 / m_nOldHeight * m_nOldWidth)));
	}

	private float offsetPaintY(TL_PadAction tl_padAction) {
		if (tl_padAction.position.y == 0)
			return 0;
		return (float) (m_rcBK.top + (double) m_rcBK.height() * (tl_padAction.position.y / 960.0));
	}

	/**
	 * posX/posY are percentages of m_rcBK, e.g. 50 on width 1920 gives x = 960. (0,0) is skipped.
	 * The gradient uses the whiteboard's colours, or a default four-stop fade, and nothing is
	 * drawn without a whiteboard.
	 */
	private void PaintLaser(LaserPenBean laserPenBean, Canvas canvas) {
		if (laserPenBean.posX == 0 && laserPenBean.posY == 0) {
			return;// xy都等於零不進行移動
		}
		// 当前激光笔的坐标
		float cx = (float) (m_rcBK.left + (double) (m_rcBK.width() / 100f) * laserPenBean.posX);
		float cy = (float) (m_rcBK.top + (double) (m_rcBK.height() / 100f) * laserPenBean.posY);
		//当前laser激光指示数据实现
		if (mWhiteBoard != null) {
			float cursorR = mWhiteBoard.getLaserPenRadius();// 半径
			if (mWhiteBoard.getLaserPenColor() != null && mWhiteBoard.getLaserPenColor().length > 0) {
				int[] laserPenColor = mWhiteBoard.getLaserPenColor();
				radialGradient = new RadialGradient(cx, cy, cursorR, laserPenColor, null, Shader.TileMode.CLAMP);//填充颜色；
			} else {
				radialGradient = new RadialGradient(cx, cy, cursorR, new int[] { Color.parseColor("#A6FF0000"), Color.parseColor("#80FF0000"), Color.parseColor("#40FF0000"), Color.parseColor("#0DFF0000") }, null, Shader.TileMode.CLAMP);//填充颜色；

			}
			mLaserPenPaint.setShader(radialGradient);
			canvas.drawCircle(cx, cy, cursorR, mLaserPenPaint);
		}

	}



	/**
	 * 线的二次取值校验
	 */
	private String UnWhithXYLine(TL_PadAction tl_padAction) {
		// Returns "success" or null purely as a flag. It fills points with fractional coordinates
		// from either two control points, or the first plus the live endPoint. For shapes the
		// stored offset is added back to the corner: (853.3 + 426.7) / 1706.67 = 0.75.
		if (tl_padAction.controlPoints.size() == 0) {
			return null;
		}
		tl_padAction.points.clear();
		double dRatio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
		PointF Point1 = null;
		PointF Point2 = null;
		if (tl_padAction.controlPoints.size() == 2) {
			Point1 = tl_padAction.controlPoints.get(0);
			Point2 = tl_padAction.controlPoints.get(1);
		}else if(tl_padAction.controlPoints.size() == 1){
			Point1 = tl_padAction.controlPoints.get(0);
			Point2 = tl_padAction.endPoint;
			if (Point2 == null) return null;
		}
		if (Point1 == null || Point2 == null) {
			return null;
		}
		if (tl_padAction.toolType == ToolsType.rectangle_hollow || tl_padAction.toolType == ToolsType.rectangle_solid || tl_padAction.toolType == ToolsType.circle_hollow || tl_padAction.toolType == ToolsType.circle_solid) {
			//两个点存在的时候根据两个尺寸进行数据还原
			PointF point1 = new PointF();
			PointF point2 = new PointF();// 终点
			point1.x = (float) (Point1.x / dRatio);
			point1.y = (float) (Point1.y / 960.0);
			point2.x = (float) ((Point2.x + Point1.x) / dRatio);
			point2.y = (float) ((Point2.y + Point1.y) / 960.0);
			tl_padAction.points.add(point1);
			tl_padAction.points.add(point2);
		} else if (tl_padAction.toolType == ToolsType.text) {
			PointF point1 = new PointF();

			point1.x = (float) (Point1.x / dRatio);
			point1.y = (float) (Point1.y / 960.0);

			tl_padAction.points.add(point1);

		}else {
			PointF point1 = new PointF();
			PointF point2 = new PointF();

			point1.x = (float) (Point1.x / dRatio);
			point1.y = (float) (Point1.y / 960.0);

			point2.x = (float) (Point2.x / dRatio);
			point2.y = (float) (Point2.y / 960.0);

			tl_padAction.points.add(point1);
			tl_padAction.points.add(point2);

		}
		return "success";

	}

	/**
	 * 铅笔，荧光笔等原始坐标还原 Xy进行二次还原
	 */
	private PointF UnWhithXYLinePath(PointF point) {

		// Inverse of WhithXY for one absolute point: x / (960*w/h) and y / 960.
		double dRatio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
		PointF point2 = new PointF();
		point2.x = (float) (point.x / dRatio);
		point2.y = (float) (point.y / 960.0);
		return point2;

	}

	/**
	 * 文本格外的xy还原
	 */
	private String UnWhithXYText(TL_PadAction tl_padAction) {
		// Uses the single control point of a text action. With more than one, Point1 stays the
		// fresh (0,0) PointF, which maps to m_rcBK's top-left.
		if (tl_padAction.controlPoints.size() == 0) {
			return null;
		}
		tl_padAction.points.clear();
		double dRatio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
		PointF Point1 = new PointF();
		if (tl_padAction.controlPoints.size() == 1) {//文字只有一个坐标点
			Point1 = tl_padAction.controlPoints.get(0);
		}
		if (tl_padAction.toolType == ToolsType.text) {
			PointF point1 = new PointF();
			point1.x = (float) (Point1.x / dRatio);
			point1.y = (float) (Point1.y / 960.0);
			tl_padAction.points.add(point1);

		}
		return "success";

	}

	/**
	 * 相对坐标转换为画布坐标
	 */
	public PointF unRelativePoint(PointF pointF) {
		// A null input yields (0,0) rather than null.
		PointF point = new PointF();
		if (pointF != null) {
			point.x = m_rcBK.left + m_rcBK.width() * pointF.x;
			point.y = m_rcBK.top + m_rcBK.height() * pointF.y;
		}

		return point;
	}

	/**
	 * 画布坐标转换为相对坐标
	 */
	public PointF relativePoint(float op_x, float op_y) {
		// Pixel to fraction of m_rcBK, e.g. x = 960 on a 1920-wide rect at left 0 gives 0.5;
		// points outside the rect give values outside 0..1.
		PointF point = new PointF();
		point.x = (op_x - m_rcBK.left) / m_rcBK.width();
		point.y = (op_y - m_rcBK.top) / m_rcBK.height();
		return point;
	}

	/**
	 * Smooths a stroke with quadratic curves: each previous point is the control point and the
	 * midpoint to the current point is the end, so the path stops at the last midpoint. The path
	 * is not reset here, so callers reset it first.
	 */
	public Path getMarkPenPath(TL_PadAction tl_padAction) {
		if (tl_padAction.toolType != ToolsType.markerPen && tl_padAction.toolType != ToolsType.nitePen && tl_padAction.toolType != ToolsType.eraser) {
			return null;
		}
		float last_x = 0, last_y = 0;
		for (int i = 0; i < tl_padAction.points.size(); i++) {
			PointF point = unRelativePoint(tl_padAction.points.get(i));
			if (i == 0) {
				tl_padAction.path.moveTo(point.x, point.y);
			} else {
				// Create some quadratic bezier curve path
				tl_padAction.path.quadTo(last_x, last_y, (point.x + last_x) / 2, (point.y + last_y) / 2);
			}
			last_x = point.x;
			last_y = point.y;
		}
		return tl_padAction.path;

	}


	/**
	 * Exact path bounds widened on each side by half of lineWidth, using integer division (7 gives
	 * 3); callers pass the action's rect or bounds to be filled.
	 */
	public void getAreaFromPath(Path path, int lineWidth, RectF rect) {
		if (rect == null) {
			rect = new RectF();
		}
		rect.setEmpty();
		path.computeBounds(rect, true);
		int lw = lineWidth / 2;
		rect.left = rect.left - lw;
		rect.right = rect.right + lw;
		rect.top = rect.top - lw;
		rect.bottom = rect.bottom + lw;
	}

	/**
	 * The head extends 2.5x the stroke half-width back along the line, with wings that distance
	 * perpendicular to it. Example: half-width 3, line (0,0)-(100,0): headlen 7, base (93,0),
	 * wings at (93,-3) and (93,3); close() returns to the tip.
	 */
	public void getArrowPath(Canvas canvas, PointF start, PointF end, TL_PadAction tl_padAction) {
		int lineWidth = (int) (tl_padAction.lineWidth / penWidthRatio() / 2);
		int headlen = (int) (lineWidth * 2.5);

		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);// 描边式
		mPaint.setColor(tl_padAction.color);
		mPaint.setStrokeWidth(tl_padAction.lineWidth / penWidthRatio());
		mPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔外边缘
		mPaint.setStrokeJoin(Paint.Join.MITER);//设置画笔外边缘
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		float startX = start.x;
		float startY = start.y;
		float endX = end.x;
		float endY = end.y;
		float deltax = endX - startX;
		float deltay = endY - startY;
		float effectLength = (float) Math.sqrt(deltax * deltax + deltay * deltay);
		// 箭头底边中点
		float headRatio = headlen / effectLength;
		float baseX = endX - headRatio * deltax;
		float baseY = endY - headRatio * deltay;
		new Path().close();
		tl_padAction.path.reset();
		tl_padAction.path.moveTo(start.x, start.y);
		tl_padAction.path.lineTo(end.x, end.y);
		tl_padAction.path.moveTo(endX, endY);
		// 箭头两侧的垂直偏移
		float sideRatio = lineWidth / effectLength;
		float sideX = deltay * sideRatio;
		float sideY = sideRatio * deltax;
		tl_padAction.path.lineTo(baseX + sideX, baseY - sideY);
		tl_padAction.path.lineTo(baseX - sideX, baseY + sideY);
		tl_padAction.path.close();
		getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.rect);
		tl_padAction.path.offset(offsetPaintX(tl_padAction), offsetPaintY(tl_padAction));
		canvas.drawPath(tl_padAction.path, mPaint);
		getAreaFromPath(tl_padAction.path, tl_padAction.lineWidth, tl_padAction.bounds);

	}

	/**
	 * 判断是否可以画图
	 */
	private boolean isCanDraw(){
		// Drawing is refused when no whiteboard is attached.
		if(null != mWhiteBoard){
			return mWhiteBoard.isCanDraw();
		}

		return false;
	}

	/**
	 * 绘制本地数据
	 */
	public void localPaintActions() {
		// Full local redraw: clears the buffer and repaints every action in mFilesData in order,
		// so later actions stay on top. Used after selection or move changes.
		if (mBufferBitmap == null) {
			initBuffer();
		}
		mBufferBitmap.eraseColor(Color.TRANSPARENT);
		if (mFilesData.size() > 0) {
			for (int i = 0; i < mFilesData.size(); i++) {
				if (mBufferBitmap == null || mBufferCanvas == null) {
					break;
				}
				// With a virtual board id set, only base data or actions whose virtualWbId
				// matches that id are drawn.
				if (!TextUtils.isEmpty(mVirtualWbId)) {
					if (mFilesData.get(i).isBaseData || mVirtualWbId.equals(mFilesData.get(i).virtualWbId)) {
						PaintPadAction(mFilesData.get(i), mBufferCanvas);
					}
				} else {
					PaintPadAction(mFilesData.get(i), mBufferCanvas);
				}
			}
		}
		postInvalidate();

	}

	/**
	 * 服务端数据进行绘制
	 */
	public void remotePaintActions(CopyOnWriteArrayList<TL_PadAction> paintActions) {
		// Draws into the cache bitmap and copies it onto the buffer afterwards. While drawing it
		// rebuilds the selection outline from the actions still marked hasShadow, and drops the
		// selection when none remain. Each union adds a further 1 px on every side.
		if (mBufferBitmap == null) {
			initBuffer();
		}
		mBufferBitmapCache.eraseColor(Color.TRANSPARENT);//清空缓存区域
		if (m_tl_CurrentPadAction != null) {
			m_tl_CurrentPadAction.bounds.setEmpty();//清除选中多个的边界
		}
		if (paintActions.size() > 0) {
			for (TL_PadAction tlPadAction : paintActions) {
				if (tlPadAction != null) {//判空处理
					if (!TextUtils.isEmpty(mVirtualWbId)) {
						if (tlPadAction.isBaseData || mVirtualWbId.equals(tlPadAction.virtualWbId)) {
							PaintPadAction(tlPadAction, mBufferCanvasCache);
							if (m_tl_CurrentPadAction != null && tlPadAction.hasShadow) {
								m_tl_CurrentPadAction.bounds.union(tlPadAction.bounds);
								m_tl_CurrentPadAction.bounds.left -= 1;
								m_tl_CurrentPadAction.bounds.top -= 1;
								m_tl_CurrentPadAction.bounds.right += 1;
								m_tl_CurrentPadAction.bounds.bottom += 1;
								m_tl_CurrentPadAction.pageIndex = 1;
							}
						}
					} else {
						PaintPadAction(tlPadAction, mBufferCanvasCache);
						if (m_tl_CurrentPadAction != null && tlPadAction.hasShadow) {
							m_tl_CurrentPadAction.bounds.union(tlPadAction.bounds);
							m_tl_CurrentPadAction.bounds.left -= 1;
							m_tl_CurrentPadAction.bounds.top -= 1;
							m_tl_CurrentPadAction.bounds.right += 1;
							m_tl_CurrentPadAction.bounds.bottom += 1;
							m_tl_CurrentPadAction.pageIndex = 1;
						}
					}
				}

			}
			if (m_tl_CurrentPadAction != null && m_tl_CurrentPadAction.bounds.isEmpty()) {
				m_tl_CurrentPadAction = null;
			}
		}

		mBufferBitmap.eraseColor(Color.TRANSPARENT);
		mBufferCanvas.drawBitmap(mBufferBitmapCache, 0, 0, null);
		postInvalidate();
	}

	/**
	 * Draws straight into the buffer. A call arriving while a draw is running only increments sum;
	 * afterwards, if sum is positive, the method runs once more with the current mFilesData, so
	 * the newest data is what ends up drawn.
	 */
	public void remotePaintActions1(CopyOnWriteArrayList<TL_PadAction> paintActions) {
		sum++;
		if (!isRemoteDraw) {
			sum = 0;
			isRemoteDraw = true;
			if (mBufferBitmap == null) {
				initBuffer();
			}
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
			if (m_tl_CurrentPadAction != null) {
				m_tl_CurrentPadAction.bounds.setEmpty();//清除选中多个的边界
			}
			if (paintActions.size() > 0) {
				for (TL_PadAction tlPadAction : paintActions) {
					if (tlPadAction != null) {//判空处理
						if (!TextUtils.isEmpty(mVirtualWbId)) {
							if (tlPadAction.isBaseData || mVirtualWbId.equals(tlPadAction.virtualWbId)) {
								PaintPadAction(tlPadAction, mBufferCanvas);
								if (m_tl_CurrentPadAction != null && tlPadAction.hasShadow) {
									m_tl_CurrentPadAction.bounds.union(tlPadAction.bounds);
									m_tl_CurrentPadAction.bounds.left -= 1;
									m_tl_CurrentPadAction.bounds.top -= 1;
									m_tl_CurrentPadAction.bounds.right += 1;
									m_tl_CurrentPadAction.bounds.bottom += 1;
									m_tl_CurrentPadAction.pageIndex = 1;
								}
							}
						} else {
							PaintPadAction(tlPadAction, mBufferCanvas);
							if (m_tl_CurrentPadAction != null && tlPadAction.hasShadow) {
								m_tl_CurrentPadAction.bounds.union(tlPadAction.bounds);
								m_tl_CurrentPadAction.bounds.left -= 1;
								m_tl_CurrentPadAction.bounds.top -= 1;
								m_tl_CurrentPadAction.bounds.right += 1;
								m_tl_CurrentPadAction.bounds.bottom += 1;
								m_tl_CurrentPadAction.pageIndex = 1;
							}
						}
					}

				}
				if (m_tl_CurrentPadAction != null && m_tl_CurrentPadAction.bounds.isEmpty()) {
					m_tl_CurrentPadAction = null;
				}
			}
			postInvalidate();
			isRemoteDraw = false;
			if (sum > 0){
				remotePaintActions1(mFilesData);
			}
		}


	}


	/**
	 * Replaces the stored actions. isNeRefresh true stores them without drawing; during a touch
	 * the redraw is deferred to OnTouchUp through isRemoteData; otherwise it is drawn at once.
	 */
	public void updatePaintData(ArrayList<TL_PadAction> data, boolean isNeRefresh) {
		if (m_nOldWidth == -1 || m_nOldHeight == -1) {
			return;
		}
		mFilesData.clear();
		if (data != null) {
			mFilesData.addAll(data);
		}
		//isNeRefresh 为true时不立即绘制
		if (isNeRefresh) return;
		isRemoteData = true;
		if (!isDraw) {
			isRemoteData = false;
			remotePaintActions1(mFilesData);
		}
	}

	/**
	 * Redraws mFilesData unless no size has been set yet.
	 */
	public void updateCacheData(){
		if (m_nOldWidth == -1 || m_nOldHeight == -1) {
			return;
		}
		isRemoteData = false;
		remotePaintActions1(mFilesData);
	}

	public void updateShareDoc(ShareDoc data) {
		mShareDoc = data;
	}

	/**
	 * Runs only when the size changes. Buffers are recreated empty and m_rcBK covers the full
	 * size, so stored actions need a redraw; every coordinate conversion depends on these values.
	 */
	public void setDrawSize(int width, int height) {
		if (m_nOldWidth != width || m_nOldHeight != height) {
			m_nOldWidth = width;
			m_nOldHeight = height;
			// 初始化缓存Bitmap
			initBuffer();
			m_rcBK.left = 0;
			m_rcBK.top = 0;
			m_rcBK.right = m_nOldWidth;
			m_rcBK.bottom = m_nOldHeight;
			postInvalidate();
		}
	}

	public void setInputText(String inputText) {
		if (mEditTextInputControl != null) {
			mEditTextInputControl.changeTextInput(inputText);
		}
	}

	public void setToolsType(ToolsType actionMode) {
		// 画笔尖
		m_nActionMode = actionMode;
		// The fill flag is true except for the highlighter and the hollow shapes; new actions copy
		// it.
		m_bActionfill = true;// 设置填充
		switch (m_nActionMode) {
		case markerPen:
			//铅笔
			break;
		case nitePen:
			//荧光笔
			m_bActionfill = false;
			break;
		case eraser:
			//橡皮擦
			break;
		case line:
			//直线
			break;
		case rectangle_solid:

			break;
		case rectangle_hollow:
			m_bActionfill = false;
			break;
		case circle_solid:
			break;
		case circle_hollow:
			m_bActionfill = false;
			break;
		case text:
			break;
		case arrowLine:
			break;
		case select://手型
			break;
		default:
			break;
		}
		// Leaving text mode calls setCompleteText with an empty string, which discards the pending
		// text position and removes the editor without inserting anything.
		if (m_nActionMode != ToolsType.text) {
			setCompleteText("");
		}
		//更改当前的手型，并进行初始化
		if (m_nActionMode != ToolsType.select) {
			// Switching away from select clears every selection flag and redraws locally, so no
			// dashed outlines remain.
			if (mFilesData.size() > 0 && mCurrent_nActionMode == ToolsType.select) {
				resetData(mFilesData);
				moveData.clear();
				m_tl_CurrentPadAction = null;
				//当前选中本地数据校正
				localPaintActions();
			}
			if (mPaintPadActionUp != null) {
				mPaintPadActionUp.drawSelectBrush(false);
			}

		}
		// Remembered so the next call can tell whether select mode is being left.
		mCurrent_nActionMode = m_nActionMode;

	}

	public void setToolsColor(int color) {
		m_nPenColor = color;
	}

	/**
	 * Clamps the pen size to 1..100.
	 */
	public void setToolsSize(int size) {
		m_nPenWidth = size;
		if (m_nPenWidth <= 0) {
			m_nPenWidth = 1;
		}
		if (m_nPenWidth >= 100) {
			m_nPenWidth = 100;
		}
	}

	/**
	 * Layers from bottom to top: the buffer, the live action when isReal, then the laser pointer.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		if (mBufferBitmap != null && canvas != null)
			canvas.drawBitmap(mBufferBitmap, 0, 0, null);
		if (m_tl_CurrentPadAction != null && isReal) {
			if (canvas != null) {
				PaintPadAction(m_tl_CurrentPadAction, canvas);
			}

		}
		if (mLaserPenBean != null && canvas != null) {
			PaintLaser(mLaserPenBean, canvas);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	public void setVirtualWbId(String virtualWbId) {
		mVirtualWbId = virtualWbId;
	}

	public void setOnTextEventListener(OnTextEventListener onTextEventListener) {
		this.onTextEventListener = onTextEventListener;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Inserts text only in text mode, with a pending position and non-empty text; in every case it
	 * then clears the position and removes the editor.
	 */
	public void setCompleteText(String text) {
		if (m_nActionMode == ToolsType.text && (textX != 0||textY!=0)) {
			if (!TextUtils.isEmpty(text)) {
				onInsertText(text, textX, textY);
			}
		}
		textX = 0.0f;
		textY = 0.0f;
		if (mEditTextInputControl != null) {
			mEditTextInputControl.removeEditText();
		}

	}

	/**
	 * Records the pixel position, then opens the editor with the same width formula as strokes
	 * (pen 10 at h = 1080 gives 6); the text event fires only when an editor control is set.
	 */
	public void insertText(float op_x, float op_y) {
		textX = op_x;
		textY = op_y;
		if (mEditTextInputControl != null) {
			double lineWidth = (double) m_nPenWidth * 1.0 * 60 / 100 / penWidthRatio();
			mEditTextInputControl.showTextInput(op_x, op_y, (int) (lineWidth), m_nPenColor);
			if (onTextEventListener != null) {
				onTextEventListener.onTextEvent();
			}
		}

	}

	public void setSyncInterface(OnFaceShareControl iSync) {
		m_iSync = iSync;
	}

	/**
	 * Builds the JSON array of selected shapeIds; errors are printed and give null.
	 */
	public Object getchooseEvent() {
		if (moveData.size() > 0) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (TL_PadAction tl_padAction : moveData) {
					// Returns the shapeId of each selected action, or null when nothing is
					// selected.
					jsonArray.put(tl_padAction.shapeId);
				}
				if (jsonArray.length() <= 0) {
					return null;
				}
				return jsonArray;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;
	}

	public Object getoffsetData() {
		if (moveData.size() > 0) {
			try {
				// Converts the left/top of each rect to control units. Example w = 1920, h = 1080:
				// rect 100, clipRect 196 and bounds 292 give 85.33 and 170.67. Duplicate shapeIds
				// overwrite one another, and any exception results in null.
				double dRatio = 960.0 / m_nOldHeight * m_nOldWidth;// 按比例缩放(控制点放大960倍)
				JSONObject jsonObject = new JSONObject();
				for (TL_PadAction tl_padAction : moveData) {
					// For each selected action this sends, in control space, the offset at the
					// start of this drag (clipRect minus rect) and the offset after it (bounds
					// minus rect), keyed by shapeId.
					float startx = (float) ((tl_padAction.rect.left - m_rcBK.left) / m_rcBK.width() * dRatio);
					float starty = (float) ((tl_padAction.rect.top - m_rcBK.top) / m_rcBK.height() * 960.0);
					float endx = (float) ((tl_padAction.clipRect.left - m_rcBK.left) / m_rcBK.width() * dRatio);
					float endy = (float) ((tl_padAction.clipRect.top - m_rcBK.top) / m_rcBK.height() * 960.0);
					float originx = (float) ((tl_padAction.bounds.left - m_rcBK.left) / m_rcBK.width() * dRatio);
					float originy = (float) ((tl_padAction.bounds.top - m_rcBK.top) / m_rcBK.height() * 960.0);
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(endx - startx);
					jsonArray.put(endy - starty);
					jsonArray.put(originx - startx);
					jsonArray.put(originy - starty);
					jsonObject.put(tl_padAction.shapeId, jsonArray);

				}
				if (jsonObject.length() <= 0) {
					return null;
				}
				return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}


	/**
	 * Buffers are set to null after recycling, so onBufferDraw and the redraw methods re-create
	 * them through initBuffer.
	 */
	public void releasePicture() {
        //回收本地截图
		if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
			mBufferBitmap.recycle();
			mBufferBitmap = null;
		}
		//回收服务端渲染Bitmap
		if (mBufferBitmapCache != null && !mBufferBitmapCache.isRecycled()) {
			mBufferBitmapCache.recycle();
			mBufferBitmapCache = null;
		}

	}

	/**
	 * Clears pixels only; mFilesData is kept, so the next redraw brings the actions back.
	 */
	public void clearPaint() {
		if (mBufferBitmap != null) {
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	public void setPaintPadMoveInterface(PaintPadMoveInterface paintPadMoveInterface) {
		mPaintPadMoveInterface = paintPadMoveInterface;
	}

	/**
	 * moveBy receives pan distances in pixels (negated finger movement); onScale receives the
	 * clamped scale.
	 */
	public interface PaintPadMoveInterface {
		void moveBy(float x, float y);

		void onScale(float scale);
	}

	public void setPaintPadView(PaintPadView paintPadView) {
		mPaintPadView = paintPadView;
	}

	/**
	 * Stores the scale and forwards it to the move interface, which applies it.
	 */
	public void setScale(float scale) {
		mScale = scale;
		if (mPaintPadMoveInterface != null) {
			mPaintPadMoveInterface.onScale(scale);
		}
	}

	public void setmPaintPadActionUp(OnPaintPadActionUp paintPadActionUp) {
		mPaintPadActionUp = paintPadActionUp;
	}

	public void setWhiteBoardView(WhiteBoardView whiteBoardView) {
		mWhiteBoard = whiteBoardView;
	}

	/**
	 * Rotates (px, py) by ang radians, e.g. (1,0) by pi/2 gives (0,1), and with trueRot rescales
	 * the result to length speed. With trueRot false the array stays {0, 0}.
	 */
	public double[] rotateVec(double px, double py, double ang, boolean trueRot, double speed) {
		double[] mult = new double[2];// 存放返回值
		double cosa = Math.cos(ang);
		double sina = Math.sin(ang);
		double returnx = cosa * px - sina * py;
		double returny = px * sina + py * cosa;
		if (trueRot) {
			// 对最终矢量进行缩放
			double vlen = Math.sqrt(returnx * returnx + returny * returny);
			mult[0] = (returnx / vlen * speed);
			mult[1] = (returny / vlen * speed);
		}
		return mult;
	}

}
