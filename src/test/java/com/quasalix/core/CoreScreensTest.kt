/*
 * Robolectric tests for the shared screens and widgets: the fragment stack in CommonActivity,
 * ConfirmDialog, the counted ProgressDialog, ImageViewerActivity's delete result, and paging in
 * DefaultListView. Most tests build a CommonActivity first and drive the main looper with idle, so
 * posted fragment transactions and loads finish before the asserts. The paging test uses
 * NumberAdapter, whose loadPage records each offset it is asked for and answers at once through
 * LoadingListCallback.
 */
package com.quasalix.core

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.view.menu.ActionMenuItemView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.ImageViewerActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CoreScreensTest {
    /**
     * Runs every task queued on the main looper; fragment changes and list loads are posted rather
     * than done inline, so this is needed before checking them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    class PageFragment : Fragment()

    @Test
    fun commonActivityPushesShowsAndPopsFragments() {
        val base = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        val first = PageFragment()
        // The fragment is pushed before any host exists: the push starts a new CommonActivity, and
        // the test builds that host from the intent the base activity started.
        CommonActivity.fragmentHelper.pushFragment(first)
        val host = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(base).nextStartedActivity).setup().get()
        idle()
        assertSame(first, host.currentFragment)

        val second = PageFragment()
        CommonActivity.fragmentHelper.showFragment(second)
        idle()
        assertSame(second, host.currentFragment)
        // showFragment keeps the previous fragment in the stack, only hidden.
        assertTrue(first.isHidden)

        host.handleBackPress()
        idle()
        assertSame(first, host.currentFragment)
        assertFalse(first.isHidden)
        assertFalse(host.isFinishing)
        // With one fragment left, back finishes the host instead of popping; isFinishing is set at
        // once, so no idle is needed.
        host.handleBackPress()
        assertTrue(host.isFinishing)
    }

    @Test
    fun confirmDialogReportsTheButtonAndCloses() {
        val activity = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        val clicks = ArrayList<Int>()
        val dialog = ConfirmDialog(activity).setMessage("数据加载出错").setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onButtonClick(index: Int) {
                clicks.add(index)
            }
        })
        dialog.show()
        dialog.findViewById<View>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        // OK reports index 1 and Cancel reports 0. Each click also closes the dialog, which is why
        // it is shown again in between.
        assertEquals(listOf(1, 0), clicks)
        // setMessage writes into the tvTitle view.
        assertEquals("数据加载出错", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())

        dialog.hideButtons()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnCancel).visibility)
    }

    @Test
    fun progressDialogCountsShowsAgainstDismisses() {
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        ProgressDialog.show(org.robolectric.RuntimeEnvironment.getApplication())
        ProgressDialog.show(org.robolectric.RuntimeEnvironment.getApplication())
        // Display is delayed, so the clock is advanced before the dialog exists to be looked up.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ProgressDialog && dialog.isShowing)
        ProgressDialog.dismiss()
        // Two shows need two dismisses, so the first dismiss leaves the dialog visible.
        assertTrue(dialog.isShowing)
        ProgressDialog.dismiss()
        assertFalse(dialog.isShowing)

        // a show undone within the delay never appears
        ProgressDialog.show(org.robolectric.RuntimeEnvironment.getApplication())
        ProgressDialog.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        // No new dialog was created, so the latest one is still the earlier instance.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun imageViewerReturnsTheDeletedUrls() {
        val urls = arrayOf("file:///nowhere/a.png", "file:///nowhere/b.png", "file:///nowhere/c.png")
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageViewerActivity::class.java)
            .putExtra(ImageViewerActivity.urlKey, urls)
            .putExtra(ImageViewerActivity.positionKey, 1)
            .putExtra(ImageViewerActivity.deleteKey, true)
        val controller = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        // Position 1 of three is shown 1-based as 2/3.
        assertEquals("2/3", activity.countView.text.toString())

        findMenuItem(activity.window.decorView, "删除")!!.performClick()
        idle()
        // Deleting b leaves a and c; the viewer stays on index 1, now c, so the count reads 2/2.
        assertEquals("2/2", activity.countView.text.toString())

        activity.finish()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Once the activity finishes, only the removed URL comes back, with RESULT_OK.
        assertArrayEquals(arrayOf("file:///nowhere/b.png"), result.getStringArrayExtra(ImageViewerActivity.deleteUrlKey))
    }

    /**
     * Searches the view tree depth-first for the action-bar item with the given title; returns
     * null when none matches.
     */
    private fun findMenuItem(view: View, title: String): View? {
        if (view is ActionMenuItemView && view.itemData.title == title) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findMenuItem(view.getChildAt(i), title)?.let { return it }
        return null
    }

    /** Serves `total` numbered rows a page at a time, as the app's list adapters do through LoadingListCallback. */
    class NumberAdapter(private val list: DefaultListView, var total: Int) : BaseListAdapter<String>() {
        val offsets = ArrayList<Int>()

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View = TextView(inflater.context)

        override fun bindItemView(viewHolder: ViewHolder<*>, data: String?, position: Int) {
            (viewHolder.itemView as TextView).text = data
        }

        override fun loadPage(page: Int, callback: (List<String>?) -> Unit) {
            offsets.add(page)
            // page is an offset, not a page number: offset 20 of 25 gives rows 20 to 24, and
            // offset 25 gives an empty list.
            val rows = (page until minOf(page + 10, total)).map { "row $it" }
            // Goes through the same callback the app's adapters use, with a null error, so the
            // loading layout gets its Success or None state.
            object : LoadingListCallback<List<String>>(0, list.loadingLayout, callback) {}.onResult(null, rows)
        }
    }

    @Test
    fun defaultListViewPagesThroughTheAdapterAndShowsLoadingStates() {
        val activity = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        val list = DefaultListView(activity)
        val adapter = NumberAdapter(list, 25)
        // More rows are loaded in steps of 10.
        adapter.enableLoadMore(10)
        list.setDataAdapter(adapter)
        activity.setContentView(list, ViewGroup.LayoutParams(-1, -1))
        idle()
        assertEquals(LoadingLayout.LoadingResult.Success, list.loadingLayout.result)
        assertEquals(0, adapter.offsets[0])

        // binding the footer asks for the next page, at the offset already loaded, until an empty one
        repeat(3) {
            list.rvList.scrollToPosition(adapter.itemCount - 1)
            idle()
        }
        // The call at offset 25 is the one that returns nothing and stops further loading.
        assertEquals(listOf(0, 10, 20, 25), adapter.offsets)
        assertEquals(25, adapter.getItems().size)

        adapter.total = 0
        // A refresh reloads from offset 0; with total 0 the empty result gives None and clears the
        // rows.
        list.refresh()
        idle()
        assertEquals(LoadingLayout.LoadingResult.None, list.loadingLayout.result)
        assertEquals(0, adapter.itemCount)
    }
}
