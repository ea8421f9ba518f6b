/*
 * Builds and shows OnekeyShare dialogs for the app, shop coupons and goods, and starts third-party
 * authorization. Images are decoded from resources or downloaded through ImageLoader, written as
 * PNG by saveBitmap, and passed by path to createShare, which configures the share and shows it
 * immediately. Coupon shares hide WeChat Moments and hand the share to the caller. authorize
 * resets the platform and attaches an AuthListener that replies on the main thread.
 */
package com.torravex.ThirdParty

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme
import cn.sharesdk.wechat.moments.WechatMoments

import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

object ShareHelper {

    /**
     * Uses the launcher icon and the configured download URL, with the same sentence as both title
     * and content.
     */
    fun shareApp() {
        val icon = BitmapFactory.decodeResource(HsbApplication.instance.resources, R.mipmap.ic_launcher)
        val filePath = saveBitmap("appLogo.png", icon)
        createShare(HsbApplication.instance,"自从用了这个应用，店铺轻松打理，向你推荐体验！",
            "自从用了这个应用，店铺轻松打理，向你推荐体验！",
            AppConfig.instance.downloadUrl, filePath)
    }

    /**
     * getShop must return a shop. With a logo, the share is built asynchronously once ImageLoader
     * completes; otherwise it is built synchronously from the default head image. If the logo load
     * fails or is cancelled, callBack is not invoked.
     */
    fun shareShopCoupon(url:String,isCoupon:Boolean,actualAmount:Float,callBack: ResultCallback2<OnekeyShare>) {
        val shop = HsbApplication.instance.shopManager.getShop()!!
        val title = if (isCoupon) "我给你分享了一张优惠券" else "我给你分享了一批优惠券"
        // For example, an actualAmount of 12.5 yields "价值：12.5元".
        val text = "价值：${actualAmount}元"
        if (!TextUtils.isEmpty(shop.logo)) {
            ImageLoader.getInstance().loadImage(shop.logo,
                ShopImageListener(title,text,url,callBack))
        }
        else {
            val icon = BitmapFactory.decodeResource(HsbApplication.instance.resources, R.mipmap.shop_head_default)
            val filePath = saveBitmap("shopLogo.png", icon)
            val s = createShare(HsbApplication.instance,title,text,url,filePath)
            s.addHiddenPlatform(WechatMoments.NAME)
            callBack.onResult(null,s)
        }
    }

    /**
     * listOfProductImage must be non-null. The first image's thumbnail is used when present;
     * otherwise the share has an empty image path.
     */
    fun shareGoods(entity: GoodsEntity) {
        val goods = AppConfig.instance.getProductDetailUrl(entity.id)
        val text = "向您推荐最新精品：${entity.serialNumber}${entity.name}"
        if (entity.listOfProductImage!!.size > 0 && !TextUtils.isEmpty(entity.listOfProductImage!![0].thumbnail))
            ImageLoader.getInstance().loadImage(entity.listOfProductImage!![0].thumbnail,GoodsImageListener(text,"请点击查看详情",goods))
        else
            createShare(HsbApplication.instance,text,"请点击查看详情",goods,"")
    }

    /**
     * Only a completed load acts, saving the logo and returning the share with Moments hidden.
     */
    internal class ShopImageListener(private val title:String,private val text:String,private val goods:String,private val callback:ResultCallback2<OnekeyShare>) : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) { }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) { }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            val filePath = saveBitmap("shopLogo.png", loadedImage!!)
            val s = createShare(HsbApplication.instance,title,text,goods,filePath)
            s.addHiddenPlatform(WechatMoments.NAME)
            callback.onResult(null,s)
        }

        override fun onLoadingCancelled(imageUri: String?, view: View?) { }
    }

    internal class GoodsImageListener(private val title:String,private val text:String,private val goods:String) : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) { }

        /**
         * Falls back to sharing without an image.
         */
        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            createShare(HsbApplication.instance,title,text,goods,"")
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            val filePath = saveBitmap("goodsLogo.png", loadedImage!!)
            createShare(HsbApplication.instance,title,text,goods,filePath)
        }

        override fun onLoadingCancelled(imageUri: String?, view: View?) { }
    }

    /**
     * Each kind of share reuses one fixed file name, so a new image replaces the previous one.
     * createNewFile returns false when the file exists, but FileOutputStream still truncates it.
     * The path is returned even if writing failed.
     */
    private fun saveBitmap(fileName: String, bitmap:Bitmap) : String {
        val file = File(AppConfig.instance.getFileDir() + "/" + fileName)
        try {
            file.deleteOnExit()
            file.createNewFile()
            val fo = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fo)
            fo.flush()
            fo.close()
        }
        catch (e:Throwable) {
            e.printStackTrace()
        }
        return file.absolutePath
    }

    fun createAppShare(context:Context,title: String, content: String,website:String):OnekeyShare {
        val icon = BitmapFactory.decodeResource(HsbApplication.instance.resources, R.mipmap.ic_launcher)
        val filePath = saveBitmap("appLogo.png", icon)
        return createShare(context,title,content,website,filePath)
    }

    /**
     * content must be non-null. The website fills the url, site URL and title URL, and the icon
     * path serves as both the image path and the image URL. The share is shown before being
     * returned, so callers adjust an already displayed instance.
     */
    fun createShare(context:Context,title: String, content: String?,website:String,icon:String) : OnekeyShare {
        var text = content!!;
        // All spaces are stripped from the content, for example "a b c" becomes "abc".
        if (text.indexOf(" ") != -1) {
            text = text.replace(" ".toRegex(), "");
        }

        val oks = OnekeyShare();
        oks.setTitle(title);
        oks.setText(text);
        oks.setUrl(website);
        oks.setSite(context.getResources().getString(R.string.app_name));
        oks.setSiteUrl(website);
        oks.setTitleUrl(website);
        oks.setSilent(true);
        oks.setTitleUrl(website);

        oks.setImagePath(icon);
        oks.setImageUrl(icon);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // The wrapper sends error and cancel events back to this same instance.
        oks.setCallback(ShareCallbackWrapper(oks))
        oks.show(HsbApplication.instance);
        return oks
    }

    /**
     * The stored account is removed first, so a fresh login is always required. The handler uses
     * the main looper, so the callback and failure toast run on the UI thread.
     */
    fun authorize(platform: Platform, callback: ResultCallback2<AuthResult>) {
        platform.removeAccount();
        platform.SSOSetting(false);
        platform.showUser(null);

        val handler = Handler(Looper.getMainLooper())
        platform.setPlatformActionListener(AuthListener(handler, callback))
    }

    /**
     * Filled by AuthListener, with extras holding the raw user-info map from the platform.
     */
    public class AuthResult() {
        public var userId: String? = null
        public var userName: String? = null
        public var extras: HashMap<String, Any?>? = null
    }
}
