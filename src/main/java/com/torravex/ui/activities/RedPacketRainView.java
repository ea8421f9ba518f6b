/*
 * Draws falling, spinning packet bitmaps and reports taps on them. A ValueAnimator set to repeat
 * forever serves only as a frame tick. Each update moves every packet by its speed times the
 * elapsed seconds, recycles packets that pass the bottom to just above the top with a new image
 * and x, tests the last touch-down point against each packet's box, and then invalidates so that
 * onDraw paints each packet through a scale-rotate-translate matrix. Packets come from
 * setGiftCount, which needs the images set first; startRain adds packets and starts the tick,
 * while stopRain empties the list and cancels it.
 */
package com.torravex.ui.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torravex.R;

import java.util.ArrayList;
import java.util.Random;

public class RedPacketRainView extends View {

    private ValueAnimator animator;
    private int count = 10;//下落图片的个数
    /**
     * Pixels per second, copied into each new packet; at 500, a 16 ms frame moves a packet 8 px.
     * Changing it does not affect existing packets.
     */
    private int speed = 100;//速度
    /**
     * Both limits are 1 by default, and Math.random() is always below 1, so the in-range test
     * never passes and packets keep the bitmap's own width.
     */
    private float maxSize = 1f;//图片缩放比例 最大
    private float minSize = 1f;//图片缩放比例 最小

    private int[] imageIds;//图片资源列表
    private ArrayList<Packet> packets;//同时控制多个个掉落物体的移动

    private Matrix matrix = new Matrix();

    private long startTime;
    private long lastFrameTime;
    /**
     * -1000 is an off-screen sentinel, so the hit test fails until a touch is recorded.
     */
    private float touchX = -1000;
    private float touchY = -1000;

    private boolean removeOutOfBounds;//超出边界是否移除掉

    private float lastSpawnX;
    /**
     * Grows by 2 for each packet created and is multiplied by the packet's height to give its
     * start y, so with a height of 100 the first three packets start at -200, -400 and -600.
     * startRain and stopRain set it back to 0.
     */
    private int spawnOffset;

    public RedPacketRainView(Context context) {
        super(context);
        init();
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only the down position is recorded; the next animation frame consumes it and clears it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    private void initAnimator() {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long nowTime = System.currentTimeMillis();
                float secs = (float) (nowTime - lastFrameTime) / 1000f;
                lastFrameTime = nowTime;
                for (int i = 0; i < packets.size(); i++) {
                    Packet packet = packets.get(i);
                    packet.y += (packet.fallSpeed * secs);//计算当前的位置
                    if (packet.y > getHeight()) {//如果超出了边界则要回收
                        if (removeOutOfBounds) {//超出屏幕后，移除掉
                            packets.remove(i);
                        } else {
                            Bitmap randomImg = getRandomImg();
                            packet.bitmap = randomImg;
                            packet.x = randomXPosition(randomImg);//重新生成一个初始的x轴位置
                            packet.y = 0 - packet.height;//恢复到初始高度
                            packet.picked = false;
                        }
                    }
                    packet.rotation += (packet.rotationSpeed * secs);//计算当前的角度

                    // Uses the unrotated box from x, y, width and height, so rotation does not
                    // change the hit area.
                    if (packet.x <= touchX && touchX <= packet.x + packet.width && packet.y <= touchY && touchY <= packet.y + packet.height) {

                        if (pointListener != null && !packets.get(i).picked) {
                            //随机50%选择是否中奖
                            int temp = (int) (Math.random() * 100 + 1);
                            // The score runs from 1 to 100: Math.random() in [0,1) is multiplied
                            // by 100, 1 is added and the result is truncated, so 0.505 gives 51.
                            // The listener hears every hit before the low-score bitmap swap.
                            pointListener.onPacketGrabbed(temp);
                            // Only scores of 50 or less mark the packet picked; a higher score
                            // leaves it grabbable.
                            if (temp <= 50) {
                                Bitmap randomImg = BitmapFactory.decodeResource(getResources(), R.mipmap
                                        .activities_redpacket_06);
                                packets.get(i).bitmap = randomImg;
                                packets.get(i).picked = true;
                            }
                        }
                        // Clearing the touch point inside the loop means one touch fires at most
                        // the first overlapping packet in list order.
                        touchX = -1000;
                        touchY = -1000;
                    }
                }
                // Cleared every frame, so a touch that misses is dropped rather than hitting a
                // packet that falls into that spot later.
                touchX = -1000;
                touchY = -1000;
                invalidate();//更新view
            }

        });
        //表示值的动画应无限期重复
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * 随机选择一个图片
     */
    private Bitmap getRandomImg() {
        // imageIds must be non-empty because nextInt needs a positive bound; a new Bitmap is
        // decoded on every call.
        Random random = new Random();
        int index = random.nextInt(imageIds.length);
        return BitmapFactory.decodeResource(getResources(), imageIds[index]);
    }

    private void init() {
        packets = new ArrayList<>();
        animator = ValueAnimator.ofFloat(0f, 1f);
        setLayerType(LAYER_TYPE_NONE, null);
        initAnimator();
    }

    /**
     * 设置要显示多少个掉落物体
     *
     * @param count
     */
    public void setGiftCount(int count) {
        if (imageIds != null && imageIds.length != 0) {
            for (int i = 0; i < count; i++) {
                Packet gift = new Packet(getWidth(), getRandomImg(), speed);
                packets.add(gift);
            }
        }
    }

    /**
     * 停止动画
     */
    public void stopRain() {
        packets.clear();
        invalidate();
        animator.cancel();
        spawnOffset = 0;
    }

    /**
     * 启动动画
     */
    public void startRain() {
        // Appends count packets to any already in the list rather than replacing them.
        removeOutOfBounds = false;
        setGiftCount(count);
        lastFrameTime = System.currentTimeMillis();
        animator.start();
        spawnOffset = 0;
    }

    /**
     * 设置要展示的图片
     *
     * @param imgs
     */
    public void setImages(int... imgs) {
        // Also adds packets at once, using the count in effect at the time of this call.
        imageIds = imgs;
        setGiftCount(count);
    }

    /**
     * 设置要显示多少个掉落物体
     *
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置掉落物体图片的最大缩放比例,默认不缩放
     *
     * @param maxSize
     */
    public void setMaxSize(int maxSize) {
        // The scale arrives as an int. For example, setMinSize(0) with setMaxSize(1) puts every
        // random value in range, so each width becomes the bitmap width times that value.
        this.maxSize = maxSize;
    }

    /**
     * 设置掉落物体图片的最小缩放比例,默认不缩放
     *
     * @param minSize
     */
    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    /**
     * 设置物体掉落速度
     *
     * @param speed
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        packets.clear();
        setGiftCount(count);
        startTime = System.currentTimeMillis();
        lastFrameTime = startTime;
    }

    /**
     * Applies the same scale test as Packet, then picks x in [0, view width minus scaled width);
     * with a 1080 px view and a 200 px bitmap at scale 1, that range is [0, 880). The packet's own
     * width is not changed.
     */
    private float randomXPosition(Bitmap bitmap) {
        int rw = getWidth();
        float tx = 0;
        double random1 = Math.random();
        if (random1 >= minSize && random1 <= maxSize) {
            int bitmapWidth = bitmap.getWidth();
            int new_bitmapWidth = (int) (bitmapWidth * random1);
            tx = (rw - new_bitmapWidth) * (float) Math.random();
        } else {
            tx = (rw - (int) (bitmap.getWidth() * (double) maxSize)) * (float) Math.random();
        }
        return tx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < packets.size(); i++) {
            Packet gift = packets.get(i);
            // Scale to the packet size, shift to the centre, rotate, then shift back, so each
            // packet spins about its own centre.
            matrix.setScale((float) gift.width / gift.bitmap.getWidth(),
                    (float) gift.height / gift.bitmap.getHeight());
            matrix.postTranslate(-gift.width / 2, -gift.height / 2);
            matrix.postRotate(gift.rotation);
            matrix.postTranslate(gift.x + gift.width / 2, gift.y + gift.height / 2);
            canvas.drawBitmap(gift.bitmap, matrix, null);
        }
    }

    /**
     * An inner class rather than a static one, because construction reads the view's size limits
     * and updates its spawnOffset and lastSpawnX.
     */
    public class Packet {
        private float x;//起始x轴位置
        private float y;//起始y坐标
        private Bitmap bitmap;//使用的图片
        private int width;//图片的宽度
        private int height;//图片的高度
        private float fallSpeed;//下落速度
        private float rotation;//旋转角度
        private float rotationSpeed;//旋转速度
        private boolean picked = false;

        public Packet(float w, Bitmap defautBitmap, int speed) {
            //随机缩放比例 在设置的范围之内
            double random = Math.random();
            if (random >= minSize && random <= maxSize) {
                width = (int) (defautBitmap.getWidth() * random);
            } else {
                width = (int) (defautBitmap.getWidth() * (double) maxSize);
            }
            // Keeps the bitmap's aspect ratio, so a 200 by 300 bitmap drawn 100 wide gets a height
            // of 150.
            height = (int) (1.0f * defautBitmap.getHeight() / defautBitmap.getWidth() * width);
            x = (float) Math.random() * (w - width);// 随机生成x轴的起始位置
            lastSpawnX = x;
            spawnOffset = spawnOffset + 2;

            y = -height * spawnOffset;// 依次错开y的起始位置

            fallSpeed = speed;//速度比例
            // The start angle lies between -90 and 90 degrees, and the spin lies between -45 and
            // 45 degrees per second.
            rotation = (float) Math.random() * 180f - 90f;//旋转角度
            rotationSpeed = (float) Math.random() * 90f - 45f;//旋转速度
            bitmap = defautBitmap;//图片资源
        }
    }

    public interface OnPointPacketListener {

        /***
         * 点击红包掉落效果的回调
         *
         * @param result
         */
        void onPacketGrabbed(int result);

    }

    private OnPointPacketListener pointListener;

    /**
     * Replaces any earlier listener; with null, hits are not reported and packets are never marked
     * picked.
     */
    public void setOnPointPacketListener(OnPointPacketListener onPointPacketListener) {
        this.pointListener = onPointPacketListener;
    }

}
