package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonFragment
import com.torravex.R
import com.torravex.model.ExpressOrderEntity

/**
 * The order comes only through the extra constructor; if the system rebuilds the fragment through
 * the no-arg one, order is null.
 */
@SuppressLint("ValidFragment")
class ExpressCollectionInfoFragment() : CommonFragment() {
    private var order: ExpressOrderEntity? = null

    constructor(expressOrderEntity: ExpressOrderEntity) : this() {
        this.order = expressOrderEntity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_collectioninfo, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "代收货款详情页"
        // A null order or amount shows as the text "null".
        view!!.findViewById<TextView>(R.id.tvCollection).text = "${order?.codAmount}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
