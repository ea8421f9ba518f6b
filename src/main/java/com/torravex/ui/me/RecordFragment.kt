/*
 * Shows a paged list of transaction records filtered by type and date range chosen in a right-side
 * drawer. onViewCreated finds the views, attaches the adapter and routes the loading layout's load
 * callback to the adapter, whose loadPage queries the manager with the current recordType,
 * startDate and endDate. Two FilterCheckListener instances write those three shared fields when
 * radio buttons are checked. The new values reach the server only when the confirm button closes
 * the drawer and starts a load. onResume adds an action menu item that toggles the drawer.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.util.DateFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.RecordEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@SuppressLint("ValidFragment")
class RecordFragment : CommonFragment() {

    /**
     * Filter values, where null means no bound or all types; FilterCheckListener writes them and
     * loadPage reads them on every page request.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var recordType: Int? = null

    private val adapter = RecordAdapter()

    private var drawerLayout: DrawerLayout? = null
    private var listView: DefaultListView? = null
    private var statusLayout: RadioLayout? = null
    private var dateLayout: RadioLayout? = null
    private var confirmButton: Button? = null

    /**
     * Relies on view being non-null, so it may only run after onCreateView has returned the
     * inflated layout, as onViewCreated does.
     */
    private fun findViews() {
        drawerLayout = view!!.findViewById(R.id.drawerlayout) as DrawerLayout
        statusLayout = view!!.findViewById(R.id.rlStatus) as RadioLayout
        dateLayout = view!!.findViewById(R.id.rlDate) as RadioLayout
        confirmButton=view!!.findViewById(R.id.button) as Button
        listView = view!!.findViewById(R.id.lvContent) as DefaultListView
    }

    override fun onResume() {
        super.onResume()
        title = "交易记录"
        // The cast throws if the current activity is not a CommonActivity.
        val activity = BaseActivity.currentActivity as CommonActivity
        activity
                .setActionMenu("筛选", MenuItem.OnMenuItemClickListener {
                    // The same menu item opens a closed drawer and closes an open one.
                    if (!drawerLayout!!.isDrawerVisible(Gravity.RIGHT))
                        drawerLayout!!.openDrawer(Gravity.RIGHT)
                    else
                        drawerLayout!!.closeDrawer(Gravity.RIGHT)
                    // Returning true marks the menu click as handled.
                    true
                })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_record, container, false)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()

        listView!!.setDataAdapter(adapter)
        adapter.enableLoadMore(10)
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_message, "暂无交易记录")
        listView!!.loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                adapter.loadData()
            }
        }

        // Checking a filter only changes fields, so the list is reloaded here to apply the chosen
        // type and dates.
        confirmButton!!.setOnClickListener {
            drawerLayout!!.closeDrawer(Gravity.RIGHT)
            listView!!.loadingLayout!!.load()
        }


        // Each radio group gets its own listener, so each keeps its own checked button and its own
        // hook icon.
        dateLayout!!.setOnCheckedChangeListener(FilterCheckListener())
        statusLayout!!.setOnCheckedChangeListener(FilterCheckListener())

        afterViewInit()
    }

    private fun afterViewInit() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class RecordAdapter : BaseListAdapter<RecordEntity>() {

        /**
         * Passes 10 with the page number, and LoadingListCallback gets the page, the loading
         * layout and the adapter callback.
         */
        override fun loadPage(page: Int, callBack: (List<RecordEntity>?) -> Unit) {
            (HsbApplication.instance.meManager).getTransactionRecords(recordType,startDate, endDate, page, 10,
                    object : LoadingListCallback<List<RecordEntity>>(page, listView!!.loadingLayout, callBack) {

                    })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_record_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: RecordEntity?, position: Int) {
            val nameView = holder.findView(R.id.tvName) as TextView
            val dateView = holder.findView(R.id.tvDate) as TextView
            val amountView = holder.findView(R.id.tvAmount) as TextView
            val statView = holder.findView(R.id.tvStat) as TextView
            // The pattern prints year.month.day and 24-hour hours:minutes.
            val format = SimpleDateFormat("yyyy.MM.dd HH:mm")
            dateView.text = format.format(DateFormatter.toDate(entity!!.createDate))
            // Direction 1 gets a plus sign and any other value a minus, so amount 12.5 shows as
            // "+12.5" or "-12.5".
            if (entity.direction == 1)
                amountView.text = "+" + entity.amount
            else
                amountView.text = "-" + entity.amount
            nameView.text = entity.name
            statView.text = entity.statName
            holder.itemView.setOnClickListener(RecordItemClickListener(entity))
        }
    }

    private inner class FilterCheckListener : RadioLayout.OnCheckedButtonChangeListener {
        private var checkedButton: CompoundButton? = null
        private val hookIcon: Drawable

        init {
            hookIcon = resources.getDrawable(R.mipmap.ic_hook)
        }

        override fun onButtonChecked(group: RadioLayout, button: CompoundButton?) {
            // Removes the hook from the previously checked button before the new one is recorded.
            checkedButton?.setCompoundDrawables(null, null, null, null)
            checkedButton = button

            if (button != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first.
                hookIcon.setBounds(0, 0, hookIcon.minimumWidth, hookIcon.minimumHeight)
                button.setCompoundDrawables(null, null, hookIcon, null)

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()

                // Type and date buttons share this listener, and each id changes only its own
                // fields, so the other filter keeps its value.
                when (button.id) {
                    // 根据不同的按钮设置对应的选中值
                    R.id.rbDeposit -> recordType = 1
                    R.id.rbBalance -> recordType = 2
                    R.id.rbCash -> recordType = 3
                    R.id.rbF2f -> recordType = 5
                    R.id.rbAllType -> recordType = null
                    // Start and end hold the same instant, the current time.
                    R.id.rbToday -> {
                        endDate = calendar.time
                        startDate = calendar.time
                    }
                    R.id.rbMonth -> {
                        endDate = calendar.time
                        // Only the date moves to day 1 and the clock time stays, so at 15:30 on
                        // day 20 the start becomes day 1 at 15:30 of the same month.
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1)
                        startDate = calendar.time
                    }
                    R.id.rbMonth3 -> {
                        endDate = calendar.time
                        // Moves back three calendar months from now and keeps the day and time of
                        // day.
                        calendar.add(Calendar.MONTH, -3)
                        startDate = calendar.time
                    }
                    R.id.rbMonth6 -> {
                        endDate = calendar.time
                        calendar.add(Calendar.MONTH, -6)
                        startDate = calendar.time
                    }
                    // Clearing both bounds makes loadPage send null dates.
                    R.id.rbAllDate -> {
                        startDate = null
                        endDate = null
                    }
                }
            }
        }
    }
}
