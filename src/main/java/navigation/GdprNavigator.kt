package navigation

/** Moves between the GDPR consent screens. */
interface GdprNavigator {
    fun close()
    fun showIconFragment()
    fun showConsentDetail(consentId: String)
}
