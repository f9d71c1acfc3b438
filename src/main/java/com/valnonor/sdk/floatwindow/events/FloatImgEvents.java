/*
 * Drives a floating icon shown through a WindowManager. The touch listener moves the parent layout
 * with the finger, and on release within the left or right sixth of the screen it docks the icon
 * to that edge with a side-specific image. A click expands the window to full screen, tells the
 * delegate, and hides the icon. Images are looked up by name, first from downloaded files and
 * otherwise from drawable resources, and overUpdate redraws the current image through a Handler
 * after the download finishes. bindManger and bindParent must be called before the first touch,
 * and setDelegate before the first click, because the listeners read those fields directly.
 */
package com.valnonor.sdk.floatwindow.events;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnonor.sdk.util.DLoadFile;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.FIleSaveHelper;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.RDBUtil;

public class FloatImgEvents implements DLoadFile.DloadOverDelegate {




    private ImageView mFloatView;
    //悬浮窗的参数

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private ViewDelegate delegate;

    private Context context;
    RelativeLayout mParent;

    /**
     * Name of the image currently shown: "valnonor_fload", "valnonor_fload_left" or
     * "valnonor_fload_right"; updateFace redraws whichever name is set here.
     */
    private String nowImgName = "valnonor_fload";
    /**
     * Edge zone of the latest touch event ("other", "LEFT" or "RIGHT"), recomputed on every event
     * and read on ACTION_UP.
     */
    private String flag ="other";

    public interface ViewDelegate{
        void eventOpen();
        void eventClose();
    }


    public FloatImgEvents(ImageView floatView){
        this.mFloatView = floatView;

        context = mFloatView.getContext();

        onTouchListener =initOnTouchListener();
        onClick = initOnClickListener();
        onLongClick =initOnLongClickListener();

        mFloatView.setOnTouchListener(onTouchListener);
        mFloatView.setOnClickListener(onClick);
        mFloatView.setOnLongClickListener(onLongClick);

        // The Handler is bound to the looper of the thread running this constructor, so overUpdate
        // can be called from another thread and the redraw still happens on this one.
        handler = createHandler();
        updateImages();
    }

    private Handler createHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg){
                updateFace();
            }
        };
    }

    private void updateFace(){
        mFloatView.setImageBitmap(getBitMapImage(nowImgName));
    }

    /**
     * Sets the shared app path to this app's files directory before starting the icon update,
     * which gets this object as the callback that later receives overUpdate.
     */
    private void updateImages(){
        FIleSaveHelper.appPath = context
                .getApplicationContext().getFilesDir().getAbsolutePath();
        DLoadFile.updataFaceIcon(this);
    }
    public void bindManger(WindowManager wm,WindowManager.LayoutParams wmp){
        mWindowManager = wm;
        wmParams = wmp;
    }


    public void bindParent(RelativeLayout parent){
        mParent = parent;
    }
    protected static final String TAG = "Float2ViewImpl";
    View.OnTouchListener onTouchListener;
    private View.OnTouchListener initOnTouchListener(){
        return (new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                wmParams.alpha = 10f;
                // Centers the icon on the finger: with raw x 500 and width 100, x becomes 450; y
                // is also raised by 25 pixels.
                wmParams.x =  (int)motionEvent.getRawX() - mFloatView.getMeasuredWidth()/2;
                wmParams.y =  (int)motionEvent.getRawY() - mFloatView.getMeasuredHeight() /2  - 25;
                // Every event, including down and up, first moves the window to follow the finger.
                mWindowManager.updateViewLayout(mParent, wmParams);

                double dx =  DimensionUtil.getWidth(context) -motionEvent.getRawX();
                double dy =  DimensionUtil.getHeight(context) -motionEvent.getRawY();
                Logger.msg("dx="+motionEvent.getRawX());
                Logger.msg("dy="+dy);
                flag ="other";
                // With a screen width of 1080 the zone is 180 wide: raw x 950 gives dx 130 and
                // RIGHT, raw x 100 gives LEFT. LEFT is checked last, so it wins if both tests
                // pass.
                if(dx < DimensionUtil.getWidth(context)/6){
                    flag="RIGHT";
                }
                if(motionEvent.getRawX() < DimensionUtil.getWidth(context)/6){
                    flag="LEFT";
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nowImgName = "valnonor_fload";
                        updateFace();

                        break;

                    case MotionEvent.ACTION_UP:
                        nowImgName = "valnonor_fload";
                        updateFace();
                        if(flag.equals("LEFT")){

                            // Docks at x -25, so part of the icon lies past the left edge.
                            wmParams.x = -25;
                            wmParams.y =  (int)motionEvent.getRawY() - mFloatView.getMeasuredHeight() /2  - 25;
                            mWindowManager.updateViewLayout(mParent, wmParams);
                            nowImgName = "valnonor_fload_left";
                            updateFace();
                        }else if(flag.equals("RIGHT")){
                            // Places the window at the full screen width, the far right.
                            wmParams.x = DimensionUtil.getWidth(context);
                            wmParams.y =  (int)motionEvent.getRawY() - mFloatView.getMeasuredHeight() /2  - 25;
                            mWindowManager.updateViewLayout(mParent, wmParams);
                            nowImgName = "valnonor_fload_right";
                            updateFace();
                        }

                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still run.
                return false;
            }
        });
    }


    View.OnClickListener onClick;
    private View.OnClickListener initOnClickListener(){
        return (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-adding the parent with MATCH_PARENT sizes applies the full-screen panel
                // layout.
                if (view.getId() == mFloatView.getId()) {
                    //唤出面板
                    wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    mWindowManager.removeView(mParent);
                    mWindowManager.addView(mParent, wmParams);

                    delegate.eventOpen();

                    mFloatView.setVisibility(View.INVISIBLE);


                    nowImgName = "valnonor_fload";
                    updateFace();

                }

            }
        });
    }

    View.OnLongClickListener onLongClick;
    private View.OnLongClickListener initOnLongClickListener(){
        return (new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press keeps it from also firing the click that opens the
                // panel.
                return true;
            }
        });
    }

    public void setDelegate(ViewDelegate delegate){
        this.delegate=delegate;
    }

    Handler handler =null;
    @Override
    public void overUpdate() {

        // The message content is ignored; any message makes the handler redraw nowImgName.
        handler.sendEmptyMessage(0);
    }

    /**
     * Falls back to the drawable of the same name when no downloaded file exists or when loading
     * it returns null.
     */
    Bitmap getBitMapImage(String imgName) {
        Bitmap bitmap;
        if (localExit(imgName)) {
            bitmap =localFile(imgName);
            if(bitmap ==null){
                bitmap =localRid(imgName);
            }

        } else {
            bitmap =localRid(imgName);
        }
        return bitmap;
    }

    private boolean localExit(String imgName){
        return DLoadFile.check(imgName);
    }


    private Bitmap localFile(String imgName){
        return DLoadFile.load(imgName);
    }

    private Bitmap localRid(String imgName){
        // Looks up the drawable by its resource name at runtime.
        int resID = MResource.getIdByName(context, "drawable", imgName);
        return RDBUtil.ridToBitmap( mFloatView.getContext(),resID);
    }

}
