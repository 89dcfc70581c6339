/*
 * Scans barcodes and QR codes from the live camera preview and returns the first decoded text. The
 * camera opens in onResume and is released in onPause, and the preview starts once both camera and
 * surface exist, whichever comes last. Each preview frame goes to one background thread unless a
 * frame is already being decoded. There it is rotated for portrait, cropped to the scan box mapped
 * into frame coordinates and decoded with ZXing. A hit is posted to the main thread, which returns
 * it once with RESULT_OK and finishes. The flash and auto-focus toggles survive recreation through
 * the saved state.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.logisticsSoftware.zxing.BaseScannerActivity;
import com.norvario.wbj.utils.zxing.IViewFinder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全屏扫一扫：相机预览上叠加扫描框，识别框内的条形码/二维码。
 * 识别成功后以 RESULT_OK 返回，结果文字放在 "content" 里。
 * 菜单可以开关闪光灯和自动对焦。
 */
public class FullScannerActivity extends BaseScannerActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Extra key under which the decoded text is returned in the result intent.
     */
    public static final String RESULT_CONTENT = "content";

    /**
     * Bundle keys for the two menu toggles, so they survive rotation or recreation.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    /** 自动对焦的间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1000L;

    private SurfaceView previewView;
    private ViewFinderView viewFinder;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. startCamera checks it because the surface
     * may already exist when the camera opens; if it does not, surfaceCreated starts the preview.
     */
    private boolean surfaceReady;
    private boolean mFlash;
    private boolean mAutoFocus = true;

    /**
     * Configured once in onCreate; after that, only the single decode thread uses it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * One worker thread, which together with the decoding flag means at most one frame is decoded
     * at a time.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 正在识别一帧时不再提交新帧 */
    private volatile boolean decoding;
    /**
     * Set once a result is handled and read on both threads to drop later frames and results,
     * hence volatile.
     */
    private volatile boolean finished;

    /**
     * Self-rescheduling focus loop: each focus attempt, whether it completes or throws, posts the
     * next run 1 s later. The loop ends when the camera is released, auto-focus is switched off or
     * the pending run is removed.
     */
    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera != null && mAutoFocus) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera c) {
                            mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
                        }
                    });
                } catch (RuntimeException e) {
                    // 不支持自动对焦时隔一段时间再试
                    mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the toggles; the defaults are flash off and auto-focus on.
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
        }
        setContentView(R.layout.activity_simple_scanner);
        setImmersiveBar();

        // Limiting the reader to these seven formats means fewer decoders are tried on each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.ITF);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(this);
        viewFinder = new ViewFinderView(this);
        // Added in this order so the scan box draws on top of the preview.
        contentFrame.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame.addView(viewFinder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera in onPause frees it for other apps while this screen is not in
        // front.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the decode thread; a task still waiting is dropped and a running one is
        // interrupted.
        decodeExecutor.shutdownNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
        outState.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each title names the action a tap would take, based on the current state.
        MenuItem flashItem = menu.add(Menu.NONE, R.id.menu_flash, 0, mFlash ? "关闭闪光灯" : "打开闪光灯");
        flashItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem focusItem = menu.add(Menu.NONE, R.id.menu_auto_focus, 0, mAutoFocus ? "关闭自动对焦" : "打开自动对焦");
        focusItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_flash:
                mFlash = !mFlash;
                item.setTitle(mFlash ? "关闭闪光灯" : "打开闪光灯");
                applyFlash();
                return true;
            case R.id.menu_auto_focus:
                mAutoFocus = !mAutoFocus;
                item.setTitle(mAutoFocus ? "关闭自动对焦" : "打开自动对焦");
                // Removing the pending run first keeps two loops from running at once when
                // auto-focus is switched back on.
                mainHandler.removeCallbacks(autoFocusTask);
                if (mAutoFocus) {
                    mainHandler.post(autoFocusTask);
                } else if (camera != null) {
                    camera.cancelAutoFocus();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ---------------- 相机 ----------------

    private void startCamera() {
        // Returns early, so a second call never opens a second camera.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() gives the first back-facing camera. It throws when the camera is busy
            // and returns null when there is no back camera; both cases lead to the toast.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showErrorToast("无法打开相机");
            return;
        }
        if (isPortrait()) {
            // Only the on-screen preview is rotated; frames still arrive in sensor orientation,
            // which is why decode rotates them itself.
            camera.setDisplayOrientation(90);
        }
        // A newly opened camera starts with default parameters, so the saved flash choice is
        // applied again.
        applyFlash();
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    private void stopCamera() {
        mainHandler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            // The callback is cleared first so no frame reaches this activity after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // camera is null when the surface appears before onResume has opened it or when opening
        // failed.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            if (mAutoFocus) {
                mainHandler.post(autoFocusTask);
            }
        } catch (Exception e) {
            showErrorToast("相机预览失败");
        }
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // Modes the device does not list are skipped, so on a camera without torch the toggle
            // changes only the menu title.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    // ---------------- 识别 ----------------

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        // Drops the frame while an earlier one is still being decoded or after a result. decoding
        // is set here on the main thread and cleared on the worker, so it is volatile.
        if (decoding || finished || data == null || c == null) {
            return;
        }
        Camera.Size size;
        try {
            size = c.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null) {
            return;
        }
        final int previewWidth = size.width;
        final int previewHeight = size.height;
        // Null until the scan box has a size, so frames that arrive before layout are ignored.
        final Rect frame = getFramingRectInPreview(previewWidth, previewHeight);
        if (frame == null) {
            return;
        }
        final byte[] frameData = data;
        final boolean portrait = isPortrait();
        // Set before the hand-off so the following frames are skipped until this one finishes.
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(frameData, previewWidth, previewHeight, frame, portrait);
                // Cleared whether or not a code was found, so the next frame can be tried.
                decoding = false;
                if (text != null) {
                    // The result is handled on the main thread, where setResult and finish are
                    // called.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(text);
                        }
                    });
                }
            }
        });
    }

    /**
     * 识别一帧 NV21 预览数据中扫描框内的码；竖屏时先把数据转 90 度，与屏幕方向一致
     */
    private String decode(byte[] data, int width, int height, Rect frame, boolean portrait) {
        byte[] source = data;
        int w = width;
        int h = height;
        if (portrait) {
            // Copies only the width×height luminance bytes at the start of the NV21 buffer and
            // rotates them 90 degrees clockwise: pixel (x, y) goes to row x, column height−1−y of
            // an image height pixels wide. With width 4 and height 2, (0,0) lands at index 1 and
            // (3,1) at index 6.
            source = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    source[x * height + height - y - 1] = data[x + y * width];
                }
            }
            w = height;
            h = width;
        }
        try {
            // Crops to the scan box. A box reaching outside the frame makes the constructor throw
            // IllegalArgumentException, which is caught and treated as no result.
            PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(source, w, h,
                    frame.left, frame.top, frame.width(), frame.height(), false);
            // decodeWithState reuses the hints set in onCreate instead of taking new ones on each
            // call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset after every attempt, found or not, so no state from this frame carries into
            // the next.
            reader.reset();
        }
    }

    /**
     * 把屏幕上的扫描框换算成预览帧（转正后）中的位置
     */
    private Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        // Scales the box from view pixels to frame pixels on each axis; in portrait the frame axes
        // are swapped to match the rotated buffer. Example: a 1080×1920 view with box (202, 622,
        // 877, 1297) and a 1280×720 preview give frame size 720×1280 and box (134, 414, 584, 864).
        Rect framingRect = viewFinder.getFramingRect();
        int viewWidth = viewFinder.getWidth();
        int viewHeight = viewFinder.getHeight();
        if (framingRect == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        int frameW = previewWidth;
        int frameH = previewHeight;
        if (isPortrait()) {
            frameW = previewHeight;
            frameH = previewWidth;
        }
        Rect rect = new Rect(framingRect);
        // Multiplying before dividing keeps integer precision; dividing first would round the
        // ratio to 0 or 1.
        rect.left = rect.left * frameW / viewWidth;
        rect.right = rect.right * frameW / viewWidth;
        rect.top = rect.top * frameH / viewHeight;
        rect.bottom = rect.bottom * frameH / viewHeight;
        // A box that collapses after rounding returns null, which makes onPreviewFrame skip the
        // frame.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        return rect;
    }

    private void handleResult(String text) {
        // Two posted results can both reach this point; only the first is returned.
        if (finished) {
            return;
        }
        finished = true;
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTENT, text));
        finish();
    }

    /**
     * 扫描框：四周半透明遮罩、四角边框和上下移动的扫描线
     */
    private static class ViewFinderView extends android.view.View implements IViewFinder {

        /**
         * Redraw interval for the laser animation in milliseconds, and how far the line moves per
         * redraw; 6 px every 20 ms is 300 px per second.
         */
        private static final long ANIMATION_DELAY = 20L;
        private static final int LASER_STEP = 6;

        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private final Paint laserPaint = new Paint();
        private final int borderLineLength;
        private Rect framingRect;
        /**
         * Negative until setupViewFinder places it at the top of the box.
         */
        private int laserY = -1;

        ViewFinderView(Context context) {
            super(context);
            maskPaint.setColor(context.getResources().getColor(R.color.viewfinder_mask));
            borderPaint.setColor(context.getResources().getColor(R.color.viewfinder_border));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(context.getResources().getInteger(R.integer.viewfinder_border_width));
            laserPaint.setColor(context.getResources().getColor(R.color.viewfinder_laser));
            laserPaint.setStyle(Paint.Style.FILL);
            borderLineLength = context.getResources().getInteger(R.integer.viewfinder_border_length);
        }

        @Override
        public void setupViewFinder() {
            int width = getWidth();
            int height = getHeight();
            // Before layout the view has no size, so there is no box and onDraw draws nothing.
            if (width == 0 || height == 0) {
                framingRect = null;
                return;
            }
            // 正方形扫描框，取短边的 5/8，居中
            int side = Math.min(width, height) * 5 / 8;
            // Example: a 1080×1920 view gives side 675, left 202 and top 622.
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
            laserY = top;
            invalidate();
        }

        @Override
        public Rect getFramingRect() {
            return framingRect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recomputes the box whenever the view size changes, including the first layout.
            setupViewFinder();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (framingRect == null) {
                return;
            }
            Rect frame = framingRect;
            int width = getWidth();
            int height = getHeight();
            // 遮罩
            canvas.drawRect(0, 0, width, frame.top, maskPaint);
            // The side and bottom bands start one pixel past the box's right and bottom edges, so
            // the mask covers everything except the box and its edge lines.
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
            canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);
            // 四角
            canvas.drawLine(frame.left, frame.top, frame.left, frame.top + borderLineLength, borderPaint);
            canvas.drawLine(frame.left, frame.top, frame.left + borderLineLength, frame.top, borderPaint);
            canvas.drawLine(frame.right, frame.top, frame.right, frame.top + borderLineLength, borderPaint);
            canvas.drawLine(frame.right, frame.top, frame.right - borderLineLength, frame.top, borderPaint);
            canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - borderLineLength, borderPaint);
            canvas.drawLine(frame.left, frame.bottom, frame.left + borderLineLength, frame.bottom, borderPaint);
            canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - borderLineLength, borderPaint);
            canvas.drawLine(frame.right, frame.bottom, frame.right - borderLineLength, frame.bottom, borderPaint);
            // 扫描线
            laserY += LASER_STEP;
            // Wraps to the top once the line reaches the bottom; the lower check covers a box that
            // moved up after a resize.
            if (laserY >= frame.bottom || laserY < frame.top) {
                laserY = frame.top;
            }
            canvas.drawRect(frame.left + 2, laserY - 1, frame.right - 1, laserY + 2, laserPaint);
            // Schedules the next redraw for the box area only, so the animation keeps running for
            // as long as the view is drawn.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
