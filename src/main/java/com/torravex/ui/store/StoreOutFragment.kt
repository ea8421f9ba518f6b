/*
 * Turns the inherited store selection screen into a stock-out request page. It relabels the
 * inherited submit and abandon buttons and wraps the inherited view in a FrameLayout together with
 * a hidden store_out layout. Submitting reads the goods list from StoreUtil and sends it through
 * storeManager.stockOut. On success it shows the logistics layout and clears that same list. The
 * abandon, logistics and cancel buttons all return to StoreFragment. initViews must run after
 * onCreateView, because it looks views up through view!!.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StoreOutEntity
import com.torravex.model.StoreOutParam

@SuppressLint("ValidFragment")
class StoreOutFragment : StoreSelectFragment() {

    /**
     * One parameter object is kept for the fragment's whole life, so each submission overwrites
     * its orderItems and type instead of building a new one.
     */
    private val outParam = StoreOutParam()

    private lateinit var contentLayout: LinearLayout
    private lateinit var logisticsButton: FrameLayout
    private lateinit var cancelButton: Button

    /**
     * Looks views up through the whole FrameLayout built in onCreateView, so these ids can come
     * from either the inherited view or the store_out layout. Calling it before that view exists
     * throws on view!!.
     */
    private fun initViews() {
        contentLayout = view!!.findViewById(R.id.logistics_layout) as LinearLayout
        logisticsButton = view!!.findViewById(R.id.btnLogistics) as FrameLayout
        cancelButton = view!!.findViewById(R.id.btnCancel) as Button
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val storeOutView = super.onCreateView(inflater, container, savedInstanceState)
        val quitView = inflater.inflate(R.layout.store_out, null)

        // The result view is stacked hidden above the selection list
        val layout = FrameLayout(inflater.context)
        layout.addView(storeOutView)
        layout.addView(quitView)

        quitView.visibility = View.GONE

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        title = "出仓申请"
        getSubmitButton()!!.text = "立即出仓"
        getAbandonButton()!!.text = "放弃出仓"
        getAbandonButton()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Asks for confirmation only when goods are selected. With a null or empty list it
                // leaves at once.
                if (StoreUtil.getGoodsItems() != null && StoreUtil.getGoodsItems()!!.size > 0) {
                    ConfirmDialog(context!!)
                        .setMessage("是否放弃这次出仓操作")
                        .setOkText("是")
                        .setCancelText("否")
                        .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onButtonClick(decision: Int) {

                                // Only a decision of 1 leaves the page; any other value keeps the
                                // selection and stays here.
                                if (decision == 1) {
                                    commonActivity!!.openPage(StoreFragment::class.java)

                                }
                            }
                        })
                        .show()
                } else {
                    commonActivity!!.openPage(StoreFragment::class.java)
                }

            }
        })
        getSubmitButton()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // prepareSelection runs before submitStoreOut, which reads
                // StoreUtil.getGoodsItems() after it.
                prepareSelection()
                submitStoreOut()
            }
        })
        logisticsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commonActivity!!.openPage(StoreFragment::class.java)
                // view!! needs this fragment's view to still exist at click time.
                // UnlockedCheckTask is one shared object, so repeated clicks post the same
                // Runnable several times.
                this@StoreOutFragment.view!!.postDelayed(UnlockedCheckTask, 500)
            }
        })
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commonActivity!!.openPage(StoreFragment::class.java)
            }
        })
    }

    private fun submitStoreOut() {

        val items = StoreUtil.getGoodsItems()
        // A null or empty selection shows a toast and returns before the progress dialog opens or
        // any request is sent.
        if (items == null || items.size < 1) {
            Toast.makeText(context, "请选择货物", Toast.LENGTH_SHORT).show()
            return
        }
        outParam.orderItems = items
        outParam.type = 0

        // The onSuccess override below is the only place in this file that dismisses this dialog.
        ProgressDialog.manager.show(context!!)
        HsbApplication.instance.storeManager.stockOut(outParam,
            object : RefreshResultCallback<StoreOutEntity>() {

                override fun onSuccess(entity: StoreOutEntity?) {
                    ProgressDialog.manager.dismiss()
                    contentLayout.visibility = View.VISIBLE
                    addMenuItem(null, null)
                    val list = StoreUtil.getGoodsItems()
                    // Empties the shared selection list in place. The !! assumes StoreUtil still
                    // returns a non-null list after the request.
                    list!!.clear()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
