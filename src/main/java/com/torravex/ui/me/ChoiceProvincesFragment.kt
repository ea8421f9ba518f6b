/*
 * Lets the user pick a city for a bank card being filled in, then opens ChoiceBankFragment with
 * that card. The card comes in through the constructor and is also kept as JSON in the arguments,
 * so onCreate can rebuild it when the system re-creates the fragment. A city can come from three
 * places: tapping a hot-city item, tapping the chosen-city row, or a MeCityEntity event on
 * EventBus. Each one copies the city and province codes and names into the card and then opens the
 * bank choice. The chosen city is saved through meManager and read back in onViewCreated.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.MeCityEntity
import com.torravex.model.PersonBankCardEntity
import de.greenrobot.event.EventBus

/**
 * The bank card entity is passed through the constructor, which also keeps it in the arguments,
 * so the lint check for fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
class ChoiceProvincesFragment
/** 选择省市  */
() : CommonFragment() {
    // Set either by the secondary constructor or, after re-creation, by onCreate from the
    // arguments.
    private lateinit var personBankCardEntity: PersonBankCardEntity // 选择的银行卡信息

    constructor(personBankCardEntity: PersonBankCardEntity) : this() {
        this.personBankCardEntity = personBankCardEntity
        arguments = Bundle().apply { putString(personBankCardEntityKey, Gson().toJson(personBankCardEntity)) }
    }

    // The city currently shown in the city row.
    private var selectedCity: MeCityEntity? = null
    // Becomes true once a city is restored, picked or defaulted, so the fourth-item default is
    // applied at most once.
    private var cityChanged = false

    private var bankNameView: TextView? = null
    private var provinceLayout: RelativeLayout? = null
    private var cityLayout: RelativeLayout? = null
    private var cityNameView: TextView? = null
    private var listView: DefaultListView? = null

    private val adapter = object : BaseListAdapter<MeCityEntity>() {

        override fun loadPage(page: Int, callBack: (List<MeCityEntity>?) -> Unit) {
            // The anonymous subclass adds nothing; the base class receives callBack and delivers
            // the hot cities to the adapter.
            HsbApplication.instance.meManager.getHotCities(object : LoadingListCallback<List<MeCityEntity>>(page, listView!!.loadingLayout, callBack) {

            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.me_hot_cities_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: MeCityEntity?, pos: Int) {
            val cityView = holder.findView<TextView>(R.id.tvCity)
            cityView.text = entity!!.cityName
            // 未选过城市时默认选中列表中的第四个城市
            if (pos == 3 && !cityChanged)
            {
                selectedCity = entity
                cityNameView!!.text = entity.cityName
                HsbApplication.instance.meManager.saveCity(selectedCity)
                // For example, with no saved city and ten hot cities, binding index 3 selects,
                // shows and saves that city; later rebinds of index 3 leave it alone.
                cityChanged = true
            }
        }

        override fun onItemClick(view: View, pos: Int) {
            super.onItemClick(view, pos)
            val entity = getItems()[pos]
            // The city is saved only when its code differs, but the card below is filled and the
            // bank choice opened either way.
            if (entity.cityCode != selectedCity?.cityCode) {
                selectedCity = entity
                cityNameView!!.text = selectedCity!!.cityName
                HsbApplication.instance.meManager.saveCity(selectedCity)
                cityChanged = true
            }

            // 填充银行卡信息
            personBankCardEntity.cityCode = selectedCity!!.cityCode
            personBankCardEntity.city = selectedCity!!.cityName
            personBankCardEntity.province = selectedCity!!.provinceName
            personBankCardEntity.provinceCode = selectedCity!!.provinceCode

            openBankChoice()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::personBankCardEntity.isInitialized) personBankCardEntity = Gson().fromJson(arguments!!.getString(personBankCardEntityKey), PersonBankCardEntity::class.java)
        // Paired with unregister in onDestroy, so events arrive for the whole life of the
        // fragment, not just the view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_choice_provinces, null)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        // Shows the bank already chosen on the card.
        bankNameView!!.text = personBankCardEntity.bank

        // Both rows share one listener, which branches on the clicked view's id.
        bindClickListeners(provinceLayout)
        bindClickListeners(cityLayout)
        listView!!.setDataAdapter(adapter)

        // 显示已选择的城市
        selectedCity = HsbApplication.instance.meManager.getCity()
        // A restored city marks cityChanged, so the hot-city list will not replace it with its
        // fourth item.
        if (selectedCity != null) {
            cityChanged = true
            cityNameView!!.text = selectedCity!!.cityName
        }
    }

    // 选择城市的事件回调
    fun onEventMainThread(city: MeCityEntity?) {
        // Null events are ignored.
        if (city != null)
        {
            personBankCardEntity.cityCode = city!!.cityCode
            personBankCardEntity.city = city!!.cityName
            personBankCardEntity.province = city!!.provinceName
            personBankCardEntity.provinceCode = city!!.provinceCode

            // The card is updated even when the code matches; only a different city is saved and
            // shown.
            if (city!!.cityCode != selectedCity?.cityCode)
            {
                HsbApplication.instance.meManager.saveCity(city!!)
                cityNameView!!.text = city!!.cityName
                selectedCity = city
            }
            openBankChoice()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title comes back after returning from the bank choice.
        title = "选择开户行"
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews() {
        // Needs the fragment's view, so it can only run from onViewCreated onward.
        bankNameView = view!!.findViewById(R.id.tvBank) as TextView
        provinceLayout = view!!.findViewById(R.id.rlChoiceProvince) as RelativeLayout
        cityLayout = view!!.findViewById(R.id.rlChoiceCity) as RelativeLayout
        cityNameView = view!!.findViewById(R.id.tvChoiceCity) as TextView
        listView = view!!.findViewById(R.id.listView) as DefaultListView
    }

    private fun bindClickListeners(view: View?) {
        view!!.setOnClickListener { view ->
            when (view.id) {

                // The dialog is built with the fragment's context.
                R.id.rlChoiceProvince ->
                    // 选择省市
                    ProvinceCityDialog(this@ChoiceProvincesFragment.context!!).show()

                R.id.rlChoiceCity -> {
                    // Tapping the city row does nothing until a city has been chosen or restored.
                    if (selectedCity == null) return@setOnClickListener
                    // 填充银行卡信息
                    personBankCardEntity.cityCode = selectedCity!!.cityCode
                    personBankCardEntity.city = selectedCity!!.cityName
                    personBankCardEntity.province = selectedCity!!.provinceName
                    personBankCardEntity.provinceCode = selectedCity!!.provinceCode

                    openBankChoice()
                }
            }
        }
    }

    // ChoiceBankFragment receives the card with the city and province fields filled in so far.
    fun openBankChoice() {
        // 选择开户银行
        CommonActivity.fragmentHelper.showFragment(ChoiceBankFragment(personBankCardEntity))
    }

    companion object {
        /**
         * The same key is used to write the card in the constructor and to read it back in
         * onCreate.
         */
        private const val personBankCardEntityKey = "ChoiceProvincesFragmentPersonBankCardEntityKey"
    }
}
