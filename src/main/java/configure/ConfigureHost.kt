package configure

/** A screen that hosts the GDPR configuration fragments. */
interface ConfigureHost {
    val toolbarTitle: String
}
