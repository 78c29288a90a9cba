/*
 * Mine tab. It observes AccountManager.user to show the nickname, phone and a circle-cropped
 * avatar, and wires each entry view to open its own activity.
 */
package com.cylenor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.cylenor.base.BaseFragment
import com.cylenor.data.AccountManager
import com.cylenor.ui.consult.SendConsultActivity
import com.cylenor.ui.login.UpdatePhoneActivity
import com.cylenor.ui.login.UserListActivity
import com.cylenor.ui.news.NewsActivity
import com.cylenor.ui.system.BusinessActivity
import com.cylenor.ui.system.CompanyActivity
import com.cylenor.ui.system.RemoveUserActivity
import com.cylenor.ui.wallet.WalletActivity
import com.cylenor.xingmengkeji.R
import databinding.FragmentMineBinding

/**
 * 我的：登录用户的头像、昵称与手机号，以及各功能页入口
 */
class MineFragment : BaseFragment<FragmentMineBinding>(FragmentMineBinding::inflate) {

    override fun initFragment(savedInstanceState: Bundle?) {
        // A null user blanks both texts and loads a null model. With no fallback or error drawable
        // set, Glide then shows the launcher icon placeholder.
        AccountManager.user.observe(viewLifecycleOwner) { user ->
            mBinding.nickname.text = user?.username
            mBinding.phone.text = user?.userphone
            // Glide.with(this) ties the load to this fragment's lifecycle, so it is cleared when
            // the fragment is destroyed.
            Glide.with(this).load(user?.headimgurl).placeholder(R.mipmap.ic_launcher).circleCrop().into(mBinding.avatar)
        }
        open(mBinding.setting, SettingActivity::class.java)
        open(mBinding.cards, UserListActivity::class.java)
        open(mBinding.wallet, WalletActivity::class.java)
        open(mBinding.news, NewsActivity::class.java)
        open(mBinding.consult, SendConsultActivity::class.java)
        open(mBinding.updatePhone, UpdatePhoneActivity::class.java)
        open(mBinding.company, CompanyActivity::class.java)
        open(mBinding.business, BusinessActivity::class.java)
        open(mBinding.removeUser, RemoveUserActivity::class.java)
    }

    private fun open(view: View, page: Class<*>) {
        // Each click starts the page from the fragment's context with no extras.
        view.setOnClickListener { startActivity(Intent(requireContext(), page)) }
    }
}
