/*
 * Maps the game's lifecycle, payment and exit hooks onto the MzGameCenterPlatform offline SDK;
 * most lifecycle hooks are empty or only log, and initApplication is the one that initialises the
 * platform. pay turns an order into a signed Bundle via generatePayInfo, hands it to singlePay and
 * translates the SDK's integer result into the listener's success, cancel or fail callbacks.
 * exitGame shows a confirm dialog and reports only the confirm choice.
 */
package com.galvivia.sgi.mz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvivia.sgi.mz.listener.SGIChExitListener;
import com.galvivia.sgi.mz.listener.SGIChPayListener;
import com.galvivia.sgi.mz.model.SGIChOrder;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.meizu.gamesdk.utils.MD5Utils;

public class SGIChannel {

    //-----------------------------------申明周期------------------------------

    public static void initApplication(Context context) {
        MzGameCenterPlatform.init(context,"YOUR_APP_ID", "YOUR_APP_KEY");
    }

    public static void initActivity(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityRestart(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {

        Log.i("sgi", "onActivityResume");

    }

    public static void onActivityPause(Activity activity) {
        Log.i("sgi", "onActivityPause");

    }

    public static void onActivityStop(Activity activity) {
    }

    public static void onActivityDestroy(Activity activity) {
        Log.i("sgi", "onActivityDestroy");

    }

    public static void onActivityNewIntent(Activity activity) {
    }

    public static boolean hasMoreGame(Activity activity) {
        return false;
    }

    public static void moreGame(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
    }

    //-----------------------------------功能相关------------------------------

    public static void login(Context context) {
    }

    public static void pauseGame(Activity activity) {
    }

    public static void pay(final Activity activity, final SGIChOrder order, final SGIChPayListener listener) {
        Bundle paramBundle = generatePayInfo(order);

        if(paramBundle != null){
            MzGameCenterPlatform.singlePay(activity, paramBundle, new MzPayListener() {
                @Override
                public void onPayResult(int code, Bundle info, String errMsg) {
                    // Code 0 means success, 2 means cancel, -1 and 6 produce no callback at all,
                    // and 5 or any other code means fail. Every callback receives
                    // order.toString(), not the SDK's info Bundle or errMsg.
                    if (code == 0) {
                        listener.onSuccess(order.toString());
                    } else if (code == -1 || code == 6) {
                        // 这两种结果不回调
                    } else if (code == 2) {
                        listener.onCancel(order.toString());
                    } else if (code == 5) {
                        listener.onFail(order.toString());
                    }
                    else {
                        listener.onFail(order.toString());
                    }
                }
            });
        }
    }

    private static Bundle generatePayInfo(SGIChOrder order) {
        String BUY_APP_ID = "YOUR_APP_ID";  //应用ID
        String APP_SECRET = "YOUR_APP_SECRET"; //签名密钥
        // The order's extra field serves as the user info, which is both signed and sent as
        // cpInfo.
        String appUserId = order.getExtra(); //应用相关用户信息
        // The integer price is divided by 100 as a float, so 150 gives "1.5" and 100 gives "1.0";
        // the same string is signed and sent as amount.
        String total_price = String.valueOf(order.getPrice() / 100F); //单位：元
        // The order id is the current epoch milliseconds as text; createTime reads the clock again
        // below, so the two values may differ by a millisecond.
        String order_id = System.currentTimeMillis() + ""; //唯一标识
        String product_id = order.getId(); // 商品Id
        String product_body = order.getBody(); // 商品描述
        String product_subject = order.getSubject(); // 商品名称
        int pay_type = 0; // 支付方式
        String sign_type = "md5"; // 设置签名方式，固定值：“md5”
        long createTime = System.currentTimeMillis(); // 支付时间 ，毫秒级别

        // 签名算法
        //所有参与签名的字符串最终拼成的字符串一定为按字母顺序排列的数值.必须严格按照下面的顺序
        StringBuilder baseSign = new StringBuilder();
        // Keys are appended in alphabetical order, from app_id through user_info, and joined by &.
        // Values go in raw and unencoded, and a null order field is appended as the text "null".
        baseSign.append("app_id=").append(BUY_APP_ID).append("&");  //应用ID
        baseSign.append("cp_order_id=").append(order_id)
                .append("&");  //应用方提交的订单号
        baseSign.append("create_time=").append(createTime).append("&");
        baseSign.append("pay_type=").append(pay_type).append("&");
        baseSign.append("product_body=").append(product_body).append("&");
        baseSign.append("product_id=").append(product_id).append("&");
        baseSign.append("product_subject=").append(product_subject)
                .append("&");
        baseSign.append("total_price=").append(total_price).append("&"); //支付总金额
        baseSign.append("user_info=").append(appUserId);  //User_info为应用提交的自有用户信息

        // The secret is appended after a colon and the whole string is hashed; the secret itself
        // never goes into the Bundle.
        String sign = baseSign.append(":").append(APP_SECRET).toString();
        String signMD5 = MD5Utils.sign(sign);  //生成签名

        // Each signed value is repeated here under a different key, such as order_id as orderId
        // and total_price as amount, so changing a value on one side alone makes the signature and
        // the parameters disagree.
        Bundle payInfo = new Bundle();
        payInfo.putString("orderAppid", BUY_APP_ID);
        payInfo.putString("cpInfo", appUserId);
        payInfo.putString("amount", total_price);
        payInfo.putString("orderId", order_id);
        payInfo.putString("productBody", product_body);
        payInfo.putString("productId", product_id);
        payInfo.putString("productSubject", product_subject);
        payInfo.putInt("payType", pay_type);
        payInfo.putString("sign", signMD5);
        payInfo.putString("signType", sign_type);
        payInfo.putBoolean("dis_sms", true);
        payInfo.putLong("createTime", createTime);
        payInfo.putInt("payChannel", 0);
        return payInfo;
    }

    public static void logout(Context context) {
    }

    public static void exitGame(Activity activity, final SGIChExitListener listener) {
        // setCancelable(false) blocks dismissal by the back key or an outside touch, so only the
        // buttons close the dialog; cancel closes it without calling the listener, and confirm
        // passes "sure".
        new AlertDialog.Builder(activity).setTitle("是否退出游戏?").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResponse("sure");
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

}
