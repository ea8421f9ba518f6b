package com.torravex.ui.order

import android.widget.Button
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener

/**
 * The store-out button of a deposit-paid order: the warehouse's own store-out flow, for sellers
 * holding the permission (the button is hidden from the others).
 */
class StoreOutClickListener(fragment: OrderDetailFragment, button: Button, permission: Permission) :
        PermissionClickListener(button, permission, com.torravex.ui.store.StoreOutClickListener)
