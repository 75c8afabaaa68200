/*
 * Draws a circular gauge: a shadowed disc, a faint track ring, a gradient ring, a moving
 * translucent band on that ring, three scrolling wave layers clipped to the disc, and centred
 * value and unit text. onDraw runs drawWave and then asks for the next animation frame, so the
 * view redraws every frame once drawn. Until startAnimation sets animating, only the disc is
 * painted. onSizeChanged builds paints and the clip path from the new size and recomputes the
 * wave's target level. setWavePercent sets that level, the wave rises toward it a few pixels per
 * frame, and applySkin reloads skin colours and rebuilds the dependent paints. An accelerometer
 * listener is registered at construction and removed on detach.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;

import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class WaveViewByEcu extends View implements SensorEventListener, SkinCompatSupportable {
    // 圆环颜色列表
    private List<Integer> waveColors;
    /**
     * Colours for the travelling band on the ring, indexed through tempWaveX in drawWave.
     */
    private List<Integer> backWaveColors;
    /**
     * One text colour per pixel of wave rise, indexed in drawWave by how far the wave level still
     * is from minWaveY.
     */
    private List<Integer> textGradientColors;
    // Path填充水波

    private Path frontWavePath = new Path();
    private Path midWavePath = new Path();
    private Path backWavePath = new Path();
    /**
     * Disc of radius minus ringInset around the view centre, rebuilt in setupPaints and used to
     * keep the waves inside the circle.
     */
    private Path clipPath = new Path();
    private Paint circlePaint = new Paint();

    private SensorManager sensorManager;
    private Sensor sensor;

    // View大小
    private int viewWidth;
    private int viewHeight;
    //背景圆的半径
    private float radius;
    // 波幅
    private float waveAmplitude;
    private float ringStrokeWidth;
    private float ringInset;
    private float arcInset;
    private int fillColor;
    private int shadowColor;
    private float padding;
    /**
     * False until startAnimation and cleared on detach; while false drawWave stops after the disc.
     */
    private boolean animating = false;

    //水波纹的移动速度
    private float frontWaveSpeed;
    private float midWaveSpeed;
    private float backWaveSpeed;

    // 水波的最低点
    private float minWaveY = 0;
    // 波纹的起点
    private float waveStartX = 0;
    // 当前的实时百分比
    private float wavePercent = 0;

    private String valueText = "0";
    private String unitText = "w";
    /**
     * Field initialisers run after the View constructor returns, so getContext() is already
     * available here.
     */
    private float textGap = InstallerUtils.dpToPx(getContext(), 6);
    private float getMinWidth = InstallerUtils.dpToPx(getContext(), 20);
    // Sizes set by the caller; 0 means the default size is used.
    private float customValueTextSize = 0;
    private float customUnitTextSize = 0;
    /**
     * Starts equal to sweepMax, so the clamp in drawWave keeps the gradient ring at a full 360
     * degrees from the first frame.
     */
    private float sweepLimit=360;
    /**
     * Grows by 1.5 each animated frame and moves the band on the ring 1.5 degrees clockwise per
     * frame.
     */
    private float sweepProgress=0;
    /**
     * Starting offsets of 0, 50 and 100 px put the three wave layers out of phase with each other.
     */
    private float frontWaveOffset = 0;
    private float midWaveOffset = 50;
    private float backWaveOffset = 100;
    // 水波纹的实时Y坐标
    private float waveLevelY = 0;
    // 水波的实时位移距离
    private float riseStep = 5;
    private Paint frontWavePaint = new Paint(), // 水波画笔
            midWavePaint = new Paint(),
            backWavePaint = new Paint(),
            ringPaint = new Paint(),
            shadowRingPaint = new Paint(),
            highlightRingPaint = new Paint(),
            trackPaint = new Paint(),
            glowPaint = new Paint(),
            valuePaint = new Paint(), unitPaint = new Paint(), borderPaint = new Paint();
    private float rotateAngle;
    private Rect textBounds = new Rect();
    private int sweepMax = 360;
    private float tempWaveX;
    private int levelMidColor, levelHighColor, levelLowColor;
    private int colorStart = Color.parseColor("#ff8201");
    private int colorEnd = Color.parseColor("#ffba02");


    public WaveViewByEcu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs, 0);
    }


    /**
     * Each colour is read through SkinCompatResources, so calling this again after a skin change
     * picks up the new skin's values.
     */
    private void loadThemeColors() {
        Context ctx = getContext();
        levelMidColor = SkinCompatResources.getColor(ctx, 2131100032);
        levelLowColor = SkinCompatResources.getColor(ctx, 2131099748);
        levelHighColor = SkinCompatResources.getColor(ctx, 2131100033);
        int yellowWhite = SkinCompatResources.getColor(ctx, 2131100029);
        int tempyellow = SkinCompatResources.getColor(ctx, 2131100028);
        fillColor = SkinCompatResources.getColor(ctx, 2131100027);
        shadowColor = SkinCompatResources.getColor(ctx, 2131100030);
    }


    private Paint valuePaint1 = new Paint();

    /**
     * Paths are reset because each frame rebuilds them from the current offsets and level. Drawing
     * order matters: the disc, the rings outside the clip, then the clip, the waves from back to
     * front, and finally the text on top.
     */
    private void drawWave(Canvas canvas) {
        frontWavePath.reset();
        midWavePath.reset();
        backWavePath.reset();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);

        canvas.rotate(rotateAngle, viewWidth / 2, viewHeight / 2);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - ringInset, circlePaint);

        if (!animating) return;


        float horizontalInset = ringStrokeWidth + arcInset;
        float verticalInset = ringStrokeWidth + arcInset;

        // Full circle starting at -90 degrees, which is 12 o'clock, so all ring arcs start at the
        // top.
        canvas.drawArc(horizontalInset, verticalInset, viewWidth - ringStrokeWidth - arcInset, viewHeight - ringStrokeWidth - arcInset, -90f, 360f, false, trackPaint);

        sweepLimit = sweepLimit + 2 <sweepMax ? sweepLimit +2 : sweepMax;
        // Draw dynamic ring colors
        for (int i = 0; i < sweepLimit; i++) {
            if (waveColors != null) {
                ringPaint.setColor(waveColors.get(i));
            }
            canvas.drawArc(horizontalInset, verticalInset, viewWidth - ringStrokeWidth - arcInset, viewHeight - ringStrokeWidth - arcInset, i - 90, 1, false, ringPaint);
        }
        sweepProgress+= 1.5;
        if(backWaveColors!=null) {
               for(int i=0;i<sweepProgress;i++){
                   float left = 0f;                                 // Left Boundary for an Array
                   float right = (float) backWaveColors.size();     // Right Boundary for an Array
                   // Maps arc degree i to a colour index. With 100 colours and sweepProgress 30,
                   // degrees 0–29 show colours 70–99; at 130, degrees below 30 give negative
                   // indices and are skipped and degrees 30–129 show colours 0–99, so the band
                   // slides clockwise.
                   tempWaveX = backWaveColors.size()-sweepProgress + (float)i; // tempWaveX is negative, when animation just start
                   if (left <= tempWaveX && tempWaveX < right) {
                       ringPaint.setColor(backWaveColors.get((int) tempWaveX));
                       canvas.drawArc(horizontalInset, verticalInset,
                               viewWidth - ringStrokeWidth - arcInset, viewHeight - ringStrokeWidth - arcInset,
                               i - 90, 1, false, ringPaint);
                   }
               }

        }
        // Clip canvas to circle shape
        canvas.clipPath(clipPath);

        // Draw background wave
        backWavePath.moveTo(waveStartX - backWaveOffset, waveLevelY);
        backWavePath.quadTo(viewWidth / 4f - backWaveOffset, waveLevelY + waveAmplitude, viewWidth / 2f - backWaveOffset, waveLevelY);
        backWavePath.quadTo(viewWidth * 3 / 4f - backWaveOffset, waveLevelY - waveAmplitude, viewWidth - backWaveOffset, waveLevelY);
        backWavePath.quadTo(viewWidth * 5 / 4f - backWaveOffset, waveLevelY + waveAmplitude, viewWidth * 3 / 2f - backWaveOffset, waveLevelY);
        backWavePath.quadTo(viewWidth * 7 / 4f - backWaveOffset, waveLevelY - waveAmplitude, viewWidth * 2 - backWaveOffset, waveLevelY);
        backWavePath.lineTo(viewWidth, viewHeight);
        backWavePath.lineTo(0, viewHeight);
        backWavePath.close();
        canvas.drawPath(backWavePath, backWavePaint);
        // Back, mid and front layers advance by different speeds (3, 6 and 10 by default), which
        // gives the layered motion.
        backWaveOffset += backWaveSpeed;
        if (backWaveOffset > viewWidth) backWaveOffset = 0;

        // 绘制中层波浪
        midWavePath.moveTo(waveStartX - midWaveOffset, waveLevelY);
        midWavePath.quadTo(viewWidth / 4f - midWaveOffset, waveLevelY + waveAmplitude, viewWidth / 2f - midWaveOffset, waveLevelY);
        midWavePath.quadTo(viewWidth * 3 / 4f - midWaveOffset, waveLevelY - waveAmplitude, viewWidth - midWaveOffset, waveLevelY);
        midWavePath.quadTo(viewWidth * 5 / 4f - midWaveOffset, waveLevelY + waveAmplitude, viewWidth * 3 / 2f - midWaveOffset, waveLevelY);
        midWavePath.quadTo(viewWidth * 7 / 4f - midWaveOffset, waveLevelY - waveAmplitude, viewWidth * 2 - midWaveOffset, waveLevelY);
        midWavePath.lineTo(viewWidth, viewHeight);
        midWavePath.lineTo(0, viewHeight);
        midWavePath.close();
        canvas.drawPath(midWavePath, midWavePaint);
        midWaveOffset += midWaveSpeed;
        if (midWaveOffset > viewWidth) midWaveOffset = 0;



        // 绘制前景波浪
        frontWavePath.moveTo(waveStartX - frontWaveOffset, waveLevelY);
        frontWavePath.quadTo(viewWidth / 4f - frontWaveOffset, waveLevelY + waveAmplitude, viewWidth / 2f - frontWaveOffset, waveLevelY);
        frontWavePath.quadTo(viewWidth * 3 / 4f - frontWaveOffset, waveLevelY - waveAmplitude, viewWidth - frontWaveOffset, waveLevelY);
        frontWavePath.quadTo(viewWidth * 5 / 4f - frontWaveOffset, waveLevelY + waveAmplitude, viewWidth * 3 / 2f - frontWaveOffset, waveLevelY);
        frontWavePath.quadTo(viewWidth * 7 / 4f - frontWaveOffset, waveLevelY - waveAmplitude, viewWidth * 2 - frontWaveOffset, waveLevelY);
        frontWavePath.lineTo(viewWidth, viewHeight);
        frontWavePath.lineTo(0, viewHeight);
        frontWavePath.close();
        canvas.drawPath(frontWavePath, frontWavePaint);
        frontWaveOffset += frontWaveSpeed;
        if (frontWaveOffset > viewWidth) frontWaveOffset = 0;


        // Moves up riseStep px per frame but never past minWaveY. With the level at 400, a target
        // of 398 and a step of 5, 395 is not above 398, so the level snaps to 398.
        if (waveLevelY - riseStep > minWaveY) {
            waveLevelY -= riseStep;
        } else {
            waveLevelY = minWaveY;
        }
        // Draw centered text
        if (textGradientColors == null || textGradientColors.size() == 0) return;
        try {
            // If the index falls past the end of the list, the exception is ignored and the text
            // keeps its previous colour.
            valuePaint.setColor(textGradientColors.get((int) (waveLevelY - minWaveY)));
            unitPaint.setColor(textGradientColors.get((int) (waveLevelY - minWaveY)));
        } catch (Exception ignored) {
        }

        valuePaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        float valWidth = textBounds.width();
        float textHeight = textBounds.height();
        unitPaint.getTextBounds(unitText, 0, unitText.length(), textBounds);
        float UnitWidth = textBounds.width();
        // Half the combined width of value, gap and unit. With a value 60 px wide, a unit 20 px
        // wide and an 18 px gap, the half is 49, so the value starts at centre−49 and the unit
        // ends at centre+49. The baseline sits half the value's height below the centre.
        float textStartX = (valWidth + UnitWidth + textGap) / 2;

        canvas.drawText(valueText, viewWidth / 2 - textStartX, viewHeight / 2 + textHeight / 2, valuePaint);
        canvas.drawText(unitText, viewWidth / 2 + (textStartX - UnitWidth), viewHeight / 2 + textHeight / 2, unitPaint);
    }

    private void readAttributes(AttributeSet attrs, int style) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.WaveViewByEcu, style, 0);
        // Styleable values are read by position; each default is used as pixels when the attribute
        // is absent. arcInset is set to the stroke width below.
        padding = attributes.getDimension(1, 10);
        ringStrokeWidth = attributes.getDimension(3, 10);
        ringInset = attributes.getDimension(2, 0);
        waveAmplitude = attributes.getDimension(0, 10);
        frontWaveSpeed = attributes.getDimension(9, 10);
        midWaveSpeed = attributes.getDimension(10, 6);
        backWaveSpeed = attributes.getDimension(11, 3);
        attributes.recycle();
        arcInset = ringStrokeWidth;
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here and unregistered only in onDetachedFromWindow; onSensorChanged does
        // nothing with the readings.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        String fontPath = getResources().getString(2131886379);
        // Software layer so the shadow layers set on the disc and ring paints are rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        loadThemeColors();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
        // Reattaching neither re-registers the sensor nor resumes the waves until startAnimation
        // is called again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A failing frame is logged rather than thrown, and the next frame is still requested
        // below, so the redraw loop keeps running.
        try {
            drawWave(canvas);
        } catch (Exception e) {
            Logger.e(e, getClass().getName());
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // setupPaints puts the wave level back at the bottom of the circle, so after a resize the
        // wave rises again. The target is recomputed only if setWavePercent has already built
        // waveColors.
        viewWidth = width;
        viewHeight = height;
        try {
            setupPaints();
            if (waveColors != null) setWavePercent(wavePercent);
        } catch (Exception e) {
            Logger.e(e, width + " == " + height);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 设置文字大小
     *
     */
    public void setTextSize(float size) {
        // The size is stored because setupPaints resets valuePaint; a value of 0 or less falls
        // back to 40 dp there.
        customValueTextSize = size;
        valuePaint.setTextSize(size);
    }

    /**
     * 设置单位文字
     *
     */
    public void setUnit(String unit) {
        // Takes effect on the next frame, since drawWave measures the unit text every frame.
        unitText = unit;
    }

    public void setUnitTextSize(float size) {
        customUnitTextSize = size;
        unitPaint.setTextSize(size);
    }

    /**
     * 设置数值文字
     *
     */
    public void setValue(String val) {
        valueText = val;
    }

    /**
     * 设置当前百分比
     *
     */
    public void setWavePercent(float percent) {
        // percent is a fraction of the inner height, filled from the bottom. With viewHeight 400,
        // padding 10, stroke 10 and ringInset 0, the inset is 20 and the usable height 360; 0.25
        // gives minWaveY = 20 + 360 × 0.75 = 290, 1 gives 20, and 0 gives 380.
        wavePercent = percent;
        waveColors = InstallerUtils.buildColorGradient(new Integer[]{colorStart, colorEnd, colorStart}, new Integer[]{0, 180, 360});
        backWaveColors =  InstallerUtils.buildColorGradient(new Integer[]{Color.parseColor("#00fff2c7"), Color.parseColor("#ffe68d"), Color.parseColor("#00fedd69")}, new Integer[]{0, 50, 100});
        // Uses viewHeight; onSizeChanged calls this again so the level follows the laid-out size.
        minWaveY = padding + ringStrokeWidth + ringInset + (viewHeight - (padding + ringStrokeWidth + ringInset) * 2) * (1 - wavePercent);
        updateTextGradient();
    }

    /**
     * Text colours depend on the value text's bounds at call time, so a value set later is not
     * measured until the next setWavePercent or applySkin.
     */
    private void updateTextGradient() {
        valuePaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        float contentHeight = 2 * radius + padding;
        // contentHeight equals the starting wave level, padding plus the diameter, so steps is the
        // total rise in pixels. relativeY adds the wave amplitude to that rise.
        float relativeY = contentHeight - minWaveY + waveAmplitude;

        // Three cases against the text band (viewHeight − textHeight)/2 plus textHeight: relativeY
        // at or below the band top gives low→mid, inside the band gives mid→high, and above it
        // gives high→low.
        int startColor = !(relativeY <= ((viewHeight - textBounds.height()) / 2f)) ? !((viewHeight - textBounds.height()) / 2f < relativeY && relativeY < (viewHeight - textBounds.height()) / 2f + textBounds.height()) ? levelHighColor : levelMidColor : levelLowColor;
        int endColor = !(relativeY <= ((viewHeight - textBounds.height()) / 2f)) ? !((viewHeight - textBounds.height()) / 2f < relativeY && relativeY < (viewHeight - textBounds.height()) / 2f + textBounds.height()) ? levelLowColor : levelHighColor : levelMidColor;
        int steps = (int) (contentHeight - minWaveY);

        textGradientColors = InstallerUtils.interpolateColors(startColor, endColor, steps);
    }

    private void setupFillPaint() {
        circlePaint.reset();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(fillColor);
        // 5 dp glow in the skin's shadow colour around the disc.
        circlePaint.setShadowLayer(InstallerUtils.dpToPx(getContext(), 5), 0, 0, shadowColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
    }

    private void setupRingPaints() {

        shadowRingPaint.reset();
        shadowRingPaint.setStyle(Paint.Style.STROKE);
        shadowRingPaint.setColor(Color.TRANSPARENT);
        shadowRingPaint.setShadowLayer(ringStrokeWidth / 1.5f, 0, 0, Color.parseColor("#dfffba02"));
        shadowRingPaint.setShadowLayer(ringStrokeWidth / 2f, 0, 0, Color.parseColor("#dfffba02"));
        shadowRingPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowRingPaint.setStrokeWidth(ringStrokeWidth * 2f);


        highlightRingPaint.reset();
        highlightRingPaint.setStyle(Paint.Style.STROKE);
        highlightRingPaint.setColor(Color.parseColor("#6fffffff"));
        highlightRingPaint.setShadowLayer(ringStrokeWidth / 2f, 0, 0, Color.parseColor("#dfffffff"));
        highlightRingPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightRingPaint.setStrokeWidth(ringStrokeWidth / 2f);
    }

    private void setupUnitPaint() {
        // --- Unit label ---
        unitPaint.reset();
        // The stored custom size wins; otherwise 16 dp. The colour here is replaced each frame in
        // drawWave once text colours exist.
        unitPaint.setTextSize(customUnitTextSize > 0 ? customUnitTextSize : InstallerUtils.dpToPx(getContext(), 16));
        unitPaint.setColor(levelMidColor);
        unitPaint.setAntiAlias(true);
        unitPaint.setDither(true);
    }

    @Override
    public void applySkin() {
        // Colours are reloaded before the paints and text gradient are rebuilt, since both read
        // the level and fill colours.
        loadThemeColors();
        try {
            setupRingPaints();
            updateTextGradient();
            setupUnitPaint();
            setupFillPaint();
        } catch (Exception e) {
            Logger.e(e, getClass().getName());
        }
    }

    /**
     * 初始化画笔
     */
    public void setupPaints() {
        // Radius of the largest circle fitting the shorter side inside the padding. A 300×300 view
        // with padding 10 gives radius 140, and the wave starts at y = 290, the bottom of the
        // circle.
        radius = (Math.min(viewWidth, viewHeight) - padding * 2) / 2;
        int sweepWidth = Math.min(viewWidth, viewHeight) / 2;

        waveLevelY = padding + radius * 2;
        // Circle clip path
        clipPath.reset();
        clipPath.addCircle(viewWidth / 2, viewHeight / 2, radius - ringInset, Path.Direction.CCW);

        // Dynamic arc paint
        ringPaint.reset();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FFD467"));
        ringPaint.setStrokeWidth(ringStrokeWidth/2f);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setAntiAlias(true);

        // Track paint
        trackPaint.reset();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#a8aaac"));
        // The track is a quarter of the stroke width, half as thick as the coloured ring, and
        // partly transparent.
        trackPaint.setStrokeWidth(ringStrokeWidth/4f);
        trackPaint.setAlpha(100);
        trackPaint.setAntiAlias(true);

        setupRingPaints();
        setupFillPaint();
        setupUnitPaint();
        valuePaint.reset();
        // A size stored by setTextSize survives this reset; otherwise 40 dp.
        valuePaint.setTextSize(customValueTextSize > 0 ? customValueTextSize : InstallerUtils.dpToPx(getContext(), 40));
        valuePaint.setAntiAlias(true);

        valuePaint.setAntiAlias(true);
        // Setup wave paint
        frontWavePaint.reset();
        frontWavePaint.setStyle(Paint.Style.FILL);
        frontWavePaint.setColor(Color.parseColor("#ffb500"));
        frontWavePaint.setAlpha(200);
        frontWavePaint.setAntiAlias(true);
        frontWavePaint.setDither(true);

        midWavePaint.reset();
        midWavePaint.setStyle(Paint.Style.FILL);
        midWavePaint.setColor(Color.parseColor("#ff9930"));
        midWavePaint.setAlpha(200);
        midWavePaint.setAntiAlias(true);
        midWavePaint.setDither(true);

        backWavePaint.reset();
        backWavePaint.setStyle(Paint.Style.FILL);
        backWavePaint.setColor(Color.parseColor("#eb953c"));
        backWavePaint.setAntiAlias(true);
        backWavePaint.setDither(true);

        borderPaint.reset();
        borderPaint.setColor(Color.parseColor("#707072"));
        borderPaint.setAlpha(80);
        borderPaint.setStrokeWidth(0);

    }

    /**
     * 获取字体大小
     */
    public float getTextSize() {
        return valuePaint.getTextSize();
    }

    /**
     * 获取字体大小
     */
    public float getUnitTextSize() {
        return unitPaint.getTextSize();
    }

    public void startAnimation() {
        // Setting the flag lets drawWave run past the disc; the posted invalidate starts a frame.
        animating = true;
        this.post(new Runnable() {
            @Override
            public void run() {
                postInvalidateDelayed(0);
            }
        });
    }
}
