/*
 * Company info request as a property flow.
 */
package com.cylenor.ui.system.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.flow

class CompanyViewModel : ViewModel() {
    /**
     * Cold, so every collector triggers a fresh getAppCompany request.
     */
    val companyInfo = flow { emit(ServerApi.obtain().getAppCompany()) }
}
