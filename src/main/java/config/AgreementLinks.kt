/*
 * Process-wide holder of H5 links, each empty until its setter runs, plus a fixed HTML header for
 * article bodies. Values live only in memory, so they are empty again after the process restarts.
 */
package config

/**
 * H5 链接：由 MainActivity 按服务端 H5 列表的 ltype 设置
 */
object AgreementLinks {
    /**
     * Every link starts as "". A reader that runs before its setter gets an empty string.
     */
    private var userAgreement = ""
    private var privacyPolicy = ""
    private var about = ""
    private var help = ""
    private var chat = ""
    private var shop = ""

    /**
     * Each getter returns the latest value its setter stored.
     */
    fun userAgreementUrl() = userAgreement
    fun privacyPolicyUrl() = privacyPolicy
    fun aboutUrl() = about
    fun helpUrl() = help
    fun chatUrl() = chat
    fun shopUrl() = shop

    /**
     * Later calls overwrite earlier ones, with no check on the url's content.
     */
    fun setUserAgreementUrl(url: String) { userAgreement = url }
    fun setPrivacyPolicyUrl(url: String) { privacyPolicy = url }
    fun setAboutUrl(url: String) { about = url }
    fun setHelpUrl(url: String) { help = url }
    fun setChatUrl(url: String) { chat = url }
    fun setShopUrl(url: String) { shop = url }

    /** 资讯正文 HTML 的页头，调用方补上 </body></html> */
    fun htmlHeader() = "<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" " +
            "content=\"width=device-width,initial-scale=1\"><style>img{max-width:100%;height:auto}</style></head><body>"
}
