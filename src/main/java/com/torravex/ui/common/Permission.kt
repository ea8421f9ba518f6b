/*
 * Maps each seller permission to the string key read through value(). The names don't always match
 * the keys: SellerStore maps to "seller:warehouse".
 */
package com.torravex.ui.common

enum class Permission constructor(private val _value: String) {
    SellerLogistics("seller:logistics"),
    SellerFinance("seller:finance"),
    SellerBankcard("seller:bankcard"),
    SellerStore("seller:warehouse"),
    SellerOrder("seller:order"),
    SellerEncash("seller:encash"),
    SellerAuthority("seller:authority"),
    SellerMicroshop("seller:microshop"),
    SellerShopAdmin("seller:shopadmin"),
    SellerFuncreq("seller:funcreq"),
    SellerLottery("seller:lottery");

    fun value(): String {
        return _value
    }
}
