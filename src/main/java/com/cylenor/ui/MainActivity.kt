/*
 * Hosts the four-tab bottom navigation over a ViewPager2 that cannot be swiped, and builds the web
 * links those tabs load. Start-up runs a chain: getKefu loads the link list, its result starts
 * initHome, initHome builds the chat URL and calls initTabs, and each initHome emission writes
 * tabIndexLiveData, whose observer opens the chat page when tabIndex is 2. Selecting the chat tab
 * does not change page directly. It asks for location permission, and the result looks up a city
 * and re-enters the same chain so the chat URL can carry it. Selecting home can fetch card info
 * and show a real-name dialog, and Back walks web history before a double press sends the task to
 * the background.
 */
package com.cylenor.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import config.AgreementLinks
import com.google.android.material.tabs.TabLayout
import com.cylenor.base.BaseActivity
import com.cylenor.base.CyleNorApplication
import com.cylenor.data.AccountManager
import com.cylenor.data.HomeCardInfoBean
import com.cylenor.data.Resource
import com.cylenor.ktx.registerPermissions
import com.cylenor.ktx.showCommonDialog
import com.cylenor.ui.home.HomeFragment
import com.cylenor.ui.home.viewmodel.HomeViewModel
import com.cylenor.ui.mine.MineFragment
import com.cylenor.ui.web.BrowserTBSFragment
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.xingmengkeji.R
import databinding.ActivityMainBinding
import databinding.BottomTabItemBinding
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {
    /**
     * Maps tab position to its page. It stays empty until initTabs fills it, and that emptiness is
     * what lets initTabs run its setup only once; createFragment and the Back and chat handling
     * all read pages from here by position.
     */
    val fragments: MutableMap<Int, Fragment> = LinkedHashMap()

    val homeViewModel: HomeViewModel by viewModels()

    private var realNameDialog: CommonDialog? = null

    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Indexed by tab position together with tabNames, so both lists must keep the same length and
     * order as the pages in fragments.
     */
    private val tabIcons = arrayListOf(
        R.drawable.select_main_bottom_navigation_ic_home,
        R.drawable.select_main_bottom_navigation_ic_shop,
        R.drawable.select_main_bottom_navigation_ic_kefu,
        R.drawable.select_main_bottom_navigation_ic_mine
    )

    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private val tabNames = arrayListOf("首页", "商城", "客服", "我的")

    var currentTab: TabLayout.Tab? = null

    /**
     * Written after each initHome emission. LiveData notifies observers on every setValue, even
     * for an unchanged value, so the observer in initActivity runs again each time the chain
     * finishes.
     */
    val tabIndexLiveData = MutableLiveData<String>()
    /**
     * Starts at 0, so the first Back press always counts as more than 2000 ms since the last one.
     */
    private var lastBackPressedTime: Long = 0

    /**
     * Last tab position chosen through the tab listeners. onTabSelected reads it before updating
     * it, so at that point it still holds the previous tab.
     */
    var tabIndex = 0

    /**
     * The layout is inflated with no parent, and the TabLayout attaches it as the tab's custom
     * view; index must be within 0..3 for both lists.
     */
    private fun createTabView(index: Int): TabLayout.Tab {
        val tab = binding.navigationBottom.newTab()

        val itemBinding: BottomTabItemBinding = BottomTabItemBinding.bind(
            LayoutInflater.from(this).inflate(
                R.layout.main_bottom_tab_item_view, null, false
            )
        )

        itemBinding.icon.setImageResource(tabIcons[index])
        itemBinding.tabName.text = tabNames[index]

        tab.customView = itemBinding.root

        return tab
    }

    /**
     * The dialog is non-cancelable, and either button dismisses it; only the positive button opens
     * the mini program for the card's iccid.
     */
    private fun showRealNameDialog(cardInfo: HomeCardInfoBean) {
        val realNameListener: (Int, CommonDialog) -> Unit = { which, dialog ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CyleNorApplication.instance.launchMiniProgram(cardInfo.iccid)
            }
            dialog.dismiss()
        }

        // Keeps a second dialog from stacking while one is open, since each Home selection can
        // fetch card info again.
        val showing = realNameDialog?.isShowing ?: false

        // Types 1 and 3 prompt whenever the card is not real-named, while type 2 also needs
        // hasEffectCardLife; any other type never prompts. For example, type 2 with
        // alreadyRealName false and hasEffectCardLife false gives false.
        val shouldShowRealName: Boolean = when (cardInfo.realNameType) {
            1 -> {
                !cardInfo.alreadyRealName
            }

            2 -> {
                !cardInfo.alreadyRealName && cardInfo.hasEffectCardLife
            }

            3 -> {
                !cardInfo.alreadyRealName
            }

            else -> false
        }

        if (shouldShowRealName && !showing) {
            // Type 3 leaves title to showCommonDialog's default, while the other types pass null
            // explicitly.
            realNameDialog = if (cardInfo.realNameType == 3) {
                showCommonDialog(
                    message = cardInfo.realNameContent,
                    cancelable = false,
                    listener = realNameListener
                )
            } else {
                showCommonDialog(
                    title = null,
                    message = cardInfo.realNameContent,
                    cancelable = false,
                    listener = realNameListener
                )
            }
        }
    }

    /**
     * Sets isSelected on each tab's icon and label so their selector drawables show the state;
     * positions that have no tab give null and are skipped.
     */
    private fun updateTabIcons() {
        for (i in 0..binding.navigationBottom.tabCount) {
            val selected: Boolean = currentTab?.position == i
            val customView = binding.navigationBottom.getTabAt(i)?.customView
            customView?.findViewById<ImageView>(R.id.icon)?.isSelected = selected
            customView?.findViewById<TextView>(R.id.tabName)?.isSelected = selected
        }
    }


    /**
     * Reached from initHome and from the tabIndexLiveData observer, often more than once; the
     * isEmpty check makes only the first call build pages, tabs and listeners.
     */
    private fun initTabs() {
        if (fragments.isEmpty()) {
            fragments.putAll(
                mapOf(
                    0 to HomeFragment(),
                    1 to BrowserTBSFragment.newInstance(AgreementLinks.shopUrl()),
                    2 to BrowserTBSFragment.newInstance(AgreementLinks.chatUrl()),
                    3 to MineFragment()
                )
            )

            binding.viewPager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                        ?: error("vp2与fragment数量不匹配")
                }
            }
            // With the limit equal to the page count, all four pages stay alive, so web pages keep
            // their state when the user switches tabs.
            binding.viewPager.offscreenPageLimit = fragments.size
            // Swiping is off, so pages change only through the tab listeners and tabSwitchFlow.
            binding.viewPager.isUserInputEnabled = false
            // 为每个图标添加一个Tab
            for (i in tabIcons.indices) {
                binding.navigationBottom.addTab(createTabView(i))
            }

            // 设置Tab点击监听，切换页面
            binding.navigationBottom.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    lifecycleScope.launch {
                        // tabIndex is still the previous tab here. Going from tab 1 to Home
                        // fetches card info, while coming back from tab 3 (Mine) does not.
                        if (tab?.position == 0 && tabIndex != 3) {
                            fetchCardInfo()
                        }
                        tabIndex = tab?.position ?: 0
                        // The chat tab only records currentTab here. The page switch happens later
                        // in the tabIndexLiveData observer, after the permission result has
                        // rebuilt the chat URL.
                        if (tab?.position == 2) {
                            permissionLauncher?.launch(locationPermissions)
                            currentTab = tab
                        } else {
                            binding.viewPager.setCurrentItem(tab?.position ?: 0, false)
                            currentTab = tab
                            updateTabIcons()
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                // Repeats the selection logic without the card fetch, so tapping the chat tab
                // again also refreshes location and the chat link.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    lifecycleScope.launch {
                        tabIndex = tab?.position ?: 0
                        if (tab?.position == 2) {
                            permissionLauncher?.launch(locationPermissions)
                            currentTab = tab
                        } else {
                            binding.viewPager.setCurrentItem(tab?.position ?: 0, false)
                            currentTab = tab
                            updateTabIcons()
                        }
                    }
                }

            })

            // Lets the view model switch pages. This path moves the pager, currentTab and icons
            // only, and leaves tabIndex, the card fetch and the permission request alone.
            lifecycleScope.launch {
                homeViewModel.tabSwitchFlow().collect { tabIndex ->
                    binding.viewPager.setCurrentItem(tabIndex, false)
                    currentTab = binding.navigationBottom.getTabAt(tabIndex)
                    updateTabIcons()
                }
            }
        }
    }

    /**
     * Returns at once because the work runs in a new lifecycleScope coroutine; only Success
     * results can open the real-name dialog.
     */
    suspend fun fetchCardInfo() {
        lifecycleScope.launch {
            // With no card value, an empty string is sent.
            homeViewModel.getCardInfo(AccountManager.userCard.value ?: "").collect { resource ->
                when (resource) {
                    is Resource.Success -> {
                        showRealNameDialog(resource.data)
                    }

                    else -> Unit
                }
            }
        }
    }


    @SuppressLint("MissingPermission")
    fun initLocation() {
        // Must be registered before any tab selection calls permissionLauncher; while it is still
        // null, the ?.launch calls do nothing. Either branch of the result ends in getKefu, so
        // denial still rebuilds the links and opens the chat page.
        permissionLauncher = registerPermissions { result ->
            if (result) {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                // 设置查询条件
                val bestProvider = locationManager?.let {
                    val criteria = Criteria()
                    criteria.accuracy = Criteria.ACCURACY_FINE //细粒度的定位
                    criteria.isAltitudeRequired = false //不需要海拔信息
                    criteria.isBearingRequired = false //不需要方位信息
                    criteria.isCostAllowed = true //允许有花费
                    criteria.powerRequirement = Criteria.POWER_LOW //低功耗
                    //得到最好的定位方式
                    locationManager.getBestProvider(criteria, true)
                }


                // Without a location service or an enabled provider, the city lookup is skipped
                // and the chain goes straight to getKefu.
                lifecycleScope.launch {
                    if (locationManager != null && !bestProvider.isNullOrEmpty()) {
                        //上一次的地址信息
                        updateWithNewLocation(locationManager.getLastKnownLocation(bestProvider))
                    } else {
                        getKefu()
                    }
                }
            } else {
                getKefu()
            }

        }
    }

    /**
     * A null location, such as when the provider has no cached fix, skips the lookup but still
     * reaches getKefu.
     */
    fun updateWithNewLocation(location: Location?) {
        lifecycleScope.launch {
            // The 50 ms delay leaves time after the permission callback before the geocoder lookup,
            // which blocks and so runs on the IO dispatcher.
            delay(50)
            if (location != null) {
                var addList: List<Address?>? = null //解析地址后的返回对象集合

                try {
                    //解析地址,得到Geocoder的实例
                    addList = withContext(Dispatchers.IO) {
                        // Asks for up to 5 addresses; only the first one's locality is kept.
                        Geocoder(this@MainActivity).getFromLocation(
                            location.latitude, location.longitude,
                            5
                        )
                    }
                } catch (e: Exception) {
                }

                if (!addList.isNullOrEmpty()) {
                    // On failure city keeps its earlier value, so a previously found city can
                    // still be sent.
                    city = addList[0]?.locality //地址
                } else {
                    Toast.makeText(this@MainActivity, "获取地址信息失败", Toast.LENGTH_SHORT).show()
                }
            }
            // This runs even with no location, so the chat link is always rebuilt; city is then
            // sent empty.
            getKefu()
        }
    }

    /**
     * Refreshes the global agreement, help, shop and chat links from the server list. A type
     * missing from the list sets its link to an empty string.
     */
    fun getKefu() {
        lifecycleScope.launch {
            homeViewModel.getUrlList().collect { listData ->
                when (listData) {
                    is Resource.Success -> {
                        listData.data.apply {
                            // 用户条款
                            AgreementLinks.setUserAgreementUrl(
                                firstOrNull { it.ltype == 10 }?.link ?: ""
                            )
                            // 隐私政策
                            AgreementLinks.setPrivacyPolicyUrl(
                                firstOrNull { it.ltype == 8 }?.link ?: ""
                            )
                            // 关于我们
                            AgreementLinks.setAboutUrl(
                                firstOrNull { it.ltype == 7 }?.link ?: ""
                            )
                            // 帮助中心
                            AgreementLinks.setHelpUrl(
                                firstOrNull { it.ltype == 5 }?.link ?: ""
                            )
                            // A fixed chat link set here; initHome replaces it with the built link
                            // when its own request succeeds.
                            AgreementLinks.setChatUrl("https://chat.support.example/chat/h5/chatLink.html?channelId=CHANNEL_ID")
                            AgreementLinks.setShopUrl(
                                firstOrNull { it.ltype == 12 }?.link ?: ""
                            )
                        }
                    }

                    else -> {
                    }

                }
                // Runs after every emission of the list flow, whatever its kind, so each emission
                // also starts initHome.
                initHome()
            }

        }
    }

    /**
     * Builds the personalised chat link from the account's card number. Both Success and Error
     * create the tabs, so the UI appears even when this request fails.
     */
    fun initHome() {
        lifecycleScope.launch {
            homeViewModel.getKefu(AccountManager.userCardNo ?: "").collect { listData ->
                when (listData) {
                    is Resource.Success -> {
                        // A missing nickname or city is sent as an empty value.
                        val headimgurl = URLEncoder.encode(AccountManager.headimgurl ?: "")
                        // avatarUrl, nickName and city are form-encoded, so a space becomes "+"
                        // (for example "New Town" becomes "New+Town"). mobile and iccid are
                        // appended unencoded.
                        val link =
                            "${listData.data?.link}?avatarUrl=${headimgurl}&nickName=${URLEncoder.encode(AccountManager.username ?: "")}&city=${URLEncoder.encode(city ?: "")}&mobile=${AccountManager.userPhone}&iccid=${AccountManager.userVCodeNo}"
                        AgreementLinks.setChatUrl(link)
                        initTabs()
                    }

                    is Resource.Error -> {
                        Toast.makeText(applicationContext, listData.message ?: "", Toast.LENGTH_SHORT)
                            .show()
                        initTabs()
                    }

                    else -> {
                    }
                }
                // Set for every emission, so the observer below re-checks whether to show the chat
                // page.
                tabIndexLiveData.value = tabIndex.toString()
            }
        }
    }

    /**
     * Filled by the geocoder lookup and read when the chat link is built; it is null until a
     * lookup succeeds.
     */
    var city: String? = null

    /**
     * Registering the launcher in initLocation happens first here, before getKefu starts the link
     * chain that creates the tabs.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        CyleNorApplication.instance.initSdk()
        initLocation()
        getKefu()
        // When the user's card changes, this rebuilds only the chat link for the new card. It does
        // not create tabs or write tabIndexLiveData, so an open chat page keeps its current URL
        // until the chain runs again.
        AccountManager.userCard.observe(this) {
            it?.let {
                lifecycleScope.launch {
                    homeViewModel.getKefu(it).collect { listData ->
                        when (listData) {
                            is Resource.Success -> {
                                val headimgurl = URLEncoder.encode(AccountManager.headimgurl ?: "")
                                val link =
                                    "${listData.data?.link}?avatarUrl=${headimgurl}&nickName=${URLEncoder.encode(AccountManager.username ?: "")}&city=${URLEncoder.encode(city ?: "")}&mobile=${AccountManager.userPhone}&iccid=${AccountManager.userVCodeNo}"
                                AgreementLinks.setChatUrl(link)
                            }

                            is Resource.Error -> {
                                Toast.makeText(
                                    applicationContext,
                                    listData.message ?: "",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        }
        tabIndexLiveData.observe(this) {
            initTabs()

            // Tab 2 is reached only through this path, after the chat link has been rebuilt, so
            // its page loads the rebuilt link.
            if (tabIndex == 2) {
                binding.viewPager.setCurrentItem(2, false)
                updateTabIcons()
                // The cast has no safety check, so position 2 must hold a BrowserTBSFragment. The
                // view check skips a page whose view does not exist yet, and the URL comparison
                // avoids reloading a page already showing the current link.
                val chat = fragments[2] as BrowserTBSFragment
                if (chat.view != null && chat.mBinding.webView.url != AgreementLinks.chatUrl()) {
                    chat.mBinding.webView.loadUrl(AgreementLinks.chatUrl())
                }
            }
        }
    }

    /**
     * Only tab 1 (the shop page) is checked, and it reports true only when its WebView actually
     * stepped back.
     */
    private fun tryGoBackInWeb(): Boolean {
        var flag = false
        if (currentTab?.position == 1 && fragments.size > 1) {
            val fragment = fragments[1] as? BrowserTBSFragment
            if (fragment != null) {
                val webView = fragment.mBinding.webView
                if (webView.canGoBack()) {
                    webView.goBack()
                    flag = true
                }
            }
        }

        return flag
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back tries the tab 1 web history first.
        val goWebSuccess = keyCode == KeyEvent.KEYCODE_BACK && tryGoBackInWeb()
        return if (goWebSuccess) {
            true
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // On Home with a WebView present, Back goes to the fragment's own goBack and
                // returns false without showing the exit toast.
                if (tabIndex == 0) {
                    val homeFragment = fragments[0] as? HomeFragment
                    val webView = homeFragment?.getWebView()
                    if (homeFragment != null && webView != null) {
                        homeFragment.goBack()
                        return false
                    }
                }
                // Double-press rule: a press more than 2000 ms after the last one shows the toast
                // and restarts the timer, and a press within 2000 ms moves the task to the
                // background. For example, presses at 0 and 1500 ms background the app, while a
                // press at 2500 ms shows the toast again.
                if (System.currentTimeMillis() - lastBackPressedTime > 2000) {
                    Toast.makeText(this, R.string.toast_logout, Toast.LENGTH_SHORT).show()
                    lastBackPressedTime = System.currentTimeMillis()
                } else {
                    // 将应用程序移到后台
                    moveTaskToBack(true)
                }
                // Back is always consumed here, so the activity never finishes through this key.
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        }
    }

}
