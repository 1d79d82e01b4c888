/*
 * Shows ad-server banners inside a WebView and reports the outcome through BannerCallback. load
 * stores the callback and calls requestAd, which looks up a zone id for the ad type and screen
 * orientation and passes it to loadAd. loadAd enables JavaScript, registers the view as the
 * "android" bridge, starts a chain of five banner fetches through the ad repository, and posts
 * loadBannerPage. When adType.isNotFullScreenBanner is true, the page is an Owl carousel filled
 * from five hidden copies of the ad script; otherwise it holds a single copy. During loading, each
 * resource load sends the page's document.MAX_used to mData, and onPageFinished reports success
 * only when that text contains "bannerid".
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.getBannerIdsParam
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.webpage.WebPageActivity
import kotlinx.coroutines.launch
import util.NumberFormatter
import extensions.viewCoroutineScope
import nl.streamgroup.skylinkcz.R
import qd.l_2
import repository.AdRepository

class OpenXView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : WebView(context, attrs, defStyle) {

    /**
     * onSuccess and onFailure come from the page load or from a skipped repeat request.
     * onBannersLoaded comes from the fetch chain once five banners are collected.
     */
    interface BannerCallback {
        fun onSuccess()
        fun onFailure()
        fun onBannersLoaded(overviewBanners: List<OverviewBanner>)
    }

    /**
     * Supplies zone ids, the server URL and banner fetches. It defaults to the application's
     * repository and is public, so it can be replaced before load.
     */
    var dp: AdRepository = ExApplication.adRepository()
    /**
     * Text returned by the page through onData. This class only appends to it and never clears it,
     * and onPageFinished searches it for "bannerid".
     */
    var mData = ""
    var mCallback: BannerCallback? = null
    /**
     * mAdType and mOptionalData keep the last request so that requestAd can skip an identical one.
     */
    var mAdType: AdType? = null
    var mOptionalData: String? = null
    /**
     * Count and list for the current fetch chain; resetAndFetch zeroes both before each new chain.
     */
    private var bannerCounter = 0
    private val bannersList = mutableListOf<OverviewBanner>()

    var onEndEmitter: l_2<Any>? = null

    /**
     * Returns true when both values are null, or both are non-null and equal. For example, null
     * with null gives true, and "a" with null gives false.
     */
    private fun String?.compareWithNullSafe(param: String?): Boolean {
        return if (this == null && param == null) {
            true
        } else this != null && param != null && this == param
    }

    // Fetches banners one after another until five have been collected
    private fun fetchBanners(zoneId: String, adType: AdType, pageContext: String?, bannerIds: String?) {
        // Each step runs in its own coroutine on the view's scope. The next step is launched only
        // after the previous response arrives, so the fetches happen one at a time.
        viewCoroutineScope().launch {

            val response = dp.adZoneTransaction().fetchOverviewBanner(
                zoneId, adType.source, bannerIds, pageContext
            )

            // Any other result ends the chain: nothing more is fetched and onBannersLoaded is
            // never called.
            if (response is SuccessResult<*>) {
                val responseData = (response.data as OverviewBanner)
                bannerCounter++
                bannersList.add(responseData)

                if (bannerCounter < 5) {
                    // Passes the newest banner's context and the ids of all banners so far, as
                    // built by getBannerIdsParam. For example, the fourth request carries three
                    // ids.
                    fetchBanners(zoneId, adType, responseData.context, getBannerIdsParam(bannersList))
                }

                // This check runs after the recursive launch, so the fifth success delivers the
                // list of five and no sixth fetch starts.
                if (bannerCounter == 5) {
                    mCallback?.onBannersLoaded(bannersList)
                }
            }
        }


    }

    /**
     * shouldBuildFullPage chooses the carousel page over the single-script page. doCentered
     * chooses a centered, autoplaying layout that shows one item.
     */
    private fun buildPageHtml(context: Context, zoneId: String?, source: String?, optionalData: String?, shouldBuildFullPage: Boolean, doCentered: Boolean): String {

        var optData = optionalData
        // A non-empty value gets an underscore prefix, for example "abc" becomes "_abc", and
        // buildAdScript appends it directly after the source. Empty or null values pass through
        // unchanged.
        if (!optData.isNullOrEmpty())
            optData = "_$optionalData"


        if (shouldBuildFullPage) {
            val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            // Despite its name, this is true only for a centered layout in landscape. It alone
            // decides whether the centered carousel gets side padding.
            val availableScreenWidth = landscape && doCentered
            val bannerWidth = getAvailableBannerWidth(context)
            // For example, a usable width of 1200 px gives 300 px of padding in centered landscape
            // and 0 in centered portrait.
            val padding = if (doCentered) {
                if (availableScreenWidth) {
                    bannerWidth / 4
                } else {
                    0
                }
            } else {
                bannerWidth / 4
            }
            // Visible items: centered gives 1, non-centered portrait gives 2, and non-centered
            // landscape gives 2*2 = 4. The same count applies at every responsive breakpoint.
            val numberOfVisibleItems = (if (doCentered) 1 else 2) * (if (landscape && !doCentered) 2 else 1)
            // createSlider destroys any existing carousel and copies the rendered banners from the
            // hidden .temp div into .owl-carousel three times. It then rebuilds the carousel, both
            // on document ready and on every window resize.
            val s = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.carousel.min.css\">\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.theme.default.min.css\">\n" +
                    "<script src=\"jquery.min.js\"></script>\n" +
                    "<script src=\"owlcarousel/owl.carousel.min.js\"></script>\n" + "\n" +
                    "<script>\n" + "\n" +
                    "function getDocumentMaxUsed(){\n" + "return document.MAX_used\n" +
                    "}\n" +
                    "\n" +
                    "function createSlider() {\n" +
                    "    if ($('.owl-carousel').data('owlCarousel')) {\n" +
                    "        $('.owl-carousel').data('owlCarousel').destroy();\n" +
                    "        carousel = null\n" +
                    "    }\n" +
                    "    $('.owl-carousel').empty()\n" +
                    "    var copyBanners = function() {\n" +
                    "        $(\".temp .openx center>img\").each(function(){ $(this).parent().parent().clone().appendTo('.owl-carousel'); })    //clone banners without links\n" +
                    "        $(\".temp .openx center>a img\").each(function(){ $(this).parent().parent().parent().clone().appendTo('.owl-carousel');  })  //clone banners with links\n" +
                    "    };\n" +
                    "    copyBanners();\n" +
                    "    copyBanners();\n" +
                    "    copyBanners();\n" +
                    "    \n" +
                    " carousel = $('.owl-carousel').owlCarousel({\n" +
                    "    stagePadding:${if (doCentered) NumberFormatter.format(padding) else 0}," +
                    "    loop:true,\n" +
                    "    margin:3,\n" +
                    "    nav:false,\n" +
                    "center:$doCentered,\n" +
                    "dots:false,\n" +
                    "autoplay:$doCentered,\n" +
                    "smartSpeed:1000,\n" +
                    "autoplayTimeout:5000, \n" +
                    "    responsive:{\n" +
                    "        0:{\n" +
                    "            items:$numberOfVisibleItems },\n" +
                    "        600:{\n" +
                    "           items:$numberOfVisibleItems },\n" +
                    "        1000:{\n" +
                    "             items:$numberOfVisibleItems }\n" +
                    "    }\n" +
                    "});\n" +
                    "}\n" +
                    "\n" +
                    "$(document).ready(function(){\n" +
                    "    createSlider()\n" +
                    "});\n" + "$(window).resize(function(){\n" + "    createSlider()\n" + "});\n" +
                    "\n" +
                    "</script> " +
                    " <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" /><style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%;}</style>\n" +
                    "</head> <body>\n" + "<div class=\"owl-carousel\"></div><div class=\"temp\" style='display:none'>"
            // The five ad scripts go inside the hidden .temp div, and the closing tags added below
            // finish that div and the page.
            var newS = s
            val adScript = buildAdScript(zoneId, source, optData)
            (1..5).map {
                newS += adScript
            }

            newS += "</div>\n" + "</body></html>";
            return newS
        } else {
            return buildSimpleHtml(zoneId, source, optData)
        }
    }

    /**
     * Builds inline JavaScript that document.writes a script element pointing at the server's
     * ajs.php, with the zone id, a random cb value, the source with optional data, and the page
     * location.
     */
    private fun buildAdScript(zoneId: String?, source: String?, optionalData: String?): String {
        // The server URL is read on every call, so a changed URL applies to the next page that is
        // built.
        val serverUrl = dp.settings().getServerUrl()

        // document.MAX_used starts as ",". Once it holds anything more, each later script on the
        // same page sends it as the exclude parameter.
        return " <div class=\"openx\" >" +
                "<script type=\"text/javascript\">" +
                "function getDocumentMaxUsed(){\nreturn document.MAX_used\n} /*document.ontouchmove=function(event){   //no bouncing!     event.preventDefault();    }*/ " +
                "var m3_u = (location.protocol=='https:'?'${serverUrl}/www/delivery/ajs.php':'${serverUrl}/www/delivery/ajs.php'); " +
                "var m3_r = Math.floor(Math.random()*99999999999); " +
                "var zoneId = '${zoneId}'; " +
                "if (!document.MAX_used) document.MAX_used = ','; " +
                "document.write(\"<center>\"); " +
                "document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u); " +
                "document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\"); " +
                "document.write ('&amp;cb=' + m3_r); " +
                "if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used); " +
                "document.write ('${if (source != null) "&amp;source=$source${optionalData ?: ""}" else ""}&amp;charset=UTF-8'); " +
                "document.write (\"&amp;loc=\" + escape(window.location)); " +
                "if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer)); " +
                "if (document.context) document.write (\"&context=\" + escape(document.context)); " +
                "if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\"); " +
                "document.write (\"'><\\/scr\"+\"ipt><\\/center>\");" +
                "</script></div>"

    }

    /**
     * Used when no full page is requested: one ad script in a minimal page with the same full-size
     * image styling.
     */
    private fun buildSimpleHtml(zoneId: String?, source: String?, optionalData: String?): String {
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "   <head>\n" +
                "      <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" />\n" +
                "      <style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%}</style>\n" +
                "   </head>\n" +
                "   <body>\n" +
                buildAdScript(zoneId, source, optionalData) +
                "   </body>\n" +
                "</html>"
    }

    /**
     * Screen width in pixels, minus twice the content margin, minus four times the small-banner
     * padding. For example, 1920 - 2*40 - 4*16 = 1776 with a 40 px margin and 16 px padding.
     */
    private fun getAvailableBannerWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x - 2 * context.resources.getDimension(R.dimen.default_content_margin_with_banners).toInt() - context.resources.getDimension(R.dimen.default_content_padding_small_banner).toInt() * 2 - context.resources.getDimension(R.dimen.default_content_padding_small_banner).toInt() * 2
    }

    private fun loadBannerPage(s: String, adType: AdType) {

        // The asset base URL lets the page's relative paths to jquery.min.js and the owlcarousel
        // files resolve to the app's openx assets.
        loadDataWithBaseURL(
                "file:///android_asset/openx",
                buildPageHtml(context, s, adType.source, mOptionalData, adType.isNotFullScreenBanner, adType.isNormalSizeBanner),
                "text/html",
                "UTF-8", null)

        // A new client replaces the one from any earlier load.
        webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                // After every resource loads, the page's document.MAX_used is sent back through
                // the "android" bridge to onData, so mData grows as the page loads.
                loadUrl("javascript:android.onData(getDocumentMaxUsed())")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Success requires non-empty text that contains "bannerid". If no callback is set,
                // nothing is reported.
                if (mCallback != null) {
                    if (mData.length > 0 && mData.contains("bannerid")) {
                        mCallback?.onSuccess()
                    } else {
                        mCallback?.onFailure()
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation, such as a tap on a banner link, opens WebPageActivity instead.
                // Returning true keeps this view on the ad page.
                WebPageActivity.open(context, url, null, null, null, true)
                return true
            }
        }
    }

    private fun loadAd(s: String?, adType: AdType?) {
        // If any piece is missing, including a null id from requestAd, onFailure is reported and
        // nothing is loaded.
        if (context != null && s != null && adType != null) {
            Log.d(OpenXView::class.java.simpleName, "Ad ID retrieved! $s  adtype ${adType.source} optionalData $mOptionalData")
            // Turning off the cache makes each load ask the server again, and JavaScript must be
            // on for the ad scripts and the carousel to run.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptEnabled = true
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            // Exposes onData to the page as android.onData, which the WebViewClient calls.
            addJavascriptInterface(this, "android")

            // The fetch chain starts immediately, while the page load is posted to run later on
            // the view's message queue, so the two proceed independently.
            resetAndFetch(s, adType)

            post {
                loadBannerPage(s, adType)
            }
        } else {
            mCallback?.onFailure()
        }
    }

    /**
     * Clearing first stops a new chain from counting banners left over from an earlier one.
     */
    private fun resetAndFetch(s: String, adType: AdType) {
        bannerCounter = 0
        bannersList.clear()
        fetchBanners(s, adType, null, null)
    }

    /**
     * A request with the same ad type and optional data as the previous one only repeats onSuccess
     * on mCallback, without reloading.
     */
    private fun requestAd(adType: AdType, optionalData: String?, callback:BannerCallback) {

        if (mAdType != null
                && mAdType == adType
                && mOptionalData.compareWithNullSafe(optionalData)) {
            mCallback?.onSuccess()
            return
        }

        mAdType = adType
        mCallback = callback
        mOptionalData = optionalData

        // Orientation is read when the request is made, so the zone id matches the layout at that
        // moment.
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val adZone = dp.adZoneTransaction()
        val id = adZone.getAdId(adType.getParameter(isLandscape))
        if (id != null) {
            loadAd(id, adType)
        } else {
            loadAd(null, null)
        }
    }


    /**
     * Setting mCallback before requestAd makes the early-return path report to this caller's
     * callback.
     */
    fun load(adType: AdType, callback:BannerCallback) {
        mCallback = callback
        requestAd(adType, null, callback)
    }


    /**
     * Called by the page through the JavaScript bridge, which runs off the main thread. It only
     * appends to mData.
     */
    @JavascriptInterface
    fun onData(value: String) {
        mData += value
    }


    /**
     * Signals onEndEmitter with true when the view leaves the window. If onEndEmitter was never
     * set, nothing happens.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onEndEmitter?.onSuccess(true)
    }
}
