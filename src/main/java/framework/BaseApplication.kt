package framework

import android.app.Application

/**
 * 应用基类
 */
open class BaseApplication : Application()
