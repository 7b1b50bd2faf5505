/*
 * Moves a Single's results onto the Android main thread; the subscription thread stays unchanged.
 */
package obvaria.badshah.dragonballx.apiUtility

import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

class RxSingleSchedulers {
    fun <T> applySchedulers(): SingleTransformer<T, T> =
        SingleTransformer { it.observeOn(AndroidSchedulers.mainThread()) }
}
