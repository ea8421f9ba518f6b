/*
 * Shows one face-to-face order fetched by id. When the LoadingLayout asks for data, the order is
 * requested from the application's faceGiveManager. The callback then switches the layout to Error
 * with a toast, or to Success before showOrder fills the views. The id lives only in the fragment
 * arguments, so an instance the system re-creates still finds it. showOrder resets the image area,
 * then shows the delivery description, any thumbnails in one right-aligned read-only row, and the
 * time and payment details.
 */
package com.torravex.ui.faceGive

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.F2fOrderEntity
import com.torravex.ui.common.UploadImageAdapter
import java.text.SimpleDateFormat

/**
 * The order id is passed to the constructor, which keeps it in the arguments, so the lint check for
 * fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
class OrderF2fDetailFragment() : CommonFragment() {
    /**
     * Read from the arguments on every access, and it throws if the fragment was made without the
     * id constructor, because arguments is then null.
     */
    private val orderId: Int get() = arguments!!.getInt(orderIdKey)

    constructor(orderId: Int) : this() {
        arguments = Bundle().apply { putInt(orderIdKey, orderId) }
    }

    private lateinit var loadingLayout: LoadingLayout;
    private lateinit var amountView: TextView;
    private lateinit var descriptionView: TextView;
    private lateinit var imagesEmptyView: TextView;
    private lateinit var imageList: RecyclerView;

    private lateinit var timeView: TextView;
    private lateinit var payMethodView: TextView;
    private lateinit var numberView: TextView;

    private fun initViews() {
        loadingLayout = findView<LoadingLayout>(R.id.loadingLayout)
        amountView = findView<TextView>(R.id.tvAmount)
        descriptionView = findView<TextView>(R.id.tvDescription)
        imagesEmptyView = findView<TextView>(R.id.tvImages)
        imageList = findView<RecyclerView>(R.id.imageList)
        timeView = findView<TextView>(R.id.tvTime)
        payMethodView = findView<TextView>(R.id.tvPayMethod)
        numberView = findView<TextView>(R.id.tvNum)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.face_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        title = "当面付"
        // Nothing is fetched here directly; the request starts only when LoadingLayout calls
        // onLoad.
        loadingLayout.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                HsbApplication.instance.faceGiveManager.fetchF2fOrder(orderId, object : ResultCallback2<F2fOrderEntity>() {
                    override fun onResult(error: String?, result: F2fOrderEntity?) {
                        // Any non-empty error string counts as failure. Otherwise the result goes
                        // to showOrder, which dereferences it with !!, so a null result with no
                        // error throws there.
                        if (!TextUtils.isEmpty(error)) {
                            loadingLayout.result = LoadingLayout.LoadingResult.Error
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        } else {
                            loadingLayout.result = LoadingLayout.LoadingResult.Success
                            showOrder(result)
                        }
                    }
                })
            }
        }
    }

    private fun showOrder(order: F2fOrderEntity?) {
        // Reset to the no-images state on each call, so an order without a delivery part or with
        // an empty image list shows the empty label.
        imagesEmptyView.visibility = View.VISIBLE
        imageList.visibility = View.GONE

        order!!.deliveryOrdern?.let {
            // Cleared first, so an empty description leaves the field blank.
            descriptionView.text = ""
            if (!TextUtils.isEmpty(it.description)) {
                descriptionView.text = it.description
            }
            it.listOfDeliveryOrdernImage?.let {
                if (it.size > 0) {
                    imagesEmptyView.visibility = View.GONE
                    imageList.visibility = View.VISIBLE
                    val activity = BaseActivity.currentActivity
                    val uploadImageAdapter = UploadImageAdapter(activity, imageList, true)
                    // Display only: the adapter is not editable and gets its own mutable copy of
                    // the image list.
                    uploadImageAdapter.editable = false
                    uploadImageAdapter.imageList = it.toMutableList()
                    uploadImageAdapter.loadData()
                    (imageList.layoutManager as GridLayoutManager).spanCount = uploadImageAdapter.imageList.size
                    // push the thumbnails to the right edge of the screen
                    val layoutParams = imageList.layoutParams as ViewGroup.MarginLayoutParams
                    // The span count equals the image count, so all thumbnails sit in one row. The
                    // left margin is the screen width minus one px128 dimension per image: for
                    // example, 1080 px wide with 3 images at 120 px each gives 1080 - 360 = 720
                    // px.
                    layoutParams.leftMargin = resources.displayMetrics.widthPixels - uploadImageAdapter.imageList.size * resources.getDimensionPixelOffset(R.dimen.px128)
                    imageList.layoutParams = layoutParams
                }
            }
        }

        // Shown to the minute, unlike the seconds on FaceSuccessFragment; payment must be non-null
        // for the next three lines.
        timeView.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateFormatter.toDate(order.orderTime))
        amountView.text = "¥" + order.payment!!.amount
        payMethodView.text = order.payment!!.payMethodName
        numberView.text = order.payment!!.paymentNumber
    }

    companion object {
        /**
         * Shared by the constructor and the orderId getter.
         */
        private const val orderIdKey = "OrderF2fDetailFragmentOrderIdKey"
    }
}
