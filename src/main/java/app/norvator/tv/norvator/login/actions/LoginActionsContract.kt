/*
 * Callbacks through which LoginPresenter drives the login screen: loading state, server and
 * network errors, retry and pairing.
 */
package app.norvator.tv.norvator.login.actions

import app.norvator.tv.norvator.model.login.PairHash

interface LoginActionsContract {
    /**
     * Implemented by the login screen.
     */
    interface Actions {
        fun onServerError()
        fun setLoading(loading: Boolean)
        fun onRetry()
        fun onPairHash(pairHash: PairHash)
        fun onNetworkError()
    }
}
