/*
 * Draws a circular progress indicator as arcs: a grey base disc or ring, a translucent secondary
 * arc and an opaque main arc. Each arc sweeps clockwise from the top in proportion to its progress
 * over the maximum. XML attributes set the maximum, fill or stroke mode, stroke width, color and
 * inset, and the inner CircleAttribute holds the paints and the oval that onSizeChanged recomputes
 * and onDraw reads. Progress is set through the clamped setters, or by the CartoomEngine, whose
 * Timer posts ticks to a Handler that advances the main progress by one step or from a
 * ProgressProvider until it reaches the maximum. Starting the animation replaces the maximum;
 * stopping restores it and resets both progress values to zero.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * Class description:<br> 
 *     圆形进度条,可定制背景图, 只包含数据提供者,自动启动的进度动画效果<br> 
 *  
 */
public class CircleProgress extends View 
{
	//使用的数据提供者对象
	private ProgressProvider 	mProgressProvider;


	/**
	 * 
	 * 数据提供者,由调用者提供当前进度和最大进度<br> 
	 * 动画启动后由Timer驱动,每次触发时读取一次数据<br> 
	 *  
	 */  
	public static interface ProgressProvider
	{
		/**
		  * 返回当前的进度
		  *  
		 */  
		public int getCurProgressInMilli();
		
		/**
		  * 返回最大的进度
		  *  
		 */  
		public int getMaxProgressInMilli();
	}
	/**
	 * Paints, fill mode and drawing oval shared by the constructors, onSizeChanged and onDraw;
	 * created in defaultParam before any attribute is applied.
	 */
	private CircleAttribute mCircleAttribute;
	/**
	 * Denominator of both sweep angles and upper bound for both setters; replaced while the
	 * animation runs and restored when it stops.
	 */
	private int mMaxProgress;
	private int mMainCurProgress;
	//副进度条进度
	private int mSubCurProgress;
	
	/**
	 * One engine per view; it refers back to the view only through a WeakReference.
	 */
	private CartoomEngine mCartoomEngine;
	
	//自定义背景图片
	private Drawable mBackgroundPicture;

	private static final boolean 	DEFAULT_FILL_MODE = true;
	private static final int 	DEFAULT_PAINT_WIDTH = 2;
	private static final int 	DEFAULT_PAINT_COLOR = 0xff2ecc71;
	private static final int 	DEFAULT_MAX_VALUE = 100;
	/**
	 * Inset of the oval from the view edge in dp, used when the XML gives no value; converted to
	 * pixels in the constructor.
	 */
	private static final int 	DEFAULT_INSIDE_VALUE =2; 
	
	
	
	/**
	 * 构造函数(代码中直接引用)<br>   
	 * 
	 * @param context
	 *      视图内容
	 */
	public CircleProgress(Context context) 
	{
		super(context);
		
		// Builds the paints, engine and starting progress values; this path reads no attributes,
		// so the CircleAttribute defaults stay in effect.
		this.defaultParam();
	}

	/**
	 * 构造函数(xml中引用)<br> 
	 *     可以直接使用属性 
	 * @param context
	 *            视图内容
	 * @param attrs
	 *            属性列表
	 *
	 */
	public CircleProgress(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Must run before the attributes are read, since the code below writes into the
		// CircleAttribute this creates.
		this.defaultParam();

		// Values are read by position within the CircleProgressBar styleable: 0 maximum, 1 fill
		// mode, 2 stroke width in dp, 3 color, 4 inset in dp.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		
		//设置最大值<br>
		mMaxProgress = a.getInteger(0, DEFAULT_MAX_VALUE);
		
		//设置画笔类型:填充或者线型<br>
		//保存填充参数,需要最后统一设置<br>
		boolean bFill = a.getBoolean(1, DEFAULT_FILL_MODE);
		//设置画笔宽度:dp单位(自动转换为像素单位)
		//不管画笔设置什么属性,保留画笔宽度参数
		int paintWidth = a.getInt(2, DEFAULT_PAINT_WIDTH);
		// Converted before use so the stroke width scales with screen density.
		paintWidth = DensityUtils.dipToPixels(paintWidth,context);
		//设置填充类型以及线型宽度
		mCircleAttribute.setFill(bFill);
		// The stroke width is applied only in stroke mode; in fill mode the paints keep width 0.
		if(!bFill)
		{
			mCircleAttribute.setPaintWidth(paintWidth);
		}
		
		//设置画笔颜色:优先使用资源中的颜色,失败时使用属性中的颜色<br>
		int paintColor = DEFAULT_PAINT_COLOR;
		try{
		// The color resource wins whenever it resolves; the XML color attribute is read only if
		// this lookup throws.
		paintColor = context.getResources().getColor(R.color.play_button_paint_color);
		}catch(Exception e){
			paintColor = a.getColor(3, DEFAULT_PAINT_COLOR);
		}
		mCircleAttribute.setPaintColor(paintColor);
		
		AppLog.logInfo("", "paintColor = " + Integer.toHexString(paintColor));
		
		//设置一个特殊模式:
		//设置框体大小到一个指定距离<br>
		int insideValue = a.getInt(4, DEFAULT_INSIDE_VALUE);
		//dp单位转换为像素单位
		insideValue = DensityUtils.dipToPixels(insideValue,context);
		
		// Written straight into the field; autoFix uses it on the next size change to inset the
		// oval.
		mCircleAttribute.mSidePaintInterval = insideValue; 
		
		// Releases the TypedArray; every value needed has been copied out above, so it must not be
		// read after this.
		a.recycle();

	}

	/**
	 * 
	 *默认参数
	 *
	 */
	private void defaultParam()
	{
		// 初始化属性
		mCircleAttribute = new CircleAttribute();
		// The engine builds its Handler here, so ticks are handled on the Looper of the thread
		// that constructs the view.
		mCartoomEngine = new CartoomEngine(this);
		mMaxProgress = 100;
		mMainCurProgress = 0;
		mSubCurProgress = 0;
	}
	/**
	  * 设置数据提供者<br> 
	  *  
	 */  
	public void setProvider(ProgressProvider provider)
	{
		// The provider is read on every animation tick, so it can be set or replaced before or
		// during a run; null makes ticks count up by one.
		mProgressProvider = provider;
	}
	/**
	 * 根据背景尺寸得出自定义view的大小，并调用setMeasuredDimension()设置view的大小。
	 * 
	 * @param widthMeasureSpec
	 *            宽度限制信息
	 * @param heightMeasureSpec
	 *            高度限制信息
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// 宽度缺省值
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// 读取背景图片资源
		mBackgroundPicture = getBackground();
		// The background is kept in a field so onDraw can skip the base disc when one is present.
		if (null != mBackgroundPicture) {
			// 如果有背景图片，则以背景图的宽度做为view的宽度，这为自定义view提供一种设定大小的方式
			width = mBackgroundPicture.getMinimumWidth();
		}

		// Both dimensions resolve from the same width, so the view is square unless a spec forces
		// otherwise; e.g. a 120 px background under an exact 200 px spec gives 200, under an
		// at-most 100 px spec gives 100.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(width, heightMeasureSpec));
	}

	/**
	 * Recomputes the oval on every size change so the arcs fit the current bounds.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// 调整各属性值
		mCircleAttribute.autoFix(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 如果无背景图片，自行绘制底板
		if (null == mBackgroundPicture) {
			// A full 360 degree arc in the grey bottom paint, filled or stroked like the progress
			// arcs.
			canvas.drawArc(mCircleAttribute.mRoundOval, 0.0F, 360.0f,
					mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mBottomPaint);

		}
		//绘制副进度条
		float sweepAngle = (mSubCurProgress/(float)(mMaxProgress))*360F;
		// Sweep is the fraction of the maximum times 360; e.g. 25 of 100 gives 90 degrees, drawn
		// clockwise from the start angle of -90, the top.
		canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, sweepAngle,
		mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mSubPaint);
		
		
		//绘制进度条(主进度条开始角度:-90)
		sweepAngle = (mMainCurProgress/(float)(mMaxProgress))*360F; 
		// Drawn after the secondary arc from the same start, so where they overlap the main arc
		// covers the translucent one.
		canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, sweepAngle,
		mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mMainPaints);
	}

	/**
	  * 外部获得到值以后主动进行设置<br> 
	  *      @param progress 进度值(0-最大值)<br> 
	  *  
	 */  
	public synchronized void setMainProgress(int progress)
	{
		// Clamps into 0..mMaxProgress before redrawing; e.g. with a maximum of 60, 75 becomes 60
		// and -5 becomes 0.
		mMainCurProgress = progress;
		//将进度限制在0到最大值之间
		if(mMainCurProgress < 0)
		{
			mMainCurProgress = 0;
		}
		if(mMainCurProgress > mMaxProgress)
		{
			mMainCurProgress = mMaxProgress;
		}
		invalidate();
	}
	/**
	  * 获得进度值
	  *  
	 */  
	public synchronized int getMainProgress()
	{
		return mMainCurProgress;
	}

	/**
	  * 外部获得到值以后主动进行设置<br> 
	  *      @param progress 进度值(0-最大值)<br> 
	  *  
	 */  
	public synchronized void setSubProgress(int progress)
	{
		// Clamped the same way as the main progress; drawn as the translucent arc under the main
		// one.
		mSubCurProgress = progress;
		//将进度限制在0到最大值之间
		if(mSubCurProgress < 0)
		{
			mSubCurProgress = 0;
		}
		if(mSubCurProgress > mMaxProgress)
		{
			mSubCurProgress = mMaxProgress;
		}
		invalidate();
	}
	/**
	  * 获得进度值
	  *  
	 */  
	public synchronized int getSubProgress()
	{
		return mSubCurProgress;
	}
	/**
	  * 绘制属性类<br> 
	  *  
	 */  
	class CircleAttribute
	{

		/**
		 * Bounds for every arc; set only by autoFix, so it stays empty until the first size
		 * change.
		 */
		public RectF mRoundOval = new RectF();
		// 是否是填充类型<br>
		public boolean mBRoundPaintsFill;
		//边缘站位宽度<br>
		public int mSidePaintInterval;
		// 画笔宽度(像素宽度)
		public int mPaintWidth;
		// 画笔颜色(32位整数)
		public int mPaintColor;
		// 绘制角度(起始角度)
		public int mDrawPos;
		// 画笔
		public Paint mMainPaints;
		//副画笔(颜色透明度为0x66)
		public Paint  mSubPaint;
		//底板画笔
		public Paint  mBottomPaint;
		
		/**
		 * Starting state: fill mode, 2 px inset, width 0, the default green for main and secondary
		 * paints and grey for the bottom paint.
		 */
		public CircleAttribute() 
		{
			// 初始值
			mBRoundPaintsFill = DEFAULT_FILL_MODE;
			mSidePaintInterval = 2;
			mPaintWidth = 0;
			mPaintColor = DEFAULT_PAINT_COLOR;
			
			// Canvas angles start at three o'clock, so -90 puts the arc start at the top.
			mDrawPos = -90;
			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			
			mMainPaints.setStyle(Paint.Style.FILL);
			mMainPaints.setStrokeWidth(mPaintWidth);
			mMainPaints.setColor(mPaintColor);
			
			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL);
			mSubPaint.setStrokeWidth(mPaintWidth);
			mSubPaint.setColor(mPaintColor);
			
			mBottomPaint = new Paint();
			mBottomPaint.setAntiAlias(true);
			mBottomPaint.setStyle(Paint.Style.FILL);
			mBottomPaint.setStrokeWidth(mPaintWidth);
			mBottomPaint.setColor(0xff888888);
		}
		//只设置画笔宽度
		public void setPaintWidth(int paintwidth) {
			// Gives all three paints the same stroke width so the rings line up.
			this.mMainPaints.setStrokeWidth(paintwidth);
			this.mSubPaint.setStrokeWidth(paintwidth);
			this.mBottomPaint.setStrokeWidth(paintwidth);
		}
		//设置画笔颜色
		public void setPaintColor(int PaintColor){
			// The bottom paint keeps its grey; the secondary paint gets the same RGB with alpha
			// forced to 0x66, e.g. 0xff2ecc71 becomes 0x662ecc71.
			mMainPaints.setColor(PaintColor);
			//增加透视效果
			mSubPaint.setColor(0x00ffffff&PaintColor|0x66000000);
		}
		//设置填充模式
		public void setFill(boolean mBRoundPaintsFill){
			//保存填充类型
			this.mBRoundPaintsFill = mBRoundPaintsFill;
			//同步画笔类型<br>
			if(this.mBRoundPaintsFill)
			{
				// onDraw passes this same flag as useCenter, so fill gives pie wedges and stroke
				// gives open ring segments.
				mMainPaints.setStyle(Paint.Style.FILL);
				mSubPaint.setStyle(Paint.Style.FILL);
				mBottomPaint.setStyle(Paint.Style.FILL);
			}
			else
			{
				mMainPaints.setStyle(Paint.Style.STROKE);
				mSubPaint.setStyle(Paint.Style.STROKE);
				mBottomPaint.setStyle(Paint.Style.STROKE);
			}
			
		}

		/**
		 * 自动调整位置信息
		 * 
		 * @param width
		 *            视图的宽度
		 * @param height
		 *            视图的高度
		 */
		public void autoFix(int width, int height) {
			// 绘制区域(根据边缘间距或padding来计算)
			if(this.mSidePaintInterval!=0)
			{
				// Insets every side by the inset plus half the stroke width; e.g. a 200x200 view
				// with inset 4 and width 0 gives the oval (4, 4, 196, 196). Padding is ignored in
				// this branch.
				mRoundOval.set(this.mPaintWidth / 2+this.mSidePaintInterval, this.mPaintWidth / 2+this.mSidePaintInterval,
						width - this.mPaintWidth / 2 - this.mSidePaintInterval, height - this.mPaintWidth / 2- this.mSidePaintInterval);
			}
			else
			{
				// With no inset, the view's padding bounds the oval instead.
				int paddingLeft = getPaddingLeft();
				int paddingRight = getPaddingRight();
				int paddingTop = getPaddingTop();
				int paddingBottom = getPaddingBottom();
				
				mRoundOval.set(paddingLeft + this.mPaintWidth / 2, paddingTop + this.mPaintWidth / 2,
						width - paddingRight - this.mPaintWidth / 2, height - paddingBottom - this.mPaintWidth / 2);
			}
		}
	}

	/**
	 * 
	 * Class description:<br> 
	 *     效果控制
	 * 启动进度控制
	 *  
	 */
	private static class CartoomEngine
	{
		/**
		 * Message code for timer ticks; the Handler ignores any other code.
		 */
		private static final int TIMER_ID = 16;
		//使用一个弱连接来进行处理
		private WeakReference<CircleProgress> mViewRef;
		/**
		 * Recreated on each start and set to null on stop, since a cancelled java.util.Timer
		 * cannot schedule again.
		 */
		public Timer mTimer;
		public Handler mHandler;
		/**
		 * True while a run is active; each tick checks it, so ticks still queued after a stop are
		 * ignored.
		 */
		public boolean mBCartoom;
		public MyTimerTask mTimerTask;
		//保存最大进度
		public int mSaveMax; 
		//启动进度用相关
		public int mTimerInterval;
		/**
		 * Current tick count, or the provider's value when one is set; compared with the view
		 * maximum to end the run.
		 */
		public int mCurFloatProcess;
		public CartoomEngine(CircleProgress view)
		{
			mViewRef = new WeakReference<CircleProgress>(view);
			/**
			 * 异步消息处理机制
			 */
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The view may be collected while ticks are queued; then the run is stopped,
					// which still cancels the Timer.
					final CircleProgress view = mViewRef.get(); 
					if(view == null)
					{
						CartoomEngine.this.stopCartoom();
					}
					else
					{
						switch (msg.what) {
						case TIMER_ID:
							if(mBCartoom)
							{
								// Without a provider each 50 ms tick adds one, matching the
								// maximum computed in startCartoom.
								if(view.mProgressProvider == null)
								{
									mCurFloatProcess++;
								}
								else
								{
									//使用回调方法来进行计算
									mCurFloatProcess = view.mProgressProvider.getCurProgressInMilli();
									// With a provider both current and maximum come from it on
									// each tick, replacing the maximum set by startCartoom.
									view.mMaxProgress = view.mProgressProvider.getMaxProgressInMilli();  
								}
								view.setMainProgress(mCurFloatProcess);
								// Reaching the maximum ends the run, and stopping resets the bar
								// to zero and restores the saved maximum.
								if(mCurFloatProcess>=view.mMaxProgress)
								{
									CartoomEngine.this.stopCartoom();
								}
							}
							break;
						}
					}
				}
			};
			mBCartoom = false;
			mTimer = new Timer();
			mSaveMax = 0;
			mTimerInterval = 50;
			mCurFloatProcess = 0;
		}
		
		/**
		 *  
		 * 定时器动画 
		 *  
		 */
		class MyTimerTask extends TimerTask {
			public MyTimerTask() {
			}

			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts a message; the progress update
				// happens on the Handler's thread.
				CartoomEngine.this.mHandler.obtainMessage(TIMER_ID)
						.sendToTarget(); // 向Handler发送消息
			}
		}
		/**
		  * 开始进度条绘制
		  *   @param time 时间总数<br> 
		  *  
		 */  
		public synchronized void startCartoom(int time)
		{
			// Cancels any earlier run and restores its maximum before a new one starts; a time of
			// zero or less leaves nothing running.
			this.stopCartoom();
			CircleProgress view = mViewRef.get();
			
			if (time > 0 && !this.mBCartoom && view != null) {
				this.mBCartoom = true;
				//重新初始化为base模式来进行播放
				view.setMainProgress(0);
				view.setSubProgress(0);
				//保存原最大值,并按定时器间隔计算新的最大值
				mSaveMax = view.mMaxProgress;
				// One step per tick: time * (1000 / 50) = time * 20, so a time of 3 gives a
				// maximum of 60 ticks, about 3 seconds at 50 ms each.
				view.mMaxProgress = (time*(1000/mTimerInterval));
				mCurFloatProcess = 0;
				//启动定时器
				this.mTimerTask = new MyTimerTask();
				this.mTimer = new Timer();
				// First tick after one interval, then one every interval.
				mTimer.schedule(this.mTimerTask, mTimerInterval, mTimerInterval);
			}
		}

		/**
		  * 停止进度条播放
		  *  
		 */  
		public synchronized void stopCartoom()
		{
			CircleProgress view = mViewRef.get();
			//中断事件处理
			if (this.mBCartoom)
			{
				this.mBCartoom = false;
				// The saved maximum is restored before the resets, so the setters clamp against
				// it.
				if (view != null)
				{
					//恢复最大值
					view.mMaxProgress = this.mSaveMax;
					view.setMainProgress(0);
					view.setSubProgress(0);
				}

				// 关闭定时器
				if (this.mTimerTask != null)
				{
					this.mTimerTask.cancel();
					this.mTimerTask = null;
				}
				if (this.mTimer != null)
				{
					this.mTimer.cancel();
					this.mTimer = null;
				}

			}
		}
	}
	/**
	  * 开始进度动画
	  *  
	 */  
	public void startCartoom(int time)
	{
		// Ignored while a run is active, so a second start does not restart it; call stopCartoom
		// first to restart.
		if(!this.mCartoomEngine.mBCartoom)
		{
			this.mCartoomEngine.startCartoom(time);
		}
	}
	/**
	  * 停止进度动画
	  *  
	 */  
	public void stopCartoom()
	{
		//停止绘制
		this.mCartoomEngine.stopCartoom();
	}

}
