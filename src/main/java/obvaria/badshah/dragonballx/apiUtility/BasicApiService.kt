/*
 * Declares two HTTP calls for Retrofit, each to a full URL given at call time and returned as an
 * RxJava Single.
 */
package obvaria.badshah.dragonballx.apiUtility

import io.reactivex.Single

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.models.diggiboxFileResponseModel.DiggiboxFileResponse

interface BasicApiService {
    /**
     * Returns the raw response body without parsing it.
     */
    @GET
    fun confirmUrl(@Url url: String): Single<ResponseBody>

    /**
     * Sends DataMap as JSON through the Gson converter and parses the answer into
     * DiggiboxFileResponse.
     */
    @POST
    fun hitUrlToRectifyDigibox(
        @Url url: String, @Header("Accept") header: String, @Body DataMap: HashMap<String, Any>
    ): Single<DiggiboxFileResponse>

    companion object {
        /** Built against the server setting, so each call goes where the preferences point. */
        fun create(): BasicApiService = Retrofit.Builder()
            .baseUrl(PreferenceHelper.serverUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(BasicApiService::class.java)
    }
}
