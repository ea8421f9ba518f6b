package com.torravex.ui.shop

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.torravex.model.GoodsGroupEntity
import com.torravex.model.IDEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.recreated
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.settle
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.shop.ShopDriver.auditedShop
import com.torravex.ui.shop.ShopDriver.call
import com.torravex.ui.shop.ShopDriver.createGoods
import com.torravex.ui.shop.ShopDriver.createGroup
import com.torravex.ui.shop.ShopDriver.pickAndCrop
import com.torravex.ui.shop.ShopDriver.tapMenu
import com.torravex.ui.widget.DragSwipeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Goods (create, edit, tabs, delete), their category and attributes, and goods groups. */
@RunWith(RobolectricTestRunner::class)
class GoodsScreensTest {
    private val server = StandInServer.start()
    private val mobile = "13800138000"

    @After
    fun tearDown() = closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        // This runs before auditedShop and before any screen in the test resolves a file Uri.
        ShopDriver.forgetFileProviderPaths()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Every test starts with this mobile's shop audited and logged in.
        auditedShop(server, mobile)
    }

    private fun list(activity: android.app.Activity, id: Int) = activity.findViewById<DefaultListView>(id).rvList

    private fun RecyclerView.row(position: Int): View {
        // A row has a holder only once it is laid out, so the wait comes before the lookup.
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Counts zero while the list has no adapter yet.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** Whether row position is laid out showing name (a reload rebinds rows at the next layout). */
    private fun RecyclerView.shows(position: Int, name: String) =
            findViewHolderForAdapterPosition(position)?.itemView?.findViewById<android.widget.TextView>(R.id.tvName)?.text.toString() == name

    /**
     * The list starts with the built-in all-goods group, so the custom groups begin at index 1.
     */
    private fun groups() = call<List<GoodsGroupEntity>> { app.shopManager.listGoodsGroups(3, it) }!!

    /**
     * The cast fails if the latest dialog is not a ConfirmDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.btnOk).performClick()
    }

    /** The category column at level (GoodsCategoryFragment adds one per chosen level). */
    private fun column(activity: android.app.Activity, level: Int): RecyclerView {
        val columns = activity.findViewById<ViewGroup>(R.id.llCateViews)
        // Level n needs n + 1 columns: level 1 appears only after a row of level 0 is chosen.
        waitFor("category level $level") { columns.childCount > level }
        return columns.getChildAt(level).findViewById(R.id.rvCate)
    }

    /**
     * Clicks the row's checkbox, which selects or deselects it.
     */
    private fun check(list: RecyclerView, position: Int, box: Int) = list.row(position).findViewById<CheckBox>(box).performClick()

    @Test
    fun goodsAreCreatedWithPicturesCategoryAttributesAndGroups() {
        // createGroup returns null on success.
        assertEquals(null, createGroup("新品"))
        val goods = Robolectric.buildActivity(GoodsActivity::class.java).setup().get()
        shadowOf(goods).clickMenuItem(R.id.action_add)
        val host = next(goods, CommonActivity::class.java)
        // The add menu item opens the goods form in a CommonActivity host.
        assertTrue(host.currentFragment is GoodsDetailFragment)

        host.tap(R.id.btnSave)
        // Saving checks the picture first, then the name, then the category.
        assertEquals("请添加商品图片", toast())
        val images = host.findViewById<RecyclerView>(R.id.rvImages)
        // Row 0 is the add cell; pickAndCrop then answers the picker dialog and the crop request.
        images.row(0).findViewById<View>(R.id.imageView).performClick()
        pickAndCrop(host)
        // Two items: the cropped picture plus the add cell.
        waitFor("the picture") { images.count() == 2 }
        host.tap(R.id.btnSave)
        assertEquals("请输入商品名称", toast())
        host.type(R.id.etName, "碎花连衣裙")
        host.type(R.id.etSerial, "A01")
        host.tap(R.id.btnSave)
        assertEquals("请选择分类", toast())

        host.tap(R.id.flCategory)
        val cate = next(host, CommonActivity::class.java)
        assertEquals("女装", column(cate, 0).rowText(0, R.id.rbMajor))
        check(column(cate, 0), 0, R.id.rbMajor)
        assertEquals("连衣裙", column(cate, 1).rowText(0, R.id.rbMajor))
        check(column(cate, 1), 0, R.id.rbMajor)
        val attributes = cate.findViewById<ViewGroup>(R.id.llAttrViews)
        // The chosen category brings three attribute rows.
        waitFor("the attributes") { attributes.childCount == 3 }
        tapMenu(cate, "确定")
        // The first attribute is required, so confirming without a colour is refused.
        assertEquals("颜色为必选项", toast())
        val colours = attributes.getChildAt(0).findViewById<RecyclerView>(R.id.rvValues)
        // Rows 0 and 2 of the colours and row 1 of the second attribute are saved below as the
        // values "1,3" and "5".
        check(colours, 0, R.id.rbAttr)
        check(colours, 2, R.id.rbAttr)
        check(attributes.getChildAt(1).findViewById(R.id.rvValues), 1, R.id.rbAttr)
        tapMenu(cate, "确定")
        // Confirming finishes the category screen; idle lets the goods form take the result.
        assertTrue(cate.isFinishing)
        idle()
        // The category path is joined with " > ".
        assertEquals("女装 > 连衣裙", host.text(R.id.tvCategory))

        host.tap(R.id.flGroup)
        waitFor("the groups") { host.currentFragment is ChoiceGoodsGroupFragment }
        val choices = list(host, R.id.groupListView)
        assertEquals("新品", choices.rowText(0, R.id.tvGoodsType))
        choices.tapRow(0)
        tapMenu(host, "完成")
        waitFor("the goods form") { host.currentFragment is GoodsDetailFragment }
        // The group line counts the chosen groups.
        assertEquals("已选1个分组", host.text(R.id.tvGroup))

        // The goods shows up only in the shared-only tab below, so the box starts checked and this
        // click clears it.
        host.findViewById<CheckBox>(R.id.cbPublic).performClick()
        host.tap(R.id.btnSave)
        waitFor("the save") { host.isFinishing }
        val saved = call<List<GoodsEntity>> { app.shopManager.listGoods(0, 10, false, it) }!!.single()
        assertEquals("碎花连衣裙", saved.name)
        assertEquals(listOf("1,3", "5"), saved.listOfProductAttribute!!.map { it.attributeValues })
        // The only custom group sits at index 1, after the built-in entry.
        assertEquals(listOf(groups()[1].id), saved.customGroups!!.map { it.id })
        assertTrue(saved.listOfProductImage!!.single().source!!.startsWith(StandInServer.BASE_URL + "image/"))
        // the shared-only tab reloads with it; the public one stays empty
        waitFor("the shared-only tab") { list(goods, R.id.listViewShare).count() > 0 }
        assertEquals("A01 碎花连衣裙", list(goods, R.id.listViewShare).rowText(0, R.id.tvName))
        assertEquals(0, list(goods, R.id.listViewOpen).count())
    }

    @Test
    fun goodsTabsFilterByVisibilityAndGoodsAreEditedAndDeleted() {
        createGoods("碎花连衣裙", serial = "A01")
        createGoods("条纹衬衫", isPublic = false, serial = "B02")
        val goods = Robolectric.buildActivity(GoodsActivity::class.java).setup().get()
        val all = list(goods, R.id.listViewAll)
        // The all-goods tab lists the later goods first: B02 was created after A01.
        assertEquals("B02 条纹衬衫", all.rowText(0, R.id.tvName))
        assertEquals("A01 碎花连衣裙", all.rowText(1, R.id.tvName))
        assertEquals("A01 碎花连衣裙", list(goods, R.id.listViewOpen).rowText(0, R.id.tvName))
        assertEquals("B02 条纹衬衫", list(goods, R.id.listViewShare).rowText(0, R.id.tvName))

        // edit: made public, it leaves the shared-only tab for the public one
        all.row(0).findViewById<View>(R.id.imageView).performClick()
        val host = next(goods, CommonActivity::class.java)
        waitFor("the goods") { host.text(R.id.etName) == "条纹衬衫" }
        assertEquals("女装 > 连衣裙", host.text(R.id.tvCategory))
        host.type(R.id.etName, "条纹衬衫（新）")
        host.findViewById<CheckBox>(R.id.cbPublic).performClick()
        host.tap(R.id.btnSave)
        waitFor("the save") { host.isFinishing }
        // shows is used because the reloaded rows are rebound only at the next layout.
        waitFor("the tabs") { list(goods, R.id.listViewOpen).shows(0, "B02 条纹衬衫（新）") && list(goods, R.id.listViewShare).count() == 0 }

        // The server's request count is passed to settle, so the all-goods tab's reload also
        // finishes before the mode changes.
        settle { server.requests().size } // the 全部 tab's reload too

        // delete in edit mode
        shadowOf(goods).clickMenuItem(R.id.action_setting)
        // Row 1 is A01, since the edited B02 stays first.
        all.row(1).findViewById<View>(R.id.imageView).performClick()
        assertEquals(View.VISIBLE, goods.findViewById<View>(R.id.llBtns).visibility)
        goods.tap(R.id.btnDelete)
        confirm()
        waitFor("the delete") { toast() == "删除成功" }
        // The null filter lists all goods: only the edited one remains.
        assertEquals(listOf("条纹衬衫（新）"), call<List<GoodsEntity>> { app.shopManager.listGoods(0, 10, null, it) }!!.map { it.name })
        // one goods item and the list's load-more footer
        waitFor("the list") { all.count() == 2 && all.shows(0, "B02 条纹衬衫（新）") }
    }

    @Test
    fun groupsAreCreatedHiddenSortedAndDeleted() {
        val host = open(ManageGoodsGroupFragment())
        val rows = list(host, R.id.list_view)
        // Row 0 is always the built-in all-goods group.
        assertEquals("全部商品", rows.rowText(0, R.id.tvGoodsType))
        host.tap(R.id.layout_add_group)
        waitFor("the group form") { host.currentFragment is CreateGoodsGroupFragment }
        host.tap(R.id.btn_save)
        // An empty name is refused with a toast before any request.
        assertEquals("名称不能为空", toast())
        host.type(R.id.et_name, "新品")
        host.type(R.id.et_remark, "本周上新")
        host.tap(R.id.btn_save)
        // Saving answers with a dialog that must be confirmed before the list returns.
        waitFor("the result") { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        confirm()
        waitFor("the groups") { host.currentFragment is ManageGoodsGroupFragment && rows.count() == 2 }
        assertEquals("新品", rows.rowText(1, R.id.tvGoodsType))
        // The second group is created through the api, not the screen, so the list must reload to
        // show it.
        assertEquals(null, createGroup("热卖"))
        // This toggles the display of row 1; the reload shows three rows, and the server reports
        // the group as hidden.
        rows.row(1).findViewById<View>(R.id.llStatus).performClick()
        waitFor("the new groups") { rows.count() == 3 }
        assertEquals(false, groups()[1].isShow)
        assertEquals("显示该组", rows.rowText(1, R.id.tvDisplay))

        // drag 热卖 above 新品, as ItemTouchHelper drives the fragment's callback
        val fragment = host.currentFragment as ManageGoodsGroupFragment
        // The fragment's drag callback is read through reflection so the test can call it
        // directly.
        val drag = ManageGoodsGroupFragment::class.java.getDeclaredField("touchCallback").apply { isAccessible = true }.get(fragment) as DragSwipeCallback
        // Called only to wait until row 2 is laid out.
        rows.row(2)
        val moving = rows.findViewHolderForAdapterPosition(2)!!
        // Select, move onto row 1, then release: the order ItemTouchHelper calls these methods in.
        // The server's order is checked afterwards.
        drag.onSelectedChanged(moving, ItemTouchHelper.ACTION_STATE_DRAG)
        drag.onMove(rows, moving, rows.findViewHolderForAdapterPosition(1)!!)
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)
        waitFor("the order") { groups().map { it.name } == listOf("全部商品", "热卖", "新品") }

        // delete 新品 (now third) through its long-press delete button
        settle { server.requests().size } // the list drops a reload asked for while one runs
        waitFor("the reload") { rows.rowText(2, R.id.tvGoodsType) == "新品" }
        // A long press reveals the row's delete button.
        rows.row(2).performLongClick()
        rows.row(2).findViewById<View>(R.id.ivDelete).performClick()
        confirm()
        waitFor("the delete") { groups().map { it.name } == listOf("全部商品", "热卖") }
        // Two rows remain: the built-in group and the other custom group.
        waitFor("the list") { rows.count() == 2 }
    }

    @Test
    fun goodsJoinAndLeaveAGroup() {
        createGoods("碎花连衣裙")
        assertEquals(null, createGroup("新品"))
        val host = open(ManageGoodsGroupFragment())
        // Row 1 is the new group; its goods area opens the group's goods screen.
        list(host, R.id.list_view).row(1).findViewById<View>(R.id.llGoods).performClick()
        waitFor("the group's goods") { host.currentFragment is GoodsGroupFragment }
        settle { server.requests().size } // its goods, which set its menu, load first
        host.tap(R.id.flAddGoods)
        waitFor("the goods to add") { host.currentFragment is AddGoodsGroupFragment }
        // This fragment's view is itself the DefaultListView.
        val candidates = (host.currentFragment!!.view as DefaultListView).rvList
        // Tapping a candidate's image selects it for adding.
        candidates.row(0).findViewById<View>(R.id.imageView).performClick()
        tapMenu(host, "确定")
        waitFor("the group's goods") { host.currentFragment is GoodsGroupFragment }
        val members = list(host, R.id.listView)
        waitFor("the member") { members.count() > 0 }
        assertEquals("碎花连衣裙", members.rowText(0, R.id.tvName))

        // This menu item switches the list into removal mode, in which a tap selects a member.
        tapMenu(host, "删除商品")
        members.row(0).findViewById<View>(R.id.imageView).performClick()
        tapMenu(host, "确定")
        confirm()
        waitFor("the removal") { members.count() == 0 }
        // The api confirms the group is left with no goods.
        assertEquals(0, call<List<GoodsEntity>> { app.shopManager.listGroupGoods(0, 10, 1, groups()[1].id, it) }!!.size)
    }

    @Test
    fun screensKeepTheirDataWhenRecreated() {
        val goods = createGoods("碎花连衣裙")
        assertEquals(null, createGroup("新品"))
        val group = groups()[1]
        // Returns null while the row is not laid out, so the checks below answer false instead of
        // throwing while they wait.
        fun RecyclerView?.at(position: Int) = this?.findViewHolderForAdapterPosition(position)?.itemView
        // opened as their callers open them, then re-created as after a rotation
        recreated(server, GoodsDetailFragment(goods.id)) { it.text(R.id.tvCategory) == "女装 > 连衣裙" }
        recreated(server, GoodsCategoryFragment(goods)) {
            it.findViewById<ViewGroup>(R.id.llCateViews).getChildAt(0)?.findViewById<RecyclerView>(R.id.rvCate).at(0)
                    ?.findViewById<CheckBox>(R.id.rbMajor)?.isChecked == true
        }
        // The goods is given the group, so the choice screen should come back with that group
        // checked.
        goods.customGroups = listOf(IDEntity().apply { id = group.id })
        recreated(server, ChoiceGoodsGroupFragment(goods)) { list(it, R.id.groupListView).at(0)?.findViewById<CheckBox>(R.id.cbGroup)?.isChecked == true }
        // Built with true, this screen's rows hide their goods entry; the check shows that this
        // survives recreation.
        recreated(server, ManageGoodsGroupFragment(true)) { list(it, R.id.list_view).at(0)?.findViewById<View>(R.id.llGoods)?.visibility == View.GONE }
        // Opened for an existing group, the form is titled as an edit.
        recreated(server, CreateGoodsGroupFragment(group)) { it.supportActionBar!!.title.toString() == "修改信息" }
        recreated(server, GoodsGroupFragment(group)) { it.supportActionBar!!.title.toString() == "新品" }
        recreated(server, AddGoodsGroupFragment(group.id)) {
            (it.currentFragment!!.view as DefaultListView).rvList.at(0)?.findViewById<android.widget.TextView>(R.id.tvName)?.text.toString() == "碎花连衣裙"
        }
    }

    @Test
    fun tenCustomGroupsAreTheMost() {
        repeat(10) { assertEquals(null, createGroup("分组$it")) }
        val host = open(ManageGoodsGroupFragment())
        // Ten custom groups plus the built-in one make eleven rows.
        waitFor("the groups") { list(host, R.id.list_view).count() == 11 }
        // At the limit, the screen hides its add-group entry.
        assertEquals(View.GONE, host.findViewById<View>(R.id.layout_add_group).visibility)
        // The server also refuses an eleventh group and answers with this error.
        assertEquals("最多只能创建10个自定义分组", createGroup("第十一个"))
    }
}
