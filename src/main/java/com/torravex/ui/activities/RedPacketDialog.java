/*
 * Shows a full-width dialog with the falling red-packet animation and turns a grab into a prize
 * draw. The constructor inflates the layout, widens the window, looks up the views and wires the
 * listeners, and the wiring also starts the rain. When the rain view reports a grab score above
 * 50, the application's activity manager is asked to draw, and the returned code selects a success
 * panel, a fail panel with one of two texts, or an alert. The hasPicked flag is set on the first
 * grab, and after that onStart and onStop no longer start or stop the rain.
 */
package com.torravex.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalix.core.ui.widget.ProgressDialog;
import com.quasalix.core.util.ResultCallback2;
import com.torravex.HsbApplication;
import com.torravex.R;
import com.torravex.model.RedActcivityResultEntity;

public class RedPacketDialog extends Dialog {
    private RedPacketRainView rainView;
    private RelativeLayout successLayout;
    private RelativeLayout failLayout;

    private TextView successText;
    private TextView descText;
    private Button successButton;

    private TextView activityOverText;
    private TextView overCountText;
    private Button failButton;
    /**
     * Kept for the progress spinner and the alert builders, which run inside callbacks.
     */
    private Context context;

    /**
     * Must run after setContentView, because the views only exist once the layout has been set on
     * the dialog.
     */
    private void initViews() {
        rainView = (RedPacketRainView) findViewById(R.id.rvRedPacketRain);
        successLayout = (RelativeLayout) findViewById(R.id.rlRedPacketSuccess);
        successText = (TextView) findViewById(R.id.tvSuccess);
        descText = (TextView) findViewById(R.id.tvDese);
        successButton = (Button) findViewById(R.id.btnSuccess);
        failLayout = (RelativeLayout) findViewById(R.id.rlRedPacketFail);
        overCountText = (TextView) findViewById(R.id.tvOverCount);
        activityOverText = (TextView) findViewById(R.id.tvActivityOver);
        failButton = (Button) findViewById(R.id.btnFail);
    }

    public RedPacketDialog(Context context) {
        super(context, R.style.RedPacketActivityDialogStyle);
        this.context = context;
        setContentView(R.layout.activities_red_packet_rain);

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度设置为屏幕
        getWindow().setAttributes(p);  //设置生效

        initViews();
        bindListeners();
    }

    /**
     * False until the first grab callback; after that, onStart and onStop leave the rain alone.
     */
    private boolean hasPicked;

    /**
     * The order here matters for the packet count. setImages runs while the rain view's count is
     * still its default of 10, so it adds ten packets, and startRain, called after setCount(6),
     * adds six more. The rain view rebuilds its list from count when its size changes.
     */
    private void bindListeners() {
        failLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        //设置要展示图片数组
        rainView.setImages(
                R.mipmap.activities_redpacket_01,
                R.mipmap.activities_redpacket_02,
                R.mipmap.activities_redpacket_03,
                R.mipmap.activities_redpacket_05
        );

        //设置红包数目
        rainView.setCount(6);
        //设置掉落速度
        rainView.setSpeed(500);
        //开始掉落效果
        rainView.startRain();

        // The rain view calls this during an animation frame for each hit on a packet not yet
        // picked, passing a score from 1 to 100.
        rainView.setOnPointPacketListener(new RedPacketRainView.OnPointPacketListener() {
            @Override
            public void onPacketGrabbed(int result) {


                // Set for every grab, including scores of 50 or less, which make no request.
                hasPicked = true;

                // Only scores from 51 to 100 reach the server: a score of 73 starts a draw, while
                // 42 does nothing here and the rain view marks that packet picked itself.
                if (result > 50) {//如果随机到大于50，写明中奖
                    ProgressDialog.manager.show(context);
                    HsbApplication.getInstance().getActivityManager().drawRedPacketRain
                            (new ResultCallback2<RedActcivityResultEntity>() {
                        @Override
                        public void onResult(final String error, RedActcivityResultEntity result) {


                            // Dismissed before any check, so the spinner also closes when result
                            // is null.
                            ProgressDialog.manager.dismiss();
                            // A null result shows nothing further, and the error string is not
                            // read.
                            if (result != null) {


                                switch (result.getCode()) {
                                    // stopRain also empties the packet list, so the success panel
                                    // appears over an empty rain view.
                                    case "SUCCESSS":

                                        rainView.stopRain();
                                        failLayout.setVisibility(View.GONE);
                                        successLayout.setVisibility(View.VISIBLE);
                                        successText.setText("恭喜您抽到" + result.getAmount() + "元");
                                        descText.setText(result.getMsg());
                                        break;
                                    // The fail panel shows overCountText here and activityOverText
                                    // for GET_FINISHED below; the rain stops in both cases.
                                    case "DAILY_EXHAUST":
                                        failLayout.setVisibility(View.VISIBLE);
                                        successLayout.setVisibility(View.GONE);
                                        activityOverText.setVisibility(View.GONE);
                                        overCountText.setVisibility(View.VISIBLE);

                                        rainView.stopRain();


                                        break;
                                    case "GET_FINISHED":
                                        failLayout.setVisibility(View.VISIBLE);
                                        successLayout.setVisibility(View.GONE);
                                        activityOverText.setVisibility(View.VISIBLE);
                                        overCountText.setVisibility(View.GONE);
                                        rainView.stopRain();


                                        break;
                                    // This case and ERROR below leave the rain running, and they
                                    // close the dialog only when the alert's button is pressed.
                                    case "NOT_STARTED":


                                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle
                                                ("活动还没开始")
                                                .setIcon(android.R.drawable.ic_dialog_info)
                                                .setPositiveButton("确定", new DialogInterface
                                                        .OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                        // The listener interface has no dismiss of its own,
                                                        // so this call closes the enclosing RedPacketDialog.
                                                        dismiss();
                                                    }
                                                });


                                        builder.show();


                                        break;
                                    case "ERROR":


                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context).setTitle("ERROR")
                                                .setIcon(android.R.drawable.ic_dialog_info)
                                                .setPositiveButton("确定", new DialogInterface
                                                        .OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                        dismiss();
                                                    }
                                                });


                                        builder1.show();

                                        break;
                                }

                            }
                        }
                    });
                }
            }
        });


        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and the null check lets the button
                // work when no listener is present.
                dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });


    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;

    /**
     * Restarts the rain each time the dialog starts until a grab happens; startRain appends count
     * packets to any that are already present.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!hasPicked) {
            rainView.startRain();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Stops the rain, which empties the packets and cancels the animator, but only while
        // nothing has been grabbed.
        if (!hasPicked) {
            rainView.stopRain();
        }
    }
}
