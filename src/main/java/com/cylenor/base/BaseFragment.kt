/*
 * Base for view-binding fragments. onCreateView inflates mBinding without attaching it to the
 * container and returns its root, and onViewCreated then calls initFragment, so subclasses can use
 * mBinding there.
 */
package com.cylenor.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * 碎片基类：onCreateView 时 inflate 出 mBinding，视图建好后调用 initFragment
 */
abstract class BaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {

    lateinit var mBinding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves attaching to the fragment manager, while container still supplies
        // the layout params.
        mBinding = inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * super runs first, then subclass setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment(savedInstanceState)
    }

    abstract fun initFragment(savedInstanceState: Bundle?)
}
