/*
 * Estimates the weight of a piece of fabric from six numeric inputs. setupListeners binds the
 * views, attaches a thousands-separator watcher to each input and registers them with the scroll
 * layout, and the button hides the keyboard and calls calculate. calculate strips whitespace and
 * commas into the string fields, and only when all six are non-empty does it call computeWeight,
 * which parses them and applies the formula. The result is shown with two decimals and a KG
 * suffix.
 */
package com.torravex.ui.tools

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.QrCodeHelper
import com.torravex.R
import com.torravex.ui.common.ThousandsSeparatorWatcher
import java.text.DecimalFormat

class WeightCalculateActivity : BaseActivity() {
    private var scrollLayout: ScrollLayout? = null
    // 结果重量
    private var tvResultWeight: TextView? = null
    //经密
    private var etWarpDensity: EditText? = null
    //经丝
    private var etWarpBranch: EditText? = null
    /**
     * Weft density input, paired with etWeftBranch as etWarpDensity is with etWarpBranch.
     */
    private var etWeftDensity: EditText? = null
    //纬丝
    private var etWeftBranch: EditText? = null
    // 布幅
    private var etBreadth: EditText? = null
    // 布长
    private var etLength: EditText? = null
    private var btnCalculate: Button? = null
    /**
     * Cleaned text of each input, written by calculate and read by computeWeight, so computeWeight
     * must run only after calculate has set them.
     */
    private var warpDensity: String? = null
    private var warpBranch: String? = null
    private var weftDensity: String? = null
    private var weftBranch: String? = null
    private var breadth: String? = null
    private var length: String? = null

    /**
     * Groups thousands and keeps two decimals, e.g. 1234.5 becomes 1,234.50 in a locale using
     * comma grouping and a dot decimal.
     */
    private val decimalFormat = DecimalFormat("#,##0.00")

    private fun bindViews() {
        scrollLayout = this.findViewById(R.id.sl) as ScrollLayout
        // 结果重量
        tvResultWeight = this.findViewById(R.id.tvResultWeight) as TextView
        //经密
        etWarpDensity = this.findViewById(R.id.etWarpDensity) as EditText
        //经丝
        etWarpBranch = this.findViewById(R.id.etWarpBranch) as EditText
        etWeftDensity = this.findViewById(R.id.etWeftDensity) as EditText
        //纬丝
        etWeftBranch = this.findViewById(R.id.etWeftBranch) as EditText
        // 布幅
        etBreadth = this.findViewById(R.id.etBreadth) as EditText
        // 布长
        etLength = this.findViewById(R.id.etLength) as EditText
        btnCalculate = findViewById(R.id.btnCalculate) as Button
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tools_weight_calculate)
        supportActionBar!!.title = "布匹重量计算器"
        setupListeners()
    }

    private fun setupListeners() {
        bindViews()

        // calculate removes every comma before parsing, so grouped input such as 1,200 is read as
        // 1200.
        etWarpDensity!!.addTextChangedListener(ThousandsSeparatorWatcher(etWarpDensity!!))
        etWarpBranch!!.addTextChangedListener(ThousandsSeparatorWatcher(etWarpBranch!!))
        etWeftDensity!!.addTextChangedListener(ThousandsSeparatorWatcher(etWeftDensity!!))
        etWeftBranch!!.addTextChangedListener(ThousandsSeparatorWatcher(etWeftBranch!!))
        etBreadth!!.addTextChangedListener(ThousandsSeparatorWatcher(etBreadth!!))
        etLength!!.addTextChangedListener(ThousandsSeparatorWatcher(etLength!!))

        scrollLayout!!.bindScrollTriggers(etWarpDensity, etWarpBranch, etWeftDensity, etWeftBranch, etBreadth, etLength)

        btnCalculate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                QrCodeHelper.hideKeyboard(v)
                calculate()
            }
        })
    }

    private fun calculate() {
        // 经密
        warpDensity = etWarpDensity!!.text.toString().trim { it <= ' ' }
        warpDensity = warpDensity!!.replace(",", "")
        // 经丝
        warpBranch = etWarpBranch!!.text.toString().trim { it <= ' ' }
        warpBranch = warpBranch!!.replace(",", "")
        weftDensity = etWeftDensity!!.text.toString().trim { it <= ' ' }
        weftDensity = weftDensity!!.replace(",", "")
        // 纬丝
        weftBranch = etWeftBranch!!.text.toString().trim { it <= ' ' }
        weftBranch = weftBranch!!.replace(",", "")
        // 布幅
        breadth = etBreadth!!.text.toString().trim { it <= ' ' }
        breadth = breadth!!.replace(",", "")
        // 布长
        length = etLength!!.text.toString().trim { it <= ' ' }
        length = length!!.replace(",", "")

        // If any field is blank the result is reset to 0.00KG rather than keeping the previous
        // value.
        if (!TextUtils.isEmpty(warpDensity) && !TextUtils.isEmpty(warpBranch) && !TextUtils.isEmpty(weftDensity) && !TextUtils.isEmpty(weftBranch) && !TextUtils.isEmpty(breadth) && !TextUtils.isEmpty(length)) {
            val resultWeight = computeWeight()
            tvResultWeight!!.text = "${decimalFormat.format(resultWeight)}KG"
        } else {
            tvResultWeight!!.text = "0.00KG"
        }
    }

    private fun computeWeight(): Double {
        // The strings are non-empty here because calculate checks all six before calling.
        val warpDensity = warpDensity!!.toDouble()
        val warpBranch = warpBranch!!.toDouble()
        val weftDensity = weftDensity!!.toDouble()
        val weftBranch = weftBranch!!.toDouble()
        val breadth = breadth!!.toDouble()
        val length = length!!.toDouble()
        // A zero warp or weft count would divide by zero and give infinity or NaN, so the result
        // is forced to 0.0 instead.
        if (warpBranch == 0.0 || weftBranch == 0.0) {
            return 0.0
        }
        // Example: warp 100/50 and weft 80/40 give 2 + 2 = 4; breadth 100 gives 400; times 0.582
        // is 232.8; length 91.44 / 0.9144 = 100 gives 23280; divided by 1000 is 23.28, shown as
        // 23.28KG.
        return (warpDensity / warpBranch + weftDensity / weftBranch) * breadth * 0.582 * (length / 0.9144) / 1000
    }
}
