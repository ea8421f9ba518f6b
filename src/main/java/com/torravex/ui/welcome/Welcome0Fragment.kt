/*
 * Shows the first welcome page by inflating its own layout without attaching it to the container,
 * since the fragment framework attaches the returned view.
 */
package com.torravex.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quasalix.core.ui.CommonFragment
import com.torravex.R

class Welcome0Fragment : CommonFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.welcome0_fragment, container, false)
        return view
    }

}
