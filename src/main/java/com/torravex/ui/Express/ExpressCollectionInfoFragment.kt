/*
 * Shows the codAmount of one express order in a single text view and sets the page title. The
 * order travels as Gson JSON in the fragment arguments: the one-argument constructor writes it,
 * and the order property reads it lazily the first time onViewCreated touches it.
 */
package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.torravex.R
import com.torravex.model.ExpressOrderEntity

/**
 * The extra constructor puts the order's JSON in the arguments under orderKey, so the no-arg form
 * the system rebuilds reads the same order back.
 */
@SuppressLint("ValidFragment")
class ExpressCollectionInfoFragment() : CommonFragment() {
    companion object {
        val orderKey = "ExpressCollectionInfoFragmentOrderKey"
    }

    /**
     * Parsed once, on first access. The arguments must be set by then. If the key is absent, Gson
     * returns null for the null string, which is why order is nullable.
     */
    private val order: ExpressOrderEntity? by lazy { Gson().fromJson(arguments!!.getString(orderKey), ExpressOrderEntity::class.java) }

    constructor(expressOrderEntity: ExpressOrderEntity) : this() {
        arguments = Bundle().apply { putString(orderKey, Gson().toJson(expressOrderEntity)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_collectioninfo, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "代收货款详情页"
        // A null order renders as the text "null" through the string template.
        view!!.findViewById<TextView>(R.id.tvCollection).text = "${order?.codAmount}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
