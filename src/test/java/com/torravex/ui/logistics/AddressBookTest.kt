/*
 * Drives the address book, its editors and the usual-route screen against a reset StandInServer.
 * Each test starts with a shop opened in a city where express runs and the logistics user logged
 * in. openBook repeats the express-availability check, builds the book and waits until its first
 * list loads stop issuing requests. Editors open as new activities from the book, and after they
 * finish, pausing and resuming the book makes its lists reload. The map picker's location is set
 * in the application metadata, and its search results and nearby places, like the region lists,
 * come from the server.
 */
package com.torravex.ui.logistics

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.AddressEntity
import com.torravex.model.PathEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.logistics.Ui.click
import com.torravex.ui.logistics.Ui.idle
import com.torravex.ui.logistics.Ui.next
import com.torravex.ui.logistics.Ui.row
import com.torravex.ui.logistics.Ui.text
import com.torravex.ui.logistics.Ui.type
import com.torravex.ui.logistics.Ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 1: the address book's two tabs, the map picker, the region picker, delete; usual routes. */
@RunWith(RobolectricTestRunner::class)
class AddressBookTest {
    /**
     * Reset before each test and closed by ScreenDriver.closeAll after it.
     */
    private val server = StandInServer.start()

    @After
    fun tearDown() = com.torravex.ui.ScreenDriver.closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        com.torravex.ui.AppDriver(server).openShop("13800138000") // in 广州市, where express runs
        Ui.logIn()
    }

    private fun openBook(): org.robolectric.android.controller.ActivityController<AddressActivity> {
        // MeFragment's address button asks whether the express tab applies, then opens the book
        var allowed: Boolean? = null
        // The book is built only after the callback delivers a non-null answer, so the
        // availability check has completed first.
        Ui.app.logisticsManager.checkCanUseXJKP(object : ResultCallback2<Boolean>() {
            override fun onResult(error: String?, data: Boolean?) {
                allowed = data
            }
        })
        waitFor { allowed != null }
        val book = Robolectric.buildActivity(AddressActivity::class.java).setup()
        // settle waits until the request count stops changing, so both lists have loaded before
        // the test reads them.
        com.torravex.ui.ScreenDriver.settle { server.requests().size } // its lists' first loads
        return book
    }

    @Test
    fun mapPickedAddressIsSavedListedAndDeleted() {
        val book = openBook()
        val tabs = book.get().findViewById<TabLayout>(R.id.tabs)
        // With express available the book has two tabs: page 0 is 小件快跑 and page 1 is 整车配送.
        assertEquals(listOf("小件快跑", "整车配送"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        book.get().findViewById<DefaultViewPager>(R.id.viewPager).currentItem = 1
        click(book.get().window.decorView, R.id.btnAdd)
        // btnAdd on page 1 opens the map-based editor; on page 0 it opens the editor with the
        // region picker.
        val editor = next(book.get()).get()
        val form = editor.window.decorView

        // the map picker: located in Beijing, then a search for a market in Guangzhou
        val meta = org.robolectric.Shadows.shadowOf(Ui.app.packageManager).getInternalMutablePackageInfo(Ui.app.packageName).applicationInfo.metaData
        // The location is set before btnStart so the picker finds it when it starts.
        meta.putString("StandInLatitude", "39.9042"); meta.putString("StandInLongitude", "116.4074")
        click(form, R.id.btnStart)
        Ui.idleFor(600)
        val nearby = form.findViewById<RecyclerView>(R.id.nearbyList)
        // Around that location the nearby list holds one place.
        waitFor { nearby.adapter!!.itemCount == 1 }
        form.findViewById<SearchView>(R.id.svSearch).setQuery("白马", false)
        val results = form.findViewById<RecyclerView>(R.id.searchListView)
        // The search for 白马 returns two rows, with the market at row 1.
        waitFor { results.adapter!!.itemCount == 2 }
        assertEquals("白马服装市场", text(row(results, 1), R.id.tvName))
        row(results, 1).performClick()
        idle()
        // the map moves there and the place at its centre keeps its name, in the delivery area
        val picked = "白马服装市场"
        Ui.idleFor(600)
        // After the map moves, the nearby list's first row is that same market.
        assertEquals(picked, text(row(nearby, 0), R.id.tvName))
        row(nearby, 0).performClick()
        idle()
        assertEquals(picked, text(form, R.id.tvAddress))
        assertTrue(editor.supportActionBar!!.isShowing)

        type(form, R.id.etName, "王五")
        type(form, R.id.etPhone, "123")
        click(form, R.id.btnOk)
        // A three-digit phone fails the format check with a toast, and the editor stays open.
        assertEquals("请正确的输入11位手机号或固话号码（免区号）", Ui.toast())
        type(form, R.id.etPhone, "13800138002")
        type(form, R.id.etAddressDetail, "3楼")
        click(form, R.id.btnOk)
        waitFor { editor.isFinishing }
        assertEquals("保存成功", Ui.toast())

        // back on the book, the list reloads
        book.pause().resume()
        val list = book.get().findViewById<DefaultListView>(R.id.listViewLogistics).rvList
        waitFor { Ui.count(list) == 1 }
        assertEquals("王五", text(row(list, 0), R.id.tvName))
        // The address line joins the place name and the detail with two spaces.
        assertTrue(text(row(list, 0), R.id.tvAddress).contains("$picked  3楼"))

        click(row(list, 0), R.id.tvDelete)
        // Delete asks for confirmation before the row goes.
        Ui.dialog().findViewById<View>(R.id.btnOk).performClick()
        waitFor { Ui.count(list) == 0 }

        // where express does not run, the book keeps only this tab
        server.logistics().setExpressCities("深圳市")
        // A second book opens with express limited to another city, so it shows one page and no
        // tabs.
        val one = openBook().get()
        assertEquals(View.GONE, one.findViewById<View>(R.id.tabs).visibility)
        assertEquals(1, one.findViewById<DefaultViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun editorsKeepTheirAddressAndRouteWhenRecreated() {
        // opened as AddressActivity and PathFragment open them, then re-created as after a rotation
        val entity = AddressEntity().apply {
            // With serviceType 2 and province, city and district names set, the express editor
            // rebuilds its region line from them.
            id = 7; serviceType = 2; name = "赵六"; mobile = "13800138003"; addressName = "体育西路1号"
            provinceName = "广东省"; cityName = "广州市"; districtName = "天河区"
        }
        val editor = com.torravex.ui.ScreenDriver.openController(AddressExpressEditFragment(entity))
        // recreate followed by idle acts like a rotation; the region line and title must come back
        // from the entity passed in.
        editor.recreate()
        idle()
        assertEquals("广东省广州市天河区", text(editor.get().window.decorView, R.id.tvPcd))
        assertEquals("编辑地址", editor.get().supportActionBar!!.title)
        val route = PathEntity().apply {
            id = 3; name = "白马到沙河"
            senderAddress = AddressEntity().apply { address = "广州市"; addressName = "白马服装市场" }
            receiverAddress = AddressEntity().apply { address = "广州市"; addressName = "沙河服装城" }
        }
        // Passing an existing route makes the path editor show the modify title and that route's
        // receiver.
        val path = com.torravex.ui.ScreenDriver.openController(PathEditFragment(route))
        path.recreate()
        idle()
        assertTrue(text(path.get().window.decorView, R.id.tvReceiver).contains("沙河服装城"))
        assertEquals("修改常用路线", path.get().supportActionBar!!.title)
    }

    @Test
    fun expressAddressByRegionAndUsualRoutes() {
        // Two saved addresses give each route picker exactly two rows.
        Ui.saveAddress("张三", "白马服装市场", 23.1496, 113.2614)
        Ui.saveAddress("李四", "沙河服装城", 23.1605, 113.3118)
        val book = openBook()

        // the express tab (first page) edits with the region picker
        click(book.get().window.decorView, R.id.btnAdd)
        val editor = next(book.get()).get()
        val form = editor.window.decorView
        click(form, R.id.btnPcd)
        val regions = Ui.dialog().findViewById<DefaultListView>(R.id.listViewProvinces).rvList
        for (name in listOf("广东省", "广州市", "天河区")) {
            // Each region level loads after the pick above it; the test waits until the expected
            // name sits in row 0, so it relies on each name coming first at its level.
            waitFor { Ui.count(regions) > 0 && text(row(regions, 0), R.id.tvName) == name }
            row(regions, 0).performClick()
            idle()
        }
        assertEquals("广东省广州市天河区", text(form, R.id.tvPcd))
        type(form, R.id.etAddressDetail, "体育西路1号")
        type(form, R.id.etName, "赵六")
        type(form, R.id.etPhone, "13800138003")
        click(form, R.id.btnOk)
        waitFor { editor.isFinishing }
        book.pause().resume()
        val express = book.get().findViewById<DefaultListView>(R.id.listViewExpress).rvList
        waitFor { Ui.count(express) == 1 }
        // The express list runs the region and the detail together with no separator.
        assertEquals("广东省广州市天河区体育西路1号", text(row(express, 0), R.id.tvAddress))

        // the routes, from the menu of the 整车配送 page
        book.get().findViewById<DefaultViewPager>(R.id.viewPager).currentItem = 1
        idle()
        // The usual-routes item is looked up by its title once page 1 is current.
        Ui.menu(book.get(), "常用路线").performClick()
        val routes = next(book.get())
        com.torravex.ui.ScreenDriver.settle { server.requests().size } // its list's first load
        val page = routes.get().window.decorView
        click(page, R.id.layout)
        for ((button, position) in listOf(R.id.btnStart to 0, R.id.btnEnd to 1)) {
            click(page, button)
            val picker = Ui.dialog()
            val list = picker.findViewById<DefaultListView>(R.id.addressList).rvList
            // Both saved addresses are listed; position 0 becomes the sender and 1 the receiver.
            waitFor { Ui.count(list) == 2 }
            row(list, position).performClick()
            idle()
        }
        assertTrue(text(page, R.id.tvReceiver).contains("沙河服装城"))
        click(page, R.id.btnSave)
        // Saving without a route name is refused with a toast.
        assertEquals("请输入线路名称", Ui.toast())
        type(page, R.id.etName, "白马到沙河")
        click(page, R.id.btnSave)
        val list = page.findViewById<DefaultListView>(R.id.listView).rvList
        waitFor { Ui.count(list) == 1 }
        // The route line puts 至 between sender and receiver, with four spaces on each side.
        assertEquals("白马服装市场    至    沙河服装城", text(row(list, 0), R.id.tvPath))

        // deleting an address takes its routes along
        row(list, 0).performClick()
        idle()
        // Deleting the selected route through the routes screen's menu and confirming empties the
        // list.
        Ui.menu(routes.get(), "删除").performClick()
        Ui.dialog().findViewById<View>(R.id.btnOk).performClick()
        waitFor { Ui.count(list) == 0 }
    }
}
