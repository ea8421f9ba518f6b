package com.torravex.ui.order

import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.OrderEntity
import com.torravex.model.OrderParam
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.waitFor
import org.junit.Assert.assertEquals

/** A logged-in seller with a registered shop, loaded the way the start loads it. */
fun sellerWithShop(mobile: String) {
    assertEquals(null, logIn(mobile))
    // The sentinel "none" is not null, because null is the success answer; waitFor polls until the
    // callback replaces it.
    var error: String? = "none"
    app.shopManager.createShop(1, 0, "宏达服饰", "宏达公司", "一楼A12", mobile, "", "张三", 101, "", object : ResultCallback {
        override fun onResult(error2: String?) {
            error = error2
        }
    })
    waitFor("the shop") { error != "none" }
    assertEquals(null, error)
    // The second login reloads the account so that it carries the new shop; its result is not
    // checked.
    logIn(mobile)
}

/** The same seller with pay-and-give applied for and accepted. */
fun payGiveSeller(server: StandInServer, mobile: String) {
    sellerWithShop(mobile)
    // Only the fact that the callback fired matters here; the application's error is ignored
    // before the server reviews it.
    var answered = false
    app.payGiveManager.openPayGive(mobile, "02088886666", "张三", object : ResultCallback2<Any>() {
        override fun onResult(error: String?, data: Any?) {
            answered = true
        }
    })
    waitFor("the application") { answered }
    // The server accepts the application with no reason given.
    server.reviewPayGive(mobile, true, null)
    logIn(mobile)
}

/** A personal order as the order form sends it (one photo, a located address). */
fun createOrder(goods: String, total: Float, deposit: Float): OrderEntity {
    val delivery = OrderEntity.DeliveryOrdernEntity()
    delivery.goods = goods
    delivery.desc = "2箱"
    delivery.address = "广东省广州市越秀区中山路1号"
    delivery.districtId = 440104
    delivery.latitude = 23.12
    delivery.longitude = 113.26
    val image = OrderEntity.OrderImageEntity()
    image.source = StandInServer.BASE_URL + "image/1.jpg"
    delivery.listOfOrderImage = listOf(image)
    val param = OrderParam()
    param.type = 1
    param.warehouseType = 2
    param.total = total
    param.deposit = deposit
    param.deliveryOrdern = delivery
    var created: OrderEntity? = null
    app.orderManager.createOrder(param, object : ResultCallback2<OrderEntity>() {
        override fun onResult(error: String?, data: OrderEntity?) {
            // A non-null error fails the test here, before created is set.
            assertEquals(null, error)
            created = data
        }
    })
    waitFor("the order") { created != null }
    // created cannot be null here, because waitFor returned only once the callback had set it.
    return created!!
}
