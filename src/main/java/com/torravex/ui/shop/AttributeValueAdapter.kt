/*
 * Shows the values of one category attribute as a four-column grid of check boxes and mirrors each
 * check change into the fragment's selectedAttributes map, under the attribute's id. loadPage
 * sizes the RecyclerView and attaches this adapter to it. bindItemView restores each box from that
 * map, and the listener adds or removes the value's id string there. checkedButtons tracks the
 * boxes currently checked so that single-choice attributes can clear the others.
 */
package com.torravex.ui.shop

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.R
import com.torravex.model.CateAttributeEntity
import com.torravex.model.CateAttributeValueEntity
import com.torravex.model.GoodsAttributeEntity

class AttributeValueAdapter(private val fragment:GoodsCategoryFragment,private val attribute:CateAttributeEntity,private val recyclerView:RecyclerView) : BaseListAdapter<CateAttributeValueEntity>() {

    /**
     * Boxes currently seen as checked; rebinding a recycled box drops it first, and the listener
     * adds it back when the restored state is checked.
     */
    private val checkedButtons = ArrayList<CompoundButton>()

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
        return inflater.inflate(R.layout.shop_goods_cate_value_item, null);
    }

    override fun bindItemView(holder: ViewHolder<*>, entity: CateAttributeValueEntity?, position: Int) {
        val rbAttr = holder.findView<CheckBox>(R.id.rbAttr);
        rbAttr.text = entity!!.valueName;
        rbAttr.tag = entity!!.valueId;
        // The listener is cleared before the box is reset so a recycled view doesn't report the
        // previous entity's value as unchecked and strip it from the selection.
        rbAttr.setOnCheckedChangeListener(null)
        rbAttr.isChecked = false
        checkedButtons.remove(rbAttr)
        rbAttr.setOnCheckedChangeListener(AttributeValueCheckedListener(entity))
        // Setting checked here fires the new listener, which puts the box back into checkedButtons
        // and passes the value to addValue again.
        if(fragment.selectedAttributes.containsKey(attribute.attributeId) && fragment.selectedAttributes[attribute.attributeId]!!.getAttributeListValues().contains(entity.valueId.toString()+"")){
            rbAttr.isChecked = true;
        }
    }


    inner class AttributeValueCheckedListener(private val value: CateAttributeValueEntity) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {

            when (attribute.type) {
                0 -> { // 单选
                    // Iterates over a copy because unchecking each box re-enters this listener,
                    // which removes that box from checkedButtons and its value from the selection.
                    for (check in ArrayList(checkedButtons)) {
                        check.isChecked = false;
                    }
                }
            }
            if (checked && !checkedButtons.contains(button)) {
                checkedButtons.add(button!!);
                if(!fragment.selectedAttributes.containsKey(attribute.attributeId))
                    fragment.selectedAttributes[attribute.attributeId] = GoodsAttributeEntity();

                fragment.selectedAttributes[attribute.attributeId]!!.attributeId = attribute.attributeId;
                fragment.selectedAttributes[attribute.attributeId]!!.categoryAttributeId = attribute.categoryAttributeId;
                fragment.selectedAttributes[attribute.attributeId]!!.addValue(value.valueId.toString()+"");
            }
            if (!checked) {
                if(checkedButtons.contains(button))
                    checkedButtons.remove(button!!);
                fragment.selectedAttributes[attribute.attributeId]?.removeValue(""+value.valueId.toString())
            };
        }

    }
    override fun loadPage(page: Int, callBack: (List<CateAttributeValueEntity>?) -> Unit) {
        val list = attribute.values
        val manager = GridLayoutManager(fragment.context, 4)
        val params = recyclerView.layoutParams;
        val itemHeight:Float = fragment.resources.getDimension(R.dimen.px76);
        // The row count is the value count divided by four, rounded up: 9 values give 3 rows, so
        // the list is three times the px76 dimension tall.
        params.height = ((if(list!!.size % 4 == 0) list.size/4 else list.size/4 + 1)*itemHeight).toInt()
        recyclerView.layoutManager = manager;
        recyclerView.adapter = this;
        callBack(list);
    }

}
